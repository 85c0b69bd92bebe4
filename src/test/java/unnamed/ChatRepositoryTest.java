/*
 * Checks ChatRepository over ChatCore's chats. A sent reply is stored, becomes the dialog's title
 * and raises an event on Publisher code 1020. Unread counts drop when a dialog is marked read and
 * when the user sends into it. Joining and posting need a logged-in user, and a channel must be
 * joined before it can be posted to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatMessage;
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.QuoteMessageTag;
import net.syronix.channels.SocketChatEngine;
import net.syronix.stubs.ChatCore;
import net.syronix.ui.Publisher;

@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Records events as "code param data"; the sent reply is expected as "6 0 2", with dialog 2's
     * id as its data.
     */
    private final EventListener listener = (code, param, data) -> events.add(code + " " + param + " " + data);
    private ChatRepository repository;

    @Before
    public void setUp() {
        ChatCore.reset();
        repository = new ChatRepository(RuntimeEnvironment.getApplication(), new SocketChatEngine(), new EventPublisher(),
                new DownloadDispatcher(), new AvatarCache(), new BackgroundExecutor());
    }

    @Test
    public void aSentReplyReachesTheEngineAndComesBackAsNewMessageEventAndStoredMessage() {
        Publisher.subscribe(1020, listener);
        ChatDialog group = repository.getDialogById(2);

        // 201L is the message being replied to; it comes back as the stored message's quote tag.
        assertTrue(repository.sendMessage(group, "EURUSD long here", null, 201L));
        // The event reaches the listener through the main looper, so it only shows after idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.toString(), events.contains("6 0 2"));
        // The just-sent message is at index 0 of dialog 2.
        ChatMessage sent = repository.getMessageAt(2, 0);
        assertEquals("EURUSD long here", sent.payload);
        assertEquals(repository.getCurrentUserId(), sent.author);
        assertEquals(201L, ((QuoteMessageTag) sent.getTags().get(0)).getMessageId());
        assertEquals("EURUSD long here", repository.getDialogById(2).titleMessage);
    }

    @Test
    public void unreadCountFollowsMarkReadAndSending() {
        UnreadCounter counter = new UnreadCounter(repository, new NotificationsBase(new PreferenceStore(), new StoragePath()));
        // Three unread to start; marking dialog 2 read leaves 1, so dialog 2 held 2, and sending
        // into dialog 1 takes the count to 0.
        assertEquals(3, counter.countUnread());

        repository.markDialogRead(repository.getDialogById(2));
        assertEquals(0, repository.getUnreadCount(2));
        assertEquals(1, counter.countUnread());

        repository.sendMessage(repository.getDialogById(1), "Thanks!", null, null);
        assertEquals(0, counter.countUnread());
    }

    @Test
    public void onlyALoggedInUserMayPostAndJoinAndAChannelNeedsJoiningFirst() {
        ChatDialog channel = repository.getDialogById(4);
        assertTrue(channel.isPreSubscribe());
        assertEquals(false, repository.canPostTo(channel));
        assertEquals(false, repository.isDialogSubscribed(channel));

        assertTrue(repository.joinDialog(channel));
        assertTrue(repository.isDialogSubscribed(repository.getDialogById(4)));
        // Joining a channel that is already joined returns false.
        assertEquals(false, repository.joinDialog(repository.getDialogById(4)));

        // Credentials that log no one in leave no current user, so joining and posting are both
        // refused.
        repository.setCredentials("nobody", "secret");
        assertEquals(null, repository.getCurrentUserCopy());
        assertEquals(false, repository.joinDialog(repository.getDialogById(5)));
        assertEquals(false, repository.canPostTo(repository.getDialogById(1)));
    }
}
