/*
 * Base for UI pieces that live inside a larger layout. The constructor finds the content view
 * under rootView by the id the subclass returns. The helpers find children, toggle visibility and
 * read resources relative to that view and context.
 */
package net.syronix.channels;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import unnamed.BottomSheetFragment;

public abstract class ViewComponent {
    protected Context context;
    protected View contentView;

    protected Activity activity;

    protected View rootView;

    protected abstract int getContentViewId();

    /**
     * Searches within contentView only, not the whole rootView.
     */
    protected <T extends View> T findView(int id) {
        return contentView.findViewById(id);
    }

    protected int getDimensionSize(int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    protected String getStringResource(int id) {
        return context.getResources().getString(id);
    }

    public View getView() {
        return contentView;
    }

    protected void hideView(View v) { v.setVisibility(View.GONE); }

    protected void hideViews(View... views) {
        for (View v : views) {
            hideView(v);
        }
    }

    protected boolean isVisible() { return isViewVisible(getView()); }

    protected boolean isViewVisible(View view) { return view.getVisibility() == View.VISIBLE; }

    public void hide() { contentView.setVisibility(View.GONE); }

    public void show() { contentView.setVisibility(View.VISIBLE); }

    public void setViewVisible(View view, boolean visible) {
        if (visible) showView(view); else hideView(view);
    }

    public void setVisible(boolean visible) {
        setViewVisible(contentView, visible);
    }

    protected void showView(View v) { v.setVisibility(View.VISIBLE); }

    protected void showViews(View... views) {
        for (View v : views) {
            showView(v);
        }
    }

    /**
     * Returns this cast to the caller's chosen type, so chained calls keep the subclass type.
     * Because the cast is unchecked, a wrong type fails where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends ViewComponent> T setOnClickListener2(View.OnClickListener onClickListener) {
        contentView.setOnClickListener(onClickListener);
        return (T) this;
    }

    protected void showDialogFragment(BottomSheetFragment fragment) {
        // activity is null after the two-argument constructor, so in that case nothing is shown.
        if (activity instanceof FragmentActivity) {
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), fragment.getSheetTitle());
        }
    }

    /**
     * getContentViewId runs from this constructor before the subclass constructor body, so it must
     * not depend on subclass fields set there. rootView must contain a view with that id, because
     * getView, hide, show and findView all use contentView.
     */
    public ViewComponent(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.contentView = rootView.findViewById(getContentViewId());
    }

    public ViewComponent(Activity activity, Context context, View rootView) {
        this.activity = activity;
        this.context = context;
        this.rootView = rootView;
        this.contentView = rootView.findViewById(getContentViewId());
    }
}
