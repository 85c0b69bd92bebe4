/*
 * Supplies section header text by resource id to SectionedTradeItemAdapter.
 */
package net.syronix.metatrader5.ui.trade;

interface StringProvider {
    String getString(int resourceId);
}
