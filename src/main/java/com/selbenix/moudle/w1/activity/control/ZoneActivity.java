/*
 * Shows and edits the eight alarm zones of one device. The activity requests the device status,
 * decodes each zone's attribute bytes and sensor bitmap into FangQuBean objects, and draws the
 * selected zone's settings plus a list of its sensor slots. Requests and replies go through the
 * handler: onResume schedules several GET_STATUE requests and a timeout, onDeviceDataReceived
 * copies the reply into cache and posts UPDATE_UI, and UPDATE_UI rebuilds zoneList and cancels
 * what is still pending. Device edits change the selected bean, re-encode its whole record and
 * send it. Zone and sensor names are kept only in cloudConfig, keyed by MAC address, zone and
 * slot.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.customView.MyNotifyRadioButton;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.FangQuBean;
import com.selbenix.moudle.w1.activity.dialog.StudyErrorDialog;
import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ModeCodes;
import com.f.net.NetworkUtils;
import com.f.net.ToastUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

/**
 * Acts as its own click listener for every settings row and the back button, and as the zone tab
 * listener; both act on the zone held in selectedZone.
 */
public class ZoneActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private ImageView attributeIcon, withinPoliceIcon, outsidePoliceIcon;
	private TextView zoneNameText, attributeText, withinPoliceText, outsidePoliceText;
	private TextView zoneSwitchText, armDelayText, alarmDelayText, ringTimeText;
	/**
	 * Position of the current attribute in zoneTypeNames, set by refreshZone and passed to the
	 * attribute picker as its starting choice.
	 */
	private int attributeIndex;
	/**
	 * Last shown values of the selected zone, parsed from its bean; because the option arrays hold
	 * the text of i at index i, each value is also the picker's start index.
	 */
	private int armDelayTime, alarmDelayTime, policeTime;
	private String[] zoneTypeNames, delayOptions, policeTimeOptions;
	private Context context;
	private CheckBox zoneSwitchBox;
	private RadioGroup zoneRadioGroup;
	/**
	 * Kept so a second error dialog is not opened while one shows, and so onDestroy can dismiss
	 * it.
	 */
	private StudyErrorDialog studyErrorDialog = null;
	/**
	 * Raised after an add or QR-add command and cleared once UPDATE_UI has shown an error dialog,
	 * so the device's AddError value is shown only while an add request is pending.
	 */
	private boolean awaitingAddResult = false;
	/**
	 * Last picker or text dialog opened, dismissed in onDestroy.
	 */
	private Dialog currentDialog = null;

	private ProgressDialog progressDialog;

	private GizWifiDevice device;
	/**
	 * One-based zone number from 1 to 8; zoneList is indexed with selectedZone - 1 and the sensor
	 * command bytes start from selectedZone * 8.
	 */
	private int selectedZone = 1;
	/**
	 * Rebuilt with eight entries on each parsed status reply and empty before the first one, which
	 * is why the edit handlers check its size first.
	 */
	private ArrayList<FangQuBean> zoneList = new ArrayList<>();
	private ZoneAdapter zoneAdapter;
	/**
	 * Zero-based list position of the slot being scanned, stored before the scanner starts and
	 * read back in onActivityResult.
	 */
	private int pendingScanZone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_w1);
		context = this;
		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loging));
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		zoneRadioGroup = (RadioGroup) findViewById(R.id.rg_zone);
		final ListView sensorListView = (ListView) findViewById(R.id.lv_sensor);
		zoneAdapter = new ZoneAdapter();
		sensorListView.setAdapter(zoneAdapter);

		final LinearLayout itemZoneName = (LinearLayout) findViewById(R.id.ll_item_new_name);
		final LinearLayout itemAttribute = (LinearLayout) findViewById(R.id.ll_item_attribute);
		final LinearLayout itemInternalAlarm = (LinearLayout) findViewById(R.id.ll_item_neijing);
		final LinearLayout itemExternalAlarm = (LinearLayout) findViewById(R.id.ll_item_waijing);
		final LinearLayout itemZoneSwitch = (LinearLayout) findViewById(R.id.ll_item_zone_switch);
		final LinearLayout itemArmDelay = (LinearLayout) findViewById(R.id.ll_item_yanshi_bufang);
		final LinearLayout itemAlarmDelay = (LinearLayout) findViewById(R.id.ll_item_yanshi_baojing);
		final LinearLayout itemRingTime = (LinearLayout) findViewById(R.id.ll_item_mingjing);

		zoneNameText = (TextView) findViewById(R.id.tv_item_new_name);
		attributeText = (TextView) findViewById(R.id.tv_item_attribute);
		withinPoliceText = (TextView) findViewById(R.id.tv_item_neijing);
		outsidePoliceText = (TextView) findViewById(R.id.tv_item_waijing);
		zoneSwitchText = (TextView) findViewById(R.id.tv_item_zone_switch);
		armDelayText = (TextView) findViewById(R.id.tv_item_delayArm);
		alarmDelayText = (TextView) findViewById(R.id.tv_item_delayAlarm);
		ringTimeText = (TextView) findViewById(R.id.tv_item_ringtime);

		attributeIcon = (ImageView) findViewById(R.id.iv_item_attribute);
		withinPoliceIcon = (ImageView) findViewById(R.id.iv_item_neijing);
		outsidePoliceIcon = (ImageView) findViewById(R.id.iv_item_waijing);
		zoneSwitchBox = (CheckBox) findViewById(R.id.cb_item_zone_switch);

		zoneRadioGroup.setOnCheckedChangeListener(this);
		itemZoneName.setOnClickListener(this);
		itemAttribute.setOnClickListener(this);
		itemInternalAlarm.setOnClickListener(this);
		itemExternalAlarm.setOnClickListener(this);
		itemZoneSwitch.setOnClickListener(this);
		itemArmDelay.setOnClickListener(this);
		itemAlarmDelay.setOnClickListener(this);
		itemRingTime.setOnClickListener(this);

		// Order matters: attributeIndexOf returns indexes into this array, and the three attribute
		// bits of a zone allow exactly eight codes.
		zoneTypeNames = new String[] {
				getString(R.string.ordinary),
				getString(R.string.left_behind),
				getString(R.string.intelligence),
				getString(R.string.emergency),
				getString(R.string.guanbi),
				getString(R.string.doorbell),
				getString(R.string.usher),
				getString(R.string.old_man),
		};
		// Entry i is the text of i for 0 to 255, so a picker index and the value it stands for are
		// the same number.
		delayOptions = new String[256];
		for (int i = 0; i <= 255; i++) {
			delayOptions[i] = "" + i;
		}
		// Same index-equals-value layout as delayOptions, limited to 0 to 20.
		policeTimeOptions = new String[21];
		for (int i = 0; i <= 20; i++) {
			policeTimeOptions[i] = "" + i;
		}
	}

	/**
	 * Lists the sensor slots of the selected zone, not the zones: every row reads the bean of
	 * selectedZone, and the row position picks the slot. The row count comes from zoneList.size(),
	 * which is eight once a status reply has been parsed.
	 */
	class ZoneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return zoneList.size();
		}

		@Override
		public Object getItem(int position) {
			return zoneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The bean is taken from selectedZone, not from position, and the click listeners
			// below capture it, so they act on the zone that was selected when the row was drawn.
			final FangQuBean bean = zoneList.get(selectedZone - 1);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ZoneActivity.this, R.layout.item_sensor_new, null);
				holder.addIcon = (ImageView) convertView.findViewById(R.id.cb_add1);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_remoteName1);
				holder.qrIcon = (ImageView) convertView.findViewById(R.id.cb_qr1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(cloudConfig.getSensorName(device.getMacAddress(), selectedZone, position + 1));
			// The sensor status is an eight-character bit string with slot 1 at the right end, so
			// position p reads character 7 - p; for "00000101" positions 0 and 2 are taken and
			// show the delete icon with the QR button disabled.
			if (bean.getSensorStatus().charAt(7 - position) == '1') {
				holder.addIcon.setImageResource(R.drawable.new_icon_delete_round);
				holder.qrIcon.setEnabled(false);
				holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode_disable);
			} else {
				holder.addIcon.setImageResource(R.drawable.new_icon_add_round);
				holder.qrIcon.setEnabled(true);
				holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode);
			}
			// Listeners are set again on every bind so a recycled view never keeps an earlier
			// position; the slot sent is one-based, position + 1.
			holder.addIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (bean.getSensorStatus().charAt(7 - position) == '1') {
						deleteSensor(position + 1);
					} else {
						addSensor(position + 1);
					}
				}
			});
			// Passes the zero-based position; onActivityResult adds one when it builds the
			// command.
			holder.qrIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (bean.getSensorStatus().charAt(7 - position) != '1') {
						startQrScan(position);
					}
				}
			});
			final ViewHolder finalHolder = holder;
			holder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A renamed sensor is stored only in cloudConfig under MAC address, zone and
					// one-based slot, and refreshZone redraws the list so the row reads it back.
					currentDialog = DialogHelper.showTextInputDialog(ZoneActivity.this,
							getString(R.string.ple_sensor_name),
							getString(R.string.sensor_name),
							finalHolder.nameText.getText().toString(),
							new DialogCallback() {
								@Override
								public void onConfirm(String content, DialogInterface dialog) {
									cloudConfig.setSensorName(device.getMacAddress(), selectedZone, position + 1, content);
									refreshZone(selectedZone);
								}
							});
					currentDialog.show();
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		private ImageView addIcon;
		private TextView nameText;
		private ImageView qrIcon;
	}

	/**
	 * Redraws the zone settings from the bean at zoneNum - 1 and refreshes the sensor list. When
	 * the list does not yet hold that zone, nothing is drawn and a status request is posted
	 * instead, so callers may use it before any reply has arrived.
	 */
	private void refreshZone(int zoneNum) {
		if (zoneList.size() < zoneNum) {
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			return;
		}
		zoneAdapter.notifyDataSetChanged();
		final FangQuBean bean = zoneList.get(zoneNum - 1);

		zoneNameText.setText(cloudConfig.getZoneName(device.getMacAddress(), selectedZone));

		String zoneAttribute = ModeCodes.getModeName(bean.getAttributes(), context);
		attributeIndex = attributeIndexOf(zoneAttribute);
		attributeText.setText(zoneAttribute);
		attributeIcon.setImageResource(ModeCodes.getModeIcon(bean.getAttributes()));

		// A flag of "0" means off; any other value is shown as on.
		if("0".equals(bean.getIsWithinPolice())){
			withinPoliceText.setText(getResources().getString(R.string.neijing_off));
			withinPoliceIcon.setImageResource(R.drawable.neijing_off);
		}else{
			withinPoliceText.setText(getResources().getString(R.string.neijing_on));
			withinPoliceIcon.setImageResource(R.drawable.neijing_on);
		}

		if("0".equals(bean.getIsOutsidePolice())){
			outsidePoliceText.setText(getResources().getString(R.string.waijing_off));
			outsidePoliceIcon.setImageResource(R.drawable.waijing_off);
		}else{
			outsidePoliceText.setText(getResources().getString(R.string.waijing_on));
			outsidePoliceIcon.setImageResource(R.drawable.waijing_on);
		}

		// Status "0" shows as a checked box with the bufang label, any other value as unchecked
		// with chefang.
		if (bean.getStatus().equals("0")) {
			zoneSwitchBox.setChecked(true);
			zoneSwitchText.setText(getString(R.string.zone_switch) + "\n" + getString(R.string.bufang));
		}
		else {
			zoneSwitchBox.setChecked(false);
			zoneSwitchText.setText(getString(R.string.zone_switch) + "\n" + getString(R.string.chefang));
		}

		// These strings were written by addZone or a picker as decimal text, so parseInt receives
		// digits; they are kept in fields so the pickers can start at them.
		armDelayTime = Integer.parseInt(bean.getArmDelayTime());
		armDelayText.setText(getString(R.string.yanshi_bufang) + "\n" + armDelayTime);

		alarmDelayTime = Integer.parseInt(bean.getAlarmDelayTime());
		alarmDelayText.setText(getString(R.string.yanshi_baojing) + "\n" + alarmDelayTime);

		policeTime = Integer.parseInt(bean.getMingPoliceTime());
		String mingjingTime = getString(R.string.mingjing_time2) + "\n" + policeTime + " M";
		ringTimeText.setText(mingjingTime);

		// Marks each other zone's tab with a ring when its status is "0"; child i of the group
		// must be a MyNotifyRadioButton standing for zone i + 1. The selected zone's own tab is
		// left as it is.
		for (int i = 0; i < zoneList.size(); i++) {
			if (i != zoneNum - 1) {
				MyNotifyRadioButton zoneButton = (MyNotifyRadioButton) zoneRadioGroup.getChildAt(i);
				zoneButton.setShowRing(zoneList.get(i).getStatus().equals("0"));
			}
		}
	}

	/**
	 * Maps a localized attribute name back to its position in zoneTypeNames by comparing with the
	 * same string resources; a name that matches none falls back to 0, the ordinary type.
	 */
	private int attributeIndexOf(String attribute) {
		if (attribute.equals(getString(R.string.ordinary))) {
			return 0;
		} else if (attribute.equals(getString(R.string.left_behind))) {
			return 1;
		} else if (attribute.equals(getString(R.string.intelligence))) {
			return 2;
		} else if (attribute.equals(getString(R.string.emergency))) {
			return 3;
		} else if (attribute.equals(getString(R.string.guanbi))) {
			return 4;
		} else if (attribute.equals(getString(R.string.doorbell))) {
			return 5;
		} else if (attribute.equals(getString(R.string.usher))) {
			return 6;
		} else if (attribute.equals(getString(R.string.old_man))) {
			return 7;
		}
		return 0;
	}

	/**
	 * Decodes one zone's attribute record and appends it, so the eight calls in UPDATE_UI must run
	 * in zone order for index i to mean zone i + 1. attrData holds hex byte strings: index 0 is
	 * the packed flag byte, 1 the alarm delay, 2 the arm delay and 3 the ring time.
	 */
	public void addZone(String[] attrData, String txtName, String strSensorStatus) {
		FangQuBean gw2BaseFQ = new FangQuBean();
		// The flag byte must come back as eight bit characters, since the setters below take
		// substrings up to index 8.
		String attr8bit = HexUtil.hexStringToBits(attrData[0]);

		// 报警延时
		String alarmDelay = Integer.toString(Integer.parseInt(attrData[1], 16));
		// 布防延时
		String weiTime = Long.toString(Long.parseLong(attrData[2], 16));
		// 鸣警时间
		String mingTime = Integer.toString(Integer.parseInt(attrData[3], 16));

		// Bits are split left to right: the first three are the attribute code, then status,
		// arm-delay flag, alarm-delay flag, internal alarm and external alarm take one bit each.
		gw2BaseFQ.setAttributes(attr8bit.substring(0, 3));
		gw2BaseFQ.setStatus(attr8bit.substring(3, 4));
		gw2BaseFQ.setIsArmDelay(attr8bit.substring(4, 5));
		gw2BaseFQ.setIsAlarmDelay(attr8bit.substring(5, 6));
		gw2BaseFQ.setIsWithinPolice(attr8bit.substring(6, 7));
		gw2BaseFQ.setIsOutsidePolice(attr8bit.substring(7, 8));
		// The counts were turned from hex into decimal text above, so "1E" is stored as "30"; the
		// edit handlers turn them back into hex in the same alarm, arm, ring order.
		gw2BaseFQ.setArmDelayTime(weiTime);
		gw2BaseFQ.setAlarmDelayTime(alarmDelay);
		gw2BaseFQ.setMingPoliceTime(mingTime);

		gw2BaseFQ.setName(txtName);
		gw2BaseFQ.setSensorStatus(strSensorStatus);
		zoneList.add(gw2BaseFQ);
	}


	/**
	 * Asks the device to add a sensor at a one-based slot of the selected zone; the value is zone
	 * * 8 + slot, so zone 2 slot 3 gives 19. The result comes later as AddError in a status reply,
	 * which is why awaitingAddResult is raised.
	 */
	private void addSensor(int slot) {
		String data = HexUtil.intToHex(selectedZone * 8 + slot);
		String encoded = ByteEncoder.encode(HexUtil.hexToBytes(data));
		gizManager.sendCommand(device, "EditSensors", encoded);
		awaitingAddResult = true;
	}

	/**
	 * Opens the QR scanner only when a network is connected; otherwise a toast is shown and no
	 * slot is stored.
	 */
	private void startQrScan(int slot) {
		if (NetworkUtils.isNetworkConnected(context)) {
			pendingScanZone = slot;
			Intent it = new Intent(context, CaptureActivity.class);
			// Request code 0x64 is the one matched in onActivityResult.
			startActivityForResult(it, 0x64);
		} else {
			Toast.makeText(context, R.string.please_connect_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and cancelled scans are ignored.
		if (resultCode == RESULT_OK && requestCode == 0x64) {
			Bundle extras = data.getExtras();
			String result = extras.getString("result");
			// A scanned code is accepted only as exactly six hex characters; anything else shows
			// code_error and sends nothing.
			if (result.length() != 6 || !HexUtil.isHexString(result)) {
				Toast.makeText(ZoneActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
				return;
			}
			// Builds the same zone * 8 + slot header as addSensor, adding one to the stored
			// zero-based position, and appends the six scanned characters; zone 1, position 0
			// gives header value 9.
			String headerHex = HexUtil.intToHex(selectedZone * 8 + (pendingScanZone + 1));
			String full = headerHex + result;
			String encoded = ByteEncoder.encode(HexUtil.hexToBytes(full));
			gizManager.sendCommand(device, "AddQR", encoded);
			// The success toast appears once the command is sent, before the device has answered.
			Toast.makeText(ZoneActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
			// awaitingAddResult lets the next status update show the learning-error dialog once for
			// this request.
			awaitingAddResult = true;
		}
	}

	/**
	 * Sends the zone * 8 + slot value of addSensor with bit 0x80 set; + binds tighter than |, so
	 * zone 2 slot 3 gives 19 | 128 = 147. The largest value, zone 8 slot 8, is 72, below 128, so
	 * the flag never overlaps the slot bits. No add result is awaited here.
	 */
	private void deleteSensor(int slot) {
		// 最高位置1表示删除
		String data = HexUtil.intToHex(selectedZone * 8 + slot | 0x80);
		String encoded = ByteEncoder.encode(HexUtil.hexToBytes(data));
		gizManager.sendCommand(device, "EditSensors", encoded);
	}

	/**
	 * Each row that changes the device mutates the selected bean, re-encodes the whole record and
	 * sends it under the key from ModeCodes.getZoneAttr. None of these branches redraws the
	 * screen; new values show after the next refreshZone, from a status reply or a tab change.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.ll_item_attribute:
				// Skipped until a status reply has filled the selected zone.
				if (zoneList.size() < selectedZone)
					break;
				currentDialog = DialogHelper.showPickerDialog(
						this,
						getString(R.string.fangqu_shuxing),
						zoneTypeNames,
						attributeIndex,
						new DialogHelper.PickerListener() {
							@Override
							public void onValueSelected(String content) {
								// The bean is looked up when the choice is made, so it follows
								// selectedZone at that moment.
								FangQuBean gwBaseFQ = zoneList.get(selectedZone - 1);
								gwBaseFQ.setAttributes(ModeCodes.getModeCode(content, context));
								// Payload order is flag byte, alarm delay, arm delay, ring time,
								// the same order addZone reads from attrData indexes 0 to 3.
								String attr = HexUtil.binaryToHex(gwBaseFQ.getAttributesString());
								// 报警延时
								String alarmDelayData = HexUtil.intToHex(Integer.valueOf(gwBaseFQ.getAlarmDelayTime()));
								// 布防延时
								String waiTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ.getArmDelayTime()));
								// 鸣警时间
								String mingTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ.getMingPoliceTime()));

								String zoneAttr = ModeCodes.getZoneAttr(selectedZone);
								String zoneData = ByteEncoder.encode(HexUtil.hexToBytes(attr + alarmDelayData + waiTime + mingTime));
								gizManager.sendCommand(device,zoneAttr, zoneData);
							}
						});
				currentDialog.show();
				break;
			case R.id.ll_item_new_name:
				currentDialog = DialogHelper.showTextInputDialog(
						this,
						getString(R.string.ple_zone_name),
						getString(R.string.zone_name),
						zoneNameText.getText().toString(),
						new DialogCallback() {
							@Override
							public void onConfirm(String content, DialogInterface dialog) {
								// An empty name is ignored; the name is kept only in cloudConfig
								// and read back by refreshZone.
								if (content.length() == 0)
									return;
								cloudConfig.setZoneName(device.getMacAddress(), selectedZone, content);
								refreshZone(selectedZone);
							}
						});
				currentDialog.show();
				break;
			case R.id.ll_item_neijing:
				if (zoneList.size() < selectedZone)
					break;
				FangQuBean gwBaseFQ1 = zoneList.get(selectedZone - 1);
			
				// The current state is read from the label: if it shows the off string the flag
				// becomes "1", otherwise "0", so the label must match the bean for the toggle to
				// flip.
				if (getResources().getString(R.string.neijing_off).equals(withinPoliceText.getText().toString())) {
					gwBaseFQ1.setIsWithinPolice("1");
				} else {
					gwBaseFQ1.setIsWithinPolice("0");
				}
				
				String attr = HexUtil.binaryToHex(gwBaseFQ1.getAttributesString());
				// 报警延时
				String alarmDelayData = HexUtil.intToHex(Integer.valueOf(gwBaseFQ1.getAlarmDelayTime()));
				// 布防延时
				String waiTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ1.getArmDelayTime()));
				// 鸣警时间
				String mingTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ1.getMingPoliceTime()));

				String zoneAttr = ModeCodes.getZoneAttr(selectedZone);
				String zoneData = ByteEncoder.encode(HexUtil.hexToBytes(attr + alarmDelayData + waiTime + mingTime));
				gizManager.sendCommand(device,zoneAttr, zoneData);
				
				break;
			case R.id.ll_item_waijing:
				if (zoneList.size() < selectedZone)
					break;
								
				FangQuBean gwBaseFQ = zoneList.get(selectedZone - 1);
				
				// Same toggle as the internal alarm row, applied to the external alarm flag and
				// its label.
				if (getResources().getString(R.string.waijing_off).equals(outsidePoliceText.getText().toString())) {
					gwBaseFQ.setIsOutsidePolice("1");
				} else {
					gwBaseFQ.setIsOutsidePolice("0");
				}
				
				String attr2 = HexUtil.binaryToHex(gwBaseFQ.getAttributesString());
				// 报警延时
				String alarmDelayData2 = HexUtil.intToHex(Integer.valueOf(gwBaseFQ.getAlarmDelayTime()));
				// 布防延时
				String waiTime2 = HexUtil.intToHex(Integer.valueOf(gwBaseFQ.getArmDelayTime()));
				// 鸣警时间
				String mingTime2 = HexUtil.intToHex(Integer.valueOf(gwBaseFQ.getMingPoliceTime()));

				String zoneAttr2 = ModeCodes.getZoneAttr(selectedZone);
				String zoneData2 = ByteEncoder.encode(HexUtil.hexToBytes(attr2 + alarmDelayData2 + waiTime2 + mingTime2));
				gizManager.sendCommand(device,zoneAttr2, zoneData2);
				
				break;
			
			case R.id.ll_item_zone_switch:
				if (zoneList.size() < selectedZone)
					break;
				FangQuBean gwBaseFQ2 = zoneList.get(selectedZone - 1);
				// Flips the status bit: "0" becomes "1" and any other value becomes "0", then the
				// whole record is sent.
				if (gwBaseFQ2.getStatus().equals("0")) {
					gwBaseFQ2.setStatus("1");
				} else {
					gwBaseFQ2.setStatus("0");
				}
				String attr3 = HexUtil.binaryToHex(gwBaseFQ2.getAttributesString());
				// 报警延时
				String alarmDelayData3 = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getAlarmDelayTime()));
				// 布防延时
				String waiTime3 = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getArmDelayTime()));
				// 鸣警时间
				String mingTime3 = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getMingPoliceTime()));

				String zoneAttr3 = ModeCodes.getZoneAttr(selectedZone);
				String zoneData3 = ByteEncoder.encode(HexUtil.hexToBytes(attr3 + alarmDelayData3 + waiTime3 + mingTime3));
				gizManager.sendCommand(device,zoneAttr3, zoneData3);
				
				break;
			
			case R.id.ll_item_yanshi_bufang:
				if (zoneList.size() < selectedZone)
					break;
				// The picker starts at armDelayTime, which is also that value's index in
				// delayOptions.
				currentDialog = DialogHelper.showPickerDialog(
						this,
						getString(R.string.yanshi_bufang_time),
						delayOptions,
						armDelayTime,
						new DialogHelper.PickerListener() {
							@Override
							public void onValueSelected(String content) {
								FangQuBean gwBaseFQ2 = zoneList.get(selectedZone - 1);
								// The chosen text comes from delayOptions, so it is a decimal
								// number Integer.valueOf can read.
								gwBaseFQ2.setArmDelayTime(content);
								String attr = HexUtil.binaryToHex(gwBaseFQ2.getAttributesString());
								// 报警延时
								String alarmDelayData = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getAlarmDelayTime()));
								// 布防延时
								String waiTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getArmDelayTime()));
								// 鸣警时间
								String mingTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getMingPoliceTime()));

								String zoneAttr = ModeCodes.getZoneAttr(selectedZone);
								String zoneData = ByteEncoder.encode(HexUtil.hexToBytes(attr + alarmDelayData + waiTime + mingTime));
								gizManager.sendCommand(device, zoneAttr, zoneData);
							}
						});
				currentDialog.show();
				break;
			case R.id.ll_item_yanshi_baojing:
				if (zoneList.size() < selectedZone)
					break;
				currentDialog = DialogHelper.showPickerDialog(
						this,
						getString(R.string.yanshi_baojing_time),
						delayOptions,
						alarmDelayTime,
						new DialogHelper.PickerListener() {
							@Override
							public void onValueSelected(String content) {
								FangQuBean gwBaseFQ2 = zoneList.get(selectedZone - 1);
								gwBaseFQ2.setAlarmDelayTime(content);
								String attr = HexUtil.binaryToHex(gwBaseFQ2.getAttributesString());
								// 报警延时
								String alarmDelayData = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getAlarmDelayTime()));
								// 布防延时
								String waiTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getArmDelayTime()));
								// 鸣警时间
								String mingTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getMingPoliceTime()));

								String zoneAttr = ModeCodes.getZoneAttr(selectedZone);
								String zoneData = ByteEncoder.encode(HexUtil.hexToBytes(attr + alarmDelayData + waiTime + mingTime));
								gizManager.sendCommand(device, zoneAttr, zoneData);
							}
						});
				currentDialog.show();
				break;
			case R.id.ll_item_mingjing:
				if (zoneList.size() < selectedZone)
					break;
				// Ring time uses the shorter 0 to 20 list; otherwise this branch works like the
				// two delay pickers.
				currentDialog = DialogHelper.showPickerDialog(
						this,
						getString(R.string.mingjing_time),
						policeTimeOptions,
						policeTime,
						new DialogHelper.PickerListener() {
							@Override
							public void onValueSelected(String content) {
								FangQuBean gwBaseFQ2 = zoneList.get(selectedZone - 1);
								gwBaseFQ2.setMingPoliceTime(content);
								String attr = HexUtil.binaryToHex(gwBaseFQ2.getAttributesString());
								// 报警延时
								String alarmDelayData = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getAlarmDelayTime()));
								// 布防延时
								String waiTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getArmDelayTime()));
								// 鸣警时间
								String mingTime = HexUtil.intToHex(Integer.valueOf(gwBaseFQ2.getMingPoliceTime()));

								String zoneAttr = ModeCodes.getZoneAttr(selectedZone);
								String zoneData = ByteEncoder.encode(HexUtil.hexToBytes(attr + alarmDelayData + waiTime + mingTime));
								gizManager.sendCommand(device, zoneAttr, zoneData);
							}
						});
				currentDialog.show();
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Maps tab ids rb01 to rb08 onto zones 1 to 8; an unknown id keeps the previous zone.
		switch (group.getCheckedRadioButtonId()) {
			case R.id.rb01:
				selectedZone = 1;
				break;
			case R.id.rb02:
				selectedZone = 2;
				break;
			case R.id.rb03:
				selectedZone = 3;
				break;
			case R.id.rb04:
				selectedZone = 4;
				break;
			case R.id.rb05:
				selectedZone = 5;
				break;
			case R.id.rb06:
				selectedZone = 6;
				break;
			case R.id.rb07:
				selectedZone = 7;
				break;
			case R.id.rb08:
				selectedZone = 8;
				break;
		}
		// The zone is redrawn either way, or a status request is posted if no reply has filled it
		// yet.
		refreshZone(selectedZone);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the listener before the first status request below is posted.
		device.setListener(deviceListener);
		DialogHelper.showDialogIfNeeded(this, progressDialog);
		// Requests status now and again at 2, 4 and 7 seconds, with a timeout at 10 seconds; the
		// first UPDATE_UI with data removes the pending requests and the timeout, so retries
		// continue only while no reply has come.
		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, currentDialog);
		if (studyErrorDialog != null) {
			studyErrorDialog.dismiss();
		}
		// Drops every pending request and timeout so none runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device2, ConcurrentHashMap<String, Object> dataMap) {
		// Replies with no data, or from a device whose DID differs from this screen's device, are
		// dropped.
		if (dataMap.isEmpty() || !device2.getDid().equalsIgnoreCase(device.getDid())) {
			return;
		}
		// The cache is replaced, not merged, and parsing is left to the handler so the views are
		// updated on its thread.
		cache.clear();
		cache.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity; msg.what carries a Handler_key ordinal.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// values()[msg.what] relies on every message sent here using a Handler_key ordinal.
			switch (Handler_key.values()[msg.what]) {
				case UPDATE_UI:
					// The progress dialog closes even when the cache is empty; in that case the
					// retries and the timeout stay scheduled.
					DialogHelper.dismissDialogs(progressDialog);
					if (cache == null || cache.size() <= 0) {
						return;
					}
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try {
						// The list is cleared before parsing, so an exception part way through
						// leaves fewer than eight zones, refreshZone is not reached, and the edit
						// handlers' size checks stop them.
						zoneList.clear();
						// Split on spaces, the status gives one hex byte per entry; entries 1 to 8
						// are the sensor bitmaps of zones 1 to 8 and entry 0 is not used.
						String[] sensorStatus= HexUtil.bytesToHex((byte[]) cache.get("SensorStatus")).split(" ");
						addZone(HexUtil.bytesToHex((byte[]) cache.get("Zone1Attr")).split(" "), cloudConfig.getZoneName(device.getMacAddress(), 1), HexUtil.hexStringToBits(sensorStatus[1]));
						addZone(HexUtil.bytesToHex((byte[]) cache.get("Zone2Attr")).split(" "), cloudConfig.getZoneName(device.getMacAddress(), 2), HexUtil.hexStringToBits(sensorStatus[2]));
						addZone(HexUtil.bytesToHex((byte[]) cache.get("Zone3Attr")).split(" "), cloudConfig.getZoneName(device.getMacAddress(), 3), HexUtil.hexStringToBits(sensorStatus[3]));
						addZone(HexUtil.bytesToHex((byte[]) cache.get("Zone4Attr")).split(" "), cloudConfig.getZoneName(device.getMacAddress(), 4), HexUtil.hexStringToBits(sensorStatus[4]));
						addZone(HexUtil.bytesToHex((byte[]) cache.get("Zone5Attr")).split(" "), cloudConfig.getZoneName(device.getMacAddress(), 5), HexUtil.hexStringToBits(sensorStatus[5]));
						addZone(HexUtil.bytesToHex((byte[]) cache.get("Zone6Attr")).split(" "), cloudConfig.getZoneName(device.getMacAddress(), 6), HexUtil.hexStringToBits(sensorStatus[6]));
						addZone(HexUtil.bytesToHex((byte[]) cache.get("Zone7Attr")).split(" "), cloudConfig.getZoneName(device.getMacAddress(), 7), HexUtil.hexStringToBits(sensorStatus[7]));
						addZone(HexUtil.bytesToHex((byte[]) cache.get("Zone8Attr")).split(" "), cloudConfig.getZoneName(device.getMacAddress(), 8), HexUtil.hexStringToBits(sensorStatus[8]));

						refreshZone(selectedZone);

						String addError = cache.get("AddError") + "";
						// An error dialog opens only when AddError is not "0", an add request is
						// pending and no error dialog is already showing; clearing the flag limits
						// it to one dialog per request.
						if (!"0".equals(addError) && awaitingAddResult && (studyErrorDialog == null || !studyErrorDialog.isShowing())) {
							studyErrorDialog = new StudyErrorDialog(ZoneActivity.this, device, addError);
							studyErrorDialog.show();
							awaitingAddResult = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case GET_STATUE:
					// Requests are skipped when no device came with the intent.
					if (device != null) {
						gizManager.requestDeviceStatus(device);
					}
					break;

				case GET_STATUE_TIMEOUT:
					// Reached only when no reply with data arrived within 10 seconds of onResume,
					// since UPDATE_UI removes this message.
					DialogHelper.dismissDialogs(progressDialog);
					ToastUtil.showShort(ZoneActivity.this, R.string.no_data_response);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Message codes for the handler; messages carry the ordinal, so the senders and the switch
	 * read the same order.
	 */
	private enum Handler_key {
		UPDATE_UI,
		GET_STATUE,
		GET_STATUE_TIMEOUT
	}
}
