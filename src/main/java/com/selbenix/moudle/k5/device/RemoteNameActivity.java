/*
 * Lists 99 numbered remote slots for one device and lets the user rename each one. Names are read
 * from and written to cloudConfig under the device MAC and the 1-based slot number. Tapping a row
 * opens a text input dialog; confirming saves the text and redraws the list. No device data is
 * requested on this page.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

public class RemoteNameActivity extends BaseActivity {
	private GizWifiDevice device;
	private NameAdapter adapter;
	private Activity activity;
	/**
	 * Kept so onDestroy can dismiss a name dialog that is still open when the page closes.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_status);
		activity = this;
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.remote_name));
		((ImageView) findViewById(R.id.ivBack))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		device = intent.getParcelableExtra("currentDevice");
		device.setListener(deviceListener);
		ListView listView = (ListView) findViewById(R.id.lv_list);
		adapter = new NameAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The dialog is prefilled with the stored name for the 1-based remote number.
				// Confirming saves the text under the device MAC and refreshes the list.
				dialog = DialogHelper.showTextInputDialog(activity,
						getString(R.string.ple_remote_name),
						getString(R.string.remote_name),
						cloudConfig.getK5RemoteName(device.getMacAddress(), position+1),
						new DialogCallback() {

							@Override
							public void onConfirm(String text,
									DialogInterface dialog) {
								cloudConfig.setK5RemoteName(device.getMacAddress(), position+1, text);
								adapter.notifyDataSetChanged();
							}
						});
				dialog.show();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(dialog);
	}

	class NameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Fixed at 99 slots, shown as 1 to 99.
			return 99;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NameViewHolder holder;
			View view;
			if (convertView == null) {
				holder = new NameViewHolder();
				view = View.inflate(activity, R.layout.item_zone_name, null);
				holder.posView = (TextView) view.findViewById(R.id.item_pos);
				holder.nameView = (TextView) view.findViewById(R.id.item_name);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (NameViewHolder) convertView.getTag();
			}
			// Labels use the 1-based number; for example, position 0 shows "1 :". The name is
			// looked up under that same number.
			holder.posView.setText(String.valueOf((position+1) + " :"));
			holder.nameView.setText(cloudConfig.getK5RemoteName(device.getMacAddress(), position+1));
			return view;
		}
	}

	class NameViewHolder {
		private TextView posView;
		private TextView nameView;
	}
}
