/*
 * Base for embedded fragments with a toolbar. It stores title, subtitle and bar color resources,
 * and pushes them to the HeaderListener and to NavHostArgs.apply. Constructors fix whether
 * subtitles are supported and which orientation is forced on phones in onStart. Title and subtitle
 * depend on each other: with subtitle support, a non-empty subtitle switches title alignment from
 * CENTER to 13, and setSubtitle re-applies the stored title so its alignment follows. Popups,
 * context menus and saved state go through PopupController and BundleCallback instances injected
 * through ToolbarFieldBinder.
 */
package net.syronix.metatrader5.ui.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import net.syronix.metatrader5.ui.MainActivity;
import net.syronix.metatrader5np.R;

import unnamed.BundleCallback;
import unnamed.DeviceUtils;
import unnamed.HeaderListener;
import unnamed.InteractiveFragment;
import unnamed.NavHostArgs;
import unnamed.NavigationController2;
import unnamed.PermissionUtils;
import unnamed.PopupController;

public abstract class BaseToolbarFragment extends BaseFragment implements InteractiveFragment
{
	/**
	 * Fixed by the constructor; false unless a constructor taking a subtitle flag is used.
	 */
	private final boolean subtitleEnabled;
	/**
	 * An ActivityInfo orientation constant; portrait unless a constructor supplies one.
	 */
	private final int orientation;
	private int actionBarBackgroundRes = R.drawable.actionbar_background;
	private int navBarColorRes = R.color.nav_bar_background;
	/**
	 * Stays null until setHeaderListener is called; until then title and subtitle are only stored,
	 * not shown.
	 */
	private HeaderListener toolbarListener;
	private String title;
	private String subtitle;

	protected BundleCallback stateHelper;
	protected NavigationController2 backHandler;
	PopupController popupHelper;

	public BaseToolbarFragment()
	{
		this.subtitleEnabled = false;
		this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public BaseToolbarFragment(boolean subtitle)
	{
		this.subtitleEnabled = subtitle;
		this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public BaseToolbarFragment(int orientation)
	{
		this.orientation = orientation;
		this.subtitleEnabled = false;
	}

	public BaseToolbarFragment(int orientation, boolean subtitle)
	{
		this.orientation = orientation;
		this.subtitleEnabled = subtitle;
	}

	protected HeaderListener getToolbarListener()
	{
		return toolbarListener;
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		// Items come from addMenuItems and then the listener's createMenu. The final clear leaves
		// the passed menu empty on return.
		menu.clear();
		addMenuItems(menu, inflater);
		if (toolbarListener != null)
			toolbarListener.createMenu(menu, inflater);
		menu.clear();
	}

	@Override
	public final void setHeaderListener(HeaderListener listener)
	{
		this.toolbarListener = listener;
	}

	public void addMenuItems(final Menu menu, MenuInflater inflater) {}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the options-menu flag is in place during the base class's
		// creation.
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The title is cleared first, so its alignment follows whatever subtitle was left from
		// before. Because the title is then null, the following setSubtitle(null) does not
		// re-apply it.
		setTitle2(null);
		setSubtitle(null);
		new NavHostArgs().apply(this, getActivity());

		final Activity activity = getActivity();
		if (activity != null)
		{
			// Tablets keep whatever orientation they already have; only phones are forced.
			if (!DeviceUtils.isTablet())
				// force orientation
				activity.setRequestedOrientation(orientation);
			subtitle = null;
		}
		updateOptionsMenu();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// stateHelper must be injected through ToolbarFieldBinder before state is saved, or this
		// throws NullPointerException.
		stateHelper.accept(savedInstanceState);
	}

	public MainActivity getMainActivity()
	{
		final FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity)
			return (MainActivity) activity;
		return null;
	}

	protected boolean updateOptionsMenu()
	{
		final Activity activity = getActivity();
		// The rebuild needs both an activity and isAdded(), but the return value checks only the
		// activity. It can therefore be true even when nothing was rebuilt.
		if (activity != null && isAdded())
			onCreateOptionsMenu(new PopupMenu(getActivity(), null).getMenu(), activity.getMenuInflater());
		return activity != null;
	}

	/**
	 * Shows nothing unless hosted by MainActivity. Without an anchor, the popup goes against the
	 * root view with y offset equal to minus its height. With an anchor, the content is measured
	 * unconstrained and the offsets are computed from the widths. For example, with an anchor of
	 * 100x40 px, content 300 px wide and an 8 px margin, x = -300+100-8 = -208 and y = 8-40 = -32.
	 */
	public void showPopupAt(final PopupWindow popupWindow, final View anchor)
	{
		if (getMainActivity() == null)
			return;

		int width = 0;
		int margin = 0;

		if (anchor == null)
		{
			final View root = getView();
			if (root != null)
				popupHelper.showPopup(popupWindow, root, 0, -root.getHeight());
		}
		else
		{
			if (popupWindow != null)
			{
				final View content = popupWindow.getContentView();
				if (content != null)
				{
					content.measure(0, 0);
					width = content.getMeasuredWidth();
					// Converts 8 with DeviceUtils.toPixels. If the popup or its content is null,
					// width and margin both stay 0 and the offsets depend only on the anchor size.
					margin = (int) DeviceUtils.toPixels(8);
				}
			}
			popupHelper.showPopup(popupWindow, anchor, -width + anchor.getWidth() - margin, margin - anchor.getHeight());
		}
	}

	public void registerContextMenu(final View view)
	{
		view.setOnCreateContextMenuListener(contextMenuListener);
	}

	/**
	 * The subclass fills a ContextMenuWrapper through onCreateContextMenu. A ContextMenuModel then
	 * wraps it and routes clicks to onContextItemSelected. The native menu is cleared only if the
	 * wrapper has visible items and popupHelper.isPopupDismissible accepts the model. A null menu
	 * or menuInfo leaves the native menu untouched.
	 */
	private void buildContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
	{
		if (menu == null || menuInfo == null)
			return;

		final FragmentActivity activity = getActivity();
		final ContextMenuWrapper wrapper = new ContextMenuWrapper(activity, menu);
		onCreateContextMenu(wrapper, view, menuInfo);
		final ContextMenuModel popup = new ContextMenuModel(getActivity());
		popup.setMenu(wrapper);
		popup.setListener(menuItemListener);

		if (wrapper.hasVisibleItems() && popupHelper.isPopupDismissible(popup))
			menu.clear();
	}

	protected String getSubtitle()
	{
		return subtitle;
	}

	protected void hideSystemBars()
	{
		// requireActivity throws when the fragment is detached; the null check covers only a
		// window-less activity.
		final Window window = requireActivity().getWindow();
		if (window == null)
			return;
		final WindowInsetsControllerCompat windowInsets = new WindowInsetsControllerCompat(window, window.getDecorView());
		windowInsets.hide(WindowInsetsCompat.Type.systemBars());
	}

	protected final void applyDefaultBarColors()
	{
		setBarColors(R.drawable.actionbar_background, R.color.nav_bar_background);
	}

	protected final void setBarColors(final int bkgResource, final int navBarResource)
	{
		actionBarBackgroundRes = bkgResource;
		navBarColorRes = navBarResource;

		new NavHostArgs().apply(this, getActivity());
	}

	protected final void setSubtitle(final String subtitle)
	{
		if (toolbarListener != null)
			toolbarListener.setSubtitle(subtitle, subtitleEnabled ? Gravity.CENTER : 13);
		// Stored before the title is re-applied, so setTitle2 sees the new subtitle. For example,
		// with subtitles enabled, setting "B" re-sets the title with 13, and setting "" re-sets it
		// centered.
		this.subtitle = subtitle;

		if (this.title != null && !this.title.isEmpty())
			setTitle2(this.title);
	}

	protected final void setTitle2(String title)
	{
		if (toolbarListener != null)
		{
			if (!subtitleEnabled || TextUtils.isEmpty(subtitle))
				toolbarListener.setTitle(title, Gravity.CENTER);
			else
				toolbarListener.setTitle(title, 13);
		}
		// The title is stored even without a listener, so a later setSubtitle can re-apply it once
		// a listener exists.
		this.title = title;
	}

	protected void setTitleRes(final int resource)
	{
		setTitle2(getString(resource));
	}

	protected void navigateHome()
	{
		final MainActivity activity = getMainActivity();
		if (activity != null)
			activity.unlockDrawerAndUpdate();
	}

	public int getNavBarColor()
	{
		return navBarColorRes;
	}

	public int getActionBarBackground()
	{
		return actionBarBackgroundRes;
	}

	protected void resetMainActivity()
	{
		final MainActivity main = getMainActivity();
		if (main != null)
			main.lockDrawer();
	}

	protected void refreshMainActivity()
	{
		final MainActivity main = getMainActivity();
		if (main != null)
			main.refresh();
	}

	protected boolean checkPermission(final String permission, final int requestCode)
	{
		return PermissionUtils.checkPermission(getActivity(), permission, requestCode);
	}

	protected void showSystemBars()
	{
		final Window window = requireActivity().getWindow();
		if (window == null)
			return;
		final WindowInsetsControllerCompat windowInsets = new WindowInsetsControllerCompat(window, window.getDecorView());
		windowInsets.show(WindowInsetsCompat.Type.systemBars());
	}

	/**
	 * Views passed to registerContextMenu get this listener, which funnels their menus through
	 * buildContextMenu.
	 */
	protected View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener()
	{
		@Override
		public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
		{
			buildContextMenu(contextMenu, view, contextMenuInfo);
		}
	};

	/**
	 * Handed to each ContextMenuModel so its item clicks reach the fragment's
	 * onContextItemSelected.
	 */
	private ContextMenuModel.ContextMenuItemListener menuItemListener = new ContextMenuModel.ContextMenuItemListener()
	{
		@Override
		public boolean onItemClick(MenuItem menuItem)
		{
			return onContextItemSelected(menuItem);
		}
	};
}
