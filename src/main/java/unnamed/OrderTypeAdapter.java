package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5np.R;

/**
 * Spinner adapter listing order types allowed for a symbol; subtype matters only when type is 5.
 */
public class OrderTypeAdapter extends BaseAdapter {
    /**
     * Capacity 7 is the most updateFromSymbol can add: one market entry and six pending ones.
     */
    private final List<OrderParam> items = new ArrayList<>(7);
    /**
     * Held weakly; describeItem returns null text once the context is gone.
     */
    private final WeakReference<Context> contextRef;
    private int execMode;
    private long instantPrice;

    public OrderTypeAdapter(Context context) {
        contextRef = new WeakReference<>(context);
    }

    private String describeItem(OrderParam param) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        return describeOrderType(context, param.type, param.subtype);
    }

    /**
     * Types 1 to 4 and 6 to 8 ignore subtype; type 5 needs subtype 2 to 7. Any other value yields
     * null text.
     */
    private String describeOrderType(Context context, int type, int subtype) {
        switch (type) {
            case 1:
                return context.getString(R.string.order_request);
            case 2:
                return context.getString(R.string.order_instant);
            case 3:
                return context.getString(R.string.order_market);
            case 4:
                return context.getString(R.string.order_exchange);
            case 5:
                switch (subtype) {
                    case 2:
                        return context.getString(R.string.order_buy_limit);
                    case 3:
                        return context.getString(R.string.order_sell_limit);
                    case 4:
                        return context.getString(R.string.order_buy_stop);
                    case 5:
                        return context.getString(R.string.order_sell_stop);
                    case 6:
                        return context.getString(R.string.order_buy_stop_limit);
                    case 7:
                        return context.getString(R.string.order_sell_stop_limit);
                    default:
                        return null;
                }
            case 6:
                return context.getString(R.string.order_sltp);
            case 7:
                return context.getString(R.string.order_modify);
            case 8:
                return context.getString(R.string.order_remove);
        }
        return null;
    }

    /**
     * First position matching both fields, or -1; market entries carry subtype Integer.MAX_VALUE,
     * so search for them with that value.
     */
    public int indexOf(int type, int subtype) {
        for (int i = 0; i < items.size(); i++) {
            OrderParam param = items.get(i);
            if (param != null && param.type == type && param.subtype == subtype) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null symbol leaves list and modes untouched; otherwise the list is rebuilt in fixed order:
     * market, limits, stops, stop-limits.
     */
    public void updateFromSymbol(SymbolInfo symbolInfo) {
        if (symbolInfo == null) {
            return;
        }
        execMode = symbolInfo.tradeExecMode;
        instantPrice = symbolInfo.instantValue;
        items.clear();
        // An exec mode outside 0 to 3 adds no market entry, so the list may then start with a
        // limit order.
        if ((symbolInfo.tradeOrderFlags & 1) != 0) {
            // the market entry depends on the symbol's execution mode
            switch (execMode) {
                case 0:
                    // Market entries use Integer.MAX_VALUE as subtype, which never equals a
                    // pending subtype.
                    items.add(new OrderParam(1, Integer.MAX_VALUE));
                    break;
                case 1:
                    items.add(new OrderParam(2, Integer.MAX_VALUE));
                    break;
                case 2:
                    items.add(new OrderParam(3, Integer.MAX_VALUE));
                    break;
                case 3:
                    items.add(new OrderParam(4, Integer.MAX_VALUE));
                    break;
            }
        }
        if ((symbolInfo.tradeOrderFlags & 2) != 0) {
            items.add(new OrderParam(5, 2));
            items.add(new OrderParam(5, 3));
        }
        if ((symbolInfo.tradeOrderFlags & 4) != 0) {
            items.add(new OrderParam(5, 4));
            items.add(new OrderParam(5, 5));
        }
        // Stop-limits need flags 8 and 2 together, e.g. flags 10 give buy limit, sell limit, buy
        // stop limit, sell stop limit.
        if ((symbolInfo.tradeOrderFlags & 8) != 0 && (symbolInfo.tradeOrderFlags & 2) != 0) {
            items.add(new OrderParam(5, 6));
            items.add(new OrderParam(5, 7));
        }
        notifyDataSetChanged();
    }

    /**
     * Only in exec mode 1 with a nonzero instant price; the first entry switches between types 2
     * and 1 around that price. Returns true after notifying.
     */
    public boolean onPriceChanged(double price) {
        long priceAdjusted = CoinConverter.toSatoshis(price);
        if (execMode == 1 && instantPrice != 0 && items.size() != 0) {
            OrderParam param = items.get(0);
            // With instantPrice 500, a converted price of 600 turns type 2 into 1, and 400 turns
            // it back to 2.
            if (priceAdjusted > instantPrice && param.type == 2) {
                param.type = 1;
                notifyDataSetChanged();
                return true;
            }
            // Type 3 is never changed here; an entry already of type 2 is set again and still
            // returns true.
            if (priceAdjusted <= instantPrice && param.type != 3 && param.type != 5) {
                param.type = 2;
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Recycled rows are reused and only new rows are inflated; text is re-bound on each call
     * because entries can change in place.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.record_param_spinner, parent, false);
        }
        text = convertView.findViewById(R.id.param_title);
        if (text != null) {
            text.setText(describeItem((OrderParam) getItem(position)));
            text.setGravity(Gravity.CENTER);
        }

        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView title;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.record_param_spinner_dropdown, parent, false);
        }
        title = convertView.findViewById(R.id.param_title);
        if (title != null) {
            title.setText(describeItem((OrderParam) getItem(position)));
            title.setGravity(Gravity.CENTER);
        }
        return convertView;
    }

    public static class OrderParam {
        public int subtype;
        public int type;

        /**
         * Only the adapter creates entries; type stays public and mutable so onPriceChanged can
         * switch it in place.
         */
        private OrderParam(int type, int subtype) {
            this.type = type;
            this.subtype = subtype;
        }
    }
}
