package unnamed;

public interface NotificationSettings {
    boolean usesLightIcon();

    /**
     * PushNotifier checks this for every category except CHAT.
     */
    boolean isNotificationsEnabled();

    int getLoginState();

    int getAppMode();

    int getTerminalId();

    /** The screen the chats start from. */
    int getStartDestination();
}
