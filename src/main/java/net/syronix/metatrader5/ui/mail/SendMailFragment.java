/*
 * Composes and sends a terminal mail message, either new or as a reply to the message named by the
 * "ParentId" argument. onCreateView reads that id and looks up the parent message, and
 * onViewCreated binds the fields, fills the recipient spinner from the terminal address book,
 * locks the recipient for replies and builds a "Re" subject. Text edits and attachment changes
 * refresh the options menu: send is enabled only when subject and body both have text, and attach
 * only while fewer than five files are attached. Files chosen in the document picker come back
 * through onActivityResult, and the attachments list is mirrored by views in attachmentsContainer
 * at matching indexes.
 */
package net.syronix.metatrader5.ui.mail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalMail;
import net.syronix.metatrader5.types.MailAddress;
import net.syronix.metatrader5.types.MailAttachment;
import net.syronix.metatrader5.types.MailMessage;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;

import unnamed.DeviceUtils;
import unnamed.MenuIconProvider;

public class SendMailFragment extends BaseToolbarFragment implements TextWatcher, AttachView.ActionListener {
    /**
     * Stays 0 when no "ParentId" argument is given; it is used both to look up the parent message
     * and as the parent passed to mailSend.
     */
    private long                       parentId = 0;
    /**
     * The message being answered; it stays null when the terminal is unavailable, and when set it
     * locks the recipient, shapes the subject and decides navigation after sending on tablets.
     */
    private MailMessage                message;
    private EditText                   subjectField = null;
    private EditText                   bodyField = null;
    private MetaTraderSpinner          sendToSpinner;
    /**
     * Entries are kept in the same order as the child views of attachmentsContainer, because
     * onRemove removes the same index from both.
     */
    private ArrayList<MailAttachment>  attachments = new ArrayList<>();
    private ViewGroup                  attachmentsContainer = null;

    /**
     * The count is cached at construction and refreshed only in notifyDataSetChanged, while each
     * item is read from the terminal on every call.
     */
    private class AddressSpinnerAdapter extends BaseAdapter {
        final Context context;
        private int count = 0;

        public AddressSpinnerAdapter(Context theContext) {
            TerminalMail mail =  Terminal.peekInstance();
            context = theContext;
            // With no terminal instance the spinner starts empty.
            count = mail != null ? mail.mailAddressTotal() : 0;
        }

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            TerminalMail mail =  Terminal.peekInstance();
            // A null result makes getView and getDropDownView show an empty title.
            return mail == null ? null : mail.mailAddressGet(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.record_param_spinner, parent, false);
            }

            TextView hint = (TextView)convertView.findViewById(R.id.param_hint);
            if (hint != null) {
                // The hint is set on every call because a recycled row is reused as is.
                hint.setText(R.string.mail_send_to_hint);
            }

            TextView title = (TextView)convertView.findViewById(R.id.param_title);
            if (title != null) {
                MailAddress address = (MailAddress)getItem(position);
                title.setText(address == null ? null : address.name);
            }

            return convertView;
        }

        /**
         * Drop-down rows use a separate layout and get only a title, no hint.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.record_param_spinner_dropdown, parent, false);
            }

            TextView title = (TextView)convertView.findViewById(R.id.param_title);
            if (title != null) {
                MailAddress address = (MailAddress)getItem(position);
                title.setText(address == null ? null : address.name);
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            TerminalMail mail =  Terminal.peekInstance();
            // The count is recomputed before notifying, so observers see the new size.
            count = mail == null ? 0 : mail.mailAddressTotal();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Returns false for a missing view or missing text; the menu uses it to decide whether send is
     * enabled.
     */
    private boolean hasText(EditText view) {
        if (view == null) {
            return false;
        }
        Editable editable = view.getText();
        if (editable == null) {
            return false;
        }
        return editable.length() > 0;
    }

    /**
     * Returns null for a missing view or text, which TextUtils.isEmpty in sendMail treats as
     * empty.
     */
    private String getEditTextString(EditText view) {
        if (view == null) {
            return null;
        }
        Editable editable = view.getText();
        if (editable == null) {
            return null;
        }
        return editable.toString();
    }

    /**
     * Returns false only when the fields are missing or empty (the body is checked first and gets
     * focus), and true otherwise, even when there is no terminal or recipient or the send fails.
     */
    private boolean sendMail() {
        if (subjectField == null || bodyField == null || sendToSpinner == null) {
            return false;
        }
        String body = getEditTextString(bodyField);
        String subject = getEditTextString(subjectField);
        if (TextUtils.isEmpty(body)) {
            bodyField.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(subject)) {
            subjectField.requestFocus();
            return false;
        }
        // Convert bare LF newlines to CRLF
        body = body.replace("\n", "\r\n");
        // Wrap the body in HTML, escaping special characters
        StringBuilder builder = new StringBuilder();
        builder.append("<HTML><BODY><PRE style=\"white-space:pre-wrap;\">");
        // Carriage returns and newlines are below ' ', so they become numeric entities: "a\nb"
        // becomes "a\r\nb" and is written as "a&#13;&#10;b".
        appendHtmlEscaped(builder, body, 0, body.length());
        builder.append("</PRE></HTML></BODY>");
        body = builder.toString();

        MailAddress sendTo = (MailAddress)sendToSpinner.getSelectedItem();
        TerminalMail mail =  Terminal.peekInstance();
        if (mail != null && sendTo != null) {
            // The length passed is the character count of the HTML-wrapped string, not of the
            // typed text.
            if (mail.mailSend(parentId, sendTo.id, subject, body, body.length(), attachments)) {
                // Clearing the fields triggers afterTextChanged, which refreshes the menu and
                // disables send again.
                bodyField.setText(null);
                subjectField.setText(null);
                if (DeviceUtils.isTablet()) {
                    // On tablets a reply returns the right pane to the original message with the
                    // same arguments, while new mail shows the chart; on phones the fragment
                    // simply closes.
                    if (message != null) {
                        Bundle bundle = getArguments();
                        navigator.navigate(R.id.content_right, R.id.nav_view_mail, bundle);
                    }
                    else {
                        navigator.navigate(R.id.content_right, R.id.nav_chart, null);
                    }
                }
                else {
                    navigator.close(this);
                }
            } else {
                // On failure the typed text is kept, so the user can try again.
                Log.e("Mail", getString(R.string.mail_send_error));
                Context context = getActivity();
                Toast toast = Toast.makeText(context, R.string.mail_send_error, Toast.LENGTH_LONG);
                if (toast != null) {
                    toast.show();
                }
            }
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getActivity();
        AddressSpinnerAdapter adapter = new AddressSpinnerAdapter(context);
        // sendTo and sendToSpinner refer to the same view; the local is used for setup and the
        // field is kept for sendMail.
        MetaTraderSpinner sendTo = (MetaTraderSpinner)view.findViewById(R.id.param_send_to);
        bodyField = (EditText)view.findViewById(R.id.param_text);
        subjectField = (EditText)view.findViewById(R.id.param_subject);
        sendToSpinner = (MetaTraderSpinner)view.findViewById(R.id.param_send_to);
        
        if (subjectField != null) {
            subjectField.addTextChangedListener(this);
        }
        if (bodyField != null) {
            bodyField.addTextChangedListener(this);
        }

        if (sendTo != null) {
            sendTo.setAdapter(adapter);
            preselectRecipient(sendTo, adapter);
        }

        if (subjectField != null) {
            if (message != null && message.subject != null) {
                // "Re: Hi" becomes "Re[1]: Hi", because only the first three characters are
                // replaced.
                if (message.subject.startsWith("Re:")) {
                    subjectField.setText("Re[1]:" + message.subject.substring(3));
                } else if (message.subject.startsWith("Re[")) {
                    // Reads the digits after "Re[": for "Re[2]: Hi" the counter is 2 and pos stops
                    // at ']' (index 4), giving "Re[3]: Hi". If no ']' follows the digits, the
                    // subject field stays empty.
                    long counter = 0;
                    int pos = 3;
                    for (; pos < message.subject.length(); ++pos) {
                        char c = message.subject.charAt(pos);
                        if (Character.isDigit(c)) {
                            counter *= 10;
                            counter += Character.getNumericValue(c);
                        } else {
                            break;
                        }
                    }
                    if (pos < message.subject.length() && message.subject.charAt(pos) == ']') {
                        subjectField.setText("Re[" + (counter+1) + message.subject.substring(pos));
                    }
                } else {
                    // Any other subject, such as "Hi", becomes "Re: Hi".
                    subjectField.setText("Re: " + message.subject);
                }
            }
        }

        // Request focus for the text field when the area around it is clicked
        View root = view.findViewById(R.id.main_scrollview);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bodyField.requestFocus();
                // Focus alone does not raise the keyboard here, so the input method is asked to
                // show it explicitly.
                InputMethodManager imm = (InputMethodManager) bodyField.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(bodyField, 0);
                }
            }
        });

        // This may be null; the attachment methods check before touching it.
        attachmentsContainer = (ViewGroup)view.findViewById(R.id.attachments);
    }

    /**
     * First looks for the original sender (a reply to received mail), then the original recipient
     * (a follow-up to sent mail), and locks the spinner on the first match. If neither is found,
     * the spinner keeps its default selection and its enabled state is left unchanged; new mail
     * always gets an enabled spinner.
     */
    private void preselectRecipient(MetaTraderSpinner spinner, AddressSpinnerAdapter adapter) {
        if (message != null) {
            for (int position = 0; position < adapter.getCount(); ++position) {
                MailAddress address = (MailAddress) adapter.getItem(position);
                if (address != null && address.id == message.fromId) {
                    spinner.setSelection(position);
                    spinner.setEnabled(false);
                    return;
                }
            }
            // Otherwise select the recipient of the original message
            for (int position = 0; position < adapter.getCount(); ++position) {
                MailAddress address = (MailAddress) adapter.getItem(position);
                if (address != null && address.id == message.toId) {
                    spinner.setSelection(position);
                    spinner.setEnabled(false);
                    return;
                }
            }
        }
        else {
            spinner.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit refreshes the menu, so the send item's enabled state follows the two fields.
        onTextEdited();
    }

    private void onTextEdited() {
        updateOptionsMenu();
    }

    /**
     * Escapes sequence[start, end) into builder. Only printable ASCII from ' ' to '~' passes
     * through unchanged, apart from '<', '>' and '&'. For example, a tab becomes "&#9;".
     */
    private static void appendHtmlEscaped(StringBuilder builder, CharSequence sequence, int start, int end) {
        for (int i = start; i < end; i++) {
            char ch = sequence.charAt(i);
            if (ch == '<') {
                builder.append("&lt;");
            } else if (ch == '>') {
                builder.append("&gt;");
            } else if (ch == '&') {
                builder.append("&amp;");
            } else if (ch >= 0xD800 && ch <= 0xDFFF) {
                // Possibly a surrogate. Check if we're looking at a valid pair; unpaired surrogates are dropped.
                if (ch < 0xDC00 && i + 1 < end) {
                    char ch2 = sequence.charAt(i + 1);
                    if (ch2 >= 0xDC00 && ch2 <= 0xDFFF) {
                        // Valid; output as a single entity.
                        builder.append("&#");
                        // The shifts and subtractions bind tighter than '|'. For example, 0xD83D
                        // followed by 0xDE00 gives 0x10000 | 0xF400 | 0x200 = 0x1F600, written as
                        // "&#128512;".
                        builder.append(0x10000 | (ch - 0xD800) << 10 | (ch2 - 0xDC00));
                        builder.append(";");
                        ++i;
                    }
                }
            } else if (ch > '~' || ch < ' ') {
                builder.append("&#");
                builder.append((int) ch);
                builder.append(";");
            } else if (ch == ' ') {
                // A run of n spaces becomes n-1 "&nbsp;" entities followed by one plain space, so
                // "a   b" gives "a&nbsp;&nbsp; b".
                while (i + 1 < end && sequence.charAt(i + 1) == ' ') {
                    builder.append("&nbsp;");
                    i++;
                }
                builder.append(' ');
            } else {
                builder.append(ch);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enable the options menu
        setHasOptionsMenu(true);
        // The parent id must be read here, before onViewCreated uses message for the recipient and
        // subject.
        Bundle bundle = getArguments();
        if (bundle != null) {
            parentId = bundle.getLong("ParentId", 0);
        }
        TerminalMail mail =  Terminal.peekInstance();
        if (mail != null) {
            // When the terminal is unavailable, message stays null and the screen acts as new
            // mail.
            message = mail.mailGetById(parentId);
        }
        return inflater.inflate(R.layout.fragment_send_mail, container, false);
    }

    private View createAttachView(MailAttachment attachment) {
        Context context = getActivity();
        AttachView view = new AttachView(context);
        // If binding fails, the view is still returned and added without remove mode, which keeps
        // container indexes aligned with the attachments list.
        if (!view.bind(attachment)) {
            return view;
        }

        view.setMode(AttachView.MODE_REMOVE);
        view.setOnSaveCallback(this);
        view.setFullSizeLayout();

        return view;
    }

    @Override
    public void onOpen(MailAttachment attach) { }

    @Override
    public void onRemove(MailAttachment attach) {
        // Matches by identity, then removes the same index from both the list and the container,
        // relying on both being appended in the same order.
        for (int item = 0; item < attachments.size(); ++item) {
            if (attachments.get(item) != attach) {
                continue;
            }
            attachments.remove(item);
            updateOptionsMenu();
            if (attachmentsContainer != null) {
                attachmentsContainer.removeViewAt(item);
            }
            break;
        }
    }

    @Override
    public void onDownload(MailAttachment attach) {
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater menuInflater) {
        // Both enabled states are computed each time the items are built, from the current
        // attachment count and field contents.
        super.addMenuItems(menu, menuInflater);
        MenuItem attachItem = menu.add(0, R.id.menu_mail_attach, 0, R.string.mail_attach);
        attachItem.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_attachment));
        attachItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Only allow 5 attachments
        attachItem.setEnabled(attachments.size() < 5);

        MenuItem sendMenuItem = menu.add(0, R.id.menu_mail_send, 0, R.string.mail_send);
        sendMenuItem.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_send_mail));
        sendMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Only allow "sending messages" when there is something to send
        sendMenuItem.setEnabled(hasText(bodyField) && hasText(subjectField));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_mail_send) {
            // Returns false when the input is incomplete, so the event is passed on as unhandled.
            return sendMail();
        } else if (item.getItemId() == R.id.menu_mail_attach) {
            return openFilePicker();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Only results for the R.id.main request code sent by openFilePicker are handled;
        // cancelled or empty results are ignored.
        if (requestCode == R.id.main && result == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            Journal.debug("%1$s", "Attach uri: " + uri.toString());
            addAttachment(uri);
        }
    }

    public boolean openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Allow any kind of file to be attached.
        intent.setType("*/*");
        try {
            startActivityForResult(intent, R.id.main);
        } catch (ActivityNotFoundException ex) {
            // With no app able to handle the picker intent, the menu event is reported as
            // unhandled.
            return false;
        }
        return true;
    }

    private void addAttachment(Uri uri) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        try {
            // Any failure while building the attachment is reported with the size-limit message,
            // whatever the actual cause, and the list stays unchanged.
            MailAttachment attachment = new MailAttachment(context, uri);
            attachments.add(attachment);
            if (attachmentsContainer != null) {
                attachmentsContainer.addView(createAttachView(attachment));
            }
        }
        catch (Throwable ex) {
            Journal.add("Mail", "unable to attach: " + ex.getMessage());
            Toast toast = Toast.makeText(context, context.getString(R.string.mail_attachment_too_large, Formatter.formatShortFileSize(context, 8388608L)), Toast.LENGTH_LONG);
            if (toast != null) {
                toast.show();
            }
        }
        // The menu is refreshed even after a failure, so the attach item reflects the current
        // count.
        updateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the main activity is reset and the title is set again.
        resetMainActivity();
        setTitleRes(R.string.menu_mail);
    }
}
