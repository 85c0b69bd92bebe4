/*
 * Static setters that each store one dependency into one field of ChatMessagesFragment by direct
 * assignment. The seventeen methods write seventeen different fields, so they can be called in any
 * order, and a repeated call overwrites only its own field. Nothing is checked, so a null argument
 * is simply stored.
 */
package net.syronix.channels;

import unnamed.AccessChecker;
import unnamed.AttachmentLoader;
import unnamed.AvatarLoader;
import unnamed.ChatRepository;
import unnamed.ChatScroller;
import unnamed.JournalLogger;
import unnamed.MediaPlayerHelper;
import unnamed.MessagePresenter;
import unnamed.Navigator;
import unnamed.NotificationSettings;
import unnamed.PermissionHelper;
import unnamed.RenderOptions;
import unnamed.RenderStyle;
import unnamed.UserProvider;
import unnamed.VideoLoader;

/**
 * Sets injected dependencies on ChatMessagesFragment. Field and method names do not match the
 * types they carry, so go by the parameter type: a MessagePresenter goes into resourceHelper,
 * NotificationSettings into session, and JournalLogger into logger via injectClipboard.
 */
public final class ChatMessagesFragmentInjector {
  public static void injectMessagePresenter(ChatMessagesFragment chatMessagesFragment,
      MessagePresenter messagePresenter) {
    chatMessagesFragment.resourceHelper = messagePresenter;
  }

  /**
   * AttachmentLoader is stored in syncScheduler. Likewise, injectSelectionTracker below puts a
   * RenderStyle into eventTracker.
   */
  public static void injectAttachmentLoader(ChatMessagesFragment chatMessagesFragment,
      AttachmentLoader attachmentLoader) {
    chatMessagesFragment.syncScheduler = attachmentLoader;
  }

  public static void injectTextFormatter(ChatMessagesFragment chatMessagesFragment,
      NotificationSettings notificationSettings) {
    chatMessagesFragment.session = notificationSettings;
  }

  public static void injectSelectionTracker(ChatMessagesFragment chatMessagesFragment,
      RenderStyle renderStyle) {
    chatMessagesFragment.eventTracker = renderStyle;
  }

  public static void injectDownloadDispatcher(ChatMessagesFragment chatMessagesFragment,
      DownloadDispatcher downloadDispatcher) {
    chatMessagesFragment.downloadDispatcher = downloadDispatcher;
  }

  /**
   * The AvatarLoader lands in attachmentMapper. In injectVideoLoader below, the VideoLoader lands
   * in messageFormatter, so fragment code reading those fields gets these loader types.
   */
  public static void injectAvatarLoader(ChatMessagesFragment chatMessagesFragment,
      AvatarLoader avatarLoader) {
    chatMessagesFragment.attachmentMapper = avatarLoader;
  }

  public static void injectVideoLoader(ChatMessagesFragment chatMessagesFragment,
      VideoLoader videoLoader) {
    chatMessagesFragment.messageFormatter = videoLoader;
  }

  public static void injectClipboard(ChatMessagesFragment chatMessagesFragment,
      JournalLogger logger) {
    chatMessagesFragment.logger = logger;
  }

  public static void injectRepository(ChatMessagesFragment chatMessagesFragment,
      ChatRepository chatRepository) {
    chatMessagesFragment.chatRepository = chatRepository;
  }

  /**
   * The Navigator is kept in dialogHost.
   */
  public static void injectRouter(ChatMessagesFragment chatMessagesFragment, Navigator navigator) {
    chatMessagesFragment.dialogHost = navigator;
  }

  public static void injectNotifications(ChatMessagesFragment chatMessagesFragment,
      NotificationsBase notificationsBase) {
    chatMessagesFragment.notificationsHelper = notificationsBase;
  }

  /**
   * The ChatScroller is stored as attachmentSaver.
   */
  public static void injectScroller(ChatMessagesFragment chatMessagesFragment,
      ChatScroller chatScroller) {
    chatMessagesFragment.attachmentSaver = chatScroller;
  }

  /**
   * PermissionHelper goes into permissionChecker here, while the fragment field named settings is
   * filled by injectMediaPlayer with a MediaPlayerHelper.
   */
  public static void injectSettings(ChatMessagesFragment chatMessagesFragment,
      PermissionHelper permissionHelper) {
    chatMessagesFragment.permissionChecker = permissionHelper;
  }

  /**
   * RenderOptions lands in featureFlags. This is unrelated to injectTextFormatter, which carries
   * NotificationSettings.
   */
  public static void injectFormatter(ChatMessagesFragment chatMessagesFragment,
      RenderOptions renderOptions) {
    chatMessagesFragment.featureFlags = renderOptions;
  }

  public static void injectMediaPlayer(ChatMessagesFragment chatMessagesFragment,
      MediaPlayerHelper mediaPlayerHelper) {
    chatMessagesFragment.settings = mediaPlayerHelper;
  }

  /**
   * UserProvider is stored as connectionMonitor, and injectChatProvider below stores an
   * AccessChecker as linkOpener.
   */
  public static void injectUserProvider(ChatMessagesFragment chatMessagesFragment,
      UserProvider userProvider) {
    chatMessagesFragment.connectionMonitor = userProvider;
  }

  public static void injectChatProvider(ChatMessagesFragment chatMessagesFragment,
      AccessChecker accessChecker) {
    chatMessagesFragment.linkOpener = accessChecker;
  }
}
