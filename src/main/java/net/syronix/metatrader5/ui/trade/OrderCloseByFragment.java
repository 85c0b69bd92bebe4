/*
 * Shows a screen for closing one position against an opposite position on the same symbol. onStart
 * sets the title and subtitle from tradeAction, or closes the screen when there is no action or
 * symbol. onViewCreated builds a PositionAdapter of candidate positions, attaches it to the
 * CloseByList and preselects the first candidate. Clicking the close button copies the selected id
 * into tradeAction.position_by, sets action 10 and submits the same tradeAction object. While
 * resumed, events on publisher channel 29 reload or refresh the list, and each selection change
 * re-syncs the close button's enabled state and label.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.EventListener;
import unnamed.PeriodFormatter;
import unnamed.ThreadChecker;

public class OrderCloseByFragment extends AbstractTradeFragment
        implements AdapterView.OnItemSelectedListener, View.OnClickListener, CloseByList.OrderSelectedListener {
    private CloseByList closeByList;
    private PositionAdapter closeByAdapter;

    /**
     * Listener on publisher channel 29, added in onResume() and removed in onPause(). It does nothing until
     * onViewCreated has built the adapter, and onViewCreated skips that without a tradeAction or
     * selectedRecord.
     */
    private final EventListener tradeEventListener = (id, data, obj) -> {
        View view = getView();
        if (view == null || closeByAdapter == null) {
            return;
        }
        View trades = view.findViewById(R.id.trades);
        if (trades == null) {
            return;
        }
        // event 0 reloads the list, any other one refreshes the listed positions
        if (id == 0) {
            closeByAdapter.loadPositions();
        } else if (closeByAdapter.updatePositions()) {
            trades.invalidate();
        }
    };

    public OrderCloseByFragment() {
        super(true);
    }

    @Override
    public String getScreenName() {
        return "order_close_by";
    }

    @Override
    public void onStart() {
        super.onStart();
        resetMainActivity();

        Resources res = getResources();
        TradeAction action = tradeAction;
        if (res != null && action != null) {
            // The title is the position_close string followed by the position ticket, for example
            // "<text> #12345".
            setTitle2(res.getString(R.string.position_close) + " #" + tradeAction.position);
        }

        if (action != null && action.symbol != null) {
            // Builds a subtitle such as "EURUSD, <type> <volume> at <open price>". The " at" part
            // is added only when the terminal exists and still holds this position.
            StringBuilder subtitle = new StringBuilder(tradeAction.symbol).append(", ");
            subtitle.append(TradeOrder.getType(tradeAction.type)).append(" ");
            PeriodFormatter.appendVolume(subtitle, tradeAction.volume, true);
            TerminalTrade trade = Terminal.peekInstance();
            TradePosition position = trade == null ? null : trade.tradePositionGet(tradeAction.symbol, tradeAction.position);
            if (position != null) {
                subtitle.append(" at ").append(PeriodFormatter.formatNumber(position.priceOpen, position.digits, 3));
            }
            setSubtitle(subtitle.toString());
        } else {
            // With no action or symbol there is nothing to describe or close against, so the
            // screen closes itself.
            backHandler.close(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_close_by, parent, false);
    }

    @Override
    public void onViewCreated(View fragment, Bundle savedInstanceState) {
        super.onViewCreated(fragment, savedInstanceState);

        // On this early return closeByAdapter and closeByList stay null, so the event listener and
        // onClick do nothing for the life of the view.
        if (tradeAction == null || selectedRecord == null) {
            return;
        }

        closeByAdapter = new PositionAdapter(getActivity(), tradeAction);
        closeByAdapter.loadPositions();

        closeByList = fragment.findViewById(R.id.trades);
        if (closeByList != null) {
            closeByList.setTopDivider(fragment.findViewById(R.id.top_divider));
            closeByList.setAdapter(closeByAdapter);
            closeByList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            closeByList.setOnOrderSelectedListener(this);
            // Preselects the first candidate when there is at least one. With an empty list
            // nothing is selected.
            if (closeByAdapter.getCount() > 0) {
                TradePosition position = (TradePosition) closeByAdapter.getItem(0);
                closeByList.setSelectedPositionId(position.id);
            }
        }

        // The terminal is needed only for symbol info, and applySymbolInfo is skipped when it is
        // absent.
        TerminalSymbols terminal = Terminal.peekInstance();

        View closeButton = fragment.findViewById(R.id.button_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        tagQuotesView(selectedRecord);
        if (terminal != null) {
            applySymbolInfo(terminal.symbolsInfo(selectedRecord.symbol));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unsubscribe in onPause, so list updates arrive only while the fragment
        // is resumed.
        Publisher.subscribe(29, tradeEventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        Publisher.unsubscribe(29, tradeEventListener);
    }

    @Override
    public void onClick(View view) {
        if (tradeAction == null) {
            return;
        }

        View fragment = getView();
        if (fragment == null || closeByList == null) {
            return;
        }

        // The request is the fragment's own tradeAction, changed in place, so a second click
        // resubmits it with the current selection.
        tradeAction.position_by = closeByList.getSelectedPositionId();
        tradeAction.action = 10;
        submitTrade(tradeAction);
    }

    @Override
    public void onOrderSelected(long positionById) {
        View fragment = getView();
        if (fragment == null) {
            return;
        }

        Button button = fragment.findViewById(R.id.button_close);
        if (button == null) {
            return;
        }

        // An id of 0 means no selection. For example, id 0 disables the button and shows "CLOSE",
        // while id 42 enables it and shows "CLOSE by #42". A negative id disables the button but
        // still gets the "CLOSE by #" label.
        button.setEnabled(positionById > 0);

        if (positionById == 0) {
            button.setText("CLOSE");
        } else {
            button.setText("CLOSE by #" + positionById);
        }
    }

    // OnItemSelectedListener

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View fragment = getView();
        if (fragment == null) {
            return;
        }

        // Item 0 allows a single choice and item 1 turns choice off. Any other item leaves the
        // mode unchanged, and in every case the button is then re-synced from the list's
        // selection.
        switch (position) {
            case 0:
                if (closeByList != null) {
                    closeByList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }
                break;
            case 1:
                if (closeByList != null) {
                    closeByList.setChoiceMode(ListView.CHOICE_MODE_NONE);
                }
                break;
        }
        if (closeByList != null) {
            onOrderSelected(closeByList.getSelectedPositionId());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Holds the positions that can close the fragment's position: same symbol, opposite direction.
     * The symbol and type are captured once from the TradeAction in the constructor.
     */
    private class PositionAdapter extends BaseAdapter {
        private final List<TradePosition> positions = new ArrayList<>();
        private final String          symbol;
        private final int             type;
        private final Context context;

        /**
         * A null action yields an empty symbol and type 0.
         */
        private PositionAdapter(Context context, TradeAction action) {
            this.context = context;
            if (action != null) {
                symbol = action.symbol;
                type = action.type;
            } else {
                symbol = "";
                type = 0;
            }
        }

        /**
         * Refreshes each listed entry in place through tradePositionUpdate and returns true if any
         * of them changed. It never adds or removes entries, and it returns false when no terminal
         * is available.
         */
        public boolean updatePositions() {
            TerminalTrade trade = Terminal.peekInstance();
            if (trade == null) {
                return false;
            }
            boolean needRefresh = false;
            for (TradePosition position : positions) {
                if (trade.tradePositionUpdate(position)) {
                    needRefresh = true;
                }
            }
            return needRefresh;
        }

        /**
         * Must run on the main thread because it changes the adapter's backing list. It returns
         * false when there is no terminal or the snapshot fails, leaving the list empty.
         */
        public boolean loadPositions() {
            ThreadChecker.assertMainThread();
            List<TradePosition> allPositions = new ArrayList<>();
            TerminalTrade trade = Terminal.peekInstance();
            positions.clear();
            // Notifying right after the clear lets the list drop old rows even when the load then
            // fails and returns early.
            notifyDataSetChanged();
            if (trade == null) {
                return false;
            }
            if (!trade.tradePositionsGet(allPositions)) {
                return false;
            }
            for (TradePosition position : allPositions) {
                // Entries whose action is above 1 are skipped, so only the two position directions
                // are ever listed.
                if (position.action > 1) {
                    continue;
                }
                if (!position.symbol.equals(symbol)) {
                    continue;
                }
                // Keeps only the opposite direction. For example, with type 0 only same-symbol
                // positions with action 1 are listed.
                if (position.action == type) {
                    continue;
                }
                positions.add(position);
            }
            notifyDataSetChanged();
            return true;
        }

        public int getCount() {
            return positions.size();
        }

        public Object getItem(int position) {
            return positions.get(position);
        }

        public long getItemId(int position) {
            TradePosition item = (TradePosition) getItem(position);
            return item.id;
        }

        /**
         * Row views are reused when the list supplies one. The row's data reaches the view only
         * through setTag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TradePosition record = (TradePosition) getItem(position);
            View view;
            if (convertView == null) {
                view = new CloseByRecordView(context);
            } else {
                view = convertView;
            }
            view.setTag(record);
            return view;
        }
    }
}
