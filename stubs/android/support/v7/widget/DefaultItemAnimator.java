// Stand-in for the support library's DefaultItemAnimator; this RecyclerView shows item changes without animation.
package android.support.v7.widget;

public class DefaultItemAnimator {
}
