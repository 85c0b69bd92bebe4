/*
 * Text watcher for a ChatPropertiesFragment. The three TextWatcher callbacks are handed to
 * TextWatcherDefaults together with this watcher. onInputChanged passes the resulting string to
 * the fragment's static onTextInput.
 */
package unnamed;

import android.text.Editable;

import net.syronix.channels.ChatPropertiesFragment;

public final class ChatPropertiesWatcher implements TextWatcherCompat {
    /**
     * The fragment that receives every input string through onInputChanged.
     */
    public final ChatPropertiesFragment fragment;

    public ChatPropertiesWatcher(ChatPropertiesFragment chatPropertiesFragment) {
        this.fragment = chatPropertiesFragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        TextWatcherDefaults.afterTextChanged(this, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherDefaults.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherDefaults.onTextChanged(this, s, start, before, count);
    }

    @Override
    public final void onInputChanged(String str) {
        ChatPropertiesFragment.onTextInput(this.fragment, str);
    }
}
