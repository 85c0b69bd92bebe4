/*
 * Builds a ChatRepository and a ChatDialogsProvider over ChatCore's chats and checks search per
 * tab. Tab 1 finds messages and returns them as dialog rows. Tab 3 finds own chats and channels
 * not yet joined, and tab 2 finds only channels. search reports LOADING at once and SUCCESS later
 * through the main looper, so the helper sleeps and idles until the second result arrives.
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
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.SocketChatEngine;
import net.syronix.stubs.ChatCore;

@RunWith(RobolectricTestRunner.class)
public class ChatDialogsProviderTest {
    private ChatDialogsProvider provider;

    @Before
    public void setUp() {
        ChatCore.reset();
        ChatRepository repository = new ChatRepository(RuntimeEnvironment.getApplication(), new SocketChatEngine(),
                new EventPublisher(), new DownloadDispatcher(), new AvatarCache(), new BackgroundExecutor());
        provider = new ChatDialogsProvider(repository, new NotificationsBase(new PreferenceStore(), new StoragePath()),
                new ChatListMapper(repository), new BackgroundExecutor());
    }

    /** The rows of the first successful result, waiting for the background search. */
    private List<ChatDialog> search(String query, int tab) throws InterruptedException {
        List<ResultWrapper<List<Object>>> results = new ArrayList<>();
        // Results are kept in arrival order; the first must already be LOADING when search
        // returns, before any idling.
        provider.search(query, tab, true, results::add);
        assertEquals(ResultWrapper.Status.LOADING, results.get(0).getStatus());
        // Up to 100 rounds of 20 ms, about 2 s: the sleep lets the background search finish, and
        // the idle delivers its result on the main thread.
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ResultWrapper.Status.SUCCESS, results.get(1).getStatus());
        List<ChatDialog> rows = new ArrayList<>();
        // The data is a list of Object; every row here must be a ChatDialog, or the cast fails.
        for (Object row : results.get(1).getData()) {
            rows.add((ChatDialog) row);
        }
        return rows;
    }

    @Test
    public void theMessagesTabFindsMessagesAsRowsThatOpenAtTheMessage() throws InterruptedException {
        List<ChatDialog> rows = search("eurusd", 1);
        assertEquals(1, rows.size());
        // The message hit comes as dialog 1 carrying 101 in lastAccess, with the matched message's
        // text as its title.
        assertEquals(1, rows.get(0).id);
        assertEquals(101, rows.get(0).lastAccess);
        assertEquals("Yes, watching EURUSD.", rows.get(0).titleMessage);
    }

    @Test
    public void dialogTabsFindChannelsToJoinAndOwnChatsAndTheChannelsTabOnlyChannels() throws InterruptedException {
        List<ChatDialog> all = search("forex", 3);
        assertEquals(1, all.size());
        assertEquals("Forex traders", all.get(0).name);

        List<ChatDialog> channels = search("market", 2);
        assertEquals(1, channels.size());
        assertEquals("Market news", channels.get(0).name);
        // The metals channel is not joined yet, which isPreSubscribe reports.
        assertTrue(search("metals", 3).get(0).isPreSubscribe());
    }
}
