/*
 * Answers NotificationSettings for this app: the login state comes from the chat repository and
 * the permission from the system each time it is asked. The terminal id and the start destination
 * are both the chat dialogs navigation id. The light-icon flag and the app mode are fixed at false
 * and 0.
 */
package unnamed;

import androidx.core.app.NotificationManagerCompat;

import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5np.R;

/**
 * What the terminal tells the chat and push code: the chat list is its chats screen, the chat's
 * login state, and whether the system lets it post notifications.
 */
public class TerminalNotificationSettings implements NotificationSettings {
    private final ChatRepository chat;

    public TerminalNotificationSettings(ChatRepository chat) {
        this.chat = chat;
    }

    @Override
    public boolean usesLightIcon() {
        return false;
    }

    @Override
    public boolean isNotificationsEnabled() {
        // Read fresh on each call, so a change in the system's notification settings shows on the
        // next check.
        return NotificationManagerCompat.from(MetaTrader5.getAppContext()).areNotificationsEnabled();
    }

    @Override
    public int getLoginState() {
        return chat.getLoginState();
    }

    @Override
    public int getAppMode() {
        return 0;
    }

    @Override
    public int getTerminalId() {
        return R.id.nav_chat_dialogs_mt5;
    }

    @Override
    public int getStartDestination() {
        return R.id.nav_chat_dialogs_mt5;
    }
}
