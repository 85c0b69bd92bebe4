/*
 * Helpers that drive the app's trade and history screens for the history tests: orders are placed
 * and positions closed through the order screen and the trade list, and then the history tab, its
 * sub-tabs, period list, date picker and sort and symbol menus are worked. Rows are read back as
 * the records set as tags on the RecyclerView's children, and the summary is read from text drawn
 * on a shadow Canvas plus its total fields. Popup lists are reached through Robolectric's latest
 * popup window, so each popup must be read straight after the tap that opens it.
 */
package net.syronix.metatrader5.ui.history;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.trade.Trading;
import net.syronix.metatrader5np.R;

/**
 * Tests' way around the history tab, and to trades made through the app's order screen.
 */
final class History {
    private History() {}

    /** Buys (type 0) or sells (type 1) at the market through the trade tab's order screen. */
    static void order(Activity activity, String symbol, int type, String lots) {
        // Any type other than 0 sells, because the button is picked only by comparing with 0.
        Trading.tab(activity);
        Trading.click(activity, R.id.menu_new_order);
        DemoLogin.menu(activity, R.id.order_symbol);
        // The symbol list is the popup the order_symbol tap has just opened.
        ListView symbols = (ListView) latestPopup().getContentView();
        // Every row whose symbol matches is tapped, and there is no break after the first match.
        for (int i = 0; i < symbols.getAdapter().getCount(); i++)
            if (((SymbolInfo) symbols.getAdapter().getItem(i)).symbol.equals(symbol))
                symbols.performItemClick(null, i, i);
        DemoLogin.idle();
        Trading.type(activity, R.id.volume, lots);
        Trading.click(activity, type == 0 ? R.id.button_buy : R.id.button_sell);
        // Waits 2500 ms of app time so the order can complete before the caller looks for the new
        // position.
        Trading.idleFor(2500);
    }

    /** Closes a position in full from its menu in the trade list. */
    static void close(Activity activity, long position) {
        Trading.tab(activity);
        // Opens the position's row menu in the trade list and picks the entry titled with the
        // close string, which opens the close screen with its button_close.
        Trading.pick(Trading.menu(activity, Trading.row(activity, position)).getListView(),
                activity.getString(R.string.position_close));
        Trading.click(activity, R.id.button_close);
        Trading.idleFor(2500);
    }

    /**
     * Switches the bottom bar to history and returns the screen that is then on top, which must be
     * a HistoryFragment.
     */
    static HistoryFragment open(Activity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_history);
        DemoLogin.idle();
        return (HistoryFragment) DemoLogin.screen(activity);
    }

    /**
     * The tab is the index of a child of record_history_tabs; the tests use 0 for positions, 1 for
     * deals and 2 for orders.
     */
    static void tab(Activity activity, int tab) {
        ((ViewGroup) activity.findViewById(R.id.record_history_tabs)).getChildAt(tab).performClick();
        DemoLogin.idle();
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler);
    }

    /** The records of the rows shown, top down. */
    static List<Object> rows(Activity activity) {
        RecyclerView list = list(activity);
        // The RecyclerView is measured and laid out by hand at 720 by 4000 pixels so it binds its
        // rows without a real screen; only rows that fit in those 4000 pixels are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        List<Object> records = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            records.add(list.getChildAt(i).getTag());
        return records;
    }

    /** The texts a view draws. */
    static List<String> drawn(View view) {
        // The view draws onto a Canvas with no bitmap; Robolectric's shadow records every drawText
        // call, and those texts are collected in the order they were drawn.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++)
            texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    /** The summary's texts: its drawn items and its totals. */
    static List<String> summary(Activity activity) {
        View summary = activity.findViewById(R.id.history_summary);
        List<String> texts = drawn(summary.findViewById(R.id.summary));
        // The four total fields are appended after the drawn items in this fixed order, so callers
        // can check the whole list by position.
        for (int id : new int[] {R.id.commission, R.id.commission_fee, R.id.swap, R.id.total_profit})
            texts.add(((android.widget.TextView) summary.findViewById(id)).getText().toString());
        return texts;
    }

    /** Picks a period from the toolbar's period list (0 today ... 4 custom). */
    static void period(Activity activity, int index) {
        // Index 4 (custom) opens a date picker, which pickDays then completes.
        DemoLogin.menu(activity, R.id.menu_periodicity);
        ((ListView) latestPopup().getContentView()).performItemClick(null, index, index);
        DemoLogin.idle();
    }

    /** In the open date picker: taps the days (UTC midnights), going back a month for one not shown, then OK. */
    static void pickDays(Activity activity, long... days) {
        // The picker is found by its fragment tag "dialog", so a custom period must have been
        // picked first.
        DialogFragment picker = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("dialog");
        View window = picker.requireDialog().getWindow().getDecorView();
        for (long day : days) {
            // Goes back one month at a time until the day is shown, so only days in the current or
            // earlier months can be reached.
            while (!tapDay(window, day)) {
                window.findViewById(com.google.android.material.R.id.month_navigation_previous).performClick();
                DemoLogin.idle();
            }
        }
        window.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        DemoLogin.idle();
    }

    /**
     * Searches the view tree depth first for a GridView whose adapter holds the day as a Long
     * equal to it, taps the first such cell and stops; it returns false if no grid has the day.
     */
    private static boolean tapDay(View view, long day) {
        if (view instanceof GridView) {
            GridView days = (GridView) view;
            for (int i = 0; i < days.getAdapter().getCount(); i++)
                if (Long.valueOf(day).equals(days.getAdapter().getItem(i))) {
                    days.performItemClick(days.getChildAt(i), i, i);
                    DemoLogin.idle();
                    return true;
                }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapDay(((ViewGroup) view).getChildAt(i), day))
                    return true;
        }
        return false;
    }

    static PopupWindow latestPopup() {
        // The popup window opened last anywhere in the application, according to Robolectric's
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a toolbar item and picks the entry with this title from the popup list it opens. */
    static void pick(Activity activity, int menu, String title) {
        // The entry is picked by title, so the current label must be given, arrow included, for
        // sort entries that show their direction.
        DemoLogin.menu(activity, menu);
        Trading.pick((ListView) latestPopup().getContentView(), title);
    }
}
