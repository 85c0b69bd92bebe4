/*
 * Builds its row in code: a 40 dp icon, a text column that takes the remaining width, and an info
 * icon. setupView fills the row from a BrokerRecord and can be called again to reuse it for
 * another record.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.syronix.metatrader5.types.BrokerRecord;
import net.syronix.metatrader5np.R;

/**
 * A row of the broker search: the broker's icon, company and first server, and an info button.
 */
public class BrokerItemView extends LinearLayout {
    private final ImageView icon;
    private final TextView company;
    private final TextView server;
    private final ImageView info;

    public BrokerItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The 12 dp padding goes around the row and is reused as the text column's side padding,
        // so the texts keep clear of both icons.
        int padding = (int) DeviceUtils.dpToPx(12);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        addView(icon, (int) DeviceUtils.dpToPx(40), (int) DeviceUtils.dpToPx(40));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        company = new TextView(context);
        company.setTextSize(16);
        server = new TextView(context);
        texts.addView(company);
        texts.addView(server);
        // Zero width with weight 1 lets the text column take whatever space the two icons leave,
        // which pushes the info icon to the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        info = new ImageView(context);
        info.setImageResource(R.drawable.ic_symbol_fullinfo);
        addView(info);
    }

    public void setInfoClickListener(Runnable listener) {
        info.setOnClickListener(v -> listener.run());
    }

    public void setupView(BrokerRecord broker) {
        IconLoader.load(icon, broker.getLogoHash(), false);
        company.setText(broker.getCompany());
        server.setText(broker.getServerName());
    }
}
