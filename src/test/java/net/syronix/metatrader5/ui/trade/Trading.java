/*
 * Shared steps for the UI tests: logging in and reaching the trade tab, finding the current screen
 * and its views, typing and clicking, seeding trades straight into the TradeCore stub, and acting
 * on list rows by long press, swipe or menu pick. Almost every step ends with DemoLogin.idle, so
 * queued UI work has run before the caller asserts. Rows are addressed by list position with
 * headers counted, as row() returns them. menu and swipe scroll to that position first, because
 * only visible rows have child views.
 */
package net.syronix.metatrader5.ui.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.shadows.ShadowDialog;

import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.TradeCore;

/**
 * Tests' way to the trade tab of a logged-in app and around its screens.
 */
public final class Trading {
    private Trading() {}

    /** Logs the demo account in and opens the trade tab. */
    public static Activity open() {
        Activity activity = DemoLogin.start();
        tab(activity);
        return activity;
    }

    public static void tab(Activity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_trade);
        // Selecting the bottom bar item takes the same path as a tap, and the idle lets the tab's
        // fragment appear.
        DemoLogin.idle();
    }

    /** On the risk warning screen: ticks the box and presses OK. */
    public static void acceptRisk(Activity activity) {
        // requireView throws if the current fragment has no view, so this has to be called while
        // the risk warning screen is current.
        View screen = screen(activity).requireView();
        screen.findViewById(R.id.accept_check).performClick();
        screen.findViewById(R.id.button_ok).performClick();
        DemoLogin.idle();
    }

    public static Fragment screen(Activity activity) {
        return DemoLogin.screen(activity);
    }

    public static View view(Activity activity, int id) {
        // Searches only the current fragment's view, so a view with the same id in another
        // fragment is not found.
        return screen(activity).requireView().findViewById(id);
    }

    public static void click(Activity activity, int id) {
        // Searches the whole activity, unlike view(), so it also reaches views outside the current
        // fragment, such as the menu items the tests press.
        View view = activity.findViewById(id);
        view.performClick();
        DemoLogin.idle();
    }

    /** Types text into a spinner's amount field (volume, prices). */
    public static void type(Activity activity, int spinner, String text) {
        ((EditText) view(activity, spinner).findViewById(R.id.amount_edit)).setText(text);
        // The text lands in the amount_edit child of the spinner widget, and the idle runs
        // whatever the edit queues before the next step.
        DemoLogin.idle();
    }

    public static ListView rows(Activity activity) {
        return (ListView) view(activity, R.id.trades);
    }

    /** The row (list position, headers counted) whose item is the position or order with this ticket. */
    public static int row(Activity activity, long ticket) {
        ListView rows = rows(activity);
        // Starts after the header views, so the returned position matches what getItemAtPosition
        // and performItemClick expect.
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof TradePosition && ((TradePosition) item).id == ticket
                    || item instanceof TradeOrder && ((TradeOrder) item).order == ticket)
                return i;
        }
        // An AssertionError fails the test and names the ticket that has no row.
        throw new AssertionError("no row of #" + ticket);
    }

    /** A deal or order made on the server before the test (as from another terminal); its ticket. */
    public static long trade(String symbol, int type, double lots, double price) {
        TradeAction action = new TradeAction();
        // Types 0 and 1 become positions and higher types become pending orders; the action code
        // follows the same split, and so does the list the ticket is read back from.
        action.action = type < 2 ? 3 : 5;
        action.symbol = symbol;
        action.type = type;
        // Lots times 100000000, rounded so that 0.1 lot gives exactly 10000000 despite floating
        // point.
        action.volume = Math.round(lots * 100000000L);
        action.price = price;
        TradeCore.send(action);
        DemoLogin.idle();
        // The new trade is taken to be the last entry of its list, so the newest entry's ticket is
        // returned.
        return type < 2 ? TradeCore.current.positions.get(TradeCore.current.positions.size() - 1).id
                : TradeCore.current.orders.get(TradeCore.current.orders.size() - 1).order;
    }

    /** Scrolls the list to the row. */
    private static ListView show(Activity activity, int row) {
        ListView rows = rows(activity);
        // setSelection scrolls the list, and 50 ms of idle lets layout create the row's child
        // view.
        rows.setSelection(row);
        idleFor(50);
        return rows;
    }

    /** Long-presses a row: the menu of its position or order opens (as the list does on a long press). */
    public static android.app.AlertDialog menu(Activity activity, int row) {
        ListView rows = show(activity, row);
        // getChildAt indexes only the visible children, hence the offset by the first visible
        // position.
        rows.showContextMenuForChild(rows.getChildAt(row - rows.getFirstVisiblePosition()));
        DemoLogin.idle();
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Swipes a row to the left: its action buttons show. */
    public static View swipe(Activity activity, int row) {
        ListView rows = show(activity, row);
        View child = rows.getChildAt(row - rows.getFirstVisiblePosition());
        // The gesture runs along the vertical middle of the row.
        float y = child.getTop() + child.getHeight() / 2f;
        float width = rows.getWidth();
        long now = SystemClock.uptimeMillis();
        // Moves from right to left across 80% of the list width within 100 ms, which the list
        // treats as a left swipe.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, width * 0.5f, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
        DemoLogin.idle();
        // The row's action container, whose add and close buttons the tests press.
        return child.findViewById(R.id.delete_button);
    }

    /** Picks the entry with this title (its row's text) from a dialog's or popup's list. */
    public static void pick(ListView items, String title) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Builds a fresh view for each entry, because a dialog's list may not have laid out
            // all of its rows.
            View item = items.getAdapter().getView(i, null, items);
            // Rows that are TextViews give their own text; any other row falls back to the item's
            // toString.
            String text = item instanceof TextView ? ((TextView) item).getText().toString() : items.getAdapter().getItem(i).toString();
            if (text.equals(title)) {
                items.performItemClick(item, i, i);
                DemoLogin.idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    public static void idleFor(long millis) {
        // Advances the paused main looper's clock by the given span and runs the tasks posted for
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
