/*
 * A tile view for one mail attachment that shows its short name, its formatted size and either its
 * preview bitmap or a drawn placeholder, and reports taps to a listener. bind fills the labels and
 * the preview, setMode chooses the action icon and what a tap on the action control means, and
 * setOnSaveCallback stores the listener. In download mode a tap on the action control asks for a
 * download and a tap elsewhere on the tile opens the attachment. In remove mode only the action
 * control reacts, asking for removal. Taps do nothing until an attachment is bound and while no
 * listener is reachable.
 */
package net.syronix.metatrader5.ui.mail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.syronix.metatrader5.types.MailAttachment;
import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;

public class AttachView extends FrameLayout implements View.OnClickListener {

    /**
     * Receiver of tile taps; onClick picks the method from the current mode and from whether the
     * tapped view has the action id.
     */
    public interface ActionListener {
        void onDownload(MailAttachment attachment);
        void onOpen(MailAttachment attachment);
        void onRemove(MailAttachment attachment);
    }

    /**
     * Values understood by setMode; any other value passed there leaves the current mode as it
     * was.
     */
    public static int MODE_DOWNLOAD = 0;
    public static int MODE_REMOVE   = 1;

    private MailAttachment   attachment;
    private int              mode = MODE_DOWNLOAD;
    /**
     * Held through a weak reference, so the view does not keep the listener alive; once it is
     * collected, taps are ignored.
     */
    private WeakReference<ActionListener> callback;

    /**
     * Placeholder drawable shown when the attachment has no preview bitmap
     */
    private static class PlaceholderDrawable extends Drawable {
        /**
         * Each ratio is a fraction of the drawable's width or height, so the drawn page scales
         * with its bounds.
         */
        private static int BACKGROUND_COLOR = Color.rgb(0x03, 0xa9, 0xf4);
        private static float LEFT_RATIO   = 0.37356323f;
        private static float RIGHT_RATIO  = 0.62643677f;
        private static float TOP_RATIO    = 0.2413793f;
        private static float LINE_HEIGHT_RATIO = 0.011494253f;
        private static float LINE_GAP_RATIO    = 0.057471264f;
        private static float SHORT_LINE_RATIO  = 0.5229885f;

        private Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            // Drawing starts at 0,0 and spans the bounds' width and height.
            int w = getBounds().width();
            int h = getBounds().height();

            // Draw blue rectangle
            paint.setColor(BACKGROUND_COLOR);
            canvas.drawRect(0, 0, w, h, paint);

            // Draw file content
            paint.setColor(Color.WHITE);

            // First full-width line. With 100 by 100 bounds it spans x from about 37.4 to 62.6 and
            // y from about 24.1 to 25.3.
            canvas.drawRect(LEFT_RATIO * w, TOP_RATIO * h,
                            RIGHT_RATIO * w, (TOP_RATIO + LINE_HEIGHT_RATIO) * h, paint);

            canvas.drawRect(LEFT_RATIO * w, (TOP_RATIO + LINE_GAP_RATIO) * h,
                            RIGHT_RATIO * w, (TOP_RATIO + LINE_GAP_RATIO + LINE_HEIGHT_RATIO) * h,
                            paint);

            // The third line stops at SHORT_LINE_RATIO instead of RIGHT_RATIO, so it is drawn
            // shorter than the two above it.
            canvas.drawRect(LEFT_RATIO * w, (TOP_RATIO + 2.0f * LINE_GAP_RATIO) * h,
                            SHORT_LINE_RATIO * w, (TOP_RATIO + 2.0f * LINE_GAP_RATIO + LINE_HEIGHT_RATIO) * h,
                            paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the background colour, setAlpha and the colour
            // filter can all make pixels partly transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Drawable that draws a thin border along the top, left and right edges of the preview
     */
    private static class ShadowDrawable extends Drawable {
        /**
         * Black at a low alpha, so the border only darkens whatever lies beneath it.
         */
        private static int SHADOW_COLOR = Color.argb(0x14, 0x00, 0x00, 0x00);
        private Paint paint = new Paint();

        @Override
        public void draw(Canvas canvas) {
            // One dp in pixels, truncated to an int, recomputed on each draw.
            int border = (int) DeviceUtils.dpToPx(1);
            int w      = getBounds().width();
            int h      = getBounds().height();

            paint.setColor(SHADOW_COLOR);
            // The top strip leaves out the corner squares that the side strips already cover, so
            // no pixel gets the translucent colour twice; the bottom edge is left open.
            canvas.drawRect(border,     0,     w - border, border, paint);
            canvas.drawRect(0,          0,               border, h, paint);
            canvas.drawRect(w - border, 0,                 w,    h, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Every constructor ends in setupUi, so the inflated layout and the click wiring exist
     * whichever one the system uses.
     */
    public AttachView(Context context) {
        super(context);
        setupUi(context);
    }

    public AttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUi(context);
    }

    public AttachView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupUi(context);
    }

    /**
     * Set bitmap to the preview image view
     *
     * @param bitmap - the bitmap
     */
    private void setBitmap(Bitmap bitmap) {
        // The preview, the background container and the border overlay must all be in the layout;
        // if any is missing the call does nothing.
        ImageView image = findViewById(R.id.preview);
        View main = findViewById(R.id.main);
        View overlay = findViewById(R.id.border_overlay);
        if (image == null || main == null || overlay == null) {
            return;
        }

        // With a bitmap, the tile shows the image on white with the shadow border.
        if (bitmap != null) {
            main.setBackgroundColor(Color.WHITE);
            overlay.setBackgroundDrawable(new ShadowDrawable());
            image.setImageBitmap(bitmap);
            image.setVisibility(VISIBLE);
            return;
        }

        // The overlay is cleared here so a shadow set by an earlier bind with a bitmap does not
        // remain over the placeholder.
        overlay.setBackgroundDrawable(null);
        main.setBackgroundDrawable(new PlaceholderDrawable());
        image.setVisibility(GONE);
    }

    /**
     * Set size of the file
     *
     * @param size - the size
     */
    private void setupSize(long size) {
        TextView label = findViewById(R.id.file_size);
        if (label != null) {
            // The size is shown in a short human-readable unit form chosen by the platform for the
            // context's locale.
            label.setText(Formatter.formatShortFileSize(getContext(), size));
        }
    }

    /**
     * Set short name of the file
     *
     * @param title - the short name
     */
    private void setupTitle(String title) {
        TextView label = findViewById(R.id.file_name);
        if (label != null) {
            label.setText(title);
        }
    }

    /**
     * Inflate ui of the view
     *
     * @param context - the context
     */
    private void setupUi(Context context) {
        // Passing this as the root attaches the layout's views directly inside this FrameLayout.
        inflate(context, R.layout.record_attach_item, this);

        // The whole tile and the action control share this listener; onClick separates them by
        // view id.
        setOnClickListener(this);
        setClickable(true);

        View action = findViewById(R.id.action);
        if (action != null) {
            action.setOnClickListener(this);
        }
    }

    /**
     * Bind attachment to the view
     *
     * @param item - the attachment
     *
     * @return true if the binding took place
     */
    public boolean bind(MailAttachment item) {
        // The check is by identity, so binding the same object again returns false without
        // refreshing, while a different object with equal content is rebound.
        if ( item == null || item == attachment ) {
            return false;
        }

        attachment = item;
        setupTitle(attachment.getShortName());
        setupSize( attachment.getSize());
        setBitmap( attachment.getBitmap());

        return true;
    }

    public void setFullSizeLayout() {
        // Gives the container match-parent size in both directions, so it fills this view instead
        // of the inflated layout size.
        View main = findViewById(R.id.main);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                                        LayoutParams.MATCH_PARENT);
        main.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        if (attachment == null) {
            return;
        }

        // The weak reference is resolved once here, so the listener stays reachable for the rest
        // of the call.
        ActionListener callback = this.callback == null ? null : this.callback.get();
        if (callback == null) {
            return;
        }

        if (mode == MODE_DOWNLOAD) {
            if (v.getId() == R.id.action) {
                callback.onDownload(attachment);
            } else {
                callback.onOpen(attachment);
            }
        }

        // In remove mode a tap on the tile outside the action control does nothing.
        if (mode == MODE_REMOVE && v.getId() == R.id.action) {
            callback.onRemove(attachment);
        }
    }

    /**
     * Set view mode. The mode controls on-click action button icon and OnSaveCallback behavior
     *
     * @param mode - the mode
     */
    public void setMode(int mode) {
        // Unknown mode values match neither branch, so both the mode and the icon stay as they
        // were.
        ImageView actionIcon = findViewById(R.id.action_icon);
        if (mode == MODE_DOWNLOAD) {
            this.mode = mode;
            if (actionIcon != null) {
                actionIcon.setImageResource(R.drawable.ic_download);
            }
        }

        if (mode == MODE_REMOVE) {
            this.mode = mode;
            if (actionIcon != null) {
                actionIcon.setImageResource(R.drawable.ic_remove);
            }
        }
    }

    /**
     * Set action callback
     *
     * @param callback - the action callback
     */
    public void setOnSaveCallback(ActionListener callback) {
        // A new weak reference is made on each call; passing null leaves a reference that resolves
        // to null, so taps are ignored.
        this.callback = new WeakReference<>(callback);
    }
}
