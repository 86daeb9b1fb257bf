// Stand-in for the support library's DrawerLayout, built on the framework's FrameLayout: the
// first child is the content, the child with layout_gravity start/left (or end/right) is the
// drawer, which slides in over the content; a drag or a tap on the dimmed content closes it.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Measures as a FrameLayout, so any measure spec is taken; the library's class throws unless
 * measured EXACTLY, and keeps a drawer on each side, where this keeps one.
 */
public class DrawerLayout extends FrameLayout {

    public static final int STATE_IDLE = 0, STATE_DRAGGING = 1, STATE_SETTLING = 2;

    private final Paint scrimPaint = new Paint();
    private final int touchSlop, edgeSize, minFlingVelocity;
    private SimpleDrawerListener listener;
    private View drawer;
    private float offset;
    private boolean open, dragging;
    private int state;
    private ValueAnimator animator;
    private float downX, downY, lastX;
    private VelocityTracker velocityTracker;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
    }

    /**
     * Takes the SimpleDrawerListener class here; the library's method takes the DrawerListener
     * interface, which SimpleDrawerListener implements.
     */
    public void setDrawerListener(SimpleDrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Only the one kept drawer is checked; the library looks up the drawer at the given side.
     */
    public boolean isDrawerOpen(int gravity) {
        View d = findDrawer();
        return open && d != null && horizontalGravity(d) == (Gravity.getAbsoluteGravity(gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    public void openDrawer(View drawerView) {
        // Any view is taken as the drawer here; the library's class throws
        // IllegalArgumentException for a view that is not a sliding drawer.
        drawer = drawerView;
        settle(1);
    }

    public void closeDrawer(View drawerView) {
        // Same as openDrawer: no check that the view is a drawer, where the library throws.
        drawer = drawerView;
        settle(0);
    }

    private int horizontalGravity(View child) {
        return Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View findDrawer() {
        if (drawer == null) {
            for (int n = 0; n < getChildCount(); n++) {
                int gravity = horizontalGravity(getChildAt(n));
                if (gravity == Gravity.LEFT || gravity == Gravity.RIGHT) {
                    drawer = getChildAt(n);
                    break;
                }
            }
        }
        return drawer;
    }

    private boolean isLeft() {
        return horizontalGravity(drawer) != Gravity.RIGHT;
    }

    private void applyOffset() {
        drawer.setTranslationX((isLeft() ? -1 : 1) * (1 - offset) * drawer.getWidth());
        drawer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
    }

    private void setOffset(float value) {
        offset = value;
        applyOffset();
        if (listener != null) {
            listener.onDrawerSlide(drawer, value);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onDrawerStateChanged(newState);
            }
        }
    }

    private void settle(final float target) {
        if (findDrawer() == null) {
            return;
        }
        ValueAnimator running = animator;
        animator = null;
        if (running != null) {
            running.cancel();
        }
        if (offset == target || drawer.getWidth() == 0) {
            setOffset(target);
            finish(target);
            return;
        }
        setState(STATE_SETTLING);
        animator = ValueAnimator.ofFloat(offset, target);
        // 250 ms for a full slide, scaled by the distance left; the library's drag helper also
        // weighs the fling speed.
        animator.setDuration((long) (250 * Math.abs(target - offset)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                    finish(target);
                }
            }
        });
        animator.start();
    }

    private void finish(float target) {
        setState(STATE_IDLE);
        if (open != (target == 1)) {
            open = target == 1;
            if (listener != null) {
                if (open) {
                    listener.onDrawerOpened(drawer);
                } else {
                    listener.onDrawerClosed(drawer);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (findDrawer() != null) {
            applyOffset();
        }
    }

    // The screen x of the drawer's inner edge.
    private float drawerEdge() {
        return (isLeft() ? drawer.getRight() : drawer.getLeft()) + drawer.getTranslationX();
    }

    private boolean onScrim(float x) {
        return offset > 0 && (isLeft() ? x > drawerEdge() : x < drawerEdge());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == getChildAt(0) && drawer != null && offset > 0) {
            scrimPaint.setColor((int) (0x99 * offset) << 24);
            float edge = drawerEdge();
            canvas.drawRect(isLeft() ? edge : 0, 0, isLeft() ? getWidth() : edge, getHeight(), scrimPaint);
        }
        return result;
    }

    // Starts a drag once the finger has moved sideways past the slop: towards closing when the
    // drawer shows, towards opening when the touch began at the drawer's edge of the screen.
    private void startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (dragging || findDrawer() == null || Math.abs(dx) <= touchSlop
                || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
            return;
        }
        boolean opening = isLeft() ? dx > 0 : dx < 0;
        boolean atEdge = isLeft() ? downX < edgeSize : downX > getWidth() - edgeSize;
        if ((offset > 0 && !opening) || (offset == 0 && opening && atEdge)) {
            dragging = true;
            lastX = ev.getX();
            ValueAnimator running = animator;
            animator = null;
            if (running != null) {
                running.cancel();
            }
            setState(STATE_DRAGGING);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return findDrawer() != null && onScrim(downX);
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (findDrawer() == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return offset > 0 || (isLeft() ? downX < edgeSize : downX > getWidth() - edgeSize);
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (dragging && drawer.getWidth() > 0) {
                    float delta = (ev.getX() - lastX) / drawer.getWidth();
                    lastX = ev.getX();
                    setOffset(Math.max(0, Math.min(1, offset + (isLeft() ? delta : -delta))));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity() * (isLeft() ? 1 : -1);
                    boolean toOpen = Math.abs(velocity) > minFlingVelocity ? velocity > 0 : offset > 0.5f;
                    settle(toOpen ? 1 : 0);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && onScrim(ev.getX())) {
                    settle(0);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    // Every callback does nothing until overridden.
    public static class SimpleDrawerListener {

        // The drawer has settled open.
        public void onDrawerOpened(View drawerView) {
        }

        // The drawer has settled closed.
        public void onDrawerClosed(View drawerView) {
        }

        // The drawer moved; slideOffset runs from 0 (closed) to 1 (open).
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        // STATE_IDLE, STATE_DRAGGING or STATE_SETTLING.
        public void onDrawerStateChanged(int newState) {
        }
    }
}
