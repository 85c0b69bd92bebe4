package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Runs emoji processing on an EditText as text changes; what it does depends on the state value
 * from e.b().d().
 */
final class EmojiTextWatcher implements TextWatcher {
    private androidx.emoji2.text.e.e_2 callback;
    private final EditText editText;
    private boolean enabled;
    private int processLimit;
    private int processOffset;
    private final boolean unloadedAllowed;

    /**
     * Created lazily and reused, so every registration passes the same object and setEnabled can
     * unregister it.
     */
    private androidx.emoji2.text.e.e_2 getCallback() {
        if (this.callback == null) {
            this.callback = new WeakEditTextCallback(this.editText);
        }
        return this.callback;
    }

    /**
     * Acts only for state 1 on an attached view; selection is read before processing and restored
     * after so the cursor stays put.
     */
    static void processText(EditText editText, int i) {
        if (i != 1 || editText == null || !editText.isAttachedToWindow()) {
            return;
        }
        Editable e = editText.getEditableText();
        int selectionStart = Selection.getSelectionStart(e);
        int selectionEnd = Selection.getSelectionEnd(e);
        androidx.emoji2.text.e.b().o(e);
        SelectionUtils.restoreSelection(e, selectionStart, selectionEnd);
    }

    /**
     * Skipped when disabled, or when e.h() is false and unloadedAllowed was not set.
     */
    private boolean shouldSkip() {
        return !this.enabled || (!this.unloadedAllowed && !androidx.emoji2.text.e.h());
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // i2 > i3 means more characters were removed than inserted, so there is nothing new to
        // process; r needs a Spannable.
        if (this.editText.isInEditMode() || shouldSkip() || i2 > i3 || !(charSequence instanceof Spannable)) {
            return;
        }
        int d = androidx.emoji2.text.e.b().d();
        if (d == 0 || d == 1) {
            if (d == 1) {
                // Only the inserted range is processed, e.g. 3 characters typed at 10 cover 10 to
                // 13.
                androidx.emoji2.text.e.b().r((Spannable) charSequence, i, i + i3, this.processLimit, this.processOffset);
                return;
            }
        } else if (d != 3) {
            return;
        }
        // States 0 and 3 register the callback, which later reprocesses the whole text; any other
        // state besides 1 does nothing.
        androidx.emoji2.text.e.b().s(getCallback());
    }

    EmojiTextWatcher(EditText editText, boolean z) {
        this.processLimit = Integer.MAX_VALUE;
        this.processOffset = 0;
        this.editText = editText;
        this.unloadedAllowed = z;
        this.enabled = true;
    }

    /**
     * Holds the EditText weakly so a pending callback does not keep the view alive; a cleared
     * reference reaches processText as null and is ignored.
     */
    private static class WeakEditTextCallback extends androidx.emoji2.text.e.e_2 {
        private final Reference<EditText> reference;

        WeakEditTextCallback(EditText editText) {
            this.reference = new WeakReference(editText);
        }

        @Override // androidx.emoji2.text.e.e_2
        public void b() {
            super.b();
            EmojiTextWatcher.processText(this.reference.get(), 1);
        }
    }

    /**
     * The callback is unregistered on every toggle; re-enabling reprocesses the full text, which
     * acts only when the state is 1.
     */
    public void setEnabled(boolean z) {
        if (this.enabled != z) {
            if (this.callback != null) {
                androidx.emoji2.text.e.b().t(this.callback);
            }
            this.enabled = z;
            if (z) {
                processText(this.editText, androidx.emoji2.text.e.b().d());
            }
        }
    }
}
