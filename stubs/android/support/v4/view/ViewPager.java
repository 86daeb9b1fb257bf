// Stand-in for the support library's ViewPager: a horizontal pager built on the framework's
// ViewGroup. It keeps the current page and its neighbours, lays them side by side and pages
// with a horizontal drag or fling.
package android.support.v4.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPager extends ViewGroup {

    private static class Page {
        Object object;
        int position;
    }

    private final ArrayList<Page> pages = new ArrayList<Page>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private ValueAnimator settler;
    private PagerAdapter adapter;
    private int current;
    private boolean dragging;
    private float downX, downY, lastX;
    private VelocityTracker velocityTracker;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapter adapter) {
        for (Page page : pages) {
            this.adapter.destroyItem(this, page.position, page.object);
        }
        pages.clear();
        this.adapter = adapter;
        current = 0;
        scrollTo(0, 0);
        populate();
    }

    public void setCurrentItem(int item) {
        // Never animates here; the library's one-argument form scrolls smoothly once the pager has
        // had its first layout.
        setCurrentItem(item, false);
    }

    public int getCurrentItem() {
        return current;
    }

    private void setCurrentItem(int item, boolean smooth) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        current = Math.max(0, Math.min(item, adapter.getCount() - 1));
        populate();
        int target = current * pageWidth();
        stopSettling();
        if (smooth && getScrollX() != target) {
            // A fixed 250 ms here; the library's pager works the settle time out from the distance
            // and the fling speed.
            settler = ValueAnimator.ofInt(getScrollX(), target).setDuration(250);
            settler.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            settler.start();
        } else {
            scrollTo(target, 0);
        }
    }

    private void stopSettling() {
        if (settler != null) {
            settler.cancel();
            settler = null;
        }
    }

    // Keeps the pages current-1 to current+1 instantiated and destroys the others.
    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, current - 1);
        int last = Math.min(adapter.getCount() - 1, current + 1);
        for (int i = pages.size() - 1; i >= 0; i--) {
            Page page = pages.get(i);
            if (page.position < first || page.position > last) {
                pages.remove(i);
                adapter.destroyItem(this, page.position, page.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (pageAt(position) == null) {
                Page page = new Page();
                page.position = position;
                page.object = adapter.instantiateItem(this, position);
                pages.add(page);
            }
        }
        requestLayout();
    }

    private Page pageAt(int position) {
        for (Page page : pages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    private Page pageOf(View child) {
        for (Page page : pages) {
            if (adapter.isViewFromObject(child, page.object)) {
                return page;
            }
        }
        return null;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page page = pageOf(child);
            if (page != null) {
                int left = getPaddingLeft() + page.position * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (changed && (settler == null || !settler.isRunning())) {
            scrollTo(current * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = settler != null && settler.isRunning();
                stopSettling();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void startDragIfMoved(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            stopSettling();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (dragging) {
                    // Only the neighbours of the current page exist, so a drag reaches no further.
                    int min = Math.max(0, current - 1) * pageWidth();
                    int max = Math.min(adapter.getCount() - 1, current + 1) * pageWidth();
                    float x = Math.max(min, Math.min(max, getScrollX() + lastX - ev.getX()));
                    lastX = ev.getX();
                    scrollTo((int) x, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    float offset = getScrollX() / (float) Math.max(1, pageWidth());
                    int target;
                    // A fast enough fling turns the page here however short the drag; the
                    // library's pager also needs a minimum fling distance.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        target = velocity < 0 ? (int) Math.floor(offset) + 1 : (int) Math.floor(offset);
                    } else {
                        // Rounds at the halfway mark here; the library's pager leans towards the
                        // page it started on, with thresholds of 0.4 and 0.6.
                        target = Math.round(offset);
                    }
                    setCurrentItem(target, true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setCurrentItem(current, true);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        velocityTracker.recycle();
        velocityTracker = null;
    }
}
