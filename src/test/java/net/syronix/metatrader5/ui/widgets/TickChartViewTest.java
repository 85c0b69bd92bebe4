/*
 * Checks the texts TickChartView draws: the latest bid and ask and, on the order screen, labelled
 * lines for a pending order's stop loss, take profit and price. The drawn texts are captured
 * through BooksTest.drawn and the last entries compared, with prices formatted through
 * PeriodFormatter with 5 digits, as in 1.08000.
 */
package net.syronix.metatrader5.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.ui.accounts.DemoLogin;
import net.syronix.metatrader5.ui.books.BooksTest;
import net.syronix.metatrader5.ui.trade.Trading;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.MarketCore;

import unnamed.PeriodFormatter;

@RunWith(RobolectricTestRunner.class)
public class TickChartViewTest extends AppTest {
    private static String price(double price) {
        return PeriodFormatter.formatPrice(price, 5, 0);
    }

    @Test
    public void theOrderScreensTickChartShowsBidAskAndTheOrdersLevels() {
        Activity activity = Trading.open();
        // Stops the automatic ticks, so quotes change only at the tick calls below and the
        // expected bid and ask are the last ones made.
        MarketCore.stopTicks();
        Trading.click(activity, R.id.menu_new_order);
        ((Spinner) Trading.view(activity, R.id.order_type)).setSelection(1);
        DemoLogin.idle();
        Trading.type(activity, R.id.price, "1.08000");
        Trading.type(activity, R.id.sl, "1.07800");
        Trading.type(activity, R.id.tp, "1.08400");
        // Five ticks give the chart points to draw, and 200 ms lets it redraw.
        for (int i = 0; i < 5; i++)
            MarketCore.tick("EURUSD");
        Trading.idleFor(200);

        // under the grid's prices: the last bid and ask, the buy limit's stop loss, take profit and price
        SelectedRecord quote = MarketCore.selectedRecord("EURUSD");
        List<String> texts = BooksTest.drawn(Trading.view(activity, R.id.tick_chart));
        // The last 8 texts are the bid, the ask, and then each order level followed by its label.
        assertEquals(Arrays.asList(price(quote.getBid()), price(quote.getAsk()), "1.07800", "SL", "1.08400", "TP", "1.08000",
                activity.getString(R.string.price_trade)), texts.subList(texts.size() - 8, texts.size()));
    }

    @Test
    public void aNarrowerChartStillEndsAtTheLatestTick() {
        // Built directly with a null attribute set, outside any screen.
        TickChartView chart = new TickChartView(RuntimeEnvironment.getApplication(), null);
        chart.layout(0, 0, 400, 100);
        // Each tick moves the stub's quote, and the chart is fed that record.
        for (int i = 0; i < 500; i++) {
            MarketCore.tick("EURUSD");
            chart.addTick(MarketCore.selectedRecord("EURUSD"));
        }
        // The width shrinks only after the ticks are added, yet the drawn end must still be the
        // newest bid and ask.
        chart.layout(0, 0, 200, 100);
        SelectedRecord quote = MarketCore.selectedRecord("EURUSD");
        List<String> texts = BooksTest.drawn(chart);
        assertEquals(Arrays.asList(price(quote.getBid()), price(quote.getAsk())), texts.subList(texts.size() - 2, texts.size()));
    }
}
