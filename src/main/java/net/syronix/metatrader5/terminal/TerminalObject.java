/*
 * Chart-object operations on the native terminal. A chartId picks the chart and a name picks the
 * object within it. Deletion and update go through public wrappers: delete first announces itself
 * through Publisher, and update checks its arguments before reaching the private native calls.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.types.ObjectInfoLight;
import net.syronix.ui.Publisher;

public class TerminalObject extends TerminalNews {

    public TerminalObject(Context context) {
        super(context);
    }

    public native boolean objectCopy(int chartId, String name);
    public native boolean objectSelect(int chartId);
    public native String objectTapTest(int chartId, float x, float y);
    public native ObjectInfo objectDefaultGet(int chartId, String name);
    public native ObjectInfo objectInfoGet(int chartId, String name);
    public native boolean objectsInfoGet(int chartId, List<ObjectInfoLight> data);
    public native boolean objectValidateName(int chartId, String name);
    public native int objectSelected();
    private native boolean internalObjectDelete(int chartId, String name);
    /**
     * Private. It is reached only through updateObjectChecked, which passes the object's own data
     * bytes.
     */
    private native boolean objectUpdate(int chartId, String name, ObjectInfo object, byte[] data);

    /**
     * Publishes event 1014 with the name before the native delete runs, so listeners hear of it
     * even if the delete fails.
     */
    public boolean deleteObject(int chartId, String name) {
        Publisher.publish(1014, 0, 0, name);
        return internalObjectDelete(chartId, name);
    }

    /**
     * Returns false without any native call when oldName is null or empty or object is null. For
     * example, oldName "" returns false. The && chain means getData() runs only on a non-null
     * object.
     */
    public boolean updateObjectChecked(int chartId, String oldName, ObjectInfo object) {
        return (oldName != null && !oldName.isEmpty() &&
                object != null && objectUpdate(chartId, oldName, object, object.getData()));
    }
}
