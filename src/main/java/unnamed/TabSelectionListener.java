/*
 * Forwards tab selection to ChatCreateFragment by passing the stored fragment and the selected tab
 * to its static handleTabSelected.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

import net.syronix.channels.ChatCreateFragment;

public final class TabSelectionListener implements TabLayoutListener {
    public final ChatCreateFragment fragment;

    public TabSelectionListener(ChatCreateFragment f) {
        super();
        fragment = f;
    }

    /**
     * 选中标签页时调用的方法。
     * @param tab 被选中的标签页。
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        ChatCreateFragment.handleTabSelected(fragment,tab);
    }
}
