/*
 * Caches a grid row's title, image and description views for GridAdapter.
 */
package com.selbenix.moudle.g19.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	public TextView title;
	public ImageView image;
	public TextView description;
}
