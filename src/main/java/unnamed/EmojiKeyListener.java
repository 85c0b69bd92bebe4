/*
 * Wraps another KeyListener so that EmojiCompat sees key-down events first, while every other call
 * passes straight to the wrapped listener. When the filter reports a key as handled, the wrapped
 * listener gets no onKeyDown for that press. The two-argument constructor accepts a different
 * filter; the default one delegates to EmojiCompat.handleOnKeyDown.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

final class EmojiKeyListener implements KeyListener {
    private final KeyListener delegate;
    private final EmojiKeyFilter filter;

    EmojiKeyListener(final KeyListener delegate) {
        this(delegate, new EmojiKeyFilter());
    }

    EmojiKeyListener(final KeyListener delegate, final EmojiKeyFilter filter) {
        this.delegate = delegate;
        this.filter = filter;
    }

    @Override
    public void clearMetaKeyState(final View view, final Editable content, final int states) {
        delegate.clearMetaKeyState(view, content, states);
    }

    @Override
    public int getInputType() {
        return delegate.getInputType();
    }

    @Override
    public boolean onKeyDown(final View view, final Editable text, final int keyCode,
            final KeyEvent event) {
        final boolean processed = filter.shouldSkipKey(text, keyCode, event);
        // This short-circuits: if the filter consumed the key, true is returned and the delegate
        // is never called.
        return processed || delegate.onKeyDown(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(final View view, final Editable text, final KeyEvent event) {
        return delegate.onKeyOther(view, text, event);
    }

    @Override
    public boolean onKeyUp(final View view, final Editable text, final int keyCode,
            final KeyEvent event) {
        return delegate.onKeyUp(view, text, keyCode, event);
    }

    /**
     * Passing another instance of this class to the two-argument constructor replaces the skip
     * decision.
     */
    public static class EmojiKeyFilter {
        public boolean shouldSkipKey(final Editable editable, final int keyCode,
                final KeyEvent event) {
            return EmojiCompat.handleOnKeyDown(editable, keyCode, event);
        }
    }
}
