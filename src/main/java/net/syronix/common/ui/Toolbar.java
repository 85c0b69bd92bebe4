/*
 * A toolbar that inflates a custom title layout and adapts it to the device type. It switches the
 * back icon between navigation and back images on phones, and between the back icon and the app
 * icon on tablets. It also manages an optional right-hand image with a click callback, and keeps
 * the left part and the right app icon mutually exclusive. The back click listener is stored so
 * callers can read it back.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.syronix.metatrader5np.R;

import unnamed.MenuIconProvider;
import unnamed.Callback;
import unnamed.DeviceUtils;

public class Toolbar extends FrameLayout
{

	private View.OnClickListener onBackListener;
	private View backButton;
	private ImageView backIcon;
	private ImageView backRightImage;
	private View appIcon;
	private View appIconRight;
	private View leftPart;
	private MenuIconProvider iconProvider;

	public Toolbar(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public Toolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context)
	{
		View content = inflate(context, R.layout.custom_title, this);
		// The action-mode left area starts hidden for every toolbar.
		content.findViewById(R.id.action_mode_left).setVisibility(View.GONE);

		appIcon = findViewById(R.id.actionbar_app_icon);
		// The app icon on the left is shown only on tablets.
		appIcon.setVisibility(DeviceUtils.isTablet()
				? View.VISIBLE : View.GONE);

		leftPart = findViewById(R.id.action_bar_phone);
		appIconRight = findViewById(R.id.actionbar_app_icon_right);

		backRightImage = (ImageView) findViewById(R.id.actionbar_back_right_image);
		backButton = findViewById(R.id.actionbar_back);
		backIcon = (ImageView) findViewById(R.id.actionbar_back_icon);
		// The provider supplies the drawables that updateBackIcon swaps in on phones.
		iconProvider = new MenuIconProvider(context);
	}

	private static void dispatchBack(Callback callback, View v)
	{
		if (callback != null) {
			// A null callback turns the right-image click into a no-op.
			callback.call();
		}
	}

	public void hide()
	{
		this.setVisibility(GONE);
	}


	public void hideBackRightImage()
	{
		backRightImage.setVisibility(GONE);
	}

	public void updateBackIcon(boolean isBack){
		if (backIcon == null) { return; }
		// On tablets, true shows the app icon in place of the back icon and makes the back button
		// unclickable, and false does the reverse.
		if (DeviceUtils.isTablet()){
			if (isBack) {
				backIcon.setVisibility(GONE);
				appIcon.setVisibility(VISIBLE);
				backButton.setClickable(false);
			} else {
				backIcon.setVisibility(VISIBLE);
				appIcon.setVisibility(GONE);
				backButton.setClickable(true);
			}
		} else {
			if (isBack) {
				// On phones only the drawable changes: true shows the navigation icon and false
				// shows the back arrow, while clickability stays as it is.
				backIcon.setImageDrawable(iconProvider.getDrawable(R.drawable.ic_navigation));
			} else {
				backIcon.setImageDrawable(iconProvider.getDrawable(R.drawable.ic_toolbar_back));
			}
		}
	}

	public boolean isToolbarVisible()
	{
		return getVisibility() == VISIBLE;
	}

	public View.OnClickListener getOnBackListener()
	{
		return onBackListener;
	}

	public void setBackRightImage(Drawable drawable, Callback onRightClick)
	{
		if (drawable != null) {
			backRightImage.setVisibility(VISIBLE);
			backRightImage.setImageDrawable(drawable);
			// Each call replaces the previous click listener on the right image.
			backRightImage.setOnClickListener((v) -> dispatchBack(onRightClick, v));
		} else {
			// A null drawable hides the image; its earlier click listener stays attached.
			hideBackRightImage();
		}
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setBackgroundResource(int resid)
	{
		super.setBackgroundResource(resid);
	}

	public void setLeftPartVisible(boolean isVisible)
	{
		// If the left part is missing, the right app icon is left untouched as well.
		if (leftPart == null) return;
		leftPart.setVisibility(isVisible
				? View.VISIBLE : View.GONE);
		// The right app icon is shown exactly when the left part is hidden.
		if (appIconRight != null) {
			appIconRight.setVisibility(isVisible
					? View.GONE : View.VISIBLE);
		}
	}

	public void setOnBackListener(View.OnClickListener onBackListener)
	{
		// The listener is stored even when the back button is missing, so getOnBackListener
		// returns it regardless.
		this.onBackListener = onBackListener;
		if (backButton != null) {
			backButton.setOnClickListener(onBackListener);
		}
	}
}
