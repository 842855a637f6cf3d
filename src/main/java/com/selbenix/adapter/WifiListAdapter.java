/*
 * Lists Wi-Fi scan results by SSID, one row per result, reusing recycled rows through a holder in
 * the view tag. getSsid and getScanResult let callers read the result at a chosen position.
 */
package com.selbenix.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

	private int defaultIndex;
	private Context context;
	private List<ScanResult> scanResults;
	
	public WifiListAdapter(Context context, ArrayList<ScanResult> scanResults) {
		// The two-argument form stores a default index of -1.
		this(context, scanResults, -1);
	}
	
	public WifiListAdapter(Context context, ArrayList<ScanResult> scanResults, int defaultIndex) {
		this.context = context;
		// The caller's list itself is kept, not a copy, so its size drives getCount.
		this.scanResults = scanResults;
		this.defaultIndex = defaultIndex;
	}
	
	/**
	 * 获取指定位置的Item的Ssid
	 */
	public String getSsid(int index) {
			// Throws IndexOutOfBoundsException when index is outside the list.
			return scanResults.get(index).SSID;
	}

	public ScanResult getScanResult(int index) {
		return scanResults.get(index);
	}

	@Override
	public int getCount() {
		return scanResults.size();
	}

	@Override
	public Object getItem(int position) {
		return scanResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanResult scanResult = scanResults.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflated only for a new row; the holder in the tag serves every later reuse of that
			// row.
			convertView = View.inflate(context, R.layout.item_wifi, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the SSID is bound; the other scan fields are not shown.
		holder.name.setText(scanResult.SSID);
	
		return convertView;
	}

	class ViewHolder {
		/** 名称 */
		TextView name;

	}

}
