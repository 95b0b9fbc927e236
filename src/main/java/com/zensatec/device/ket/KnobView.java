/*
 * Draws a circular knob and turns touches into a value from 0 to 1. onLayout centres a square of
 * side 2·radius, and onDraw paints a face disc and four arcs (timeout, track, value progress and
 * target) starting at 12 o'clock. setValue and setTargetValue either jump straight to a new value
 * or animate the arc over 250 ms. While setActive(true) is in effect, KnobTouchListener maps the
 * touch angle to a value, redraws, and reports it to the ValueChangeListener, with a finger lift
 * reported as onTargetChanged.
 */
package com.zensatec.device.ket;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zensatec.device.R;

public class KnobView extends View {
  private final String logTag = "Devco.KnobView";
  /**
   * Radius in pixels of the drawn circles, read from the knobRadius attribute.
   */
  int radius;
  private float strokeWidth;
  /**
   * value and targetValue are fractions of a full turn, so 0.25 draws a quarter arc.
   * timeoutFraction starts at 1, so the timeout ring is full until setTimeoutValue is called.
   */
  float value = 0.0F;
  float targetValue = 0.0F;
  private float timeoutFraction = 1.0F;
  int centerX;
  int centerY;
  private ValueAnimator valueAnimator;
  private ValueAnimator targetAnimator;
  private int faceColor;
  private int trackColor;
  private int progressColor;
  private int targetColor;
  private int timeoutColor;
  private Paint paint;
  private RectF bounds;
  /**
   * Gates touch handling only; setValue and setTargetValue still work while inactive.
   */
  boolean active;
  ValueChangeListener listener;
  private View.OnTouchListener touchListener = new KnobTouchListener(this);

  public KnobView(Context context) {
    this(context, null);
  }

  public KnobView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KnobView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Defaults are a radius of 300 and a stroke of 40.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KnobView);

    this.radius = a.getInteger(R.styleable.KnobView_knobRadius, 300);
    this.strokeWidth = a.getFloat(R.styleable.KnobView_knobStrokeWidth, 40.0F);

    this.faceColor = a.getColor(R.styleable.KnobView_knobFaceColor, context.getResources().getColor(R.color.white));
    this.trackColor = a.getColor(R.styleable.KnobView_knobTrackColor, context.getResources().getColor(R.color.gray));
    this.progressColor = a.getColor(R.styleable.KnobView_knobProgressColor, context.getResources().getColor(R.color.blue));
    this.targetColor = a.getColor(R.styleable.KnobView_knobTargetColor, context.getResources().getColor(R.color.red));
    this.timeoutColor = a.getColor(R.styleable.KnobView_knobTimeoutColor, context.getResources().getColor(R.color.gray));
    a.recycle();
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.paint.setAntiAlias(true);

    // Ensures onDraw is called for this view.
    setWillNotDraw(false);
    setOnTouchListener(this.touchListener);
  }

  /**
   * Mode 0 sends animation frames to value and any other mode sends them to targetValue. The
   * animator starts at once and is returned so the caller can keep it.
   */
  private ValueAnimator animateValue(float beginValue, float endValue, long duration, int mode) {
    ValueAnimator animator = ValueAnimator.ofFloat(beginValue, endValue);
    animator.setDuration(duration);
    animator.addUpdateListener(mode == 0 ?
        new ValueAnimatorListener(this) : new TargetAnimatorListener(this));

    animator.start();
    return animator;
  }

  private void drawTarget(Canvas canvas) {
    Paint p = new Paint(this.paint);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(this.strokeWidth - 50.0F);
    p.setColor(this.targetColor);

    // The target arc sits 25 px inside the value ring on every side, with a stroke 50 px thinner
    // than the main stroke.
    RectF arc = new RectF(this.bounds.left + 25.0F,
        this.bounds.top + 25.0F, this.bounds.right - 25.0F, this.bounds.bottom - 25.0F);
    canvas.drawArc(arc, 360.0F, this.targetValue * 360.0F, false, p);
  }

  private void drawTimeout(Canvas canvas) {
    Paint p = new Paint(this.paint);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(this.strokeWidth);
    p.setColor(this.timeoutColor);

    // The timeout arc is drawn 25 px outside the value ring on every side.
    RectF arc = new RectF(this.bounds.left - 25.0F,
        this.bounds.top - 25.0F, this.bounds.right + 25.0F, this.bounds.bottom + 25.0F);
    canvas.drawArc(arc, 360.0F, this.timeoutFraction * 360.0F, false, p);
  }

  private void drawProgress(Canvas canvas) {
    Paint p = new Paint(this.paint);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(this.strokeWidth);
    p.setColor(this.progressColor);

    // Sweep in degrees: a value of 0.25 gives 90.
    float progress = this.value * 360.0F;
    canvas.drawArc(this.bounds, 360.0F, progress, false, p);

    float h = this.strokeWidth / 3.0F;
    Paint p2 = new Paint(this.paint);
    p2.setStyle(Paint.Style.STROKE);
    p2.setColor(this.progressColor);
    p2.setStrokeWidth(this.strokeWidth * 1.6F);

    // The marker is a 5-degree arc ending at the progress angle. It is 1.6 times as thick and
    // drawn on a rectangle grown by a third of the stroke, so for a value of 0.25 it spans 85 to
    // 90 degrees.
    RectF arc = new RectF(this.bounds.left - h,
        this.bounds.top - h, this.bounds.right + h, this.bounds.bottom + h);
    canvas.drawArc(arc, progress - 5.0F, 5.0F, false, p2);
  }

  private void drawTrack(Canvas canvas) {
    Paint p = new Paint(this.paint);
    p.setStyle(Paint.Style.STROKE);
    p.setStrokeWidth(this.strokeWidth);
    p.setColor(this.trackColor);

    // A full 360-degree sweep draws the whole track whatever the value.
    canvas.drawArc(this.bounds, 360.0F, 360.0F, false, p);
  }

  public void setTargetValue(float value, boolean animated) {
    // An equal value returns early, without redrawing or starting an animator.
    if (this.targetValue == value) {
      return;
    }

    if (animated) {
      // The field is not set here; TargetAnimatorListener moves it frame by frame over 250 ms.
      this.targetAnimator = animateValue(this.targetValue, value, 250, 1);
    } else {
      this.targetValue = value;
      invalidate();
    }
  }

  public void setValue(float value, boolean animated) {
    if (this.value == value) {
      return;
    }

    if (animated) {
      this.valueAnimator = animateValue(this.value, value, 250, 0);
    } else {
      this.value = value;
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    this.paint.setColor(this.faceColor);
    canvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);


    // Canvas angle 0 points to 3 o'clock and positive sweeps go clockwise, so rotating by -90
    // degrees about the centre starts every arc at 12 o'clock. Arcs drawn later are painted over
    // earlier ones.
    canvas.rotate(-90.0F, this.centerX, this.centerY);
    drawTimeout(canvas);
    drawTrack(canvas);
    drawProgress(canvas);
    drawTarget(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    int w = getMeasuredWidth();
    int h = getMeasuredHeight();
    this.centerX = (w / 2);
    this.centerY = (h / 2);

    // With the default radius of 300 in a 700 by 700 view, the centre is (350, 350) and the bounds
    // span 50 to 650 on both axes.
    this.bounds = new RectF(this.centerX - this.radius,
        this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
  }

  public void setActive(boolean activated) {
    this.active = activated;
  }

  public void setTimeoutValue(float fraction) {
    // Anything outside 0..1 falls back to a full ring, including NaN, since every comparison with
    // NaN is false. For example, 1.5 draws as 1.
    if ((fraction <= 1.0F) && (fraction >= 0.0F)) {
      this.timeoutFraction = fraction;
    } else {
      this.timeoutFraction = 1.0F;
    }
    invalidate();
  }

  public void setValueChangedListener(ValueChangeListener listener) {
    this.listener = listener;
  }

  public interface ValueChangeListener {
    void onValueChanged(float value);

    void onTargetChanged(float value);
  }

  /**
   * While the knob is active, a touch sets the value from its angle, clockwise from 12 o'clock
   * (a full turn is 1); lifting the finger makes that value the target.
   */
  static class KnobTouchListener implements View.OnTouchListener {
    private final KnobView view;

    KnobTouchListener(KnobView view) {
      this.view = view;
    }

    static float valueAt(float dx, float dy) {
      // atan2(dx, -dy) measures the angle clockwise from straight up in screen coordinates, where
      // y grows downward. A touch directly right of the centre gives 90 degrees, so 0.25; directly
      // left gives -90, which the +360 shifts to 270, so 0.75.
      double degrees = Math.toDegrees(Math.atan2(dx, -dy));
      return (float) ((degrees + 360) % 360 / 360);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Returning false while inactive lets the event go to other handlers.
      if (!view.active) {
        return false;
      }
      float value = valueAt(event.getX() - view.centerX, event.getY() - view.centerY);
      // A touch writes the value directly, without animation, before the listener is notified.
      view.value = value;
      view.invalidate();
      if (view.listener != null) {
        // Down, move and cancel events report onValueChanged; only the lift reports
        // onTargetChanged, with the angle at release.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
          view.listener.onTargetChanged(value);
        } else {
          view.listener.onValueChanged(value);
        }
      }
      // Consuming the event keeps the following move and up events coming to this listener.
      return true;
    }
  }

  /** Each animation step moves the value arc. */
  static class ValueAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final KnobView view;

    ValueAnimatorListener(KnobView view) {
      this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      // ofFloat animators yield a boxed Float, which is unboxed here into value.
      view.value = (Float) animation.getAnimatedValue();
      view.invalidate();
    }
  }

  /** Each animation step moves the target arc. */
  static class TargetAnimatorListener extends ValueAnimatorListener {
    TargetAnimatorListener(KnobView view) {
      super(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      // Same per-frame update, applied to the target arc instead.
      view.targetValue = (Float) animation.getAnimatedValue();
      view.invalidate();
    }
  }
}
