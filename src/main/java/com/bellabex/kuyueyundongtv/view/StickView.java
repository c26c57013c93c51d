/*
 * Joystick control: a FrameLayout whose first child is a wheel that follows the finger inside a
 * circle and springs back to centre on release. Touch offsets from the centre are clamped to
 * mWheelCenterMaxMovement, applied as the wheel's translation and scaled to axis values of
 * -100..100. They go to the IStickEventListener only when an axis changes by at least 10, or when
 * both are zero. On release a Scroller runs as a 150 ms progress clock, and computeScroll shrinks
 * the offset linearly to zero. A wheel view, from the layout attribute or setDrawable, and a
 * measured radius must exist before touches arrive.
 */
package com.bellabex.kuyueyundongtv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.bellabex.kuyueyundongtv.R;
import com.bellabex.kuyueyundongtv.Utils;

public class StickView extends FrameLayout {
    /**
     * Full-scale axis value: an offset at the maximum radius reports ±100.
     */
    private static final int IB_MAX_HAT = 100;
    /**
     * Minimum change in either axis before a new value is reported.
     */
    private static final int MIN_HAT_THRESHHOLD = 10;
    private static final int SPRING_BACK_DURATION = 150; // ms

    private Drawable mDrawable;
    private Drawable mCircleNormal;
    private Drawable mCirclePress;
    private View mWheelView;
    private Scroller mScroller;

    private int mWheelCenterMaxMovement;
    /**
     * Release offset that the spring-back shrinks to zero.
     */
    private int mSprintbackX, mSprintbackY;
    /**
     * Last reported axis values, which the threshold is compared against.
     */
    private int mPrevHatX, mPrevHatY;
    private int mWheelR;
    private Point mPtToWheelCenter;
    /**
     * True for the first report after a release or after STICK_DURATION; it is passed to the
     * listener and then cleared.
     */
    private boolean mRecordUt = true;

    private IStickEventListener mStickEvtListener;
    private int layoutId;
    /**
     * Tracks whether a press is in progress, so the background is swapped only on press and
     * release.
     */
    boolean isOnKeyDown;

    public StickView(Context context) {
        super(context);
        constructor(null);
    }

    public StickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public StickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    /**
     * Shared by every constructor; with null attrs nothing is read or inflated, so setDrawable
     * must supply the wheel view.
     */
    private void constructor(AttributeSet attrs) {
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StickView);
            mDrawable = ta.getDrawable(R.styleable.StickView_stick_background);
            mCircleNormal = ta.getDrawable(R.styleable.StickView_stick_circle_normal);
            mCirclePress = ta.getDrawable(R.styleable.StickView_stick_circle_press);
            // 0 when the attribute is absent, which skips inflation below.
            layoutId = ta.getResourceId(R.styleable.StickView_stick_wheel_layout, 0);
            ta.recycle();
        }

        if (mDrawable != null) {
            setBackground(mDrawable);
        }
        if (layoutId > 0) {
            inflate(getContext(), layoutId, this);
            // inflate attaches into this view, so the wheel is taken as the first child present.
            mWheelView = getChildAt(0);
        }

        mWheelR = getResources().getDimensionPixelOffset(R.dimen.stick_wheel_r);
    }

    public void setDrawable(Drawable mDrawable, Drawable circleNormal, Drawable circlePress, int layoutId) {
        this.mDrawable = mDrawable;
        this.mCircleNormal = circleNormal;
        this.mCirclePress = circlePress;
        this.layoutId = layoutId;

        if (mDrawable != null) {
            setBackground(mDrawable);
        }
        inflate(getContext(), layoutId, this);
        mWheelView = getChildAt(0);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's measured size stands; the loop below only works out a width for the
        // movement radius and never calls setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalWidth = 0;
        int maxWidth = 0;

        // 获取子视图个数
        int count = getChildCount();
        for (int i = 0; i < count; i++) {

            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
            int width = params.leftMargin + childView.getMeasuredWidth() + params.rightMargin;
            totalWidth += width;
            // Wraps children into rows: inner width 300 and children 200 and 150 give 350 > 300,
            // so maxWidth becomes 200 and a new row starts at 150.
            if (totalWidth > measuredWidth - getPaddingLeft() - getPaddingRight()) {
                maxWidth = Math.max(maxWidth, totalWidth - width);
                totalWidth =  width;
            }
            if (i == count - 1) {
                maxWidth = Math.max(maxWidth, totalWidth);
            }

        }

        // In EXACTLY mode the spec size is kept.
        if (widthMode != MeasureSpec.EXACTLY) {
            measuredWidth = maxWidth + getPaddingLeft() + getPaddingRight();
        }

        // Set only on the first measure and never recomputed; width 300 and mWheelR 40 give a
        // radius of 110.
        if (mWheelCenterMaxMovement == 0) {
            mWheelCenterMaxMovement = (measuredWidth / 2) - mWheelR;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mWheelView != null) {
            mWheelView.setEnabled(enabled);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();

            // currX runs from 0 to 1000, so progress runs from 0 to 1; a release at (80, -40)
            // gives (60, -30) at progress 0.25.
            float progress = mScroller.getCurrX() / (float) Constants.SCROLLER_CONST;

            int x = Math.round(mSprintbackX * (1 - progress));
            int y = Math.round(mSprintbackY * (1 - progress));

            invalidate();

            updateWheelPos(x, y);

            // On the last frame the wheel snaps to (0, 0), which always reports the zero axis.
            if (mScroller.isFinished()) {
                finishSpringbackIf();
                updateWheelPos(0, 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, no touch is consumed and no axis value is reported.
        if (!isEnabled()) return false;

        int action = ev.getAction();
        if (MotionEvent.ACTION_DOWN == action) {
            if (mStickEvtListener != null) {
                this.mStickEvtListener.vibrateIf();
            }

            mPtToWheelCenter = convertPtToWheelCenter(ev);
            // A down outside the movement circle is not consumed, so the rest of that gesture is
            // not delivered here and a running spring-back goes on.
            if ((mPtToWheelCenter.x * mPtToWheelCenter.x + mPtToWheelCenter.y * mPtToWheelCenter.y)
                    > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
                // we know that we should ignore this event!
                return false;
            }

            // A new touch inside stops any running spring-back, so computeScroll no longer moves
            // the wheel.
            finishSpringbackIf();
        }

        // clamp the event position to the wheel's maximum movement radius
        int evtx = (int) ev.getX() - getWidth() / 2;
        int evty = (int) ev.getY() - getHeight() / 2;
        // Projects a point outside the radius onto the circle in the same direction: with radius
        // 100, (200, 0) becomes (100, 0).
        if (evtx * evtx + evty * evty > mWheelCenterMaxMovement * mWheelCenterMaxMovement) {
            double angleWithX = Math.atan2(evty, evtx);
            evtx = (int) (mWheelCenterMaxMovement * Math.cos(angleWithX));
            evty = (int) (mWheelCenterMaxMovement * Math.sin(angleWithX));
        }

        if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_MOVE == action) {
            if (!isOnKeyDown) {
                isOnKeyDown = true;
                // The background changes only on the first down or move of a press.
                updateWheelBg();
            }
            updateWheelPos(evtx, evty);
        } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
            // The spring-back starts from the clamped release point; the wheel is not moved by
            // this event itself.
            startSprintback(evtx, evty);
            if (isOnKeyDown) {
                isOnKeyDown = false;
                updateWheelBg();
            }
            // The next report, usually the first spring-back frame, is flagged for the listener.
            mRecordUt = true;
        }

        return true;
    }

    private void updateWheelBg() {
        // Both drawables are needed; otherwise the background is left as it is.
        if (mCircleNormal != null && mCirclePress != null) {
            mWheelView.setBackground(isOnKeyDown ? mCirclePress : mCircleNormal);
        }
    }

    public void setStickEventListener(IStickEventListener evtListener) {
        mStickEvtListener = evtListener;
    }

    /**
     * Convert a point coordinate which is provided by an MotionEvent to a point coordinate on a Wheel.
     *
     * @param me our MotionEvent
     * @return converted Point
     */
    private Point convertPtToWheelCenter(MotionEvent me) {
        // convert from MotionEvent to StickView coordinate
        Point result = new Point();
        result.x = (int) me.getX();
        result.y = (int) me.getY();

        // convert from StickView coordinate to Viewport coordinate
        result = Utils.convertViewCoordinate_down(result, this, this);
        // Shifts the origin to the view centre: x grows to the right and y grows downward.
        result.x -= getWidth() / 2;
        result.y -= getHeight() / 2;

        return result;
    }

    private void startSprintback(int x, int y) {
        mSprintbackX = x;
        mSprintbackY = y;
        // Nothing is scrolled; currX only serves as a 0..1000 clock over SPRING_BACK_DURATION, and
        // invalidate leads to computeScroll frames.
        mScroller.startScroll(0, 0, Constants.SCROLLER_CONST, 0, SPRING_BACK_DURATION);
        invalidate();
    }

    private void finishSpringbackIf() {
        // After this, computeScroll sees the scroller as finished and leaves the wheel alone.
        mScroller.forceFinished(true);
    }

    /**
     * Normally, this function should be called only by 'onTouchEvent' and 'computeScroll'.
     *
     * @param x indicate wheel's location (x) to stuff
     * @param y indicate wheel's location (y) to stuff
     */
    private void updateWheelPos(int x, int y) {
        mWheelView.setTranslationX(x);
        mWheelView.setTranslationY(y);

        // Integer division truncates toward zero: with radius 110, x = 55 gives 50 and x = -5
        // gives -4.
        int hatX = (x * IB_MAX_HAT) / mWheelCenterMaxMovement;
        int hatY = (y * IB_MAX_HAT) / mWheelCenterMaxMovement;

        // With a previous value of (50, 0), (58, 0) is skipped and (60, 0) is reported; (0, 0) is
        // always reported, even when repeated.
        if (Math.abs(hatX - mPrevHatX) >= MIN_HAT_THRESHHOLD
                || Math.abs(hatY - mPrevHatY) >= MIN_HAT_THRESHHOLD
                || (hatX == 0 && hatY == 0)) { // directly upload 'stand-still' message
            // The previous values change only on a report, so slow drift builds up until it
            // crosses the threshold.
            mPrevHatX = hatX;
            mPrevHatY = hatY;

            if (mStickEvtListener != null) {
                mStickEvtListener.onUpdateAxis(this, hatX, hatY, mRecordUt);
                if (mRecordUt) {
                    mRecordUt = false;
                    // Each flagged report schedules one reset, so while the stick moves at most
                    // one report per STICK_DURATION interval is flagged.
                    postDelayed(() -> mRecordUt = true, Constants.STICK_DURATION);
                }
            }
        }
    }
}
