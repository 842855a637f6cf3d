/*
 * Lets the user read and change the attribute of one security zone, using the single "SetZoneAttr"
 * command for both queries and writes. The pickers and the search and save buttons build a payload
 * from the zone's two digits, which are decimal on W17 and hex otherwise, followed by two
 * attribute digits; the zone picker and the search button send 00 as the attribute. Replies arrive
 * in onDeviceDataReceived, which copies them into the shared cache and posts RECEIVED. The handler
 * then parses them back into zoneIndex and attrIndex and relabels the buttons. onResume starts a
 * polling cycle, and the first non-empty reply cancels it.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * W20设置安防防区属性
 * 
 */
public class ZoneAttrActivity extends BaseActivity implements
		View.OnClickListener {

	private Button zoneButton, attrButton;
	/**
	 * zoneIndex and attrIndex are zero-based positions into zoneNames (0–98) and attrNames (0–7),
	 * and the values sent on the wire are one higher. lastZoneIndex records the zone that was
	 * selected when the attribute was picked.
	 */
	private int zoneIndex, attrIndex, lastZoneIndex;
	private String[] zoneNames, attrNames;
	/**
	 * attrChanged is set only by the attribute picker, so only the reply to that write shows a
	 * success or failure toast. isW17 selects decimal zone digits.
	 */
	private boolean attrChanged, isW17;
	private Dialog dialog;
	private ProgressDialog progressDialog;
	private GizWifiDevice device;

	/**
	 * Message codes are these ordinals, and handleMessage indexes values() with msg.what, so only
	 * these ordinals may be sent to the handler.
	 */
	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT,
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// The progress dialog is closed before the empty-cache check, so an empty reply
				// also closes it but leaves the queued polls and timeout in place.
				DialogHelper.dismissDialogs(progressDialog);
				if (cache == null || cache.size() <= 0) {
					break;
				}
				handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(handler_key.GET_STATUE.ordinal());
				try {
					byte[] setZone = (byte[]) cache.get("SetZoneAttr");
					String setZoneStr = HexUtil.bytesToHex(setZone).trim();
					Logger.error("devlog_ZoneAttrActivity_handleMessage",
							"setZone = " + setZoneStr);
					// Example: reply text "0C03" on a non-W17 device parses "0C" in base 16 to 12,
					// giving zoneIndex 11. On W17, "12" is read as decimal 12. A zone of 00 gives
					// -1, and the method returns before touching the buttons.
					zoneIndex = Integer.parseInt(setZoneStr.substring(0, 2),
							isW17 ? 10 : 16) - 1;
					if (zoneIndex < 0) {
						return;
					}
					zoneButton.setText(zoneNames[zoneIndex]);
					// The attribute digits are parsed as decimal on every model. For "0C03" this
					// gives 3, so attrIndex is 2. A zero attribute leaves the attribute button
					// unchanged, and a value above 8 throws, which the catch below absorbs.
					attrIndex = Integer.parseInt(setZoneStr.substring(2).trim()) - 1;
					if (attrIndex < 0) {
						return;
					}
					attrButton.setText(attrNames[attrIndex]);
					if (attrChanged) {
						attrChanged = false;
						// Success is judged only by whether the reply names the same zone that was
						// selected when the attribute was picked.
						if (zoneIndex == lastZoneIndex) {
							ToastUtil.showShort(ZoneAttrActivity.this,
									getString(R.string.modify_success));
						} else {
							ToastUtil.showShort(ZoneAttrActivity.this,
									getString(R.string.modify_failed));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUE:
				if (device != null) {
					// Polls always query with this fixed payload, not with the currently selected
					// zone.
					gizManager.sendCommand(device, "SetZoneAttr",
							HexUtil.hexToBytes("0100"));
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(ZoneAttrActivity.this,
						R.string.no_data_response);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_attr_w20);
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		device = intent.getParcelableExtra("currentDevice");
		isW17 = device.getProductName().equals("W17");
		initViews();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));
		zoneNames = new String[99];
		for (int i = 0; i < zoneNames.length; i++) {
			zoneNames[i] = String.format(getString(R.string.fangqu_num),
					i + 1);
		}
		attrNames = new String[] { getString(R.string.ordinary),
				getString(R.string.left_behind),
				getString(R.string.intelligence),
				getString(R.string.emergency), getString(R.string.guanbi),
				getString(R.string.doorbell),
				getString(R.string.usher), getString(R.string.old_man) };
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		zoneButton = (Button) findViewById(R.id.btn_zone);
		attrButton = (Button) findViewById(R.id.btn_attr);
		Button searchButton = (Button) findViewById(R.id.btn_search);
		Button saveButton = (Button) findViewById(R.id.btn_save);
		ImageView backImage = (ImageView) findViewById(R.id.ivBack);
		zoneButton.setText(String.format(getString(R.string.fangqu_num), 1));
		zoneButton.setOnClickListener(this);
		attrButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}

	public void onResume() {
		super.onResume();
		if (handler == null) {
			return;
		}
		if (device == null) {
			return;
		}
		// The listener and subscription route replies to onDeviceDataReceived.
		if (deviceListener != null) {
			device.setListener(deviceListener);
			device.setSubscribe(true);
		}
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		// One request goes out now, with repeats at 2, 4 and 7 s and a timeout at 10 s, unless a
		// non-empty reply removes them first.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(
				handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(
				handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(
				handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(
				handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btn_zone:
			dialog = DialogHelper.showPickerDialog(this,
					getString(R.string.zone_attr_tip1_w20), zoneNames,
					zoneIndex, new DialogHelper.PickerListener() {
						@Override
						public void onValueSelected(String value) {
						}

						@Override
						public void onPicked(int position, String value) {
							zoneIndex = position;
							zoneButton.setText(value);
							// W17 writes the zone as two decimal digits and others as hex, so zone
							// 12 is "12" on W17 and "0C" elsewhere, zone 4 "04" on both.
							String name = isW17 ? String.format("%02d", zoneIndex + 1)
									: HexUtil.intToHex(zoneIndex + 1);
							// Picking a zone sends the same payload as search, so the reply fills
							// in that zone's current attribute.
							String zone = name + "00";
							gizManager.sendCommand(device, "SetZoneAttr",
									HexUtil.hexToBytes(zone));
							progressDialog.show();
						}
					});
			dialog.show();
			break;
		case R.id.btn_attr:
			dialog = DialogHelper.showPickerDialog(this,
					getString(R.string.zone_attr_tip2_w20), attrNames,
					attrIndex, new DialogHelper.PickerListener() {
						@Override
						public void onValueSelected(String value) {
						}

						@Override
						public void onPicked(int position, String value) {
							attrIndex = position;
							attrButton.setText(value);
							attrChanged = true;
							lastZoneIndex = zoneIndex;
							String name = isW17 ? String.format("%02d", zoneIndex + 1)
									: HexUtil.intToHex(zoneIndex + 1);
							// Example: on W17, zone index 2 with attribute index 4 gives "03" +
							// "0" + "5" = "0305". Attribute values 1–8 are single digits, so the
							// literal "0" pads them to two.
							String zone = name + "0" + (attrIndex + 1);
							gizManager.sendCommand(device, "SetZoneAttr",
									HexUtil.hexToBytes(zone));
						}
					});
			dialog.show();
			break;
		case R.id.btn_search:
			String name = isW17 ? String.format("%02d", zoneIndex + 1)
					: HexUtil.intToHex(zoneIndex + 1);
			String search = name + "00";
			gizManager.sendCommand(device, "SetZoneAttr",
					HexUtil.hexToBytes(search));
			break;
		case R.id.btn_save:
			String name2 = isW17 ? String.format("%02d", zoneIndex + 1)
					: HexUtil.intToHex(zoneIndex + 1);
			// Save resends the current selection without setting attrChanged, so its reply updates
			// the buttons but shows no toast.
			String send = name2 + "0" + (attrIndex + 1);
			gizManager.sendCommand(device, "SetZoneAttr",
					HexUtil.hexToBytes(send));
			break;
		default:
			break;
		}
	}

	/**
	 * 设备数据返回
	 */
	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty()) {
			return;
		}
		boolean isDid = this.device.getDid().equalsIgnoreCase(device.getDid());
		if (!isDid) {
			return;
		}
		// The cache is replaced rather than merged, and parsing happens on the handler's thread,
		// not the callback's.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	protected void onDestroy() {
		super.onDestroy();
		// Both the picker and progress dialogs are dismissed so no dialog window outlives the
		// activity.
		DialogHelper.dismissDialogs(dialog, progressDialog);
	}
}
