/*
 * Draws a fixed nine-row list for SensorActivity, where rows 0 to 7 are numbered sensors and row 8
 * is an infrared entry. Each row reads its state from three bit strings passed in as
 * StringBuilders: statusBits for switches, pushBits for push toggles and sensorBits for pairing.
 * Clicks flip a bit in place in the shared builder and send the whole value to the device as
 * SensorSwitch (two bytes) or PushSwitch (three bytes); adding, deleting and renaming use separate
 * data points. updateData swaps in new builders and redraws.
 */
package com.selbenix.moudle.wp7.adapter;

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
import com.selbenix.moudle.wp7.activity.SensorActivity;

import java.util.ArrayList;
import java.util.Locale;

import zxing.activity.CaptureActivity;

public class SensorAdapter extends BaseAdapter {

	private SensorActivity activity;
	private GizWifiDevice device;
	private GizWifiManager deviceApi;
	/**
	 * Binary text of SensorSwitch. Row p uses character 11 - p for its switch, and row 8 also uses
	 * character 2 for its added state. Only the first 16 characters are sent.
	 */
	private StringBuilder statusBits;
	/**
	 * Binary text of PushSwitch. Row p uses character 19 - p, e.g. row 0 uses 19 and row 8 uses
	 * 11. The first 24 characters are sent.
	 */
	private StringBuilder pushBits;
	/**
	 * Pairing bits for rows 0 to 7 at character 11 - p. This adapter only reads them and never
	 * sends them.
	 */
	private StringBuilder sensorBits;
	/**
	 * Per-row index into typeNames, where 11 means a custom name kept in AppPreferences.
	 */
	private ArrayList<Integer> typeList;
	/**
	 * Key under which custom names are stored in AppPreferences, paired with the 1-based sensor
	 * number.
	 */
	private String sensorKey;
	private AppPreferences sensorHelper;
	private String[] typeNames;

	public SensorAdapter(SensorActivity activity, GizWifiManager deviceApi,
			GizWifiDevice device, StringBuilder statusBits,
			StringBuilder pushBits, StringBuilder sensorBits, String sensorKey,
			ArrayList<Integer> typeList) {
		super();
		this.activity = activity;
		this.deviceApi = deviceApi;
		this.device = device;
		this.statusBits = statusBits;
		this.pushBits = pushBits;
		this.sensorBits = sensorBits;
		this.typeList = typeList;
		this.sensorKey = sensorKey;
		this.sensorHelper = new AppPreferences(activity);
		this.typeNames = activity.getResources()
				.getStringArray(R.array.sensor_types);
	}

	@Override
	public int getCount() {
		// The row count is fixed. Rows 0 to 7 index typeList and the bit strings, so typeList
		// needs at least eight entries.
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
		final ViewHolder vh;
		View view;
		// Rows are recycled, so the branches below reset the colors, visibility and listeners that
		// a previous row may have changed.
		if (convertView == null) {
			vh = new ViewHolder();
			view = View.inflate(activity, R.layout.item_sensor_wp6, null);
			vh.icon = (ImageView) view.findViewById(R.id.iv_status);
			vh.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			vh.tvName = (TextView) view.findViewById(R.id.tv_name);
			vh.tbSwitch = (ToggleButton) view.findViewById(R.id.tb_switch);
			// 推送按钮
			vh.tbPush = (ToggleButton) view.findViewById(R.id.tb_push);
			vh.iv_addQr = (ImageView) view.findViewById(R.id.iv_addQr);
			vh.llPush = (LinearLayout) view.findViewById(R.id.ll_push);
			vh.rlSensor = (RelativeLayout) view.findViewById(R.id.rl_sensor);
			vh.tvPush = (TextView) view.findViewById(R.id.tv_push);
			vh.tvSwitch = (TextView) view.findViewById(R.id.tv_switch);
			view.setTag(vh);
		} else {
			view = convertView;
			vh = (ViewHolder) convertView.getTag();
		}
		// Row 7 gets a red background and white text; all other rows are reset to white with black
		// text.
		if (position == 7) {
			vh.rlSensor.setBackgroundColor(Color.parseColor("#ff1d1d"));
			vh.tvName.setTextColor(Color.WHITE);
			vh.tvPush.setTextColor(Color.WHITE);
			vh.tvSwitch.setTextColor(Color.WHITE);
		} else {
			vh.rlSensor.setBackgroundColor(Color.WHITE);
			vh.tvName.setTextColor(Color.BLACK);
			vh.tvPush.setTextColor(Color.BLACK);
			vh.tvSwitch.setTextColor(Color.BLACK);
		}
		if (position == 8) {
			vh.tvName.setText(activity.getString(R.string.infrared));
			// Clears a rename listener left over from a recycled sensor row, since the infrared
			// row has no name picker.
			vh.tvName.setOnClickListener(null);
			vh.iv_addQr.setVisibility(View.GONE);
			// For row 8, character 2 shows whether the infrared entry is added and character 3 is
			// its switch.
			if (statusBits.charAt(2) == '1') {
				vh.icon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.icon_add_sensor_ok));
				vh.tvStatus.setTextColor(Color.parseColor("#ee0000"));
				vh.tvStatus.setText(activity.getString(R.string.sensor_del));
			} else {
				vh.icon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.icon_add_sensor));
				vh.tvStatus.setTextColor(Color.parseColor("#000000"));
				vh.tvStatus.setText(activity.getString(R.string.sensor_add));
			}
			if (statusBits.charAt(3) == '1') {
				vh.tbSwitch.setChecked(true);
				vh.llPush.setVisibility(View.VISIBLE);
				vh.tbPush.setChecked((pushBits.charAt(19 - position) == '1' ? true
						: false));
			} else {
				vh.tbSwitch.setChecked(false);
				vh.llPush.setVisibility(View.GONE);
				vh.tbPush.setChecked((pushBits.charAt(19 - position) == '1' ? true
						: false));
			}
			vh.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// replace mutates the shared builder, so the tapped state is kept locally
					// before the device confirms it. The first 16 characters are then sent as two
					// hex bytes.
					StringBuilder sub = statusBits.replace(2, 3,
							statusBits.charAt(2) == '1' ? "0" : "1");
					String result = HexUtil.binaryToHex(sub.toString()
							.substring(0, 8))
							+ HexUtil.binaryToHex(sub.toString().substring(8,
									16));
					deviceApi.sendCommand(device, "SensorSwitch",
							HexUtil.hexToBytes(result));
				}
			});
			final ViewHolder rowHolder = vh;
			vh.tbSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rowHolder.tbSwitch.isChecked()) {// 开启
						rowHolder.llPush.setVisibility(View.VISIBLE);
					} else {
						rowHolder.llPush.setVisibility(View.GONE);
					}
					// For row 8 this writes character 3, the same bit read above for the switch.
					StringBuilder sub = statusBits.replace(11 - position, 11
							- position + 1, rowHolder.tbSwitch.isChecked() ? "1"
							: "0");
					// 每8位二进制转成16进制后拼接
					String result = HexUtil.binaryToHex(sub.toString()
							.substring(0, 8))
							+ HexUtil.binaryToHex(sub.toString().substring(8,
									16));
					deviceApi.sendCommand(device, "SensorSwitch",
							HexUtil.hexToBytes(result));
				}
			});
			vh.tbPush.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StringBuilder sub = pushBits.replace(19 - position, 20
							- position, rowHolder.tbPush.isChecked() ? "1"
							: "0");
					// 每8位二进制转成16进制后拼接
					String result = HexUtil.binaryToHex(sub.toString()
							.substring(0, 8))
							+ HexUtil.binaryToHex(sub.toString().substring(8,
									16))
							+ HexUtil.binaryToHex(sub.toString().substring(16,
									24));
					deviceApi.sendCommand(device, "PushSwitch",
							HexUtil.hexToBytes(result));
				}
			});
		} else {
			vh.iv_addQr.setVisibility(View.VISIBLE);
			// Type 11 shows the stored custom name, falling back to the numbered custom label when
			// none is saved. Other types format their typeNames entry with the 1-based row number,
			// e.g. row 2 shows 3.
			if (typeList.get(position) == 11) {
				String sensorTypeName = sensorHelper.getWp6Sensor(sensorKey, position + 1);
				if (StringUtil.isEmpty(sensorTypeName)) {
					vh.tvName.setText(String.format(activity.getString(R.string.custom_num), position + 1));
				} else {
					vh.tvName.setText(sensorTypeName);
				}
			} else {
				vh.tvName.setText(String.format(Locale.US,
						typeNames[typeList.get(position)], position + 1));
			}
			final ViewHolder rowHolder = vh;
			vh.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker entries are the type names with this row's 1-based number filled
					// in, and index 11 is the custom choice.
					String[] pickerValues = new String[12];
					for (int i = 0; i < typeNames.length; i++) {
						pickerValues[i] = String.format(typeNames[i],
								position + 1);
					}
					DialogHelper.showPickerDialog(activity, "", pickerValues,
							typeList.get(position), new DialogHelper.PickerListener() {
								@Override
								public void onPicked(int which, String value) {
									// Choosing 11 asks for a name and stores it locally under
									// sensorKey and the row number. Only the value 11 is sent to
									// Sensor{n}Name; the text itself never reaches the device.
									if (which == 11) {
										DialogHelper
												.showTextInputDialog(
														activity,
														activity.getString(R.string.ple_sensor_name),
														activity.getString(R.string.sensor_name),
														rowHolder.tvName
																.getText()
																.toString(),
														new DialogCallback() {
															@Override
															public void onConfirm(
																	String input,
																	DialogInterface dialog) {
																sensorHelper
																		.setWp6Sensor(
																				sensorKey,
																				position + 1,
																				input);
																deviceApi
																		.sendCommand(
																				device,
																				String.format(
																						Locale.US,
																						"Sensor%dName",
																						position + 1),
																				11);
															}
														}).show();
									} else {
										// Any other choice sends its picker index to
										// Sensor{n}Name, e.g. row 0 writes Sensor1Name.
										deviceApi
												.sendCommand(device, String
														.format(Locale.US,
																"Sensor%dName",
																position + 1),
														which);
									}
								}

								@Override
								public void onValueSelected(String value) {
								}
							}).show();
				}
			});
			if (sensorBits.charAt(11 - position) == '1') {// 当前传感器是否已经对码成功
				vh.icon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.icon_add_sensor_ok));
				if (position == 7) {
					vh.tvStatus.setTextColor(Color.WHITE);
				} else {
					vh.tvStatus.setTextColor(Color.parseColor("#ee0000"));
				}
				vh.tvStatus.setText(activity.getString(R.string.sensor_del));
				vh.iv_addQr.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.icon_add_qr_press));
				// A paired row has nothing to scan, so any listener left from a recycled row is
				// removed.
				vh.iv_addQr.setOnClickListener(null);
			} else {
				vh.icon.setImageDrawable(activity.getResources().getDrawable(
						R.drawable.icon_add_sensor));
				if (position == 7) {
					vh.tvStatus.setTextColor(Color.WHITE);
				} else {
					vh.tvStatus.setTextColor(Color.parseColor("#000000"));
				}
				vh.tvStatus.setText(activity.getString(R.string.sensor_add));
				vh.iv_addQr.setImageDrawable(activity.getResources()
						.getDrawable(R.drawable.icon_add_qr_unpress));
				vh.iv_addQr.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(activity, CaptureActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The request code carries the row as position + 100, e.g. row 3 gives
						// 103.
						activity.startActivityForResult(intent,
								position + 100);
					}
				});
			}
			// The push toggle is set even when hidden, so its state is correct as soon as the
			// switch is turned on.
			if (statusBits.charAt(11 - position) == '1') {
				vh.tbSwitch.setChecked(true);
				vh.llPush.setVisibility(View.VISIBLE);
				vh.tbPush.setChecked((pushBits.charAt(19 - position) == '1' ? true
						: false));
			} else {
				vh.tbSwitch.setChecked(false);
				vh.llPush.setVisibility(View.GONE);
				vh.tbPush.setChecked((pushBits.charAt(19 - position) == '1' ? true
						: false));
			}
			vh.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The byte sent is the row plus 5, e.g. row 0 gives intToHex(5). The same byte
					// goes to DelSensor or AddSensor, depending on the pairing bit.
					String cmdHex = HexUtil.intToHex(position + 5);
					if (sensorBits.charAt(11 - position) == '1') {
						deviceApi.sendCommand(device, "DelSensor",
								HexUtil.hexToBytes(cmdHex));
					} else {
						deviceApi.sendCommand(device, "AddSensor",
								HexUtil.hexToBytes(cmdHex));
						Toast.makeText(activity,
								activity.getString(R.string.add_sensor),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			vh.tbSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rowHolder.tbSwitch.isChecked()) {// 开启
						rowHolder.llPush.setVisibility(View.VISIBLE);
					} else {
						rowHolder.llPush.setVisibility(View.GONE);
					}
					StringBuilder sub = statusBits.replace(11 - position, 11
							- position + 1, rowHolder.tbSwitch.isChecked() ? "1"
							: "0");
					// 每8位二进制转成16进制后拼接
					String result = HexUtil.binaryToHex(sub.toString()
							.substring(0, 8))
							+ HexUtil.binaryToHex(sub.toString().substring(8,
									16));
					deviceApi.sendCommand(device, "SensorSwitch",
							HexUtil.hexToBytes(result));
				}
			});
			vh.tbPush.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StringBuilder sub = pushBits.replace(19 - position, 20
							- position, rowHolder.tbPush.isChecked() ? "1"
							: "0");
					// 每8位二进制转成16进制后拼接
					String result = HexUtil.binaryToHex(sub.toString()
							.substring(0, 8))
							+ HexUtil.binaryToHex(sub.toString().substring(8,
									16))
							+ HexUtil.binaryToHex(sub.toString().substring(16,
									24));
					deviceApi.sendCommand(device, "PushSwitch",
							HexUtil.hexToBytes(result));
				}
			});
		}

		return view;
	}

	/**
	 * Listeners read these fields when clicked, not when created, so rows already on screen act on
	 * the new builders after this swap.
	 */
	public void updateData(StringBuilder status, StringBuilder push,
			StringBuilder sensor, ArrayList<Integer> typeList) {
		this.statusBits = status;
		this.pushBits = push;
		this.sensorBits = sensor;
		this.typeList = typeList;
		this.notifyDataSetChanged();
	}

	/**
	 * Caches the views of one row so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		RelativeLayout rlSensor;
		ToggleButton tbSwitch;
		ToggleButton tbPush;
		ImageView icon;
		TextView tvStatus;
		TextView tvName;
		LinearLayout llPush;
		ImageView iv_addQr;

		TextView tvPush;
		TextView tvSwitch;
	}

}
