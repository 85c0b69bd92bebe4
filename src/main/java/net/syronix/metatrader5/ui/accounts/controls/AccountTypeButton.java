/*
 * A button whose only state is its caption: setupAsDemo or setupAsReal picks the text from string
 * resources, and the last call wins.
 */
package net.syronix.metatrader5.ui.accounts.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.syronix.metatrader5np.R;

/**
 * The account type screen's button for opening a demo or a real account.
 */
public class AccountTypeButton extends AppCompatButton {
    public AccountTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupAsDemo() {
        setText(R.string.open_demo_account_title);
    }

    public void setupAsReal() {
        setText(R.string.open_real_account_title);
    }
}
