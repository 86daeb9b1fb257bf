// Stand-in for the support library's RecyclerView: a scroll view holding one bound view per adapter item, in a line or a grid.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {
    private Adapter adapter;
    private LayoutManager layout;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();
    private final State state = new State();
    private FrameLayout scroller;
    private LinearLayout list;
    private int[] pendingScroll;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && this.adapter.host == this) {
            this.adapter.host = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.host = this;
            adapter.onAttachedToRecyclerView(this);
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (this.layout != null) {
            this.layout.host = null;
        }
        this.layout = layout;
        layout.host = this;
        scroller = null;
        rebuild();
    }

    /** Every item is its own laid-out view here, so the size hint changes nothing. */
    public void setHasFixedSize(boolean fixed) {
    }

    /** Items appear and change without animation here, whatever the animator. */
    public void setItemAnimator(DefaultItemAnimator animator) {
    }

    /** Its offsets become margins around each item. */
    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    /** Adapter position of an item view (or of a view inside one), -1 if none. */
    public int getChildAdapterPosition(View view) {
        // Walks up through parents here; the library's method throws IllegalArgumentException
        // unless the view is a direct child.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            for (ViewHolder holder : holders) {
                if (holder.itemView == v) {
                    return holder.position;
                }
            }
        }
        return -1;
    }

    /** Holder at an adapter position, or null. */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    int orientation() {
        // With no layout manager the items still show, in a horizontal line; the library's class
        // lays nothing out.
        return layout == null ? LinearLayout.HORIZONTAL : layout.orientation;
    }

    void rebuild() {
        int orientation = orientation();
        boolean vertical = orientation == LinearLayout.VERTICAL;
        if (scroller == null) {
            removeAllViews();
            // Items sit inside a scroll view child here, so getChildAt and getChildCount on this
            // view don't reach them as in the library.
            scroller = vertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
            list = new LinearLayout(getContext());
            list.setOrientation(orientation);
            scroller.addView(list, new FrameLayout.LayoutParams(vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                    vertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
            addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        list.removeAllViews();
        for (ViewHolder holder : holders) {
            holder.position = -1;
        }
        holders.clear();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        // A holder for every item, all bound at once; the library makes only those that are shown
        // and recycles them.
        for (int i = 0; i < count; i++) {
            // View type always 0 here; the library passes getItemViewType for the position.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = i;
            holders.add(holder);
        }
        int span = layout == null ? 1 : layout.span;
        boolean reverse = layout != null && layout.reverse && span == 1;
        LinearLayout line = null;
        for (int i = 0; i < count; i++) {
            ViewHolder holder = holders.get(i);
            adapter.onBindViewHolder(holder, i);
            ViewGroup target = list;
            if (span > 1) {
                if (i % span == 0) {
                    line = new LinearLayout(getContext());
                    line.setOrientation(vertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                    line.setWeightSum(span);
                    list.addView(line, new LinearLayout.LayoutParams(vertical ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                            vertical ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT));
                }
                target = line;
            }
            ViewParent parent = holder.itemView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(holder.itemView);
            }
            target.addView(holder.itemView, reverse ? 0 : -1, itemParams(holder.itemView, vertical, span));
        }
    }

    private LinearLayout.LayoutParams itemParams(View item, boolean vertical, int span) {
        ViewGroup.LayoutParams src = item.getLayoutParams();
        LinearLayout.LayoutParams lp = src instanceof MarginLayoutParams ? new LinearLayout.LayoutParams((MarginLayoutParams) src)
                : src != null ? new LinearLayout.LayoutParams(src.width, src.height)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (span > 1) {
            if (vertical) {
                lp.width = 0;
            } else {
                lp.height = 0;
            }
            lp.weight = 1;
        }
        Rect offsets = new Rect();
        for (ItemDecoration decoration : decorations) {
            offsets.setEmpty();
            decoration.getItemOffsets(offsets, item, this, state);
            lp.leftMargin += offsets.left;
            lp.topMargin += offsets.top;
            lp.rightMargin += offsets.right;
            lp.bottomMargin += offsets.bottom;
        }
        return lp;
    }

    void rebind(int position) {
        if (adapter != null && position >= 0 && position < holders.size()) {
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    /** Position of the first item whose line is at least partly scrolled into view, -1 if none. */
    int firstVisible() {
        if (list == null) {
            return -1;
        }
        boolean vertical = orientation() == LinearLayout.VERTICAL;
        int scroll = vertical ? scroller.getScrollY() : scroller.getScrollX();
        int lines = list.getChildCount();
        for (int i = 0; i < lines; i++) {
            View line = list.getChildAt(i);
            if ((vertical ? line.getBottom() : line.getRight()) > scroll) {
                return layout != null && layout.reverse && layout.span == 1 ? lines - 1 - i : i * (layout == null ? 1 : layout.span);
            }
        }
        return -1;
    }

    int[] scrollOffset() {
        return scroller == null ? new int[2] : new int[]{scroller.getScrollX(), scroller.getScrollY()};
    }

    /** Scrolls at the next layout, once the items have their sizes. */
    void restoreScroll(int x, int y) {
        pendingScroll = new int[]{x, y};
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pendingScroll != null && scroller != null) {
            scroller.scrollTo(pendingScroll[0], pendingScroll[1]);
            pendingScroll = null;
        }
    }

    /** Adapter: subclasses give the count, create and bind the holders. */
    public static abstract class Adapter<VH extends ViewHolder> {
        private RecyclerView host;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /** Called when set on a RecyclerView. */
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        /** Data set changed: every item is created and bound again. */
        public final void notifyDataSetChanged() {
            if (host != null) {
                host.rebuild();
            }
        }

        /** Item changed: that item is bound again at the next layout pass. */
        public final void notifyItemChanged(final int position) {
            final RecyclerView target = host;
            if (target != null) {
                target.post(() -> target.rebind(position));
            }
        }
    }

    /** View holder: `itemView` is the item's view. */
    public static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** Adapter position, -1 once the item is no longer shown. */
        public int getAdapterPosition() {
            return position;
        }
    }

    /** Layout manager: orientation and span of the item lines. */
    public static abstract class LayoutManager {
        RecyclerView host;
        int orientation = LinearLayout.VERTICAL;
        int span = 1;
        boolean reverse;
    }

    /** Offsets around each item, applied as margins. */
    public static abstract class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Layout state handed to decorations; nothing in it is read here. */
    public static class State {
    }
}
