/*
 * Tests the chart-objects screens against the ChartsCore stub. The tests add an object by type and
 * place it with a tap, edit its name, point and levels, and copy and delete it through delete mode
 * or a long-press action mode. Two further tests check ChartObject directly. Chart state is read
 * from ChartsCore.charts.get(0).objects, keyed by object name, so the key set shows each create,
 * rename, copy and delete. The objects menu opens ObjectAddFragment on a chart without objects and
 * ObjectsFragment once one exists.
 */
package net.syronix.metatrader5.ui.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.syronix.metatrader5.AppComponent;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.charts.ChartScreens;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.ChartsCore;
import net.syronix.stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class ObjectsTest extends ChartScreens {
    /** The row of the list that shows the text. */
    private static int row(ExpandableListView list, String text) {
        // Checks only attached rows and returns the first whose texts contain the wanted text.
        // Failing that, it throws with every text of the list.
        for (int i = 0; i < list.getChildCount(); i++)
            if (StartApp.texts(list.getChildAt(i)).contains(text))
                return i;
        throw new AssertionError(text + " not in " + StartApp.texts(list));
    }

    /** Opens the chart, draws a Fibo at (150, 120) and opens the objects list. */
    private static Activity openObjectsWithAFibo() {
        Activity activity = ChartScreens.openChart();
        // The stub's object type is set before drawing, so the drawing at (150, 120) becomes a
        // Fibo. Later long presses at the same point hit it.
        ChartsCore.objectType = ObjectInfo.OBJ_TYPE_FIBO;
        ChartsCore.cursor(-1, 1000);
        ChartsCore.draw(ChartsCore.charts.get(0), 150, 120);
        ChartScreens.ring(activity, R.id.menu_objects);
        return activity;
    }

    private static void click(ExpandableListView list, String text) {
        int row = row(list, text);
        // Uses the adapter's item id so the click listener sees the same id a real tap would.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        DemoLogin.idle();
    }

    @Test
    public void anObjectAddedByTypeIsDrawnEditedAndDeleted() {
        Activity activity = ChartScreens.openChart();
        ChartScreens.ring(activity, R.id.menu_objects);
        assertTrue(DemoLogin.screen(activity) instanceof ObjectAddFragment);
        click(activity.findViewById(R.id.properties), "Trend line");
        // Choosing a type sets the chart's cursor, and the following tap at (150, 120) creates
        // "Trendline 1".
        assertEquals(1000, ChartsCore.charts.get(0).cursor);
        ChartScreens.tap(activity.findViewById(R.id.chart_surface), 150, 120);
        assertEquals("[Trendline 1]", ChartsCore.charts.get(0).objects.keySet().toString());

        ChartScreens.ring(activity, R.id.menu_objects);
        assertTrue(DemoLogin.screen(activity) instanceof ObjectsFragment);
        click(activity.findViewById(R.id.params_list), "Trendline 1");
        assertTrue(DemoLogin.screen(activity) instanceof ObjectInfoFragment);
        View properties = activity.findViewById(R.id.properties);
        ((EditText) properties.findViewById(R.id.editor_property_object_name).findViewById(R.id.param_value)).setText("Support");
        ((EditText) properties.findViewById(R.id.editor_property_point_1).findViewById(R.id.param_price)).setText("1.085");
        // Done writes the edits back: the object is now keyed "Support", and byte offset 24 of its
        // little-endian data holds the point-1 price typed above.
        ChartScreens.menu(activity, R.id.menu_done);
        ObjectInfo support = ChartsCore.charts.get(0).objects.get("Support");
        assertEquals(1.085, ByteBuffer.wrap(support.getData()).order(ByteOrder.LITTLE_ENDIAN).getDouble(24), 0);
        assertTrue(StartApp.texts(activity.findViewById(R.id.params_list)).contains("Support"));

        // In delete mode a tap only selects "Support"; closing the action mode deletes the
        // selected object.
        ChartScreens.menu(activity, R.id.menu_action_delete);
        click(activity.findViewById(R.id.params_list), "Support");
        activity.findViewById(R.id.action_mode_close).performClick();
        DemoLogin.idle();
        assertTrue(ChartsCore.charts.get(0).objects.isEmpty());
    }

    @Test
    public void anObjectsLevelsAreEditedAndALongPressCopiesAndDeletesIt() {
        Activity activity = openObjectsWithAFibo();
        click(activity.findViewById(R.id.params_list), "Fibo 1");
        ExpandableListView properties = activity.findViewById(R.id.properties);
        // Converts group 3, child 0 into a flat list position, because performItemClick takes flat
        // positions and the levels row lives there.
        int levelsRow = properties.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0));
        properties.performItemClick(null, levelsRow, 0);
        DemoLogin.idle();
        assertTrue(DemoLogin.screen(activity) instanceof ObjectLevelsFragment);
        ChartScreens.menu(activity, R.id.menu_add_level);
        ViewGroup levels = activity.findViewById(R.id.levels);
        ((EditText) levels.getChildAt(6).findViewById(R.id.level)).setText("1.618");
        // Back returns from the levels editor to the properties screen, where done saves levels
        // and properties together.
        activity.onBackPressed();
        DemoLogin.idle();
        ChartScreens.menu(activity, R.id.menu_done);
        assertEquals(1.618, ChartsCore.charts.get(0).objects.get("Fibo 1").levels.get(6).level, 0);

        // a long press on the object starts its action mode, whose items show in the toolbar
        activity.onBackPressed();
        DemoLogin.idle();
        View surface = activity.findViewById(R.id.chart_surface);
        ChartScreens.longPress(surface, 150, 120);
        ChartScreens.menu(activity, R.id.menu_copy);
        // A copy gets the original's name with " 1" appended; deleting through the second long
        // press then removes only the original.
        assertEquals("[Fibo 1, Fibo 1 1]", ChartsCore.charts.get(0).objects.keySet().toString());
        ChartScreens.longPress(surface, 150, 120);
        ChartScreens.menu(activity, R.id.menu_action_delete);
        assertEquals("[Fibo 1 1]", ChartsCore.charts.get(0).objects.keySet().toString());
    }

    @Test
    public void inDeleteModeATapOnTheFavouritesRowSelectsNoObject() {
        Activity activity = openObjectsWithAFibo();
        ChartScreens.menu(activity, R.id.menu_action_delete);
        ExpandableListView list = activity.findViewById(R.id.params_list);
        // Group 0, child 0 is the favourites row. Tapping it in delete mode must select nothing,
        // so closing the mode deletes nothing.
        int favourites = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(null, favourites, 0);
        activity.findViewById(R.id.action_mode_close).performClick();
        DemoLogin.idle();
        assertEquals("[Fibo 1]", ChartsCore.charts.get(0).objects.keySet().toString());
    }

    @Test
    public void anUneditedObjectKeepsItsStoredHundredths() {
        byte[] data = new byte[96];
        // Writes 29 as a little-endian int at offset 4 of a blank 96-byte buffer, then checks that
        // create followed by toBytes leaves that int as it was.
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 29);
        byte[] written = ChartObject.create(16, data).toBytes();
        assertEquals(29, ByteBuffer.wrap(written).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
    }

    @Test
    public void everyObjectTypeGetsAllItsPropertyRows() {
        ObjectInfoFragment fragment = new ObjectInfoFragment();
        ((AppComponent) ((MetaTrader5) RuntimeEnvironment.getApplication()).generatedComponent()).inject(fragment);
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // For each type 0 to 23 on a blank buffer, every row index below object.getType() must
        // give a non-null view from paramFactory.
        for (int type = 0; type < 24; type++) {
            ChartObject object = ChartObject.create(type, new byte[96]);
            for (int row = 0; row < object.getType(); row++)
                assertNotNull("type " + type + " row " + row, fragment.paramFactory.createView(object, inflater, parent, row));
        }
    }
}
