/*
 * A FrameLayout that draws a card background and a touch ripple. A down touch records the ripple
 * center and starts animating. Each draw() then grows a circle clipped to the card bounds and
 * reschedules itself 10 ms later. Once the touch is released, the circle grows four times faster
 * until it covers all four corners, and then reset() stops the animation. While pressed, the
 * view's alpha also fades and is restored to 1 on reset.
 */
package net.syronix.channels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.CardBackgroundDrawable;
import unnamed.CardStyleable;

public class CardView extends FrameLayout {

  private CardBackgroundDrawable     cardDrawable;
  private int                        width;
  private int                        height;
  private int                        cardColor;
  private float                      cornerRadius    = 2f;
  private float                      borderWidth     = 0f;
  private int                        animationDuration = 400;
  private Paint                      paint;
  private int                        rippleAlpha = 128;
  private float                      maxRadius       = 0f;
  private float                      centerX         = -1f;
  private float                      centerY         = -1f;
  private boolean                    animating       = false;
  private boolean                    released        = false;
  private int                        frameCount      = 0;
  private int                        fillColor;
  private Handler                    handler;
  /**
   * Each run forces a redraw, which executes the next ripple frame in draw(); this is what keeps
   * the animation loop going.
   */
  private final Runnable             invalidateRunnable = new Runnable() {
        @Override
    public void run() {
      invalidate();
    }
  };

  /**
   * innerBorderWidth defaults to 2 only when attributes are supplied, otherwise 0. The
   * CardBackgroundDrawable is installed only if no background was already set, and its bounds then
   * drive both the clipping and the coverage test.
   */
  private void initialize(Context context, AttributeSet attributeSet) {
    float innerBorderWidth = 0f;
    if (attributeSet != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attributeSet, CardStyleable.CardView);

      cardColor = typedArray.getColor(CardStyleable.CardView_cardColor, cardColor);
      innerBorderWidth = typedArray.getDimension(CardStyleable.CardView_innerBorderWidth, 2f);
      cornerRadius = typedArray.getDimension(CardStyleable.CardView_cornerRadius, cornerRadius);
      borderWidth = typedArray.getDimension(CardStyleable.CardView_borderWidth, borderWidth);
      fillColor = typedArray.getColor(CardStyleable.CardView_fillColor, cardColor);
      rippleAlpha = typedArray.getColor(CardStyleable.CardView_rippleAlpha, rippleAlpha);
      animationDuration = typedArray.getColor(CardStyleable.CardView_animationDuration, animationDuration);
      typedArray.recycle();
    }
    handler = new Handler();
    paint = new Paint();
    paint.setAlpha(rippleAlpha);
    paint.setColor(fillColor);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);

    setClickable(true);
    setFocusable(true);
    setWillNotDraw(false);
    if (getBackground() == null)
      setBackgroundDrawable(cardDrawable = new CardBackgroundDrawable(getResources(), cardColor, cornerRadius, innerBorderWidth, innerBorderWidth));
  }

  /**
   * maxRadius is the larger view dimension recorded in onSizeChanged, so for a 300x120 view the
   * ripple scale is 300.
   */
  private void startRipple(float x, float y) {

    maxRadius = Math.max(width, height);
    centerX = x;
    centerY = y;

    animating = true;
    released = false;

    invalidate();
  }

  public CardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize(context, attrs);
  }

  /**
   * A corner counts only if it lies strictly inside the circle. For bounds 0,0,100,100 and center
   * 50,50, the radius must exceed about 70.7. With no card drawable or no bounds this returns
   * true, so a released ripple resets on its next frame.
   */
  private boolean isFullyCovered(float radius) {

    boolean result = true;
    if (cardDrawable != null) {
      RectF cardViewRect = cardDrawable.cardBounds;
      if (cardViewRect != null) {

        boolean pointTopLeft = ((cardViewRect.left - centerX) * (cardViewRect.left - centerX) + (cardViewRect.top - centerY) * (cardViewRect.top - centerY) < radius * radius);
        boolean pointBottomRight = ((cardViewRect.right - centerX) * (cardViewRect.right - centerX) + (cardViewRect.bottom - centerY) * (cardViewRect.bottom - centerY) < radius * radius);
        boolean pointBottomLeft = ((cardViewRect.left - centerX) * (cardViewRect.left - centerX) + (cardViewRect.bottom - centerY) * (cardViewRect.bottom - centerY) < radius * radius);
        boolean pointTopRight = ((cardViewRect.right - centerX) * (cardViewRect.right - centerX) + (cardViewRect.top - centerY) * (cardViewRect.top - centerY) < radius * radius);

        result = pointTopLeft && pointBottomRight && pointBottomLeft && pointTopRight;
      }
    }
    return result;
  }

  /**
   * Coordinates are truncated to int before the containment test. Without a non-empty card
   * rectangle, the test falls back to the view's own size.
   */
  private boolean isOutsideBounds(float x, float y) {
    if (cardDrawable != null && !cardDrawable.cardBounds.isEmpty())
      return !cardDrawable.cardBounds.contains((int) x, (int) y);
    if (x < 0 || x > getWidth())
      return true;
    if (y < 0 || y > getHeight())
      return true;
    return false;
  }

  private boolean pressed = false;

  /**
   * Both onInterceptTouchEvent and onTouchEvent feed this method. Any action other than down or
   * move, such as up or cancel, marks the ripple released.
   */
  private void handleTouch(MotionEvent motionEvent) {
    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        pressed = true;
        startRipple(motionEvent.getX(), motionEvent.getY());
        break;
      case MotionEvent.ACTION_MOVE:
        if (isOutsideBounds(motionEvent.getX(), motionEvent.getY()) && !released) {
          released = true;
        }
        break;
      default:
        if (!released) {
          released = true;
        }
        break;
    }
  }

  /**
   * Clearing animating is what stops draw() from reposting the runnable.
   */
  private void reset() {
    pressed = false;
    setAlpha(1f);
    animating = false;
    frameCount = 0;
    invalidate();
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    // While pressed, alpha drops by 0.05 per frame until it is no longer above 0.4, which takes
    // about a dozen frames starting from 1.
    if (pressed) {
      if (getAlpha() > 0.4f) {
        setAlpha(getAlpha() - 0.05f);
      }
    }

    // With frames posted 10 ms apart, frameCount*10 approximates elapsed milliseconds. For
    // example, frameCount 20 with maxRadius 400 and a duration of 400 gives a radius of 200.
    float radius = (frameCount * 10f * maxRadius)/animationDuration;
    int step = released ? 4 : 1;

    // This check runs before drawing, so once the ripple covers the card after release, that frame
    // draws no circle.
    if (isFullyCovered(radius) && released) {
      reset();
    }

    if (animating) {

      // The next frame is posted before drawing, so the loop continues as long as animating stays
      // true.
      handler.postDelayed(invalidateRunnable, 10);

      if (cardDrawable != null && !cardDrawable.cardBounds.isEmpty())
        canvas.clipRect(cardDrawable.cardBounds);
      else
        canvas.clipRect(0, 0, getWidth(), getHeight());
      canvas.drawCircle(centerX, centerY, radius, paint);
      if (paint.getAlpha() > 0.4f) {
        paint.setAlpha((int)(rippleAlpha - 0.05f));
      }
      frameCount+=step;

    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    handleTouch(e);
    return super.onInterceptTouchEvent(e);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
    height = h;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    handleTouch(event);
    return super.onTouchEvent(event);
  }

  /**
   * cardDrawable is kept in sync with the background. Any other drawable clears it, so clipping
   * falls back to the view rectangle and coverage is treated as complete.
   */
  @Override
  public void setBackgroundDrawable(Drawable d) {
    if (d instanceof CardBackgroundDrawable)
      cardDrawable = (CardBackgroundDrawable)d;
    else
      cardDrawable = null;
    super.setBackgroundDrawable(d);
  }
}
