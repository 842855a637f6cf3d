/*
 * Lists a device's outlets with their on/off state and user-chosen names, lets the user rename an
 * outlet, and sends a switch command when a row's toggle is tapped. States come from MainActivity
 * when the view is created and later through setSocketNames. Names are read from AppPreferences by
 * MAC address and 1-based outlet number. Both new states and a saved rename post UPDATE_UI to the
 * handler, which rebuilds socketBeans through refreshList only while the fragment is added and has
 * a list view. The adapter reads socketBeans directly, so that list is changed and then notified
 * on the handler's thread.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.StringUtil;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w1.activity.device.MainActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SocketFragment extends Fragment {

	private ListView listView;
	private SocketAdapter mSocketAdapter;
	private ArrayList<SocketBean> socketBeans;
	/**
	 * One entry per outlet in position order; "1" means on and any other value means off.
	 */
	private ArrayList<String> socketNames;
	private AppPreferences dataStore;

	private MainActivity mainActivity;
	/**
	 * Holds the last result of outletName, so a position above 7 returns whatever was stored
	 * before, or null if nothing was.
	 */
	private String currentOutlet;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_socket, container, false);
		listView = (ListView) view.findViewById(R.id.socket_lv);
		mainActivity = (MainActivity)getActivity();
		socketNames = mainActivity.getCurrentList();
		dataStore = mainActivity.getPasswordStore();
		refreshList();
		setupListeners();
		return view;
	}
	
	/**
	 * Refills socketBeans in place, so the adapter keeps reading the same list object.
	 */
	private void refreshList() {
		if (socketBeans == null) {
			socketBeans = new ArrayList<SocketBean>();
		}else {
			socketBeans.clear();
		}
		for (int i=0;i<socketNames.size();i++) {
			String onoff = socketNames.get(i);
			// Outlet numbers in the preferences are 1-based, matching position + 1 used when
			// renaming.
			String socketName = dataStore.getSocketName(mainActivity.getMacAddress2(), i + 1);
			addSocket(onoff, socketName);
		}
		
		// The adapter is created once and attached to each new list view; after that it is only
		// notified, so the list keeps its scroll position across refreshes.
		if (mSocketAdapter == null) {
			mSocketAdapter = new SocketAdapter();
		}
		if (listView.getAdapter() != mSocketAdapter) {
			listView.setAdapter(mSocketAdapter);
		}else {
			mSocketAdapter.notifyDataSetChanged();
		}
	}
	
	protected void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final EditText input= new EditText(mainActivity);
				input.setHint(String.format(getResources().getString(R.string.socket_format), position + 1));
				input.requestFocus();//获得焦点
				
				// Toggles the soft keyboard 200 ms later on the timer's own thread, after the
				// dialog below has been shown.
				new Timer().schedule(new TimerTask() {
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) input.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 200);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AlertDialog.THEME_HOLO_LIGHT);
				builder.setTitle(getString(R.string.updatesocketname))
				.setIcon(R.drawable.socket_on)
				.setView(input)
				.setNegativeButton(getString(R.string.dialog_btn_cancel), null);
				builder.setPositiveButton(getString(R.string.dialog_btn_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						String name=input.getText().toString();
						// A blank entry keeps the stored name unchanged.
						if (StringUtil.isBlank(name)) {
							return;
						}
						dataStore.setSocketName(mainActivity.getMacAddress2(), position + 1, name);
						// The rebuild goes through the handler, so refreshList reads the new name
						// back from the preferences.
						handler.sendEmptyMessage(HandlerKey.UPDATE_UI.ordinal());
					}
				});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				builder.show();
			}
		});
	}

	private void addSocket(String onoff, String socketName) {
		SocketBean socketBean = new SocketBean();
		// The bean stores the localized on/off text, and getView compares it with the on string to
		// pick the icon and toggle state.
		if (onoff.equals("1")) {
			socketBean.setOnoff(getResources().getString(R.string.on));
		}else {
			socketBean.setOnoff(getResources().getString(R.string.off));
		}
		socketBean.setSocketname(socketName);
		socketBeans.add(socketBean);
	}
	
	/**
	 * 设置插座开关状态集合
	 * @param names 各插座的开关状态
	 */
	public void setSocketNames(ArrayList<String> names) {
		// Ensures the list exists even when states arrive before onCreateView has run.
		if (socketBeans == null) {
			socketBeans = new ArrayList<SocketBean>();
		}
		socketNames = names;
		// The handler is bound to the looper of the thread that built the fragment, so the list is
		// rebuilt on that thread whatever thread calls this.
		handler.sendEmptyMessage(HandlerKey.UPDATE_UI.ordinal());
	}
	
	/**
	 * Maps positions 0..7 to command names Outlet1..Outlet8.
	 */
	public String outletName(int position){
		switch (position) {
		case 0:
			currentOutlet = "Outlet1";
			break;
			
		case 1:
			currentOutlet = "Outlet2";
			break;
			
		case 2:
			currentOutlet = "Outlet3";
			break;
			
		case 3:
			currentOutlet = "Outlet4";
			break;
			
		case 4:
			currentOutlet = "Outlet5";
			break;
			
		case 5:
			currentOutlet = "Outlet6";
			break;
			
		case 6:
			currentOutlet = "Outlet7";
			break;
			
		case 7:
			currentOutlet = "Outlet8";
			break;
			
		default:
			break;
		}
		return currentOutlet;
		
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what must be a HandlerKey ordinal; any other value throws
			// ArrayIndexOutOfBoundsException.
			HandlerKey key = HandlerKey.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				// Skips the rebuild while the fragment is detached or before its list view exists.
				if (isAdded() && listView != null) {
					refreshList();
				}
				break;
			default:
				break;
			}
		};

	};

	private enum HandlerKey {
		UPDATE_UI;
	}
	
	class SocketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return socketBeans != null ? socketBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return socketBeans != null ? socketBeans.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reads socketBeans without a null check, so getView relies on getCount having
			// returned a non-zero size.
			SocketBean socketBean = socketBeans.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mainActivity, R.layout.item_socket, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_repeat_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.socket_icon);
				holder.toggleView = (ToggleButton) convertView.findViewById(R.id.item_timing_tbTimingFlag);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(socketBean.getSocketname());
			holder.toggleView.setText(socketBean.getOnoff());
			if (socketBean.getOnoff().equals(getResources().getString(R.string.on))) {
				holder.iconView.setImageResource(R.drawable.socket_on);
				holder.toggleView.setChecked(true);
			}else {
				holder.iconView.setImageResource(R.drawable.socket_off);
				holder.toggleView.setChecked(false);
			}
			// Set on every bind, so a recycled row sends the command for its current position.
			holder.toggleView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ToggleButton flips its checked state before calling this listener, so
					// isChecked is the newly requested state. The bean is not changed here; the
					// row shows the real state only after setSocketNames delivers new states.
					Boolean isChecked = holder.toggleView.isChecked();
					String socketname = outletName(position);
					mainActivity.sendCommand(socketname, isChecked);
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views in its tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public TextView nameView;
			public ImageView iconView;
			public ToggleButton toggleView;
		}

	}


}
