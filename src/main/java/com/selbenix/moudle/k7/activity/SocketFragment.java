/*
 * Shows 20 socket rows, each with a user-given name and an on/off state, inside
 * MainControlActivity_K7. Names are saved in AppPreferences per device MAC at indexes 1..20.
 * States arrive from the activity through setSocketBeans, which posts UPDATE_UI so refreshList can
 * rebuild socketList from sourceBeans and the saved names. Tapping a row renames it, and flipping
 * its toggle sends the matching Outlet key through the activity.
 */
package com.selbenix.moudle.k7.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.SocketBean;

import java.util.ArrayList;

public class SocketFragment extends Fragment {
	/**
	 * On/off states from the activity, indexed 0..19; refreshList needs at least 20 entries.
	 */
	private ArrayList<SocketBean> sourceBeans;
	private ListView listView;
	private AppPreferences controller;
	private String deviceId;
	/**
	 * The display list built by refreshList and read by SocketAdapter.
	 */
	private ArrayList<SocketBean> socketList;
	private SocketAdapter adapter;
	private MainControlActivity_K7 activity;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_socket, container, false);
		listView = (ListView) rootView.findViewById(R.id.socket_lv);
		// The cast means this fragment works only when hosted by MainControlActivity_K7.
		activity = (MainControlActivity_K7) getActivity();
		controller = activity.getStore();
		deviceId = activity.getMac();
		if (sourceBeans == null) {
			sourceBeans = new ArrayList<SocketBean>();
		}
		// Until the first status report, 20 "off" placeholders keep refreshList's twenty get calls
		// in range.
		if (sourceBeans.size() == 0) {
			for (int i = 0; i < 20; i++) {
				SocketBean bean = new SocketBean();
				bean.setOnoff(getResources().getString(R.string.off));
				sourceBeans.add(bean);
			}
		}
		refreshList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The dialog is prefilled with the current name. On confirm the name is saved at
				// the 1-based index position+1, and a status request follows, whose report
				// rebuilds the list with the new name.
				dialog = DialogHelper.showTextInputDialog(getActivity(),
						getString(R.string.ple_socket_name), getString(R.string.socket_name),
						socketList.get(position).getSocketname(), new DialogCallback() {

							@Override
							public void onConfirm(String input, DialogInterface dialog) {
								controller.setK7SocketName(deviceId, position + 1, input);
								activity.requestStatus();
							}
						});
				dialog.show();
			}
		});
		return rootView;
	}

	/**
	 * Row i takes its name from saved index i+1 and its state from sourceBeans index i. The
	 * adapter is created once, reattached when the ListView was re-inflated, and otherwise just
	 * notified.
	 */
	private void refreshList() {
		if (socketList == null) {
			socketList = new ArrayList<SocketBean>();
		} else {
			socketList.clear();
		}
		for (int i = 0; i < 20; i++) {
			addSocket(controller.getK7SocketName(deviceId, i + 1), sourceBeans.get(i).getOnoff());
		}
		if (adapter == null) {
			adapter = new SocketAdapter();
			listView.setAdapter(adapter);
		} else if (listView.getAdapter() != adapter) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the rename dialog so it doesn't outlive the view.
		DialogHelper.dismissDialogs(dialog);
	}

	private void addSocket(String socketName, String onoff) {
		SocketBean bean = new SocketBean();
		// A null saved name leaves the bean's default, which getView then replaces with a numbered
		// label.
		if (socketName != null) {
			bean.setSocketname(socketName);
		}
		bean.setOnoff(onoff);
		socketList.add(bean);
	}

	/**
	 * Posted by setSocketBeans. The null check skips the rebuild when setSocketBeans runs before
	 * the view exists; onCreateView then rebuilds the list itself.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				if (listView != null) {
					refreshList();
				}
				break;
			default:
				break;
			}
		}
	};

	class SocketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (socketList != null) {
				return socketList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (socketList == null || socketList.size() <= 0) {
				return null;
			} else {
				return socketList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			SocketBean bean = socketList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_socket, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_repeat_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.socket_icon);
				holder.switchView = (ToggleButton) convertView.findViewById(R.id.item_timing_tbTimingFlag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty or missing name falls back to R.string.no_time formatted with the 1-based
			// row number, so row 0 shows 1.
			if (bean.getSocketname() != null && !"".equals(bean.getSocketname())) {
				holder.nameView.setText(bean.getSocketname());
			} else {
				holder.nameView.setText(String.format(getResources().getString(R.string.no_time), position + 1));
			}
			// State is matched by localized text, the same R.string.on that addSocketState stores.
			if (bean.getOnoff().equals(getResources().getString(R.string.on))) {
				holder.iconView.setImageResource(R.drawable.socket_on);
				holder.switchView.setChecked(true);
			} else {
				holder.iconView.setImageResource(R.drawable.socket_off);
				holder.switchView.setChecked(false);
			}
			final ViewHolder clickHolder = holder;
			// The listener is set again on every bind, so a recycled row sends the key for its
			// current position.
			holder.switchView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time onClick runs, the toggle has already flipped, so this sends the
					// newly chosen state; for example, switching row 2 on sends "Outlet03" with
					// true.
					Boolean data = clickHolder.switchView.isChecked();
					String key = getOutletKey(position);
					activity.sendCommand(key, data);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ToggleButton switchView;
			TextView nameView;
			ImageView iconView;
		}
	}

	/**
	 * Maps positions 0..19 to "Outlet01".."Outlet20", the same keys the activity reads; any other
	 * position returns null.
	 */
	private String getOutletKey(int position) {
		String key = null;
		switch (position) {
		case 0:
			key = "Outlet01";
			break;
		case 1:
			key = "Outlet02";
			break;
		case 2:
			key = "Outlet03";
			break;
		case 3:
			key = "Outlet04";
			break;
		case 4:
			key = "Outlet05";
			break;
		case 5:
			key = "Outlet06";
			break;
		case 6:
			key = "Outlet07";
			break;
		case 7:
			key = "Outlet08";
			break;
		case 8:
			key = "Outlet09";
			break;
		case 9:
			key = "Outlet10";
			break;
		case 10:
			key = "Outlet11";
			break;
		case 11:
			key = "Outlet12";
			break;
		case 12:
			key = "Outlet13";
			break;
		case 13:
			key = "Outlet14";
			break;
		case 14:
			key = "Outlet15";
			break;
		case 15:
			key = "Outlet16";
			break;
		case 16:
			key = "Outlet17";
			break;
		case 17:
			key = "Outlet18";
			break;
		case 18:
			key = "Outlet19";
			break;
		case 19:
			key = "Outlet20";
			break;
		default:
			break;
		}
		return key;
	}

	private enum handler_key {
		UPDATE_UI
	}

	/**
	 * Keeps the caller's list itself rather than a copy, makes sure socketList exists for the
	 * adapter, and leaves the rebuild to the UI handler.
	 */
	public void setSocketBeans(ArrayList<SocketBean> socketBeans) {
		if (socketList == null) {
			socketList = new ArrayList<SocketBean>();
		}
		sourceBeans = socketBeans;
		uiHandler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
	}
}
