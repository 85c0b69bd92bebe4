/*
 * Shows a dialog that lists chats the user can write to, and sends shared text or a file to the
 * chat that is tapped. The static showShareText and showShareFile methods put the payload in the
 * fragment arguments, dismiss any earlier dialog held in the shared weak reference, and show the
 * new one. onViewCreated reads those arguments to show the subject and an image preview, then
 * fills the list from the chat repository. onItemClick sends the payload to the chosen chat and
 * navigates to it. Dependencies come from inject, either called directly or through the component
 * when the fragment attaches.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5np.R;
import net.syronix.channels.ChatDialog;
import net.syronix.channels.NotificationsBase;
import net.syronix.metatrader5.ui.common.BaseDialogFragment;

public class ShareDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Holds the last dialog shown, weakly, so a dismissed fragment can still be collected;
     * dismissPrevious clears it.
     */
    private static WeakReference<ShareDialog> instance;
    private ChatAdapter adapter;
    ChatRepository chatManager;
    NotificationsBase notifications;
    JournalLogger logger;
    Navigator navigator;
    RenderOptions settings;
    /**
     * Set when the image preview cannot be loaded; onStart then dismisses the dialog held in
     * instance.
     */
    private boolean shareFailed = false;

    public static void inject(ShareDialog dialog, ChatRepository chatManager, NotificationsBase notifications,
                              JournalLogger logger, Navigator navigator, RenderOptions settings) {
        dialog.chatManager = chatManager;
        dialog.notifications = notifications;
        dialog.logger = logger;
        dialog.navigator = navigator;
        dialog.settings = settings;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Component injection runs only if the fields are still empty, and that is judged by
        // chatManager alone.
        if (chatManager == null)
            ((ShareDialogInjector) generatedComponent()).injectShareDialog(this);
    }

    private static void dismissPrevious() {
        if (instance == null) {
            return;
        }

        ShareDialog dialog = instance.get();
        if (dialog != null) {
            dialog.dismiss();
        }
        instance = null;
    }

    public static void showShareFile(Uri uri, String type, String subject, FragmentManager fm) {
        if (fm == null) {
            return;
        }
        // Keeps one share dialog open at a time by closing the previous one before this one is
        // shown.
        dismissPrevious();
        ShareDialog chatShare = new ShareDialog();
        try {
            Bundle args = new Bundle();
            args.putParcelable(Intent.EXTRA_STREAM, uri);
            // The MIME type is stored as a single string under EXTRA_MIME_TYPES, and onViewCreated
            // reads it back from that key to decide on a preview.
            args.putString(Intent.EXTRA_MIME_TYPES, type);
            args.putString(Intent.EXTRA_SUBJECT, subject);
            chatShare.setArguments(args);
            chatShare.show(fm, null);
            // If show throws IllegalStateException, the new dialog is dropped and instance stays
            // null after dismissPrevious.
            instance = new WeakReference<>(chatShare);
        } catch (IllegalStateException ignored) {
        }
    }

    public static void showShareText(String message, String subject, FragmentManager fm) {
        if (fm == null) {
            return;
        }
        dismissPrevious();
        ShareDialog chatShare = new ShareDialog();
        try {
            Bundle args = new Bundle();
            // Text shares carry no stream, so onItemClick takes the text branch for them.
            args.putString(Intent.EXTRA_TEXT, message);
            args.putString(Intent.EXTRA_SUBJECT, subject);
            chatShare.setArguments(args);
            chatShare.show(fm, null);
            instance = new WeakReference<>(chatShare);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shareFailed) {
            dismissPrevious();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        TextView subject = view.findViewById(R.id.share_subject);
        ImageView image = view.findViewById(R.id.share_image);

        String type = (args == null) ? null : args.getString(Intent.EXTRA_MIME_TYPES);
        // The header shows the subject, not the message body.
        String messageText = (args == null) ? null : args.getString(Intent.EXTRA_SUBJECT);
        Uri messageFile = (args == null) ? null : args.getParcelable(Intent.EXTRA_STREAM);

        if (subject != null) {
            if (!TextUtils.isEmpty(messageText)) {
                subject.setText(messageText);
            } else {
                subject.setVisibility(View.GONE);
            }
        }

        if (image != null) {
            try {
                // A preview appears only for image types such as "image/png"; any other type, or
                // no file, hides the image view.
                if (messageFile != null && type != null && type.startsWith("image/")) {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), messageFile);
                    image.setImageBitmap(bitmap);
                } else {
                    image.setVisibility(View.GONE);
                }
            } catch (IOException e) {
                // If decoding fails, the image view stays visible but empty and the share is
                // marked as failed.
                logger.log("Chat", "Unable to share: " + e.getMessage());
                shareFailed = true;
            }
        }

        adapter = new ChatAdapter(getActivity());

        ListView list = view.findViewById(R.id.chat_list);
        if (list != null) {
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
        }
        // The adapter starts empty, so this call is what loads the chat list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
        }
        return inflater.inflate(R.layout.share_dialog, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getActivity();
        Bundle args = getArguments();
        String messageText = (args == null) ? null : args.getString(Intent.EXTRA_TEXT);
        Uri messageFile = (args == null) ? null : args.getParcelable(Intent.EXTRA_STREAM);


        // The dialog is dismissed before anything is sent, so a tap closes it even when there is
        // no payload.
        dismiss();

        Object option = adapter.getItem(position);
        if (option instanceof ChatDialog) {
            ChatDialog channel = (ChatDialog) option;
            // Text takes priority over a file when both are present; with neither, nothing is sent
            // and no navigation happens.
            if (!TextUtils.isEmpty(messageText)) {
                chatManager.sendMessage(channel, messageText, null, null);
            } else if (messageFile != null) {
                chatManager.sendAttachment(channel, messageFile);
            } else {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putLong("chat_id", channel.id);
            // The chat opens in the wide content pane when the layout setting is wide, and in the
            // normal pane otherwise.
            int target = settings.isWideLayout() ? R.id.content_wide : R.id.content;
            navigator.navigate(target, R.id.nav_chat, bundle);
        }
    }

    /**
     * Lists writable chats, rebuilding its items from the repository on each notifyDataSetChanged.
     */
    private class ChatAdapter extends BaseAdapter {
        private final List<Object> items = new ArrayList<>();
        private final Context context;

        public ChatAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatDialog item = (ChatDialog) getItem(position);
            // A recycled ChatItemView is reused when available, instead of building a new view.
            if (convertView instanceof ChatItemView){
                ((ChatItemView) convertView).setData(item);
                return convertView;
            }
            ChatItemView view = new ChatItemView(context, chatManager, notifications);
            view.setData(item);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Takes a snapshot of the repository and keeps only non-null, open chats that the user
            // may write to and that are not system users.
            int total = chatManager.getDialogsCount();
            items.clear();
            for (int i = 0; i < total; ++i) {
                ChatDialog channel = chatManager.getDialogAt(i);
                if (channel != null &&
                        channel.hasPermissionWriter() && !channel.isMql5SystemUser()
                        && !channel.isClosed()) {
                    items.add(channel);
                }
            }
            super.notifyDataSetChanged();
        }
    }
}
