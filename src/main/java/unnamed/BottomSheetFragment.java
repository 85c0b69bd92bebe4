package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Subclasses supply layout, title and initViews; contentView is null until onCreateView inflates it, so
 * findView works only from initViews on.
 */
public abstract class BottomSheetFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    protected View contentView;

    public void setViewVisible(View view, boolean visible) {
        if (visible) {
            showView(view);
        } else {
            hideView(view);
        }
    }

    protected <T extends View> T findView(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Null when there is no dialog or it is not a bottom sheet dialog; callers must check.
     */
    protected BottomSheetBehavior<FrameLayout> getBottomSheetBehavior() {
        Dialog dialog = getDialog();
        if (dialog instanceof com.google.android.material.bottomsheet.BottomSheetDialog) {
            return ((com.google.android.material.bottomsheet.BottomSheetDialog) dialog).getBehavior();
        }
        return null;
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void hideViews(View... views) {
        for (View view : views) {
            hideView(view);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandSheet();
        disableHiding();
    }

    protected void expandSheet() {
        BottomSheetBehavior<FrameLayout> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            // 3 is the expanded state
            behavior.setState(3);
        }
    }

    protected void disableHiding() {
        BottomSheetBehavior<FrameLayout> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            behavior.setSkipCollapsed(true);
        }
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public abstract String getSheetTitle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs right after inflation, before the view is returned, so contentView is
        // already set inside it.
        contentView = inflater.inflate(getLayoutRes(), container, false);
        initViews();
        return contentView;
    }

    protected abstract int getLayoutRes();

    protected abstract void initViews();
}
