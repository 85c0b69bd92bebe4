package unnamed;

import android.text.TextUtils;

public class ChatTitleFormatter {
   /**
    * Formats chat title
    * @param descriptionDenorm - chat concatenated with description, separated by a colon
    * @param sender - actual chat sender
    * @param defaultTitle - title used for a chat when the sender is empty
    */
   public static String formatTitle(String descriptionDenorm, String sender, String defaultTitle) {
      NotificationCategory category = CategoryResolver.resolve(descriptionDenorm);
      // Drops text up to and including the first colon. With no colon, indexOf gives -1 and the
      // whole trimmed string is kept.
      String title = stripPrefix(descriptionDenorm);

      // For chats, the sender wins, then defaultTitle, then "Chat".
      if (category == NotificationCategory.CHAT) {
         if (TextUtils.isEmpty(sender)) {
            if (!TextUtils.isEmpty(defaultTitle))
               title = defaultTitle;
            else
               title = "Chat";
         } else {
            title = sender;
         }
      }

      if (title != null) {
         // A title of 32 characters or more becomes 29 characters plus "...". For example, 40
         // characters becomes 29 + 3 = 32.
         if (title.length() >= 32) {
            title = title.substring(0, 29) + "...";
         }
      } else {
         title = "Unknown";
      }

      return title;
   }

   private static String stripPrefix(String title) {
      return title != null ? title.substring(title.indexOf(":") + 1).trim() : null;
   }
}
