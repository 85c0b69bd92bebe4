/*
 * CHAT gets ic_messages; every other category, null included, gets ic_mail.
 */
package unnamed;

import net.syronix.metatrader5np.R;

/**
 * The icon of each kind of notification: messages for chats, mail for the rest.
 */
public class ServiceTypeIcons {
    public static int getIconRes(NotificationCategory category) {
        return category == NotificationCategory.CHAT ? R.drawable.ic_messages : R.drawable.ic_mail;
    }
}
