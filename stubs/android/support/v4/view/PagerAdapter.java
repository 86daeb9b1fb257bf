// Stand-in for the support library's PagerAdapter: the pages a ViewPager shows.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    // Creates page position, adds its view to container and returns the object that stands for it.
    public abstract Object instantiateItem(ViewGroup container, int position);

    // Removes page position, made by instantiateItem, from container.
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
