/*
 * Index lookup shared by both item adapters; it returns an item, header text or null.
 */
package net.syronix.metatrader5.ui.trade;

interface TradeItemSource {

    Object getItem(int position);
}
