/*
 * Tests the depth-of-market screen opened from the quotes list, reading what it shows through
 * drawn and driving it with synthetic touches. openBook logs in, stops MarketCore ticks so prices
 * stay at the levels the assertions expect, and opens EURUSD's book. acceptOneClick then turns on
 * one-click trading, so later buy, sell and arrow taps send trades directly. tap turns a price
 * into a row position from the prices the book draws. Each test checks the positions and orders
 * that TradeCore.current records.
 */
package net.syronix.metatrader5.ui.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.selected.Quotes;
import net.syronix.metatrader5.ui.trade.OneClickDisclaimerDialog;
import net.syronix.metatrader5.ui.trade.OrderFragment;
import net.syronix.metatrader5.ui.trade.Trading;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.MarketCore;
import net.syronix.stubs.TradeCore;

import unnamed.PeriodFormatter;

@RunWith(RobolectricTestRunner.class)
public class BooksTest extends AppTest {
    /** The texts a view draws, from its own calls on the canvas (not its pixels). */
    public static List<String> drawn(View view) {
        // Texts are collected in the order the view draws them, which is why tests compare whole
        // lists and pick entries by index.
        List<String> texts = new ArrayList<>();
        // The bitmap is sized to the view, so the view must already be laid out with a non-zero
        // width and height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                texts.add(text.subSequence(start, end).toString());
            }
        });
        return texts;
    }

    /** Logs in, and opens the book of the quotes list's first symbol (EURUSD) from its menu; its quotes keep still. */
    private static Activity openBook() {
        Activity activity = Quotes.open();
        MarketCore.stopTicks();
        Quotes.pick(Quotes.menu(activity, 0), activity.getString(R.string.menu_books));
        Trading.idleFor(200);
        return activity;
    }

    /** Taps the book's row of this price on its sell (left) or buy (right) arrow. */
    private static void tap(Activity activity, String price, boolean buy) {
        View book = Trading.view(activity, R.id.booksListBackground);
        // The buy arrow is hit 5 px inside the right edge and the sell arrow 5 px right of two
        // thirds of the width; for a 600 px book that is x 595 for buy and 405 for sell.
        tap(activity, price, buy ? book.getWidth() - 5 : book.getWidth() * 2 / 3f + 5);
    }

    /** Taps the book's row of this price at x. */
    private static void tap(Activity activity, String price, float x) {
        View book = Trading.view(activity, R.id.booksListBackground);
        List<String> prices = new ArrayList<>();
        // Volumes such as "2" are skipped: only texts of one digit, a point and five digits count
        // as rows. The book must therefore draw at least one such price, since the height is
        // divided by their count.
        for (String text : drawn(book))
            if (text.matches("\\d\\.\\d{5}"))
                prices.add(text);
        int height = book.getHeight() / prices.size();
        // Rows are taken as equal slices of the height, with the rounding remainder split above
        // and below. For a height of 502 and 4 prices, each row is 125, the offset is 1, and index
        // 1 gets y = 1 + 125 × 1.5 = 188.5.
        float y = (book.getHeight() - prices.size() * height) / 2f + height * (prices.indexOf(price) + 0.5f);
        long now = SystemClock.uptimeMillis();
        book.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up share the same down time and come 50 ms apart, so this is a short tap rather
        // than a long press.
        book.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        DemoLogin.idle();
    }

    /** The first trade asks for one-click trading: ticked and accepted, it's on (the trade itself isn't sent). */
    private static void acceptOneClick(Activity activity) {
        Trading.click(activity, R.id.buy);
        assertTrue(Trading.screen(activity) instanceof OneClickDisclaimerDialog);
        // Accepting the risk closes the dialog back to the book; the buy that opened it is not
        // sent, as the empty positions list in the next test shows.
        Trading.acceptRisk(activity);
        assertTrue(Trading.screen(activity) instanceof BooksFragment);
    }

    @Test
    public void theQuotesMenuOpensTheSymbolsBookInBothModesAndUnits() {
        Activity activity = openBook();
        assertTrue(Trading.screen(activity) instanceof BooksFragment);
        View book = Trading.view(activity, R.id.booksListBackground);
        // the asks over the bids, 5 points apart from the best prices, 2 lots there and 2 more a level out
        assertEquals(Arrays.asList("4", "1.08532", "2", "1.08527", "2", "1.08512", "4", "1.08507"), drawn(book));

        // the spread's empty levels stand between them
        DemoLogin.menu(activity, R.id.books_view);
        // This view shows only the best ask and bid, with the empty prices 1.08522 and 1.08517
        // listed between them.
        assertEquals(Arrays.asList("2", "1.08527", "1.08522", "1.08517", "2", "1.08512"), drawn(book));
        // a forex symbol's volumes in its units
        DemoLogin.menu(activity, R.id.books_switch_mode);
        // The volume 2 becomes 200000 in units, while the prices stay the same.
        assertEquals(Arrays.asList("200000", "1.08527", "1.08522", "1.08517", "200000", "1.08512"), drawn(book));

        // the book follows the quote
        MarketCore.tick("EURUSD");
        Trading.idleFor(200);
        SelectedRecord quote = MarketCore.selectedRecord("EURUSD");
        List<String> texts = drawn(book);
        // Index 1 is the best ask, drawn after its volume at index 0; the last text is the best
        // bid, because the bid's volume is drawn before its price.
        assertEquals(PeriodFormatter.formatPrice(quote.getAsk(), 5, 0), texts.get(1));
        assertEquals(PeriodFormatter.formatPrice(quote.getBid(), 5, 0), texts.get(texts.size() - 1));
    }

    @Test
    public void theBookBuysAtMarketAndAtATappedLevelWithItsStopsAndClosesThePosition() {
        Activity activity = openBook();
        acceptOneClick(activity);
        assertTrue(TradeCore.current.positions.isEmpty());

        // S/L 100 points and one more by its stepper, T/P 200 points
        EditText sl = (EditText) Trading.view(activity, R.id.sl);
        sl.setText("100");
        Trading.click(activity, R.id.sl_inc);
        assertEquals("101", sl.getText().toString());
        ((EditText) Trading.view(activity, R.id.tp)).setText("200");
        Trading.click(activity, R.id.buy);
        TradeCore.Position position = TradeCore.current.positions.get(0);
        // Action 0 follows the buy button here; the sell test below expects 1.
        assertEquals(0, position.action);
        assertEquals(100000000, position.volume);
        assertEquals(1.08527, position.priceOpen, 1e-9);
        // With the ask at 1.08527 and 5 digits, 101 points below gives 1.08426 and 200 points
        // above gives 1.08727.
        assertEquals(1.08426, position.sl, 1e-9);
        assertEquals(1.08727, position.tp, 1e-9);

        // the buy arrow of the best ask: a buy stop at its price
        tap(activity, "1.08527", true);
        Trading.idleFor(500);
        TradeOrder order = TradeCore.current.orders.get(0);
        assertEquals(TradeOrder.OP_BUY_STOP, order.type);
        assertEquals(1.08527, order.priceOpen, 1e-9);
        // The tapped order carries the same S/L and T/P as the market buy, taken from the fields
        // set above.
        assertEquals(1.08426, order.sl, 1e-9);
        assertEquals(1.08727, order.tp, 1e-9);

        // the position is selected: close
        assertTrue(Trading.view(activity, R.id.close).isEnabled());
        Trading.click(activity, R.id.close);
        assertTrue(TradeCore.current.positions.isEmpty());
        assertFalse(Trading.view(activity, R.id.close).isEnabled());
    }

    @Test
    public void aLevelsSideAndArrowPickALimitOrAStopOrder() {
        Activity activity = openBook();
        acceptOneClick(activity);
        ((EditText) Trading.view(activity, R.id.sl)).setText("");
        ((EditText) Trading.view(activity, R.id.tp)).setText("");
        // above the market a buy stops and a sell limits, below it the other way round
        tap(activity, "1.08532", true);
        tap(activity, "1.08527", false);
        tap(activity, "1.08512", true);
        tap(activity, "1.08507", false);
        Trading.idleFor(500);
        // Orders are listed in the order they were sent, so the expected list follows the four
        // taps.
        List<String> orders = new ArrayList<>();
        for (TradeOrder order : TradeCore.current.orders)
            orders.add(order.type + " " + order.priceOpen);
        assertEquals(Arrays.asList(TradeOrder.OP_BUY_STOP + " 1.08532", TradeOrder.OP_SELL_LIMIT + " 1.08527",
                TradeOrder.OP_BUY_LIMIT + " 1.08512", TradeOrder.OP_SELL_STOP + " 1.08507"), orders);
    }

    @Test
    public void aTapOnALevelsPriceAwayFromItsArrowsSendsNothing() {
        Activity activity = openBook();
        acceptOneClick(activity);
        View book = Trading.view(activity, R.id.booksListBackground);
        // Half the width lies away from both x values that tap uses for the arrows (two thirds
        // plus 5, and width minus 5).
        tap(activity, "1.08527", book.getWidth() / 2f);
        Trading.idleFor(500);
        assertTrue(TradeCore.current.orders.isEmpty());
    }

    @Test
    public void withOneClickTradingDeclinedATradeIsConfirmedInTheOrderScreen() {
        Activity activity = openBook();
        Trading.click(activity, R.id.sell);
        // Declining the one-click disclaimer does not drop the trade; it opens the order screen,
        // where the trade must be confirmed.
        Trading.screen(activity).requireView().findViewById(R.id.button_cancel).performClick();
        DemoLogin.idle();
        assertTrue(Trading.screen(activity) instanceof OrderFragment);
        assertTrue(TradeCore.current.positions.isEmpty());

        // sent from there
        Trading.click(activity, R.id.button_sell);
        // Action 1 marks the sell sent from the order screen.
        assertEquals(1, TradeCore.current.positions.get(0).action);
    }
}
