/*
 * Runs the chat screens end to end under Robolectric on a 360 by 640 dp xhdpi screen. Each test
 * starts from the reset ChatCore stub, launches the app through StartApp and opens the chat tab,
 * then drives the views by id and by the texts they show. Every helper that acts ends with settle,
 * so posted and background work has finished before an assertion. Assertions read both what the
 * screens show and what the repository holds through chats(). The stub's chats used here are ids 1
 * and 2 and the channel Gold signals, id 4.
 */
package net.syronix.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.metatrader5.AppComponent;
import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.ChatCore;
import net.syronix.stubs.StartApp;

import unnamed.ChatRepository;
import unnamed.ChatInfoSheet;

/**
 * The chat jobs from the start: the bottom bar's chat tab, its list, a chat, the search, the popular
 * channels, a new group, and a share from another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatScreensTest extends AppTest {
    /**
     * Set by openChats, which every test calls first; all the helpers read it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // A test that changes the stub, as the logged-out test sets ChatCore.me to 0, depends on
        // this running before each test.
        ChatCore.reset();
    }

    /** The main looper runs, with its clock moving on, while the chat's background work ends. */
    private static void settle() {
        // Thirty rounds move the looper clock 3 s, past the chat list's 300 ms reload delay. They
        // also sleep about 150 ms of real time, so other threads can post their results for the
        // next round to run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // An interrupt only shortens one pause; the loop goes on.
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void openChats() {
        activity = StartApp.launch();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_chat);
        settle();
    }

    private Fragment screen() {
        // The screens are child fragments of the one in R.id.content; the last in the list is the
        // one most recently added.
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
        List<Fragment> shown = host.getChildFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    private static List<String> texts(View view) {
        return StartApp.texts(view);
    }

    /** The row of a list that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Only children laid out now are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        // The failure lists every text the list shows, which tells a missing row from a misspelt
        // one.
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Taps the row of a list view that shows the text. */
    private static void pick(ListView list, String text) {
        View row = row(list, text);
        // Child indexes count only visible rows, so the position adds the first visible one: child
        // 1 with row 3 first on screen is position 4.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        settle();
    }

    /** A bar button, or else an item of the bar's overflow menu. */
    private void menu(int id) {
        View button = activity.findViewById(id);
        // A bar item is clicked directly. One not on the bar is reached by opening the overflow,
        // which is the bar's last child, and acting on the item in the popup menu.
        if (button != null) {
            button.performClick();
        } else {
            ViewGroup bar = activity.findViewById(R.id.main_menu);
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        }
        settle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static ChatRepository chats() {
        // The repository comes from the Hilt-generated application component's chat field, not
        // from a screen.
        return ((AppComponent) ((GeneratedComponentManager<?>) RuntimeEnvironment.getApplication()).generatedComponent()).chat;
    }

    /** The newest message of a chat, as the engine holds it. */
    private static ChatMessage newest(long dialogId) {
        return chats().getMessageAt(dialogId, 0);
    }

    @Test
    public void theChatTabListsTheChatsWithTheirUnreadCountsAndSearchesThem() {
        openChats();
        assertTrue(screen() instanceof ChatDialogsFragment);
        RecyclerView list = activity.findViewById(R.id.dialogs_list);
        // Unread counts of 1 and 2 make up the badge's 3 checked below.
        assertTrue(texts(row(list, "Anna Weber")).contains("1"));
        assertTrue(texts(row(list, "Forex traders")).contains("2"));
        assertTrue(texts(list).contains("Market news"));
        assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).getBadge(R.id.bottom_bar_chat).getNumber());

        // The search menu item shows the panel over the list; typing runs the search, and a found
        // channel opens as a chat.
        menu(R.id.menu_search);
        type(R.id.search_edit, "gold");
        RecyclerView found = activity.findViewById(R.id.search_list);
        row(found, "Gold signals").performClick();
        settle();
        assertTrue(screen() instanceof ChatMessagesFragment);
        assertTrue(texts(activity.findViewById(R.id.messages_list)).contains("XAUUSD: support at 2050."));
    }

    @Test
    public void aChatShowsItsMessagesAndSendsTextAFileAndAReply() throws Exception {
        openChats();
        row(activity.findViewById(R.id.dialogs_list), "Anna Weber").performClick();
        settle();
        RecyclerView messages = activity.findViewById(R.id.messages_list);
        assertTrue(texts(messages).contains("It broke 1.0850 a minute ago."));
        // The unread divider appears because chat 1 had one unread message; reading it drops the
        // badge from 3 to 2.
        assertTrue(texts(messages).contains(activity.getString(R.string.chat_new_messages)));
        assertEquals(2, ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).getBadge(R.id.bottom_bar_chat).getNumber());

        type(R.id.message_input, "See you at the open");
        click(R.id.send_button);
        assertEquals("See you at the open", newest(1).payload);
        assertTrue(texts(messages).contains("See you at the open"));
        assertEquals("", ((EditText) activity.findViewById(R.id.message_input)).getText().toString());

        click(R.id.attach_button);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 2 is the third of AttachMenuDialog's options, attach_file, which starts a content
        // picker.
        options.performItemClick(options.getChildAt(2), 2, 2);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real file in the cache directory gives the picked Uri something to read.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "levels.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("1.0850\n1.0900\n".getBytes());
        }
        // The result is handed back as the picker would send it, with the file's Uri as data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
        // The picked file waits in the input items list until the next send, which empties and
        // hides it.
        assertTrue(texts(activity.findViewById(R.id.input_items_list)).contains("levels.txt"));
        click(R.id.send_button);
        assertEquals("levels.txt", newest(1).getAttachments().get(0).getFileName());
        assertFalse(activity.findViewById(R.id.input_items_list).isShown());

        // The long press goes to the message's text view, which opens the popup menu read through
        // the shadow application.
        row(messages, "It broke 1.0850 a minute ago.").findViewById(R.id.messageText).performLongClick();
        settle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(menu.getContentView().findViewById(R.id.menuList), activity.getString(R.string.reply)).performClick();
        settle();
        assertTrue(texts(activity.findViewById(R.id.reply_panel)).contains("It broke 1.0850 a minute ago."));
        type(R.id.message_input, "Same here");
        click(R.id.send_button);
        assertEquals("Same here", newest(1).payload);
        // The reply carries, as its first tag, a quote of message 102, the one long-pressed.
        assertEquals(102, ((QuoteMessageTag) newest(1).getTags().get(0)).getMessageId());
        assertFalse(activity.findViewById(R.id.reply_panel).isShown());
    }

    @Test
    public void theChatSearchFindsMessagesAndChannelsAndAFoundChannelIsSubscribed() {
        openChats();
        // The menu item only opens the system search box, so the test then delivers the
        // ACTION_SEARCH intent itself; the spaces around gold are kept to check that they do not
        // stop the match.
        menu(R.id.menu_messages_search);
        StartApp.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " gold "));
        settle();
        assertTrue(screen() instanceof ChatSearchFragment);
        assertTrue(texts(activity.findViewById(R.id.search_results)).contains("Gold opens higher in Asia."));

        // The channels tab lists the channels found for the query, and picking one opens it
        // without an input panel before the user subscribes.
        click(R.id.tab_channels);
        pick(activity.findViewById(R.id.dialogs_list), "Gold signals");
        assertTrue(screen() instanceof ChatMessagesFragment);
        assertTrue(texts(activity.findViewById(R.id.messages_list)).contains("XAUUSD: support at 2050."));
        assertFalse(activity.findViewById(R.id.input_panel).isShown());

        // Subscribing shows a toast and removes the button, and the repository then reports the
        // channel as subscribed.
        click(R.id.subscribe_button);
        assertTrue(chats().isDialogSubscribed(chats().getDialogById(4)));
        assertEquals(activity.getString(R.string.subscribed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.subscribe_button).isShown());

        // the chat list shows the joined channel once, no longer among the channels to join
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_chat);
        settle();
        assertEquals(1, Collections.frequency(texts(activity.findViewById(R.id.dialogs_list)), "Gold signals"));
    }

    @Test
    public void popularChannelsOpenAsFeedsAndAChatsInfoLetsTheUserLeaveIt() {
        openChats();
        menu(R.id.menu_popular_channels);
        assertTrue(screen() instanceof PopularChannelsFragment);
        // A popular channel opens with the same chat_id argument key that the chat list's own taps
        // use.
        row(activity.findViewById(R.id.list), "Gold signals").performClick();
        settle();
        assertTrue(screen() instanceof ChatMessagesFragment);
        assertEquals(4, screen().requireArguments().getLong("chat_id"));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_chat);
        settle();
        // A long press on a chat row opens its info, found as the last fragment of the screen's
        // manager, and a member's name is shown there.
        row(activity.findViewById(R.id.dialogs_list), "Forex traders").performLongClick();
        settle();
        View info = ((ChatInfoSheet) screen().getParentFragmentManager().getFragments().get(
                screen().getParentFragmentManager().getFragments().size() - 1)).requireView();
        assertTrue(texts(info).contains("Mark Lee"));
        // Leaving through the info's delete button unsubscribes chat 2 and drops it from the list.
        info.findViewById(R.id.delete_button).performClick();
        settle();
        assertFalse(chats().isDialogSubscribed(chats().getDialogById(2)));
        assertFalse(texts(activity.findViewById(R.id.dialogs_list)).contains("Forex traders"));
    }

    @Test
    public void aNewGroupGetsItsTitleAndTheMembersFoundAndOpens() {
        openChats();
        // The menu item passes type 2, so the create screen builds a group.
        menu(R.id.menu_new_group);
        assertTrue(screen() instanceof ChatCreateFragment);
        type(R.id.chat_title, "Gold desk");
        click(R.id.create_button);
        assertTrue(screen() instanceof ChatGroupConstructor);

        // A partial name finds the wanted user, and a picked user shows as a chip with a cross.
        type(R.id.search_input, "ann");
        row(activity.findViewById(R.id.search_results), "Anna Weber").performClick();
        settle();
        assertTrue(texts(activity.findViewById(R.id.selected_users)).contains("Anna Weber ✕"));
        click(R.id.create_button);
        assertTrue(screen() instanceof ChatMessagesFragment);
        ChatDialog group = chats().getDialogById(screen().requireArguments().getLong("chat_id"));
        assertEquals("Gold desk", group.name);
        assertEquals(2, group.totalUsers);
    }

    @Test
    public void textSharedFromAnotherAppGoesToTheChatPicked() {
        openChats();
        StartApp.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "EURUSD breaks out").putExtra(Intent.EXTRA_SUBJECT, "From the news"));
        settle();
        View share = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(share).contains("From the news"));
        // Market news, listed in the chat tab, is not offered as a share target.
        assertFalse(texts(share).contains("Market news"));
        // Picking a chat sends the text there at once and opens that chat.
        pick(share.findViewById(R.id.chat_list), "Forex traders");
        assertEquals("EURUSD breaks out", newest(2).payload);
        assertTrue(screen() instanceof ChatMessagesFragment);
        assertTrue(texts(activity.findViewById(R.id.messages_list)).contains("EURUSD breaks out"));
    }

    /** The menu of a message of the open chat, as a long press shows it. */
    private List<String> messageMenu(String text) {
        // The same long press as in the reply test; the menu's texts are what the caller checks.
        row(activity.findViewById(R.id.messages_list), text).findViewById(R.id.messageText).performLongClick();
        settle();
        return texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuList));
    }

    private void chooseFromMenu(String action) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(menu.getContentView().findViewById(R.id.menuList), action).performClick();
        settle();
    }

    @Test
    public void theMessageMenuResendsAFailedMessageCopiesAndDeletesOwnOnesAndReportsOthers() {
        openChats();
        row(activity.findViewById(R.id.dialogs_list), "Forex traders").performClick();
        settle();
        // The failed message's menu has only Resend; resending clears its error flag and leaves
        // chat 2 with three messages.
        assertEquals(List.of(activity.getString(R.string.resend)), messageMenu("Anyone long on gold?"));
        chooseFromMenu(activity.getString(R.string.resend));
        assertEquals("Anyone long on gold?", newest(2).payload);
        assertFalse(newest(2).isError());
        assertEquals(3, chats().getMessagesCount(2));

        // Once sent, the user's own message has Delete in its menu, and Copy puts its text on the
        // clipboard.
        assertTrue(messageMenu("Anyone long on gold?").contains(activity.getString(R.string.delete)));
        chooseFromMenu(activity.getString(R.string.copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Anyone long on gold?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        messageMenu("Anyone long on gold?");
        chooseFromMenu(activity.getString(R.string.delete));
        // Deleting it makes the previous message, from someone else, the newest; that one's menu
        // offers Report and no Delete.
        assertEquals("GBPUSD looks weak this week.", newest(2).payload);

        List<String> others = messageMenu("GBPUSD looks weak this week.");
        assertTrue(others.contains(activity.getString(R.string.report)));
        assertFalse(others.contains(activity.getString(R.string.delete)));
    }

    @Test
    public void aSearchFromTheChatListAfterVisitingAChatOpensOneSearchScreen() {
        openChats();
        row(activity.findViewById(R.id.dialogs_list), "Forex traders").performClick();
        settle();
        // The list is shown again after a chat. One back press after the search must land on the
        // list, which shows that a single search screen was opened.
        activity.onBackPressed();
        settle();
        StartApp.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gold"));
        settle();
        assertTrue(screen() instanceof ChatSearchFragment);
        activity.onBackPressed();
        settle();
        assertTrue(screen() instanceof ChatDialogsFragment);
    }

    @Test
    public void theChannelSearchShowsLoadingUntilItsAnswerAndThenWhetherAnythingWasFound() {
        openChats();
        StartApp.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        settle();
        // No settle yet: right after the tap the answer has not come, so loading shows and empty
        // does not.
        activity.findViewById(R.id.tab_channels).performClick();
        assertTrue(activity.findViewById(R.id.loading).isShown());
        assertFalse(activity.findViewById(R.id.empty).isShown());
        // After settle, the answer for zzz has come with no channel, so empty shows instead.
        settle();
        assertFalse(activity.findViewById(R.id.loading).isShown());
        assertTrue(activity.findViewById(R.id.empty).isShown());
    }

    @Test
    public void aLoggedOutUserLogsInFromTheChatTabAndThenSeesTheirChats() {
        // Set before launch so the app starts logged out; the chat tab then offers
        // menu_chat_login, which ChatDialogsFragment adds only when the login state is not 1.
        ChatCore.me = 0;
        openChats();
        assertFalse(texts(activity.findViewById(R.id.dialogs_list)).contains("Anna Weber"));
        menu(R.id.menu_chat_login);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> inputs = new ArrayList<>();
        // The dialog's fields are found in view order, so the first gets the login and the second
        // the password.
        collectInputs(login.getWindow().getDecorView(), inputs);
        inputs.get(0).setText("trader");
        inputs.get(1).setText("secret");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The list shows the user's chats after the login without the test loading it again.
        assertEquals(1, chats().getLoginState());
        assertTrue(texts(activity.findViewById(R.id.dialogs_list)).contains("Anna Weber"));
    }

    /**
     * Depth first in child order, so inputs come out in layout order.
     */
    private static void collectInputs(View view, List<EditText> inputs) {
        if (view instanceof EditText)
            inputs.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectInputs(((ViewGroup) view).getChildAt(i), inputs);
    }

    @Test
    public void aPictureSharedFromAnotherAppShowsItsSubjectAndIsSentAsAFile() throws Exception {
        openChats();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chart.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4 by 4 bitmap written as PNG makes a real image file for the share.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        StartApp.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)).putExtra(Intent.EXTRA_SUBJECT, "EURUSD chart"));
        settle();
        View share = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(share).contains("EURUSD chart"));
        pick(share.findViewById(R.id.chat_list), "Anna Weber");
        // The picture goes to chat 1 as an attachment that keeps its file name.
        assertEquals("chart.png", newest(1).getAttachments().get(0).getFileName());
    }
}
