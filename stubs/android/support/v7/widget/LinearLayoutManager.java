// Stand-in for the support library's LinearLayoutManager: items in one scrolling line.
package android.support.v7.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context, int orientation, boolean reverse) {
        this.orientation = orientation;
        this.reverse = reverse;
    }

    /** -1 if none. */
    public int findFirstVisibleItemPosition() {
        return host == null ? -1 : host.firstVisible();
    }

    /** The scroll offset. */
    public Parcelable onSaveInstanceState() {
        int[] offset = host == null ? new int[2] : host.scrollOffset();
        // Pixel offsets here; the library's manager saves the anchor item's position and offset.
        Bundle state = new Bundle();
        state.putInt("x", offset[0]);
        state.putInt("y", offset[1]);
        return state;
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (host != null && state instanceof Bundle) {
            host.restoreScroll(((Bundle) state).getInt("x"), ((Bundle) state).getInt("y"));
        }
    }
}
