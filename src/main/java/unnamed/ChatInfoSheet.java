/*
 * Shows one chat's details and members in a sheet once its views are built, reading the chat from
 * the repository by id. The repository must be set through injectRepository before initViews runs,
 * since initViews reads it straight away.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syronix.channels.ChatDialog;

/**
 * A chat's info as a sheet: its name, description and members, and a button to leave it (an
 * administrator deletes it). The chat comes from setChatId or the chat_id argument.
 */
public class ChatInfoSheet extends HiltFragmentBase2 {
    ChatRepository repository;
    private long chatId;

    public static void injectRepository(ChatInfoSheet sheet, ChatRepository repository) {
        sheet.repository = repository;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    @Override
    public String getSheetTitle() {
        return "chat_info";
    }

    @Override
    protected int getLayoutRes() {
        return LayoutRes.chat_info;
    }

    @Override
    protected void initViews() {
        final Bundle args = getArguments();
        // A chat_id argument wins over an earlier setChatId call.
        if (args != null && args.containsKey("chat_id"))
            chatId = args.getLong("chat_id");
        final ChatDialog chat = repository.getDialogById(chatId);
        // An unknown id closes the sheet at once, before any view is filled.
        if (chat == null) {
            dismiss();
            return;
        }
        ((TextView) findView(ViewIds.title)).setText(ChatTitles.titleOf(chat));
        final TextView description = findView(ViewIds.message);
        description.setText(TextUtils.isEmpty(chat.description) ? getString(StringRes.no_description) : chat.description);
        ((TextView) findView(ViewIds.users)).setText(getString(StringRes.members_count, String.valueOf(chat.totalUsers)));
        final ChatUserAdapter members = new ChatUserAdapter(requireContext(), repository);
        // The member list gets the same id, so it works on the same chat as the sheet.
        members.setChatId(chatId);
        ((RecyclerView) findView(ViewIds.list)).setAdapter(members);
        final Button leave = findView(ViewIds.delete_button);
        leave.setText(chat.hasPermissionAdmin() ? StringRes.chat_delete : StringRes.chat_leave);
        // A pre-subscribe chat hides the button.
        setViewVisible(leave, !chat.isPreSubscribe());
        leave.setOnClickListener(v -> {
            // Both labels lead to the same removeDialog call, after which the sheet closes.
            repository.removeDialog(chatId);
            dismiss();
        });
    }
}
