/*
 * Shows four fixed sensor rows for one remote, all read from shared bit strings, with position p
 * reading its bit from the right end of each string. A row shows whether its sensor is added, a
 * custom name stored per remoteId, a switch toggle, and a push toggle that is only visible while
 * the switch is on. Taps send AddSensor or DelSensor, SensorSwitch or PushSwitch, edit the name,
 * or start the QR scan activity. The toggles edit the shared StringBuilders in place before
 * sending, so the adapter and the caller see the same bits until updateBits hands in new ones.
 */
package com.selbenix.moudle.wp6.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.activity.device.RemoteActivity;

import zxing.activity.CaptureActivity;

public class SensorAdapter extends BaseAdapter {

	/**
	 * switchBits needs at least 16 characters and pushBits at least 24. Row p reads index 15-p and
	 * index 23-p.
	 */
	private StringBuilder switchBits, pushBits;// 开关位，推送位
	/**
	 * These are at least 16 '0'/'1' characters; '1' at index 15-p means the sensor for row p is
	 * added.
	 */
	private StringBuilder sensorBits;
	private GizWifiManager deviceCommander;
	private GizWifiDevice device;
	private String remoteId;
	private AppPreferences remoteStore;

	private RemoteActivity activity;

	public SensorAdapter(RemoteActivity activity,
			GizWifiManager deviceCommander, GizWifiDevice device,
			StringBuilder switchBits, StringBuilder pushBits,
			StringBuilder sensorBits, String remoteId) {
		this.activity = activity;
		this.deviceCommander = deviceCommander;
		this.device = device;
		this.switchBits = switchBits;
		this.pushBits = pushBits;
		this.sensorBits = sensorBits;
		this.remoteId = remoteId;
		remoteStore = new AppPreferences(activity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SensorViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new SensorViewHolder();
			view = View.inflate(activity, R.layout.item_sensor_wp6, null);
			holder.icon = (ImageView) view.findViewById(R.id.iv_status);
			holder.statusText = (TextView) view.findViewById(R.id.tv_status);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.switchToggle = (ToggleButton) view
					.findViewById(R.id.tb_switch);
			holder.pushToggle = (ToggleButton) view.findViewById(R.id.tb_push);
			holder.addQrIcon = (ImageView) view.findViewById(R.id.iv_addQr);
			holder.pushLayout = (LinearLayout) view.findViewById(R.id.ll_push);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SensorViewHolder) view.getTag();
		}

		// Names are stored under remoteId with the 1-based row number. An empty result means no
		// custom name, so the default numbered label is shown.
		String name = remoteStore.getWp6Remote(remoteId, position + 1);
		if ("".equals(name)) {
			holder.nameText.setText(String.format(activity.getString(R.string.remote_num), position + 1));
		} else {
			holder.nameText.setText(name);
		}

		// This is a final copy so the listeners below can reach this row's views.
		final SensorViewHolder tempHolder = holder;
		holder.nameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.showTextInputDialog(activity,
						activity.getString(R.string.ple_remote_name),
						activity.getString(R.string.remote_name),
						tempHolder.nameText.getText().toString(),
						new DialogCallback() {
							@Override
							public void onConfirm(String text,
									DialogInterface dialog) {
								// The new name is saved under the same key that getView reads, and
								// the label is updated at once.
								remoteStore.setWp6Remote(remoteId, position + 1, text);
								tempHolder.nameText.setText(text);
							}
						}).show();
			}
		});
		// An added sensor shows red "delete" text, and its QR icon has no listener. A sensor that
		// is not added gets a listener that starts scanning.
		if (sensorBits.charAt(15 - position) == '1') {
			holder.icon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icon_add_sensor_ok));
			holder.statusText.setTextColor(Color.parseColor("#ee0000"));
			holder.statusText.setText(activity.getString(R.string.sensor_del));
			holder.addQrIcon.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.icon_add_qr_press));
			holder.addQrIcon.setOnClickListener(null);
		} else {
			holder.icon.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.icon_add_sensor));
			holder.statusText.setTextColor(Color.parseColor("#000000"));
			holder.statusText.setText(activity.getString(R.string.sensor_add));
			holder.addQrIcon.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.icon_add_qr_unpress));
			holder.addQrIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// request code encodes the sensor position
					activity.startActivityForResult(intent,
							position + 200);
				}
			});
		}
		// Both toggles are set in every branch because rows are recycled and would otherwise keep
		// another row's state.
		if (switchBits.charAt(15 - position) == '1') {
			holder.switchToggle.setChecked(true);
			holder.pushLayout.setVisibility(View.VISIBLE);
			if (pushBits.charAt(23 - position) == '1') {
				holder.pushToggle.setChecked(true);
			} else {
				holder.pushToggle.setChecked(false);
			}
		} else {
			holder.switchToggle.setChecked(false);
			holder.pushLayout.setVisibility(View.GONE);
			if (pushBits.charAt(23 - position) == '1') {
				holder.pushToggle.setChecked(true);
			} else {
				holder.pushToggle.setChecked(false);
			}
		}

		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The 1-based row number is sent as one byte, so row 2 sends 3. The current bit
				// decides between delete and add, and only add shows a toast.
				String targetIndex = HexUtil.intToHex(position + 1);
				if (sensorBits.charAt(15 - position) == '1') {
					deviceCommander.sendCommand(device,
							"DelSensor", HexUtil.hexToBytes(targetIndex));
				} else {
					deviceCommander.sendCommand(device,
							"AddSensor", HexUtil.hexToBytes(targetIndex));
					Toast.makeText(activity, activity.getString(R.string.add_sensor),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.switchToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tempHolder.switchToggle.isChecked()) {
					tempHolder.pushLayout.setVisibility(View.VISIBLE);
				} else {
					tempHolder.pushLayout.setVisibility(View.GONE);
				}
				// StringBuilder.replace changes the shared switchBits in place. For example, row 0
				// sets or clears the last of the 16 characters.
				String newBits = switchBits.replace(15 - position, 16 - position,
						(tempHolder.switchToggle.isChecked() ? "1" : "0")).toString();

				// Only the first 16 characters are sent. Each group of 8 bits is turned into hex
				// on its own, and the two pieces are joined into 2 bytes.
				String newValue = HexUtil.binaryToHex(newBits.substring(0, 4 * 2))
						+ HexUtil.binaryToHex(newBits.substring(4 * 2, 4 * 4));

				deviceCommander.sendCommand(device, "SensorSwitch",
						HexUtil.hexToBytes(newValue));
			}
		});

		holder.pushToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// As with the switch, this edits the shared pushBits in place. Row p is index
				// 23-p, and three groups of 8 bits give 3 bytes.
				String newBits = pushBits
						.replace(23 - position, 24 - position,
								(tempHolder.pushToggle.isChecked() ? "1" : "0"))
						.toString();

				String newValue = HexUtil.binaryToHex(newBits.substring(0, 4 * 2))
						+ HexUtil.binaryToHex(newBits.substring(4 * 2, 4 * 4))
						+ HexUtil.binaryToHex(newBits.substring(4 * 4, 4 * 6));

				deviceCommander.sendCommand(device, "PushSwitch",
						HexUtil.hexToBytes(newValue));
			}
		});
		return view;
	}

	/**
	 * The new builders replace the old ones, so edits made only to the old ones are no longer
	 * shown.
	 */
	public void updateBits(StringBuilder switchBits, StringBuilder pushBits,
			StringBuilder sensorBits) {
		this.switchBits = switchBits;
		this.pushBits = pushBits;
		this.sensorBits = sensorBits;
		SensorAdapter.this.notifyDataSetChanged();
	}

	/**
	 * The count is fixed at four rows, positions 0 to 3, which read sensor and switch indexes 15
	 * to 12 and push indexes 23 to 20.
	 */
	@Override
	public int getCount() {
		// 此处的4个标志位
		return 4;
	}

	@Override
	public Object getItem(int pos) {
		// Rows have no item object; getView builds each row from the bit strings by position.
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private class SensorViewHolder {
		ImageView icon, addQrIcon;
		TextView statusText, nameText;
		ToggleButton switchToggle, pushToggle;
		LinearLayout pushLayout;
	}
}
