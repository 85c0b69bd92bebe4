/*
 * Collects the type and name of a new chat: tab 0 makes a group, and tab 1 makes a channel with a
 * description. Next packs a GroupInfo or ChannelInfo into the arguments for the members screen.
 */
package net.syronix.channels;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import unnamed.ChannelInfo;
import unnamed.ChatCreateListener;
import unnamed.GroupInfo;
import unnamed.LayoutRes;
import unnamed.Navigator;
import unnamed.StringRes;
import unnamed.TabSelectionListener;
import unnamed.ViewIds;

/**
 * The first step of a new group or channel: which of the two, its title and, for a channel, its
 * description. Next goes on to choosing the members. The argument type 3 starts on the channel.
 */
public class ChatCreateFragment extends BaseMenuFragment {
    /**
     * Set by injectNavigator when the component injects the screen; only next uses it.
     */
    Navigator navigator;
    private TabLayout tabs;
    private EditText title;
    private EditText description;
    private boolean channel;

    public static void injectNavigator(ChatCreateFragment fragment, Navigator navigator) {
        fragment.navigator = navigator;
    }

    /** The chosen tab: 0 a group, 1 a channel. */
    public static void handleTabSelected(ChatCreateFragment fragment, TabLayout.Tab tab) {
        fragment.channel = tab.getPosition() == 1;
        fragment.setViewVisibleIf(fragment.description, fragment.channel);
        fragment.setTitleRes(fragment.channel ? StringRes.create_channel_title : StringRes.create_group_title);
    }

    @Override
    protected void inject() {
        super.inject();
        ((ChatCreateListener) generatedComponent()).onChatCreated(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.chat_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = view.findViewById(ViewIds.tabs);
        title = view.findViewById(ViewIds.chat_title);
        description = view.findViewById(ViewIds.chat_description);
        tabs.addTab(tabs.newTab().setText(StringRes.chat_group));
        tabs.addTab(tabs.newTab().setText(StringRes.chat_channel));
        tabs.addOnTabSelectedListener(new TabSelectionListener(this));
        final Bundle args = getArguments();
        // Type 3, the channel type in ChatDialog, opens tab 1; no arguments or any other type
        // opens tab 0.
        final TabLayout.Tab start = tabs.getTabAt(args != null && args.getInt("type") == 3 ? 1 : 0);
        start.select();
        // Also called directly, so channel, the description field and the title are set even when
        // select() reports no new selection, as with the first tab, which TabLayout selects when
        // it is added.
        handleTabSelected(this, start);
        view.findViewById(ViewIds.create_button).setOnClickListener(v -> next());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each return, since the shared bar may show another screen's title by then.
        setTitleRes(channel ? StringRes.create_channel_title : StringRes.create_group_title);
    }

    /** An empty title keeps the screen, with the field marked. */
    private void next() {
        // Trimmed, so a title made only of spaces counts as empty.
        final String name = title.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            title.setError(getString(StringRes.chat_title_required));
            return;
        }
        final Bundle args = new Bundle();
        if (channel)
            args.putSerializable("channel", new ChannelInfo(name, description.getText().toString().trim(), null));
        else
            args.putSerializable("group", new GroupInfo(name));
        // The members screen gets either a "channel" or a "group" argument, never both.
        navigator.navigate(ViewIds.content, ViewIds.chat_members, args);
    }
}
