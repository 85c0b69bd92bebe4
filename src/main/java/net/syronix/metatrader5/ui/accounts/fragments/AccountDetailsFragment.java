/*
 * Declares an empty fragment whose behavior all comes from BaseToolbarFragment.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;

public class AccountDetailsFragment extends BaseToolbarFragment {
}
