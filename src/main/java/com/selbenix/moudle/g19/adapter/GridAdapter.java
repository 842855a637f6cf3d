/*
 * Feeds a grid from parallel title, icon and description arrays, turning them into items once at
 * construction and binding each item to a recycled row layout whose child views are cached in a
 * holder stored as the row's tag.
 */
package com.selbenix.moudle.g19.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GridItem> items = new ArrayList<GridItem>();

	public GridAdapter(String[] titles, int[] icons, String[] description, Context context) {

		inflater = LayoutInflater.from(context);

		// The icons array sets the count, so titles and description need at least icons.length
		// entries or the loop throws an index exception.
		for (int i = 0; i < icons.length; i++) {
			GridItem item = new GridItem(titles[i], icons[i], description[i]);
			items.add(item);
		}

	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given; a reused view already carries its
		// holder as tag.
		if (view == null) {
			view = inflater.inflate(R.layout.g19_grid_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.maintitle);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.description = (TextView) view.findViewById(R.id.description);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.title.setText(items.get(i).getTitle());
		holder.description.setText(items.get(i).getDescription());
		holder.image.setImageResource(items.get(i).getIcon());
		return view;
	}

}
