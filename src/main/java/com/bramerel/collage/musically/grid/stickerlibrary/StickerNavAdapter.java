/*
 * Supplies the drawer's category rows, each showing a name, an icon and a "new" badge taken from
 * the StickerItem at the same index. Rows are reused through a holder kept in the view's tag, so
 * findViewById runs only when a row is first inflated. The context must be an Activity, because
 * its layout inflater is used.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dsa.love.photo.frames.R;

public class StickerNavAdapter extends BaseAdapter {

	Context context;
	StickerItem[] navItems;

	public StickerNavAdapter(Context c, StickerItem[] navItems) {
		this.context = c;
		this.navItems = navItems;
	}

	@Override
	public int getCount() {
		return this.navItems.length;
	}

	@Override
	public Object getItem(int position) {
		return this.navItems;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavViewHolder holder;
		if (convertView == null) {
			convertView = ((Activity) this.context).getLayoutInflater().inflate(dsa.love.photo.frames.R.layout.layout_sticker_nav_list, parent, false);
			holder = new NavViewHolder();
			holder.label = convertView.findViewById(dsa.love.photo.frames.R.id.nav_list_text);
			holder.image = convertView.findViewById(dsa.love.photo.frames.R.id.nav_list_image);
			holder.newBadge = convertView.findViewById(dsa.love.photo.frames.R.id.nav_list_new_badge);
			convertView.setTag(holder);
		} else {
			// A reused row already has its holder in the tag from when it was first inflated.
			holder = (NavViewHolder) convertView.getTag();
		}

		holder.label.setText(this.navItems[position].name);
		holder.image.setImageResource(this.navItems[position].iconRes);

		if ("LovePhotoEditor".equals("FontStudioOverlay")) {
			if (position == 0) {
				holder.image.setColorFilter(ContextCompat.getColor(this.context, R.color.black_30),
						PorterDuff.Mode.MULTIPLY);
			}
		}

		// Both states are set every time, because a recycled row may still show the badge from an
		// earlier item.
		if (this.navItems[position].isNew) {
			holder.newBadge.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the badge
			// shows.
			holder.newBadge.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class NavViewHolder {
		TextView label;
		ImageView image;
		ImageView newBadge;
	}

}
