/*
 * Builds a service message's line from the chat_service_message string, naming the author when
 * known and otherwise the chat's title.
 */
package unnamed;

import android.content.res.Resources;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;

/**
 * The line a service message shows in a chat: who did what the service wrote.
 */
public class ServiceMessageFormatter {
    public String format(Resources resources, ChatMessage message, ChatDialog chat, ChatUser author) {
        final String who = author != null ? NameFormatter.format(author) : ChatTitles.titleOf(chat);
        // A null payload becomes empty text rather than the word null.
        return resources.getString(StringRes.chat_service_message, who, message.payload == null ? "" : message.payload);
    }
}
