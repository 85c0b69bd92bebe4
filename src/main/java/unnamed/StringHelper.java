package unnamed;

import dagger.internal.Preconditions;

public final class StringHelper implements Listener {
    public static String getString() {
        // The name is passed through Preconditions.checkNotNull before it is returned.
        return Preconditions.checkNotNull(ChatViewModelNames.getChatCreateViewModelName());
    }
}
