/*
 * Checks ChatMessagesViewModel against a real ChatRepository running over the ChatCore stub. It
 * covers drafts kept per dialog through a shared DraftStore, unread events that need a subscribed
 * channel, and event delivery after a pause and a resume. The open helper builds a fresh view
 * model for a dialog on every call. Any state that survives between calls must therefore live in
 * the repository or in the draft store.
 */
package net.syronix.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.syronix.stubs.ChatCore;
import net.syronix.ui.Publisher;

import unnamed.AvatarCache;
import unnamed.BackgroundExecutor;
import unnamed.ChatRepository;
import unnamed.DraftStore;
import unnamed.LongKeyMap;
import unnamed.EventPublisher;
import unnamed.MessageLoader;
import unnamed.PreferenceStore;
import unnamed.StoragePath;

@RunWith(RobolectricTestRunner.class)
public class ChatMessagesViewModelTest {
    private ChatRepository repository;
    /**
     * One LongKeyMap is shared by every view model the test opens. A draft typed in one view model
     * therefore reaches the next view model opened for the same dialog id.
     */
    private final DraftStore drafts = new LongKeyMap();

    @Before
    public void setUp() {
        // The stub is reset and the repository rebuilt for each test, so sent messages and joined
        // channels do not carry over.
        ChatCore.reset();
        repository = new ChatRepository(RuntimeEnvironment.getApplication(), new SocketChatEngine(), new EventPublisher(),
                new DownloadDispatcher(), new AvatarCache(), new BackgroundExecutor());
    }

    private ChatMessagesViewModel open(long dialogId) {
        return new ChatMessagesViewModel(repository, new NotificationsBase(new PreferenceStore(), new StoragePath()),
                new MessageLoader(repository), drafts, null).setChatId(dialogId);
    }

    @Test
    public void aDraftIsKeptPerDialogAndClearedAfterItIsSent() {
        open(1).setInputText("See you at the open");
        // Dialog 2 sees no draft, because drafts are keyed by dialog id.
        assertNull(open(2).getInputText().getValue());

        ChatMessagesViewModel chat = open(1);
        assertEquals("See you at the open", chat.getInputText().getValue());
        chat.send();

        // Index 0 holds the newest message of dialog 1. After the send, the draft store has no
        // entry for the dialog and a new view model starts with a null input.
        ChatMessage last = repository.getMessageAt(1, 0);
        assertEquals("See you at the open", last.payload);
        assertNull(drafts.get(1));
        assertNull(open(1).getInputText().getValue());
    }

    @Test
    public void unreadStateComesOnceAChannelIsSubscribed() {
        ChatMessagesViewModel channel = open(4);
        // Dialog 4 is not joined yet, so refreshing unread posts no event at all.
        channel.refreshUnread();
        assertNull(channel.getEvents().getValue());

        repository.joinDialog(repository.getDialogById(4));
        channel.refreshUnread();
        assertEquals(ChatEvent.EventType.UPDATE_UNREAD, channel.getEvents().getValue().type);
        assertNotEquals(null, channel.getEvents().getValue().data);
    }

    @Test
    public void theChatStillHearsItsEventsAfterAPauseAndResume() {
        ChatMessagesViewModel chat = open(1);
        // The lambda owner only serves as the argument of the lifecycle callbacks, which the test
        // calls itself.
        LifecycleOwner screen = () -> null;
        chat.onStart(screen);
        chat.onResume(screen);
        chat.onPause(screen);
        chat.onResume(screen);
        // Idling runs whatever the lifecycle calls posted to the main looper before the event is
        // published.
        shadowOf(Looper.getMainLooper()).idle();

        // The published event, once the looper runs, must reach the resumed view model as an
        // UPDATE_DIALOGS event. This shows the listener still works after the pause.
        Publisher.publish(1020, 34, 0, 1L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatEvent.EventType.UPDATE_DIALOGS, chat.getEvents().getValue().type);
        chat.onPause(screen);
    }
}
