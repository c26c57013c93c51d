/*
 * A virtual joystick: a FrameLayout whose first child is a wheel that follows the finger inside a
 * circle around the view center and springs back on release. Touch offsets are clamped to the
 * radius mWheelCenterMaxMovement, which is half the measured width minus the wheel radius. Each
 * offset is applied to the wheel as a translation, scaled to hat values of at most 100 on each
 * axis, and reported to an IRcStickEventListener when it changes enough. Release starts a Scroller
 * whose progress, read in computeScroll, moves the wheel back to the center and ends with a (0,0)
 * report. A wheel view and a measured radius are needed before touches arrive.
 */
package com.bellabex.kuyueyundongtv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;
import com.bellabex.kuyueyundongtv.view.Constants;

public class StickView extends FrameLayout {

  
  /**
   * Smallest change on either axis, in hat units, that causes a new report.
   */
  private final static int MIN_HAT_THRESHHOLD = 10;
  /**
   * Hat value reported at full deflection; an offset equal to the radius maps to 100.
   */
  private final static int IB_MAX_HAT = 100;

  /**
   * Spring-back length in milliseconds, passed to the Scroller.
   */
  private final static int SPRING_BACK_DURATION = 150;
  private Scroller mScroller;
  private Drawable mDrawable;
  private Drawable mCircleNormal;
  private Drawable mCirclePress;
  private int layoutId;
  /**
   * Pressed state; it lets the wheel background switch only on a change rather than on every move.
   */
  boolean isOnKeyDown;

  public StickView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    constructor(attrs);
  }

  public StickView(Context context, AttributeSet attrs) {
    super(context, attrs);
    constructor(attrs);
  }

  public StickView(Context context) {
    super(context);
    constructor(null);
  }

  /**
   * Reads the background, the two wheel circle drawables and the wheel layout from XML attributes.
   * It inflates that layout and takes child 0 as the wheel, then reads the wheel radius from a
   * dimension resource.
   */
  private void constructor(AttributeSet attrs) {
    mScroller = new Scroller(getContext(), new DecelerateInterpolator());

    if (null != attrs) {
      TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StickView);
      mDrawable = typedArray.getDrawable(R.styleable.StickView_stick_background);
      mCircleNormal = typedArray.getDrawable(R.styleable.StickView_stick_circle_normal);
      mCirclePress = typedArray.getDrawable(R.styleable.StickView_stick_circle_press);
      layoutId = typedArray.getResourceId(R.styleable.StickView_stick_wheel_layout, 0);
      typedArray.recycle();
    }

    if (null != mDrawable) {
      setBackground(mDrawable);
    }

    if (layoutId > 0) {
      inflate(getContext(), layoutId, this);
      mWheelView = getChildAt(0);
    }

    mWheelR = getResources().getDimensionPixelOffset(R.dimen.rc_stick_wheel_r);
  }

  /**
   * Sets the drawables in code, then inflates the layout into this view and again uses child 0 as
   * the wheel.
   */
  public void setDrawable(Drawable drawable, Drawable circleNormal, Drawable circlePress, int paramLayoutId) {
    mDrawable = drawable;
    mCircleNormal = circleNormal;
    mCirclePress = circlePress;
    layoutId = paramLayoutId;
    if (null != mDrawable) {
      setBackground(mDrawable);
    }

    inflate(getContext(), layoutId, this);
    mWheelView = getChildAt(0);
  }

  /**
   * Measures the children and, on first layout, derives how far the wheel may move from the center.
   *
   * @param widthMeasureSpec
   * @param heightMeasureSpec
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    // Children are packed into lines no wider than the spec size minus padding, and width becomes
    // the widest line plus padding, or the spec size when the mode is EXACTLY. This width only
    // sets the movement radius; the view's own size comes from super.onMeasure.
    int width = 0;

    int childCount = getChildCount();

    int lineWidth = 0;
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);

      ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

      if (lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
        width = Math.max(width, lineWidth);
        lineWidth = childWidth;
      } else {
        lineWidth += childWidth;
      }

      if (i == childCount - 1) {
        width = Math.max(lineWidth, width);
      }

    }

    width += getPaddingLeft() + getPaddingRight();
    if (widthMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    }

    // Set only while still zero, so later measures keep the first radius: width 300 with a wheel
    // radius of 50 gives 100.
    if (0 == mWheelCenterMaxMovement)  {
      mWheelCenterMaxMovement = width / 2 - mWheelR;
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    if (mWheelView != null) {
      this.mWheelView.setEnabled(enabled);
    }
  }

  @Override
  public void computeScroll() {
    super.computeScroll();

    if (!mScroller.isFinished()) {
      mScroller.computeScrollOffset();
      // The scroller runs x from 0 to SCROLLER_CONST and is used only as a progress fraction. The
      // wheel moves from the release point toward the center: release x 80 at progress 0.25 gives 60.
      float percent = mScroller.getCurrX() / (float) Constants.SCROLLER_CONST;
      invalidate();

      int posX = Math.round(mSprintbackX * (1 - percent));
      int posY = Math.round(mSprintbackY * (1 - percent));
      updateWheelPos(posX , posY);

      if (mScroller.isFinished()) {
        finishSpringbackIf();
        updateWheelPos(0, 0);
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // When disabled, every touch is declined.
    if (!isEnabled()) return false;

    int action = event.getAction();
    if (MotionEvent.ACTION_DOWN == action) {

      if (mStickEvtListener != null) {
        mStickEvtListener.vibrateIf();
      }

      // A down outside the movement circle returns false, so the rest of that gesture is not
      // delivered here and a spring-back in progress goes on. A new touch inside cancels it.
      mPtToWheelCenter = convertPtToWheelCenter(event);
      if (mPtToWheelCenter.x * mPtToWheelCenter.x + mPtToWheelCenter.y * mPtToWheelCenter.y
              > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {// x * x + y * y > R * R
        return false;
      }
      finishSpringbackIf();
    }

    int posX =  (int) event.getX();
    int posY = (int) event.getY();

    int distX = posX - getWidth() / 2;
    int distY = posY - getHeight() / 2;

    // Offsets beyond the radius are projected onto the circle along the same angle. With a radius
    // of 50, the offset (60,80) lies 100 away and becomes (30,40).
    if (distX * distX + distY * distY > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
      double angle = Math.atan2(distY, distX);

      posX = (int) (mWheelCenterMaxMovement * Math.cos(angle));
      posY = (int) (mWheelCenterMaxMovement * Math.sin(angle));
    } else {
      posX = distX;
      posY = distY;
    }

    if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE == action) {
      if (!isOnKeyDown) {
        isOnKeyDown = true;
        updateWheelBg();
      }
      updateWheelPos(posX, posY);

    } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {

      // Springs back from the clamped release offset, so the return never starts outside the
      // circle.
      startSprintback(posX, posY);

      if (isOnKeyDown) {
        isOnKeyDown = false;
        updateWheelBg();
      }
      // Makes the next report carry the record flag, even if the timer has not yet restored it.
      mRecordUt = true;
    }

    return true;
  }

  private void updateWheelBg() {
    if (mCircleNormal != null && mCirclePress != null) {
      mWheelView.setBackground(isOnKeyDown ? mCirclePress : mCircleNormal);
    }
  }

  public void setStickEventListener(IRcStickEventListener stickEventListener) {
    mStickEvtListener = stickEventListener;
  }

  private void startSprintback(int x, int y) {
    mSprintbackX = x;
    mSprintbackY = y;
    mScroller.startScroll(0, 0 ,Constants.SCROLLER_CONST, 0, SPRING_BACK_DURATION);
    invalidate();
  }

  private void finishSpringbackIf() {
    mScroller.forceFinished(true);
  }

  /**
   * Gives the touch offset from the view center. In a 300x300 view with no scroll, a touch at
   * (200,120) gives (50,-30).
   */
  private Point convertPtToWheelCenter(MotionEvent event) {
    Point viewCirclePt = new Point();
    viewCirclePt.x = (int) event.getX();
    viewCirclePt.y = (int) event.getY();
    Point converted = convertViewCoordinate_down(viewCirclePt, StickView.this, StickView.this);
    converted.x = converted.x - getWidth() / 2;
    converted.y = converted.y - getHeight() / 2;
    return converted;
  }

  /**
   * Walks from currentView up to topViewGroup, summing each level's left, top and translation less
   * its scroll. It then subtracts that sum from the point, turning coordinates in topViewGroup
   * into coordinates in currentView. currentView must be topViewGroup or sit inside it; with both
   * equal, only the scroll is applied.
   */
  public static Point convertViewCoordinate_down(Point inOutCircle, ViewGroup topViewGroup,
                                                 View currentView) {
    int dx = 0;
    int dy = 0;
    while (true) {
      dx += -currentView.getScrollX();
      dy += -currentView.getScrollY();

      if (currentView == topViewGroup) {
        Point rv = new Point(inOutCircle);
        rv.offset(-dx, -dy);
        return rv;
      }
      dx += currentView.getLeft();
      dy += currentView.getTop();
      dx += currentView.getTranslationX();
      dy += currentView.getTranslationY();
      final Object parent = currentView.getParent();
      currentView = parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }
  }

  /**
   * Hat values are the offset times 100 over the radius: x 30 with a radius of 50 gives 60. A
   * report is sent when either axis moved at least 10 since the last report, or when both are
   * zero, so the centered state is always reported.
   */
  private void updateWheelPos(int x, int y) {
    mWheelView.setTranslationX(x);
    mWheelView.setTranslationY(y);

    int curHatX = x * IB_MAX_HAT / mWheelCenterMaxMovement;
    int curHatY = y * IB_MAX_HAT / mWheelCenterMaxMovement;

    if (Math.abs(curHatX - mPrevHatX) >= MIN_HAT_THRESHHOLD
            || Math.abs(curHatY - mPrevHatY) >= MIN_HAT_THRESHHOLD
            || (0 == curHatX && 0 == curHatY)) {
      mPrevHatX = curHatX;
      mPrevHatY = curHatY;

      if (null !=  mStickEvtListener) {
        mStickEvtListener.onUpdateAxis(StickView.this, curHatX, curHatY, mRecordUt);
        // After a flagged report the flag stays off for STICK_DURATION, so at most one flagged
        // report goes out per period, apart from the reset on release.
        if (mRecordUt) {
          mRecordUt = false;
          postDelayed(new Runnable() {
            @Override
            public void run() {
              mRecordUt = true;
            }
          }, Constants.STICK_DURATION);
        }
      }
    }
  }

  /**
   * Touch-down offset from the center, used only to reject downs outside the movement circle.
   */
  private Point mPtToWheelCenter;
  private int mWheelCenterMaxMovement;
  /**
   * Wheel radius in pixels, subtracted from half the width to get the movement radius.
   */
  private int mWheelR;


  private View mWheelView;

  /**
   * Offset at release; computeScroll scales it toward zero.
   */
  private int mSprintbackX;
  private int mSprintbackY;
  
  private IRcStickEventListener mStickEvtListener;

  /**
   * Last reported hat values, which the change threshold is measured against.
   */
  private int mPrevHatX;
  private int mPrevHatY;

  private boolean mRecordUt = true;
}
