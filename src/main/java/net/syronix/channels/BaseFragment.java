/*
 * Gives each chat screen its injected component, its view-model factory and its header. The
 * component manager is created on first use and injects the screen once on attach. Title and
 * subtitle go to the ScrollListener set by the host, with the title's text size chosen by whether
 * a subtitle is shown.
 */
package net.syronix.channels;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import unnamed.ChatFragmentComponent;
import unnamed.ScrollListener;
import unnamed.SelectableFragment;

/**
 * Base of the chat screens that lay themselves out: it gets them injected on their first attach and
 * their view models from the component's factory, shows their title in the bar that hosts them,
 * and finds, shows and hides their views.
 */
public abstract class BaseFragment extends Fragment implements GeneratedComponentManager<Object>, SelectableFragment {
    /**
     * Created lazily by generatedComponent, so the first call, made in onAttach, sets it up.
     */
    private FragmentComponentManager componentManager;
    private ScrollListener headerListener;
    private String title;
    private String subtitle;
    /**
     * Keeps a screen that is attached again from being injected a second time.
     */
    private boolean injected;

    @Override
    public Object generatedComponent() {
        if (componentManager == null)
            componentManager = new FragmentComponentManager(this);
        return componentManager.generatedComponent();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!injected) {
            injected = true;
            ((ChatFragmentComponent) generatedComponent()).injectChatFragment(this);
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory in the component's factory, passing the default as the
        // delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void setMenuListener(ScrollListener listener) {
        headerListener = listener;
    }

    /** The screen's menu items go to the bar that hosts it. */
    protected void refreshMenu() {
        if (headerListener != null && getActivity() != null) {
            // The popup is never shown; it only supplies an empty Menu for the screen to fill and
            // the listener to read.
            final PopupMenu menu = new PopupMenu(getActivity(), null);
            onCreateOptionsMenu(menu.getMenu(), getActivity().getMenuInflater());
            headerListener.onCreateMenu(menu.getMenu(), getActivity().getMenuInflater());
        }
    }

    /** Runs first in a screen's setup, once its view exists. */
    protected void initView() {
        // Cleared so that the size choice and the title resend in setSubtitle start fresh for the
        // new view.
        title = null;
        subtitle = null;
    }

    protected <T extends View> T findView(int id) {
        return requireView().findViewById(id);
    }

    protected void setTitle(String title) {
        this.title = title;
        if (headerListener != null)
            headerListener.onTitleChanged(title, subtitle == null || subtitle.isEmpty() ? 17 : 13);
    }

    protected void setTitleRes(int titleRes) {
        setTitle(getString(titleRes));
    }

    protected void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if (headerListener != null)
            headerListener.onSubtitleChanged(subtitle, 13);
        // The title is sent again so its size follows the new subtitle; with no listener set, only
        // the fields change.
        if (title != null && !title.isEmpty())
            setTitle(title);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void setViewVisible(View view, boolean visible) {
        if (visible)
            showView(view);
        else
            hideView(view);
    }

    protected void showMessage(int messageRes) {
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_LONG).show();
    }
}
