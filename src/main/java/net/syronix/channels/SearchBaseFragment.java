/*
 * Search screens draw their results with injected helpers and rebuild their host's menu whenever
 * they return to the front. The fields below are filled by AppComponent.injectChatFragment for any
 * SearchBaseFragment.
 */
package net.syronix.channels;

import android.view.View;

import unnamed.AccessChecker;
import unnamed.AvatarLoader;
import unnamed.ChatScroller;
import unnamed.MediaPlayerHelper;
import unnamed.UserProvider;
import unnamed.VideoLoader;

/**
 * Base of the chat search screens: what their result rows draw with, their title, and their menu
 * in the bar that hosts them.
 */
public abstract class SearchBaseFragment extends BaseFragment implements View.OnClickListener {
    VideoLoader messageFormatter;
    UserProvider userCache;
    AvatarLoader imageLoader;
    ChatScroller fileManager;
    AccessChecker linkHandler;
    MediaPlayerHelper settings;

    /**
     * Rebuilding on every resume lets the menu reflect changes made while another screen was in
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshMenu();
    }

    /** The screen has its view and can show results. */
    protected boolean isReady() {
        // After onDestroyView, a fragment kept on the back stack is still added but has no view,
        // so both checks are needed before touching result views.
        return isAdded() && getView() != null;
    }

    /** Shows the results again after their source changed. */
    protected void refreshContent() {
        refreshMenu();
    }

    protected void setTitle(int titleRes) {
        setTitleRes(titleRes);
    }
}
