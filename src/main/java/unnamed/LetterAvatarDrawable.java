/*
 * Draws a circle that fills the smaller side of its bounds. When a bitmap is set, it is scaled
 * into the circle. Otherwise the circle is a solid disc in a colour derived from the name, with
 * the letters centred on it. setAvatar can swap the picture in later and triggers a redraw. The
 * intrinsic size is 40 dp, so hosts that size the drawable by its intrinsic bounds get a fixed
 * avatar.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import net.syronix.channels.ChatUser;

/**
 * A round avatar: the picture when there is one, else the letters on a circle coloured by the
 * name (the same name always gets the same colour).
 */
public class LetterAvatarDrawable extends Drawable {
    private final String letters;
    private final int size;
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap avatar;

    public LetterAvatarDrawable(Context context, String letters, String name) {
        this(context, letters, name, null);
    }

    public LetterAvatarDrawable(Context context, String letters, String name, Bitmap avatar) {
        // Null letters become an empty string, so drawText never receives null.
        this.letters = letters == null ? "" : letters.toUpperCase();
        // 40 dp converted to pixels; at a density of 2.0 this gives 80.
        this.size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        this.avatar = avatar;
        // Only the first entry of the array that ChatUser.generateAvatar returns for the name is
        // used, as the disc colour.
        circle.setColor(ChatUser.generateAvatar(name)[0]);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /** Asks for the picture where the drawable knows where to get it; a plain one has none. */
    public void load() {
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The smaller side sets the size so the circle fits; for 100x60 bounds the radius is 30.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        if (avatar != null) {
            // The paint and shader are built on each draw, so the shader always uses the bitmap
            // set at that moment.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Each axis is scaled to the circle's diameter on its own; a 200x100 bitmap in a
            // circle of radius 30 gets scales 0.3 and 0.6.
            matrix.setScale(2 * radius / avatar.getWidth(), 2 * radius / avatar.getHeight());
            // Moves the scaled bitmap so its top-left corner sits at the corner of the circle's
            // bounding square.
            matrix.postTranslate(bounds.exactCenterX() - radius, bounds.exactCenterY() - radius);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
            // When a picture is drawn, the letters are not drawn.
            return;
        }
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circle);
        // The text size follows the radius, so the letters grow with the bounds.
        text.setTextSize(radius);
        // ascent is negative and descent is positive, so subtracting half their sum moves the
        // baseline down until the glyphs sit centred on the circle's middle.
        canvas.drawText(letters, bounds.exactCenterX(), bounds.exactCenterY() - (text.ascent() + text.descent()) / 2, text);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the disc and letter paints take the alpha; the bitmap path builds its own paint in
        // draw.
        circle.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circle.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle are never painted.
        return PixelFormat.TRANSLUCENT;
    }
}
