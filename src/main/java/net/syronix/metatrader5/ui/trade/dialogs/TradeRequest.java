/*
 * Sends one TradeAction through the terminal and turns publisher events into onTradeResult calls
 * on a weakly held listener. The constructor subscribes resultListener to event 27 and
 * stateListener to event 1013, sends, and keeps the returned id. Events whose flags differ from
 * that id are ignored, and a non-positive id is reported at once as a completed error. create
 * picks the subclass by action: DirectTradeRequest forwards every result code, while
 * PendingTradeRequest and DealTradeRequest drop event 27 at code 10008 and poll the order on event
 * 29 to choose the final code. Apart from resend, notifyResult is the only path to the listener,
 * and the polling subclasses extend it to drop event 29 on completion.
 */
package net.syronix.metatrader5.ui.trade.dialogs;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradeResult;
import net.syronix.ui.Publisher;

import unnamed.EventListener;

// Sends a trade request and reports its results to the listener
public class TradeRequest {

    /**
     * Static main-looper handler for the subclasses' delayed polls, so those callbacks run on the
     * UI thread whichever thread delivered the event.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stays -1 when no terminal exists. Otherwise it holds the value returned by the send, and an
     * event 1000000 can later replace it.
     */
    protected int requestId = -1;
    protected int retCode = -1;
    /**
     * Set only to true: notifyResult ORs each new flag in, so a later intermediate report cannot
     * clear it.
     */
    private boolean completed = false;
    protected TradeResult result = null;
    protected WeakReference<TradeRequestListener> listenerRef;
    private WeakReference<TradeRequestListener> replayRef;

    /**
     * Takes only events whose flags equal requestId. Id 1000000 carries a replacement id as an
     * Integer, and later events are matched against it. Any other id is taken as a result code
     * with a TradeResult payload and passed to handleResult without completing the request.
     */
    protected EventListener resultListener = new EventListener() {
        @Override
        public void onEvent(int id, int flags, Object object) {
            if (object == null || requestId != flags) {
                return;
            }
            if (id == 1000000) {
                requestId = (int) object;
            } else {
                try {
                    result = (TradeResult) object;
                    handleResult(id, result);
                } catch (ClassCastException e) {
                    // ignore
                }
            }
        }
    };

    /**
     * Completes the request unless retCode is already 10004. completed is set before handleResult,
     * so in DirectTradeRequest the handleResult call to notifyResult(false, ...) already reports
     * completed true and releases the listener. The notifyResult call that follows then reaches
     * nobody. The base handleResult does nothing, so there the final report carries the previous
     * retCode.
     */
    protected EventListener stateListener = new EventListener() {
        @Override
        public void onEvent(int id, int flags, Object object) {
            if (object == null || requestId != flags || retCode == 10004) {
                return;
            }
            try {
                completed = true;
                result = (TradeResult) object;
                handleResult(id, result);
                notifyResult(completed, retCode, result);
            } catch (ClassCastException e) {
                // ignore
            }
        }
    };

    /**
     * Action 4 gives PendingTradeRequest, action 5 DealTradeRequest, and any other action
     * DirectTradeRequest. The constructor already sends, so the returned request is in flight.
     */
    public static TradeRequest create(TradeRequestListener listener, TradeAction request) {
        switch (request.action) {
            case 4:
                return new PendingTradeRequest(listener, request);
            case 5:
                return new DealTradeRequest(listener, request);
            default:
                return new DirectTradeRequest(listener, request);
        }
    }

    protected void handleResult(int id, TradeResult result) {
    }

    protected void notifyResult(boolean completed, int retcode, TradeResult result) {
        this.completed |= completed;
        this.retCode = retcode;
        this.result = result;
        // The listener is read at each call. If it was collected the report is lost, but retCode
        // and result still update for resend.
        TradeRequestListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener != null) {
            listener.onTradeResult(this, this.completed, retCode, result);
        }
        // After the final result both subscriptions end and the listener is released, so nothing
        // more is reported. Only resend can still replay the last result.
        if (this.completed) {
            Publisher.unsubscribe(27, resultListener);
            Publisher.unsubscribe(1013, stateListener);
            listenerRef = null;
        }
    }

    public TradeRequest(TradeRequestListener listener, TradeAction request) {
        // Without a terminal nothing is subscribed or sent, and requestId and retCode stay -1, so
        // the request never reports and resend does nothing.
        final TerminalTrade trade = Terminal.peekInstance();
        if (trade == null) {
            return;
        }

        // replayRef holds the same WeakReference object, so it still reaches the listener after
        // notifyResult sets listenerRef to null.
        listenerRef = new WeakReference<>(listener);
        replayRef = listenerRef;
        Publisher.subscribe(27, resultListener);
        Publisher.subscribe(1013, stateListener);

        requestId = trade.tradeRequestSend(request);

        // A non-positive id is the negated error code
        if (requestId <= 0) {
            completed = true;
            // Example: a returned -10006 gives retCode 10006; a returned 0 gives retCode 0, which
            // resend treats as nothing to replay.
            retCode = -requestId;
            result = null;
            notifyResult(completed, retCode, result);
        }
    }

    /**
     * Replays the stored code, result and completed flag to the original listener even after
     * completion, since it reads replayRef. Nothing happens while retCode is not positive or after
     * the listener was collected.
     */
    public void resend() {
        if (retCode > 0) {
            final TradeRequestListener listener = replayRef == null ? null : replayRef.get();
            if (listener == null) {
                return;
            }
            listener.onTradeResult(this, completed, retCode, result);
        }
    }

    // Trade result listener
    public interface TradeRequestListener {
        void onTradeResult(TradeRequest request, boolean completed, int retCode, TradeResult result);
    }

    // Reports every intermediate result to the listener
    private static class DirectTradeRequest extends TradeRequest {

        public DirectTradeRequest(final TradeRequestListener listener, final TradeAction request) {
            super(listener, request);
        }

        @Override
        protected void handleResult(int id, TradeResult result) {
            // Each result event other than a new id becomes an intermediate report with the event
            // id as its code; only the 1013 event completes the request.
            retCode = id;
            this.result = result;
            notifyResult(false, retCode, result);
        }
    }

    // Checks the order state once more before reporting a placed order
    private static class PendingTradeRequest extends TradeRequest {

        private static long pollDelay = 150;

        /**
         * Allows a single recheck: the second time the live order is seen in state 1, the request
         * completes with 10008.
         */
        private boolean rechecked = false;

        /**
         * Runs on every event 29 and on its own delayed recheck. It ignores the event arguments
         * and looks up the result by requestId instead, acting only once the stored result has a
         * non-zero order ticket and retcode 10008. A missing fresh result keeps the stored one.
         */
        private EventListener pollListener = new EventListener() {
            @Override
            public void onEvent(int id, int flags, Object object) {
                final TerminalTrade trade = Terminal.peekInstance();
                if (trade == null) {
                    return;
                }
                TradeResult tempResult = trade.tradeResultGet(requestId);
                if (tempResult != null) {
                    result = tempResult;
                }
                if (result != null && result.order != 0) {
                    if (result.retcode == 10008) {
                        int retcode = 0;
                        TradeOrder order = trade.tradeOrderGet(result.order);
                        if (order != null) {
                            // Live order: state 1 schedules the recheck, 3 or 4 complete with
                            // 10008, and any other state leaves retcode 0 to wait for the next
                            // event.
                            switch (order.state) {
                                case 1:
                                    if (!rechecked) {
                                        rechecked = true;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pollListener != null) {
                                                    pollListener.onEvent(0, 0, null);
                                                }
                                            }
                                        }, pollDelay);
                                    } else {
                                        notifyResult(true, 10008, result);
                                    }
                                    break;
                                case 3:
                                case 4:
                                    retcode = 10008;
                                    break;
                            }
                        } else if ((order = trade.tradeHistoryOrder(result.order)) != null) {
                            switch (order.state) {
                                case 2:
                                    retcode = order.volumeInitial == order.volumeCurrent ?
                                            10007 :
                                            11001;
                                    break;
                                case 3:
                                case 4:
                                    retcode = 10008;
                                    break;
                                case 5:
                                    retcode = 10006;
                                    break;
                            }
                        }
                        if (retcode > 0) {
                            notifyResult(true, retcode, result);
                        }
                    }
                }
            }
        };

        public PendingTradeRequest(final TradeRequestListener listener, final TradeAction request) {
            super(listener, request);
            // Polling starts only for a positive request id; a failed send has already completed
            // inside the base constructor.
            if (requestId > 0) {
                Publisher.subscribe(29, pollListener);
            }
        }

        @Override
        protected void notifyResult(boolean completed, int retcode, TradeResult result) {
            super.notifyResult(completed, retcode, result);
            if (completed) {
                Publisher.unsubscribe(29, pollListener);
            }
        }

        @Override
        protected void handleResult(int id, TradeResult result) {
            // At 10008 event 27 is dropped and the final code is left to pollListener; every other
            // code is forwarded as an intermediate report.
            switch (id) {
                case 10008:
                    Publisher.unsubscribe(27, resultListener);
                    break;
                default:
                    retCode = id;
                    this.result = result;
                    notifyResult(false, retCode, result);
                    break;
            }
        }
    }

    // Waits for the order state after the request is placed
    private static class DealTradeRequest extends TradeRequest {

        private static long pollDelay = 150;

        /**
         * Same lookup as PendingTradeRequest's pollListener, except that a live order in state 1
         * is never rechecked and the retcode check sits inside each branch.
         */
        private EventListener orderListener = new EventListener() {
            @Override
            public void onEvent(int id, int flags, Object object) {
                final TerminalTrade trade = Terminal.peekInstance();
                if (trade == null) {
                    return;
                }
                TradeResult tempResult = trade.tradeResultGet(requestId);
                if (tempResult != null) {
                    result = tempResult;
                }
                if (result != null && result.order != 0) {
                    if (result.retcode == 10008) {
                        int retcode = 0;
                        TradeOrder order = trade.tradeOrderGet(result.order);
                        if (order != null) {
                            switch (order.state) {
                                case 1:
                                    // An order still in state 1 (placed) is reported after
                                    // pollDelay as final with code 10008, without a recheck.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyResult(true, 10008, result);
                                        }
                                    }, pollDelay);
                                    break;
                                case 3:
                                case 4:
                                    retcode = 10008;
                                    break;
                            }
                            if (retcode > 0) {
                                notifyResult(true, retcode, result);
                            }
                        } else if ((order = trade.tradeHistoryOrder(result.order)) != null) {
                            switch (order.state) {
                                case 2:
                                    retcode = order.volumeInitial == order.volumeCurrent ?
                                            10007 :
                                            11001;
                                    break;
                                case 3:
                                case 4:
                                    retcode = 10008;
                                    break;
                                case 5:
                                    retcode = 10006;
                                    break;
                            }
                            if (retcode > 0) {
                                notifyResult(true, retcode, result);
                            }
                        }
                    }
                }
            }
        };

        public DealTradeRequest(final TradeRequestListener listener, final TradeAction request) {
            super(listener, request);
            if (requestId > 0) {
                Publisher.subscribe(29, orderListener);
            }
        }

        @Override
        protected void notifyResult(boolean completed, int retcode, TradeResult result) {
            super.notifyResult(completed, retcode, result);
            if (completed) {
                Publisher.unsubscribe(29, orderListener);
            }
        }

        @Override
        protected void handleResult(int id, TradeResult result) {
            // Unlike PendingTradeRequest, only 10001, 10002 and 10003 are intermediate here. 10008
            // hands over to orderListener, and every other code completes the request at once.
            switch (id) {
                case 10008:
                    Publisher.unsubscribe(27, resultListener);
                    break;
                case 10001:
                case 10002:
                case 10003:
                    retCode = id;
                    this.result = result;
                    notifyResult(false, retCode, result);
                    break;
                default:
                    retCode = id;
                    this.result = result;
                    notifyResult(true, retCode, result);
                    break;
            }
        }
    }
}
