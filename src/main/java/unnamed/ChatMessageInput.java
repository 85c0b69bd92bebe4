/*
 * Shows a bare text field and mirrors its text into the fragment, where getText reads it even
 * after the field is gone.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * A message input on its own: a field whose text it keeps as it is typed.
 */
public class ChatMessageInput extends HiltFragmentBase3 {
    /**
     * Starts empty rather than null, so getText returns null only if handleTextChanged is given
     * null.
     */
    private String text = "";

    public static void handleTextChanged(ChatMessageInput input, String text) {
        input.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText field = new EditText(inflater.getContext());
        field.setId(ViewIds.message_input);
        field.addTextChangedListener(new TextChangeForwarder(this));
        return field;
    }
}
