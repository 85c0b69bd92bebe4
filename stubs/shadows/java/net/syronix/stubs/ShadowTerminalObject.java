package net.syronix.stubs;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalObject;
import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.types.ObjectInfoLight;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the natives of TerminalObject (see NativeCore): the chart objects are ChartsCore's.
 */
@Implements(value = TerminalObject.class, isInAndroidSdk = false)
public class ShadowTerminalObject extends ShadowTerminalNews {
    private static Map<String, ObjectInfo> objects(int chartId) {
        final ChartsCore.Chart chart = ChartsCore.chart(chartId);
        return chart == null ? null : chart.objects;
    }

    /** A copy under a new name, beside the original. */
    @Implementation
    protected boolean objectCopy(int chartId, String name) {
        final ChartsCore.Chart chart = ChartsCore.chart(chartId);
        if (chart == null || !chart.objects.containsKey(name))
            return false;
        final ObjectInfo copy = ChartsCore.copy(chart.objects.get(name));
        int n = 1;
        while (chart.objects.containsKey(name + " " + n))
            n++;
        copy.name = name + " " + n;
        chart.objects.put(copy.name, copy);
        final float[] point = chart.points.get(name);
        chart.points.put(copy.name, new float[] {point[0] + 48, point[1] + 48});
        Publisher.pumpMessage(1014, 0, 0, copy.name);
        return true;
    }

    /** The type the next click on a chart in cursor mode 1000 draws. */
    @Implementation
    protected boolean objectSelect(int type) {
        if (ObjectInfo.getIcon(type) == -1)
            return false;
        ChartsCore.objectType = type;
        return true;
    }

    @Implementation
    protected int objectSelected() {
        return ChartsCore.objectType;
    }

    @Implementation
    protected String objectTapTest(int chartId, float x, float y) {
        final ChartsCore.Chart chart = ChartsCore.chart(chartId);
        return chart == null ? null : ChartsCore.tapTest(chart, x, y);
    }

    /** The defaults (colour, width, levels) of the object's type. */
    @Implementation
    protected ObjectInfo objectDefaultGet(int chartId, String name) {
        final Map<String, ObjectInfo> objects = objects(chartId);
        if (objects == null || !objects.containsKey(name))
            return null;
        final ObjectInfo defaults = ChartsCore.defaultObject(objects.get(name).type);
        defaults.name = name;
        return defaults;
    }

    @Implementation
    protected ObjectInfo objectInfoGet(int chartId, String name) {
        final Map<String, ObjectInfo> objects = objects(chartId);
        return objects == null || !objects.containsKey(name) ? null : ChartsCore.copy(objects.get(name));
    }

    @Implementation
    protected boolean objectsInfoGet(int chartId, List<ObjectInfoLight> data) {
        final Map<String, ObjectInfo> objects = objects(chartId);
        if (objects == null)
            return false;
        for (ObjectInfo object : objects.values())
            data.add(new ObjectInfoLight(object.name, object.symbol, object.type));
        return true;
    }

    /** A name of 1 to 63 characters that no object of the chart has. */
    @Implementation
    protected boolean objectValidateName(int chartId, String name) {
        final Map<String, ObjectInfo> objects = objects(chartId);
        return objects != null && name != null && !name.trim().isEmpty() && name.length() <= 63
                && !objects.containsKey(name);
    }

    @Implementation
    protected boolean internalObjectDelete(int chartId, String name) {
        final ChartsCore.Chart chart = ChartsCore.chart(chartId);
        if (chart == null || chart.objects.remove(name) == null)
            return false;
        chart.points.remove(name);
        return true;
    }

    @Implementation
    protected boolean objectUpdate(int chartId, String name, ObjectInfo object, byte[] data) {
        return ChartsCore.update(ChartsCore.chart(chartId), name, object, data);
    }
}
