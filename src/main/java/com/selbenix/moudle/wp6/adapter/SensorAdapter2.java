/*
 * Binds a fixed list of nine sensor rows to three bit strings from the caller, and turns taps on
 * each row into device commands through GizWifiManager.sendCommand. Rows 0 to 7 are numbered
 * sensor slots. Each reads its presence from sensorBits, its on/off state from statusBits and its
 * push state from pushBits. Row 8 is the infrared row, whose presence and switch state both come
 * from statusBits. The builders are shared by reference: listeners edit them in place before
 * sending, and updateStatus swaps in new ones and redraws. Custom names for numbered slots are
 * kept in AppPreferences, keyed by deviceId and slot number.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.common.AppPreferences;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.activity.device.SensorActivity;

import zxing.activity.CaptureActivity;

public class SensorAdapter2 extends BaseAdapter {
	private GizWifiDevice device;
	private GizWifiManager commandSender;
	private SensorActivity activity;
	/**
	 * Read and written by character index. Row p uses index 11 - p, so row 0 is index 11 and row 7
	 * is index 4; the infrared row also uses indexes 2 and 3. It must hold at least 16 characters,
	 * because the switch listeners send the first 16.
	 */
	private StringBuilder statusBits;
	/**
	 * Row p uses index 19 - p, so row 0 is index 19 and row 8 is index 11. It needs at least 24
	 * characters, because push commands send three 8-character groups.
	 */
	private StringBuilder pushBits;
	/**
	 * Presence flags for slots 0 to 7, read at index 11 - p. A '1' shows the sensor as added and
	 * turns the icon tap into a delete.
	 */
	private StringBuilder sensorBits;
	private String deviceId;
	private AppPreferences sensorNameStore;

	public SensorAdapter2(SensorActivity activity, GizWifiManager commandSender, GizWifiDevice device, StringBuilder statusBits,
						  StringBuilder pushBits, StringBuilder sensorBits, String deviceId) {
		super();
		this.activity = activity;
		this.commandSender = commandSender;
		this.device = device;
		this.statusBits = statusBits;
		this.pushBits = pushBits;
		this.sensorBits = sensorBits;
		this.deviceId = deviceId;
		sensorNameStore = new AppPreferences(activity);
	}

	@Override
	public int getCount() {
		// Fixed at nine rows: eight numbered slots plus the infrared row at position 8. getItem
		// returns null, so rows are drawn only from the bit strings.
		return 9;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		// Inflates once per new row and caches its child views in a ViewHolder tag. Recycled rows
		// reuse that holder, which is why every branch below resets colors, visibility and
		// listeners instead of relying on layout defaults.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(activity, R.layout.item_sensor_wp6, null);
			viewHolder.icon = (ImageView) view.findViewById(R.id.iv_status);
			viewHolder.statusText = (TextView) view.findViewById(R.id.tv_status);
			viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.switchToggle = (ToggleButton) view.findViewById(R.id.tb_switch);
			viewHolder.pushToggle = (ToggleButton) view.findViewById(R.id.tb_push);
			viewHolder.addQrIcon = (ImageView) view.findViewById(R.id.iv_addQr);
			viewHolder.pushLayout = (LinearLayout) view.findViewById(R.id.ll_push);
			viewHolder.sensorLayout = (RelativeLayout) view.findViewById(R.id.rl_sensor);
			viewHolder.pushText = (TextView) view.findViewById(R.id.tv_push);
			viewHolder.switchText = (TextView) view.findViewById(R.id.tv_switch);
			view.setTag(viewHolder);

		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// Row 7 gets a red background with white text. The else branch restores white and black,
		// so a recycled row 7 view does not carry the red style to another position.
		if (position == 7) {
			viewHolder.sensorLayout.setBackgroundColor(Color.parseColor("#ff1d1d"));
			viewHolder.nameText.setTextColor(Color.WHITE);
			viewHolder.pushText.setTextColor(Color.WHITE);
			viewHolder.switchText.setTextColor(Color.WHITE);
		} else {
			viewHolder.sensorLayout.setBackgroundColor(Color.WHITE);
			viewHolder.nameText.setTextColor(Color.BLACK);
			viewHolder.pushText.setTextColor(Color.BLACK);
			viewHolder.switchText.setTextColor(Color.BLACK);
		}

		//红外
		if (position == 8) {
			viewHolder.nameText.setText(activity.getString(R.string.infrared));
			// Clears any rename listener a recycled numbered-slot view may still carry, since the
			// infrared row has no stored name.
			viewHolder.nameText.setOnClickListener(null);
			viewHolder.addQrIcon.setVisibility(View.GONE);
			// Infrared presence comes from statusBits index 2, not from sensorBits.
			if (statusBits.charAt(2) == '1') {
				viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor_ok));
				viewHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
				viewHolder.statusText.setText(activity.getString(R.string.sensor_del));
			} else {
				viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor));
				viewHolder.statusText.setTextColor(Color.parseColor("#000000"));
				viewHolder.statusText.setText(activity.getString(R.string.sensor_add));
			}
			// The switch state is index 3, which equals 11 - 8, so the switch listener below
			// writes the same index it reads here. The push toggle is set in both branches, so its
			// state is correct even while its layout is hidden.
			if (statusBits.charAt(3) == '1') {
				viewHolder.switchToggle.setChecked(true);
				viewHolder.pushLayout.setVisibility(View.VISIBLE);
				viewHolder.pushToggle.setChecked(pushBits.charAt(19 - position) == '1' ? true : false);
			} else {
				viewHolder.switchToggle.setChecked(false);
				viewHolder.pushLayout.setVisibility(View.GONE);
				viewHolder.pushToggle.setChecked(pushBits.charAt(19 - position) == '1' ? true : false);
			}

			viewHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips index 2 in the shared builder before sending, so local state changes
					// at once. The first 16 characters are then split into two 8-character groups,
					// each converted with HexUtil.binaryToHex, joined, and sent as SensorSwitch
					// bytes.
					String statusBitStr = statusBits.replace(2, 3, statusBits.charAt(2) == '1' ? "0" : "1").toString();
					String binary1 = statusBitStr.substring(0, 8);
					String binary2 = statusBitStr.substring(8, 16);
					String hexValue = HexUtil.binaryToHex(binary1) + HexUtil.binaryToHex(binary2);
					commandSender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(hexValue));
				}
			});

			viewHolder.switchToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the push controls only while the switch is on, matching the rule used
					// when the row is bound.
					if (viewHolder.switchToggle.isChecked()) {
						viewHolder.pushLayout.setVisibility(View.VISIBLE);
					} else {
						viewHolder.pushLayout.setVisibility(View.GONE);
					}
					// For position 8 this replaces index 3, the same bit read when the row was
					// bound.
					String statusBitStr = statusBits.replace(11 - position, 12 - position, viewHolder.switchToggle.isChecked() ? "1" : "0").toString();
					String binary1 = statusBitStr.substring(0, 8);
					String binary2 = statusBitStr.substring(8, 16);
					String hexValue = HexUtil.binaryToHex(binary1) + HexUtil.binaryToHex(binary2);
					commandSender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(hexValue));
				}
			});

			viewHolder.pushToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Writes index 19 - 8 = 11 of the shared push builder, then sends its first 24
					// characters as three 8-character groups under PushSwitch.
					String pushBitStr = pushBits.replace(19 - position, 20 - position, viewHolder.pushToggle.isChecked() ? "1" : "0").toString();
					String binary1 = pushBitStr.substring(0, 8);
					String binary2 = pushBitStr.substring(8, 16);
					String binary3 = pushBitStr.substring(16, 24);
					String hexValue = HexUtil.binaryToHex(binary1) + HexUtil.binaryToHex(binary2) + HexUtil.binaryToHex(binary3);
					commandSender.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexValue));
				}
			});
		} else {
			viewHolder.addQrIcon.setVisibility(View.VISIBLE);
			// Stored names are keyed by slot number position + 1, so row 0 is slot 1. An empty
			// result falls back to the numbered sensor_num label.
			String name = sensorNameStore.getWp6Sensor(deviceId, position + 1);
			if (StringUtil.isEmpty(name)) {
				viewHolder.nameText.setText(String.format(activity.getString(R.string.sensor_num), (position + 1)));
			} else {
				viewHolder.nameText.setText(name);
			}

			viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a text input prefilled with the current label. On confirm, the new
					// name is saved for this device and slot and shown at once, without a full
					// refresh.
					DialogHelper.showTextInputDialog(
							activity,
							activity.getString(R.string.ple_sensor_name),
							activity.getString(R.string.sensor_name),
							viewHolder.nameText.getText().toString(),
							new DialogCallback() {
								@Override
								public void onConfirm(String string, DialogInterface dialog) {
									sensorNameStore.setWp6Sensor(deviceId, position + 1, string);
									viewHolder.nameText.setText(string);
								}
							}
					).show();
				}
			});

			// Row 0 reads sensorBits index 11 and row 7 reads index 4. A present sensor disables
			// the QR button by removing its listener, and row 7 keeps white status text so it
			// stays readable on the red background.
			if (sensorBits.charAt(11 - position) == '1') {
				viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor_ok));
				if(position == 7){
					viewHolder.statusText.setTextColor(Color.WHITE);
				}else {
					viewHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
				}
				viewHolder.statusText.setText(activity.getString(R.string.sensor_del));
				viewHolder.addQrIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_qr_press));
				viewHolder.addQrIcon.setOnClickListener(null);
			} else {
				viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_sensor));
				if(position == 7){
					viewHolder.statusText.setTextColor(Color.WHITE);
				}else {
					viewHolder.statusText.setTextColor(Color.parseColor("#000000"));
				}
				viewHolder.statusText.setText(activity.getString(R.string.sensor_add));
				viewHolder.addQrIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_add_qr_unpress));
				// Only empty slots can start a QR scan. The request code 100 + position carries
				// the row, so row 3 sends 103.
				viewHolder.addQrIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(activity, CaptureActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivityForResult(intent, 100 + position);
					}
				});

			}
			// Same switch and push binding as the infrared row, except the switch bit is
			// statusBits index 11 - position.
			if (statusBits.charAt(11 - position) == '1') {
				viewHolder.switchToggle.setChecked(true);
				viewHolder.pushLayout.setVisibility(View.VISIBLE);
				viewHolder.pushToggle.setChecked(pushBits.charAt(19 - position) == '1' ? true : false);
			} else {
				viewHolder.switchToggle.setChecked(false);
				viewHolder.pushLayout.setVisibility(View.GONE);
				viewHolder.pushToggle.setChecked(pushBits.charAt(19 - position) == '1' ? true : false);
			}

			viewHolder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The slot value sent is position + 5, so row 0 sends 5 and row 7 sends 12,
					// and the same value is used for both add and delete. The choice between
					// DelSensor and AddSensor follows the presence bit at click time.
					String hexCmd = HexUtil.intToHex(position + 5);
					if (sensorBits.charAt(11 - position) == '1') {
						commandSender.sendCommand(device, "DelSensor", HexUtil.hexToBytes(hexCmd));
					} else {
						commandSender.sendCommand(device, "AddSensor", HexUtil.hexToBytes(hexCmd));
						// Only the add path shows a toast. Neither path changes sensorBits
						// locally, so the icon changes only when updateStatus supplies new bits.
						Toast.makeText(activity, activity.getString(R.string.add_sensor), Toast.LENGTH_SHORT).show();
					}
				}
			});

			viewHolder.switchToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.switchToggle.isChecked()) {
						viewHolder.pushLayout.setVisibility(View.VISIBLE);
					} else {
						viewHolder.pushLayout.setVisibility(View.GONE);
					}
					// Row 0 writes statusBits index 11. The change is made in the shared builder
					// before the 16-character SensorSwitch payload is built from it.
					String statusBitStr = statusBits.replace(11 - position, 12 - position, viewHolder.switchToggle.isChecked() ? "1" : "0").toString();
					String binary1 = statusBitStr.substring(0, 8);
					String binary2 = statusBitStr.substring(8, 16);
					String hexValue = HexUtil.binaryToHex(binary1) + HexUtil.binaryToHex(binary2);
					commandSender.sendCommand(device, "SensorSwitch", HexUtil.hexToBytes(hexValue));
				}
			});

			viewHolder.pushToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row 0 writes pushBits index 19 and row 7 writes index 12, before the
					// 24-character PushSwitch payload is built.
					String pushBitStr = pushBits.replace(19 - position, 20 - position, viewHolder.pushToggle.isChecked() ? "1" : "0").toString();
					String binary1 = pushBitStr.substring(0, 8);
					String binary2 = pushBitStr.substring(8, 16);
					String binary3 = pushBitStr.substring(16, 24);
					String hexValue = HexUtil.binaryToHex(binary1) + HexUtil.binaryToHex(binary2) + HexUtil.binaryToHex(binary3);
					commandSender.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(hexValue));
				}
			});

		}
		return view;
	}

	/**
	 * Replaces the three references, not their contents, then redraws. Listeners read these fields
	 * at click time, so any click after this call edits and sends the new builders.
	 */
	public void updateStatus(StringBuilder statusBits, StringBuilder pushBits, StringBuilder sensorBits) {
		this.statusBits = statusBits;
		this.pushBits = pushBits;
		this.sensorBits = sensorBits;
		this.notifyDataSetChanged();
	}

	/**
	 * Child views cached per inflated row; getView stores the holder as the view's tag and reads
	 * it back for recycled views.
	 */
	private class ViewHolder {
		ImageView icon;
		TextView statusText;
		TextView nameText;
		LinearLayout pushLayout;
		RelativeLayout sensorLayout;
		ToggleButton switchToggle;
		ToggleButton pushToggle;
		ImageView addQrIcon;
		TextView pushText;
		TextView switchText;
	}
}
