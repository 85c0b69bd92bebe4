/*
 * Builds its own child views in code: a 40 dp square icon, then a column with the company in 16 sp
 * text above the server name in gray. setBroker fills them from a ServerRecord and can be called
 * again to show another broker.
 */
package net.syronix.metatrader5.ui.accounts.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;
import unnamed.IconLoader;

/**
 * The broker's icon, company and server a registration is for.
 */
public class BrokerServerView extends LinearLayout {
    private final ImageView icon;
    private final TextView company;
    private final TextView server;

    public BrokerServerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        icon = new ImageView(context);
        // The cast drops any fraction of the converted size.
        int size = (int) DeviceUtils.dpToPx(40);
        addView(icon, size, size);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding((int) DeviceUtils.dpToPx(12), 0, 0, 0);
        company = new TextView(context);
        company.setTextSize(16);
        server = new TextView(context);
        server.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
        texts.addView(company);
        texts.addView(server);
        addView(texts);
    }

    public void setBroker(ServerRecord record) {
        // Null keeps whatever broker was shown before.
        if (record == null)
            return;
        IconLoader.load(icon, record.icon, false);
        company.setText(record.company);
        server.setText(record.name);
    }
}
