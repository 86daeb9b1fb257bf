// Stand-in for the support library's GridLayoutManager: a vertical grid of span columns.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    public GridLayoutManager(Context context, int span) {
        super(context, VERTICAL, false);
        this.span = Math.max(1, span);
    }
}
