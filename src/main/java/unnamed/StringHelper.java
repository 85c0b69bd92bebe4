package unnamed;

public final class StringHelper implements Listener {
    public static String getString() {
        // The name is passed through Preconditions4.checkNotNull before it is returned.
        return Preconditions4.checkNotNull(ChatViewModelNames.getChatCreateViewModelName());
    }
}
