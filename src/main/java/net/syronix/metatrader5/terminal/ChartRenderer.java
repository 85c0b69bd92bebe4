package net.syronix.metatrader5.terminal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.syronix.tools.Journal;
import net.syronix.tools.Keep;

import unnamed.Algorithm;
import unnamed.DeviceUtils;
import unnamed.Drawables;

//+------------------------------------------------------------------+
//| Chart renderer                                                   |
//+------------------------------------------------------------------+
@Keep
public class ChartRenderer {

    public static final int CM_CURSOR 	     = 0;
    public static final int CM_CROSS   	     = 1;
    public static final int CM_OBJECT  	     = 1000;
    public static final int CM_OBJECT_DRAG   = 1001;
    public static final int CM_WINDOW_DRAG   = 1002;
    public static final int CM_SHIFT_EDIT    = 2000;

    public static final int CID_ALL_CHARTS   = -1;

    public static final int CHART_SYMBOL_CHANGED = 0;
    public static final int CHART_NOT_READY = 1;
    public static final int CHART_READY = 2;
    public static final int CHART_REQUESTING = 3;
    public static final int CHART_PROCESSING = 4;
//--- chart voulme modes
    public static final int CHART_VOLUME_HIDE  = 0;
    public static final int CHART_VOLUME_TICK  = 1;
    public static final int CHART_VOLUME_REAL  = 2;
//--- for communications between java and native side
    public static final int CA_RULER_START = 0;
    public static final int CA_RULER_MOVE = 1;
    public static final int CA_RULER_STOP = 2;

    private static final int WM_SMARTPHONE = 0;
    private static final int WM_TABLET = 1;

    /**
     * Minimal texture size
     */
    private static final int _mMinTextureSize = 64;

    /**
     * Alphabet for a generated sprite
     */
    public static final String ALPHABET = " $#%()+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz°";

    /**
     * Generated alphabet (OpenGL)
     */
    private static Sprite _sSprite;

    private float _mDensity = 1;

    /**
     * Max texture size in the system
     * (updated when the surface is created, in GL-thread)
     */
    private int _mMaxTextureSize = 0;

    /**
     * Font size in dp
     */
    private static final int FONT_SIZE = 12;

    /* native methods */
    private native void onSurfaceCreated();
    public static native void setDensity(float density);

    /**
     * Generates bitmap sprite with characters and passes it to the native side
     * to be cached as OpenGL texture
     * @see #ALPHABET
     */
    public static void createAlphabet() {
        final float density = DeviceUtils.getDensity();

        // On every later call, including each onSurfaceCreated, the cached pixels and metrics are
        // re-sent instead of being drawn again.
        if (_sSprite != null) {
            // Sprite is already generated, pass it to the native side again
            _sSprite.apply();
            return;
        }

        final IntBuffer data = IntBuffer.allocate(1);
        // glGetIntegerv needs a current GL context, such as the one onSurfaceCreated runs in.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, data);
        final int maxTextureSize = data.get(0);

        final int length = ALPHABET.length();

        // Real widths for a glyph
        final byte[] widths = new byte[length];

        // Width and height of the sprite texture
        final int sizes[] = {
                0, 0
        };

        // Sprite base for OpenGL rendering
        final Paint paint = getPaint();

        // Get equal line height for the paint
        int lineHeight = (int) (-paint.ascent() + paint.descent());

        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.WHITE);

        // Measure widths of the symbols
        for (int ch = 0 ; ch < length; ch++) {
            int end = ch + 1;
            // Each glyph gets one extra pixel of spacing; a 7.4 px glyph stores 8. The width has
            // to fit in a byte, which stays positive only up to 127.
            widths[ch] = (byte) (paint.measureText(ALPHABET, ch, end) + 1);
        }

        // lineHeight is -ascent + descent, because ascent is negative; ascent -28 and descent 8
        // give 36. Without a sprite size that fits under the GL limit, no alphabet is produced.
        if (!getSpriteSize(lineHeight, widths, sizes, maxTextureSize))
            return;

        Journal.add("GL", "Texture size: " + sizes[0] + "x" + sizes[1]);

        // Create bitmap for generation sprite for OpenGL rendering
        final Bitmap bmp;
        try {
		    // sizes are already powers of two here, so the rounding helper below is not used.
		    bmp = Bitmap.createBitmap(sizes[0], sizes[1], Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Journal.add("GL", "Create alphabet failed");
            return;
        }

		Canvas canvas = new Canvas(bmp);

        canvas.drawARGB(0x00, 0xFF, 0xFF, 0xFF);
        // Over the fully transparent background, DST_ATOP leaves each glyph's own color and alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        // The 2 px left margin matches the "- 2" in getSpriteSize, so drawing wraps exactly where
        // the size check assumed.
        float left = 2;
        // top starts at the (negative) ascent, so drawing at -top puts the first row's top at y =
        // 0. Each wrap moves the baseline down by one lineHeight.
        float top = paint.ascent();

        for (int ch = 0; ch < length; ch++) {
            if (left + widths[ch] > sizes[0]) {
                top -= lineHeight;
                left = 2;
            }
            canvas.drawText(ALPHABET, ch, ch + 1, left, -top, paint);
            left += widths[ch];
        }

        try {
            // Copy pixel data of the bitmap (4 bytes per pixel)
            ByteBuffer buffer = ByteBuffer.allocateDirect(
                    bmp.getWidth() * bmp.getHeight() * 4);

            // Pixels are copied out before recycle(). The buffer stays with the Sprite so it can
            // be applied again later.
            bmp.copyPixelsToBuffer(buffer);
            bmp.recycle();

            int textureWidth = bmp.getWidth();
            int textureHeight = bmp.getHeight();

            // Create sprite for OpenGL rendering
            _sSprite = new Sprite(ALPHABET, buffer, textureWidth, textureHeight, widths, lineHeight, (int) -paint.ascent(), density);
            _sSprite.apply();
        } catch (OutOfMemoryError e) {
            bmp.recycle();
        }
    }

    /**
     * Creates a bitmap with both sides rounded up to the next power of two
     * @param w The minimal width
     * @param h The minimal height
     * @return The bitmap or null if out of memory
     */
    private static Bitmap createBitmap(int w, int h, Bitmap.Config config) {
		// Each rounded side replaces the requested one only when it is larger, so a side is never
		// reduced.
		int newH = 1 << (Algorithm.log2(h) + 1);
		if (newH > h)
			h = newH;
		
		int newW = 1 << (Algorithm.log2(w) + 1);
		if (newW > w)
			w = newW;

		try {
			Bitmap bmp = Bitmap.createBitmap(w, h, config);

			return bmp;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}


    public static Paint getPaint() {
        // The size is 12 dp scaled by density; density 3 gives 36 px.
        final float aFontSize = FONT_SIZE * DeviceUtils.getDensity();
        final Paint aPaint = new Paint();
        aPaint.setTextSize(aFontSize);
        aPaint.setTypeface(Typeface.DEFAULT);
        aPaint.setColor(Color.WHITE);
        aPaint.setAntiAlias(true);
        return aPaint;
    }

    /**
     * Picks the smallest power-of-two texture that the glyph rows fit into, packed the same way
     * createAlphabet draws them. Returns false with both sizes 0 when none fits.
     */
    private static boolean getSpriteSize(float lineHeight, byte[] widths, int[] sizes, int maxTextureSize) {
        if (maxTextureSize < _mMinTextureSize)
            return false;

        // Number of power-of-two sizes from the minimal to the maximal texture size
        int m = (int) ((Math.log(maxTextureSize) - Math.log(_mMinTextureSize)) / Math.log(2)) + 1;

        // _mMinTextureSize * 2^i
        float textureWidths[] = new float[m];
        float textureHeights[] = new float[m];

        for (int i = 0; i < m; i++)
            textureHeights[i] = textureWidths[i] = (float) Math.pow(2, Math.log(_mMinTextureSize) / Math.log(2) + i);

        // Compute w&h for the map
        float area = 0;
        // The total glyph area is only a lower bound. The real fit is then checked by simulating
        // row wrapping.
        for (byte w : widths)
            area += w * lineHeight;

        // Indices grow alternately, height first, giving the shapes 64x64, 64x128, 128x128,
        // 128x256 and so on.
        for (int w = 0, h = 0; h < m && w < m;) {
			float th = textureHeights[h];
			
			if (textureWidths[h] * th >= area) {
				// Now compute shape of the sprite
				float left = textureWidths[w] - 2;
				float top = th - lineHeight;
                for (byte width : widths) {
                    left -= width;
                    if (left < 0) {
                        left = textureWidths[w] - width - 2;
                        top -= lineHeight;
                        if (top < 0) {
                            // Glyphs do not fit into this size
                            break;
                        }
                    }
                }
				
				// Space must be left over strictly in both directions for a size to be accepted.
				if (top > 0 && left > 0) {
					sizes[0] = (int) textureWidths[w];
					sizes[1] = (int) textureHeights[h];
					return true;
				}
			}
			
			if (w < h)
				w++;
			else
				h++;
		}
		
		// Zeroed so callers never see a partial size.
		sizes[1] = sizes[0] = 0;
		return false;
	}

    /**
     * Runs on the GL thread for each new surface. The native setup is done before the alphabet is
     * sent to it.
     */
    public final void onSurfaceCreated(GL10 gl, EGLConfig config ) {
        // Get max possible texture size
        final IntBuffer data = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, data);
        _mMaxTextureSize = data.get(0);

        onSurfaceCreated();

        // Generate graphic symbols
        createAlphabet();
    }


    /**
     * Banner
     */
    private native static void setBanner(Object buffer, int width, int height);

    /**
     * The banner is copied centered into a bitmap with power-of-two sides; a 300 px wide banner in
     * a 512 px bitmap starts at x = 106. If decoding or allocation fails, nothing is sent.
     */
    public static void setBanner(Context context) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), Drawables.banner);

        if (bmp==null) return;

        int bw = bmp.getWidth();
        int bh = bmp.getHeight();

        // Copy the banner centered into a bitmap with power-of-two sides
        Bitmap bmpCopy = createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

        if (bmpCopy == null) {
            bmp.recycle();
            return;
        }

        int height = bmpCopy.getHeight();
        int width = bmpCopy.getWidth();

        Canvas c = new Canvas(bmpCopy);
        c.drawBitmap(bmp, (width - bw) / 2, (height - bh) / 2, new Paint());

        // Don't need original bitmap any more
        bmp.recycle();

        // 4 bytes per pixel
        int dataSize = width * height * 4;

        try {
            ByteBuffer buffer = ByteBuffer.allocateDirect(dataSize);
            buffer.order(ByteOrder.nativeOrder());
            bmpCopy.copyPixelsToBuffer(buffer);

            // The pixel data now lives in the direct buffer, so the bitmap is released before the
            // native call.
            bmpCopy.recycle();

            setBanner(buffer, width, height);
        } catch (OutOfMemoryError e) {
            bmpCopy.recycle();
        }
    }

    /**
     * Stores the generated alphabet to pass it
     * to the native side again
     */
    private static class Sprite {

        /**
         * Holds the pixels and metrics so apply() can resend them without drawing again.
         */
        public final String alphabet;
        public final ByteBuffer buffer;
        public final int width;
        public final int height;
        public final byte[] charWidths;
        public final int lineHeight;
        public final int ascent;
        public final float density;

        public Sprite(String alphabet, ByteBuffer buffer, int width, int height,
                      byte[] charWidths, int lineHeight, int ascent, float density) {
            this.alphabet = alphabet;
            this.buffer = buffer;
            this.width = width;
            this.height = height;
            this.charWidths = charWidths;
            this.lineHeight = lineHeight;
            this.ascent = ascent;
            this.density = density;
        }

        /**
         * The density is sent together with the alphabet every time it is applied.
         */
        public void apply() {
            setAlphabet(this.alphabet, this.buffer,
                    this.charWidths, this.width, this.height, this.lineHeight, this.ascent);
            setDensity(this.density);
        }
    }

    /**
     * Applies alphabet to the renderer
     */
    private native static void setAlphabet(String alphabet, Object data, byte[] charWidth, int width, int height, int lineStep, int ascent);

}
