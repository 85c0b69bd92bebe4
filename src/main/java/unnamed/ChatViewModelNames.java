package unnamed;

public final class ChatViewModelNames {

    /**
     * Chat create view model name
     */
    public static String getChatCreateViewModelName() {
        // Fully qualified class name; renaming that class requires updating this string.
        return "net.syronix.channels.ChatCreateViewModel";
    }
}
