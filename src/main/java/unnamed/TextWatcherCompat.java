/*
 * TextWatcher with empty defaults for the before and during callbacks; afterTextChanged passes the
 * edited text as a String to onValueChanged, the one method implementers write.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher that only hears the new text.
 */
public interface TextWatcherCompat extends TextWatcher {
    void onValueChanged(String text);

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    default void afterTextChanged(Editable s) {
        // Runs after every edit, so onValueChanged sees each intermediate value, not only the
        // final one.
        onValueChanged(s.toString());
    }
}
