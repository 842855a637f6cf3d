/*
 * Shows a device's alarm zones as an expandable list and turns each edit into a zone-attribute
 * command sent through the host MainActivity. refreshList parses the raw zone lines from the
 * activity into FangQuBean objects, always putting an empty bean in group 0 for the remote-control
 * row. updateDevices swaps in new lines and posts UPDATE_UI, so the rebuild runs on the handler's
 * thread. Click handlers in the adapter store the target group in selectedPosition and the edited
 * field in editType before opening a picker. The picker and attribute-dialog callbacks read those
 * fields back, change one bean field and send the whole re-encoded record, while zone names live
 * in AppPreferences keyed by device id and zone number.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ModeCodes;
import com.codec.encoder.ByteEncoder;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker;
import com.selbenix.moudle.w1.activity.bean.FangQuBean;
import com.selbenix.moudle.w1.activity.device.MainActivity;
import com.selbenix.moudle.w1.activity.device.PartsManageActivity;
import com.selbenix.moudle.w1.activity.device.TelecontrollerActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnScrollListener only so refreshList can register the fragment as the list's scroll
 * listener; both callbacks are empty.
 */
public class FangQuFragment extends Fragment implements AbsListView.OnScrollListener {
	private MainActivity activity;
	private ExpandableListView listView;
	private LayoutInflater inflater;
	private FangQuAdapter adapter;
	/**
	 * Raw zone records from the activity, one per zone in order; each entry is split on spaces and
	 * needs at least four hex tokens: attribute byte, alarm delay, arm delay and mingPoliceTime.
	 */
	private ArrayList<String> deviceInfos;
	/**
	 * Group data for the adapter: index 0 is always an empty placeholder bean and zone beans
	 * follow, so a zone's group position equals its zone number as long as every earlier record
	 * parsed.
	 */
	private ArrayList<FangQuBean> fangQuBeans = new ArrayList<FangQuBean>();
	/**
	 * Kept in a field so onPause can dismiss the picker if it is open.
	 */
	private DateTimePicker datePicker = null;
	/**
	 * Kept in a field so onPause can dismiss the attribute dialog if it is open.
	 */
	private Dialog dialog = null;
	/**
	 * Group position of the zone being edited; a click handler sets it before a picker or dialog
	 * opens, and that picker's or dialog's callback reads it back.
	 */
	private int selectedPosition;// 选中子项
	/**
	 * Which value the time picker edits: 2 is arm delay, 3 is alarm delay and 4 is mingPoliceTime;
	 * onConfirm ignores any other value, including the initial 0.
	 */
	private int editType = 0;// 编辑类型
	/**
	 * Key under which zone names are read from and written to deviceStore.
	 */
	private String deviceId;
	private AppPreferences deviceStore;
	/**
	 * Display names in index order 0 to 7, the same order as the type constants below, so a
	 * getAttributeIndex result pre-checks the right entry in the attribute dialog.
	 */
	private String[] attributeNames;// 模式名称
	// 类型定义
	private final int ordinaryType = 0;
	/**
	 * These final ints with literal initializers are constant variables, which lets getGroupView
	 * use them as case labels; 0 to 7 also index attributeNames, and extraType 8 has no name
	 * there.
	 */
	private final int leftBehindType = 1;
	private final int intelligenceType = 2;
	private final int emergencyType = 3;
	private final int guanbiType = 4;
	private final int doorbellType = 5;
	private final int usherType = 6;
	private final int oldManType = 7;
	private final int extraType = 8;
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * creates the fragment; msg.what must be a handler_key ordinal, or values()[...] throws.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			handler_key what = handler_key.values()[msg.what];
			switch (what) {
			case UPDATE_UI:
				// Skips the rebuild while no view exists; the new records wait in deviceInfos and
				// are parsed on the next onCreateView.
				if (listView != null) {
					refreshList();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fangqu, container, false);
		// The host must be MainActivity, otherwise this cast throws ClassCastException.
		activity = (MainActivity) getActivity();
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ExpandableListView) v.findViewById(R.id.expandableListView);

		// refreshList reads the list, the device id and the name store, so all three must be set
		// before it runs below.
		deviceInfos = activity.getCurrentList();
		deviceId = activity.getMacAddress2();
		deviceStore = activity.getPasswordStore();
		// Cleared so refreshList attaches a fresh adapter to this newly inflated list view instead
		// of only notifying the adapter of an older view.
		adapter = null;
		refreshList();
		initView();
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes any open attribute dialog or time picker so neither stays up after the fragment
		// pauses.
		DialogHelper.dismissDialogs(dialog);
		if (datePicker != null)
			datePicker.dismiss();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	protected void refreshList() {
		// Rebuilds from scratch: clear, add the placeholder for group 0, then add one bean per
		// record that parses.
		fangQuBeans.clear();
		fangQuBeans.add(new FangQuBean());
		for (int i = 0; i < deviceInfos.size(); i++) {
			// A record that is too short or holds a non-hex token throws inside this try; its
			// stack trace is printed and the record is skipped, so later records still load, but
			// each later bean moves up one group position.
			try {
				String[] infos = deviceInfos.get(i).split(" ");
				// Zone numbers start at 1, so record i reads name i + 1; for example the third
				// record (i = 2) reads zone 3, which is also its group position because of the
				// placeholder.
				String zName = deviceStore.getZoneName(deviceId, i + 1);
				addFangQuBean(infos, zName);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// The adapter is created once per list view and only notified afterwards; calling
		// setAdapter again would reset the list and collapse the expanded groups.
		if (adapter == null) {
			adapter = new FangQuAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Runs on every refresh; setting a listener again only replaces the previous one.
		listView.setOnScrollListener(this);
		listView.setGroupIndicator(null);

		View headView = inflater.inflate(R.layout.expandable_listview_item,
				null);
	}

	protected void initView() {
		attributeNames = new String[] { getString(R.string.ordinary), getString(R.string.left_behind),
				getString(R.string.intelligence), getString(R.string.emergency), getString(R.string.guanbi),
				getString(R.string.doorbell), getString(R.string.usher), getString(R.string.old_man) };
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Group 0 is the placeholder row: clicking it opens TelecontrollerActivity for the
				// current device and returns true to consume the click, so it never expands; other
				// groups return false and expand or collapse as usual.
				if (groupPosition == 0) {
					Intent telecontroller = new Intent(activity, TelecontrollerActivity.class);
					telecontroller.putExtra("GizWifiDevice", activity.getDevice());
					startActivity(telecontroller);
					return true;
				}
				return false;
			}
		});
	}

	public void addFangQuBean(String[] infos, String name) {
		FangQuBean fangQuBean = new FangQuBean();
		// infos[0] is the attribute byte as hex; the bit string is sliced at fixed positions
		// below, so it must be at least 8 characters long or substring throws, and refreshList
		// catches that.
		String binaryAttribute = HexUtil.hexStringToBits(infos[0]);// 属性
		// Numeric fields arrive as hex and are stored as decimal strings, e.g. "0F" parses to 15
		// and is stored as "15"; the send paths convert them back with Integer.valueOf and
		// intToHex.
		String alarmDelayTime = Integer.toString(Integer.parseInt(infos[1], 16));// 报警延时
		String armDelayTime = Long.toString(Long.parseLong(infos[2], 16));// 布防延时
		String mingPoliceTime = Integer.toString(Integer.parseInt(infos[3], 16));// 鸣警时间

		// Bit layout from character 0: three attribute bits, status, the arm-delay flag, the
		// alarm-delay flag, isWithinPolice, and isOutsidePolice at character 7.
		String isOutsidePolice = binaryAttribute.substring(7, 8);// 是否外警
		String isWithinPolice = binaryAttribute.substring(6, 7);// 是否内警
		String isAlarmDelay = binaryAttribute.substring(5, 6);// 是否报警延时
		String isArmDelay = binaryAttribute.substring(4, 5);// 是否布防延时
		String status = binaryAttribute.substring(3, 4);// 防区状态
		String attributes = binaryAttribute.substring(0, 3);// 防区属性
		fangQuBean.setStatus(status);
		fangQuBean.setAttributes(attributes);
		fangQuBean.setIsWithinPolice(isWithinPolice);
		fangQuBean.setIsOutsidePolice(isOutsidePolice);
		fangQuBean.setIsArmDelay(isArmDelay);
		fangQuBean.setIsAlarmDelay(isAlarmDelay);
		fangQuBean.setArmDelayTime(armDelayTime);
		fangQuBean.setAlarmDelayTime(alarmDelayTime);
		fangQuBean.setMingPoliceTime(mingPoliceTime);
		fangQuBean.setName(name);
		fangQuBeans.add(fangQuBean);
	}

	/**
	 * Only swaps the record list and posts UPDATE_UI; parsing and adapter work run later in
	 * handleMessage on the handler's thread, and the list passed in is kept by reference, not
	 * copied.
	 */
	public void updateDevices(ArrayList<String> infos) {
		if (deviceInfos == null) {
			deviceInfos = new ArrayList<String>();
		}
		if (fangQuBeans == null) {
			fangQuBeans = new ArrayList<FangQuBean>();
		}
		deviceInfos = infos;
		handler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
	}

	/**
	 * Opens a single-choice list of attribute names with the current name pre-checked through
	 * getAttributeIndex; on a pick, ModeCodes turns the chosen name back into attribute bits, the
	 * bean at selectedPosition is updated, and that zone's whole record is sent.
	 */
	private void showAttributeDialog(String attribute) {
		dialog = DialogHelper.showZoneCheckboxDialog(activity, getString(R.string.fangqu_shuxing), attributeNames,
				getAttributeIndex(attribute), new DialogHelper.PickerListener() {
					@Override
					public void onValueSelected(String value) {
						FangQuBean bean = fangQuBeans.get(selectedPosition);
						bean.setAttributes(ModeCodes.getModeCode(value, activity));
						// The payload is always the whole record: attribute hex, then alarm delay,
						// arm delay and mingPoliceTime as hex, turned into bytes and encoded by
						// ByteEncoder; every edit path in this class builds it the same way, so
						// changing the field order means changing each copy.
						String attributes = HexUtil.binaryToHex(bean.getAttributesString());
						String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
						String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
						String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
						String cmd = ModeCodes.getZoneAttr(selectedPosition);
						String valueStr = ByteEncoder
								.encode(HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));
						activity.sendCommand(cmd, valueStr);
					}
				});
		dialog.show();
	}

	/**
	 * With type 8, chidtype 2 and 3 set the delay titles with a range of 0 to 255, the range of
	 * one unsigned byte, and chidtype 4 sets the mingPoliceTime title with a range of 0 to 20; any
	 * other pair keeps the picker's own title and bounds.
	 */
	private void showTimePicker(String currentTime, int type, int chidtype) {
		datePicker = new DateTimePicker(activity, currentTime, type);
		if (type == 8 && chidtype == 2) {

			datePicker.setTitle(getResources().getString(R.string.yanshi_bufang_time));
			datePicker.setNumberMax(255);
			datePicker.setNumberMin(0);

		} else if (type == 8 && chidtype == 3) {
			datePicker.setTitle(getResources().getString(R.string.yanshi_baojing_time));
			datePicker.setNumberMax(255);
			datePicker.setNumberMin(0);

		} else if (type == 8 && chidtype == 4) {
			datePicker.setTitle(getResources().getString(R.string.mingjing_time));
			datePicker.setNumberMax(20);
			datePicker.setNumberMin(0);

		}

		bindDatePickerListener();
		datePicker.show(currentTime);
	}

	/**
	 * Each new picker gets a new listener; onConfirm reads editType and selectedPosition as they
	 * stand at confirm time, which are the values the opening click set, stores the picked text in
	 * the matching bean field and sends the rebuilt record; the picked string must be a decimal
	 * integer, because Integer.valueOf parses it.
	 */
	private void bindDatePickerListener() {
		datePicker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			@Override
			public void onConfirm(String dateTime) {
				if (editType == 2) {
					FangQuBean bean = fangQuBeans.get(selectedPosition);
					bean.setArmDelayTime(dateTime);
					String attributes = HexUtil.binaryToHex(bean.getAttributesString());
					String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
					String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
					String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
					String cmd = ModeCodes.getZoneAttr(selectedPosition);
					String value = ByteEncoder
							.encode(HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));
					activity.sendCommand(cmd, value);
				} else if (editType == 3) {
					FangQuBean bean = fangQuBeans.get(selectedPosition);
					bean.setAlarmDelayTime(dateTime);
					String attributes = HexUtil.binaryToHex(bean.getAttributesString());
					String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
					String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
					String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
					String cmd = ModeCodes.getZoneAttr(selectedPosition);
					String value = ByteEncoder
							.encode(HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));
					activity.sendCommand(cmd, value);
				} else if (editType == 4) {
					FangQuBean bean = fangQuBeans.get(selectedPosition);
					bean.setMingPoliceTime(dateTime);
					String attributes = HexUtil.binaryToHex(bean.getAttributesString());
					String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
					String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
					String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
					String cmd = ModeCodes.getZoneAttr(selectedPosition);
					String value = ByteEncoder
							.encode(HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));
					activity.sendCommand(cmd, value);
				}
			}

			@Override
			public void onCancel(String dateTime) {
			}
		});
	}

	/**
	 * Maps a displayed name back to its index by comparing it against the same localized strings
	 * that fill attributeNames; a name that matches none falls back to ordinaryType, so the dialog
	 * then pre-checks the first entry.
	 */
	private int getAttributeIndex(String str) {
		if (str.equals(getString(R.string.ordinary))) {
			return ordinaryType;
		} else if (str.equals(getString(R.string.left_behind))) {
			return leftBehindType;
		} else if (str.equals(getString(R.string.intelligence))) {
			return intelligenceType;
		} else if (str.equals(getString(R.string.emergency))) {
			return emergencyType;
		} else if (str.equals(getString(R.string.guanbi))) {
			return guanbiType;
		} else if (str.equals(getString(R.string.doorbell))) {
			return doorbellType;
		} else if (str.equals(getString(R.string.usher))) {
			return usherType;
		} else if (str.equals(getString(R.string.old_man))) {
			return oldManType;
		}
		return ordinaryType;
	}

	/**
	 * The ordinal travels as msg.what and is decoded through values(), so reordering the constants
	 * changes the meaning of any message already queued.
	 */
	private enum handler_key {
		UPDATE_UI,
	}

	/**
	 * Each group has exactly one child, the settings panel built in getChildView; getGroupView
	 * builds the group rows with a layout chosen by getItemType.
	 */
	public class FangQuAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Child data is never read; getChildView takes the bean straight from fangQuBeans by
			// group position.
			return "";
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// The click listeners below capture bean and groupPosition and are attached again on
			// every bind, because a recycled child view would otherwise keep the listeners of the
			// zone it showed before.
			final FangQuBean bean = fangQuBeans.get(groupPosition);
			ViewHolder holder;
				// Lookups run once per inflated view; after that the holder is taken from the
				// view's tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.expandable_list_item, null);
					holder = new ViewHolder();
					holder.layoutOther = (LinearLayout) convertView.findViewById(R.id.layout_other);
					holder.llAttribute = (LinearLayout) convertView.findViewById(R.id.ll_item_attribute);
					holder.llNeijing = (LinearLayout) convertView.findViewById(R.id.ll_item_neijing);
					holder.llWaijing = (LinearLayout) convertView.findViewById(R.id.ll_item_waijing);
					holder.llYanshiBufang = (LinearLayout) convertView.findViewById(R.id.ll_item_yanshi_bufang);
					holder.llYanshiBaojing = (LinearLayout) convertView.findViewById(R.id.ll_item_yanshi_baojing);
					holder.llMingjing = (LinearLayout) convertView.findViewById(R.id.ll_item_mingjing);
					holder.llPartsManage = (LinearLayout) convertView.findViewById(R.id.ll_item_parts_manage);
					holder.llNewName = (LinearLayout) convertView.findViewById(R.id.ll_item_new_name);

					holder.tvAttribute = (TextView) convertView.findViewById(R.id.tv_item_attribute);
					holder.tvNeijing = (TextView) convertView.findViewById(R.id.tv_item_neijing);
					holder.tvWaijing = (TextView) convertView.findViewById(R.id.tv_item_waijing);
					holder.tvMingjing = (TextView) convertView.findViewById(R.id.tv_item_mingjing);
					holder.tvNewName = (TextView) convertView.findViewById(R.id.tv_item_new_name);
					holder.tvYanshiBufangTime = (TextView) convertView.findViewById(R.id.tv_item_yanshi_bufang_time);
					holder.tvYanshiBaojingTime = (TextView) convertView.findViewById(R.id.tv_item_yanshi_baojing_time);
					holder.tvYanshiMingjingTime = (TextView) convertView
							.findViewById(R.id.tv_item_yanshi_mingjing_time);

					holder.ivAttribute = (ImageView) convertView.findViewById(R.id.iv_item_attribute);
					holder.ivNeijing = (ImageView) convertView.findViewById(R.id.iv_item_neijing);
					holder.ivWaijing = (ImageView) convertView.findViewById(R.id.iv_item_waijing);
					holder.ivYanshiBufang = (ImageView) convertView.findViewById(R.id.iv_item_yanshi_bufang);
					holder.ivYanshiBaojing = (ImageView) convertView.findViewById(R.id.iv_item_yanshi_baojing);
					holder.ivYanshiMingjing = (ImageView) convertView.findViewById(R.id.iv_item_yanshi_mingjing);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Name and icon both come from the attribute bits; attributeName is captured so
				// the dialog pre-checks the name this row showed.
				final String attributeName = ModeCodes.getModeName(bean.getAttributes(), activity);
				holder.tvAttribute.setText(attributeName);
				holder.ivAttribute.setImageResource(ModeCodes.getModeIcon(bean.getAttributes()));
				holder.llAttribute.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedPosition = groupPosition;
						showAttributeDialog(attributeName);

					}
				});

				// Any value other than "0", including null, shows the on state.
				if ("0".equals(bean.getIsWithinPolice())) {
					holder.tvNeijing.setText(getResources().getString(R.string.neijing_off));
					holder.ivNeijing.setImageResource(R.drawable.neijing_off);
				} else {
					holder.tvNeijing.setText(getResources().getString(R.string.neijing_on));
					holder.ivNeijing.setImageResource(R.drawable.neijing_on);
				}
				holder.llNeijing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The new state is chosen from the label on screen, not from the bean: an
						// off label sets the flag to "1" and anything else sets "0"; neither
						// branch updates the label, so the row keeps its old text and icon until
						// the list is rebuilt.
						if (getResources().getString(R.string.neijing_off)
								.equals(holder.tvNeijing.getText().toString())) {
							bean.setIsWithinPolice("1");
							String attributes = HexUtil.binaryToHex(bean.getAttributesString());
							String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
							String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
							String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
							String cmd = ModeCodes.getZoneAttr(groupPosition);
							String value = ByteEncoder
									.encode(HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));
							activity.sendCommand(cmd, value);
						} else {
							bean.setIsWithinPolice("0");
							String attributes = HexUtil.binaryToHex(bean.getAttributesString());
							String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
							String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
							String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
							String cmd = ModeCodes.getZoneAttr(groupPosition);
							String value = ByteEncoder
									.encode(HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));
							activity.sendCommand(cmd, value);
						}
					}
				});
				if ("0".equals(bean.getIsOutsidePolice())) {
					holder.tvWaijing.setText(getResources().getString(R.string.waijing_off));
					holder.ivWaijing.setImageResource(R.drawable.waijing_off);
				} else {
					holder.tvWaijing.setText(getResources().getString(R.string.waijing_on));
					holder.ivWaijing.setImageResource(R.drawable.waijing_on);
				}
				holder.llWaijing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same label-driven flip as the isWithinPolice row, applied to
						// isOutsidePolice.
						if (getResources().getString(R.string.waijing_off)
								.equals(holder.tvWaijing.getText().toString())) {
							bean.setIsOutsidePolice("1");
							String attributes = HexUtil.binaryToHex(bean.getAttributesString());
							String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
							String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
							String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
							String cmd = ModeCodes.getZoneAttr(groupPosition);
							String value = ByteEncoder
									.encode(HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));
							activity.sendCommand(cmd, value);
						} else {
							bean.setIsOutsidePolice("0");
							String attributes = HexUtil.binaryToHex(bean.getAttributesString());
							String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
							String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
							String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
							String cmd = ModeCodes.getZoneAttr(groupPosition);
							String value = ByteEncoder
									.encode(HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));
							activity.sendCommand(cmd, value);

						}
					}
				});
				// Delays are shown with " S" and mingPoliceTime with " M"; a stored value of
				// exactly "0" swaps in the zero icon.
				holder.tvYanshiBufangTime.setText(bean.getArmDelayTime() + " S");
				if ("0".equals(bean.getArmDelayTime())) {
					holder.ivYanshiBufang.setImageResource(R.drawable.zero);
				} else {
					holder.ivYanshiBufang.setImageResource(R.drawable.yanshi_bufang);
				}
				holder.llYanshiBufang.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both fields must be set before the picker opens, because onConfirm reads
						// them later; editType 2 selects the arm-delay branch there and the
						// arm-delay title and range in showTimePicker.
						selectedPosition = groupPosition;
						editType = 2;
						showTimePicker("", 8, editType);

					}
				});
				holder.tvYanshiBaojingTime.setText(bean.getAlarmDelayTime() + " S");
				if ("0".equals(bean.getAlarmDelayTime())) {
					holder.ivYanshiBaojing.setImageResource(R.drawable.zero);
				} else {
					holder.ivYanshiBaojing.setImageResource(R.drawable.yanshi_baojing);
				}
				holder.llYanshiBaojing.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedPosition = groupPosition;
						editType = 3;
						showTimePicker("", 8, editType);
					}
				});
				holder.tvYanshiMingjingTime.setText(bean.getMingPoliceTime() + " M");
				if ("0".equals(bean.getMingPoliceTime())) {
					holder.ivYanshiMingjing.setImageResource(R.drawable.zero);
				} else {
					holder.ivYanshiMingjing.setImageResource(R.drawable.mingjing_time3);
				}

				holder.llMingjing.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedPosition = groupPosition;
						editType = 4;
						showTimePicker("", 8, editType);
					}
				});

				holder.llPartsManage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, PartsManageActivity.class);
						// The position counts the placeholder, so the first zone is passed as 1.
						intent.putExtra("position", groupPosition);
						intent.putExtra("GizWifiDevice", activity.getDevice());
						startActivity(intent);
					}
				});
				holder.llNewName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final EditText textField = new EditText(activity);
						textField.setHint(
								String.format(getResources().getString(R.string.fangqu_num), groupPosition));
						textField.requestFocus();
						// The keyboard toggle runs 200 ms later on a Timer thread, after
						// builder.show() below has put the dialog up with the field in it.
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								InputMethodManager inputManager = (InputMethodManager) textField.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}

						}, 200);
						AlertDialog.Builder builder = new AlertDialog.Builder(activity, 3);
						builder.setTitle(getString(R.string.updatesocketname)).setView(textField)
								.setNegativeButton(getString(R.string.dialog_btn_cancel), null);
						builder.setPositiveButton(getString(R.string.dialog_btn_confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String newName = textField.getText().toString();
										// An empty entry stores the same default text the hint
										// shows, e.g. group 3 stores the fangqu_num string
										// formatted with 3.
										if (newName.length() == 0) {
											newName = String.format(
													getResources().getString(R.string.fangqu_num), groupPosition);
										}
										// Saved under groupPosition, the same number refreshList
										// reads as i + 1, so the new name appears once the list is
										// rebuilt from the store.
										deviceStore.setZoneName(deviceId, groupPosition, newName);
										activity.queryDeviceStatus();
									}
								});
						// With this set, the back key does not close the dialog; only its buttons
						// do.
						builder.setCancelable(false);
						builder.create().setCanceledOnTouchOutside(false);
						AlertDialog alert = builder.show();
					}
				});

			return convertView;
		}

		/**
		 * Returns the group position itself for 0 to 8 and 0 for anything larger, so group 9 and
		 * beyond get the placeholder's type and render the remote-control layout without zone
		 * data.
		 */
		public int getItemType(int groudPosition) {
			if (groudPosition == 0) {
				return 0;
			} else if (groudPosition == 1) {
				return 1;
			} else if (groudPosition == 2) {
				return 2;
			} else if (groudPosition == 3) {
				return 3;
			} else if (groudPosition == 4) {
				return 4;
			} else if (groudPosition == 5) {
				return 5;
			} else if (groudPosition == 6) {
				return 6;
			} else if (groudPosition == 7) {
				return 7;
			} else if (groudPosition == 8) {
				return 8;
				// 相当于else
			} else
				return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 0 also reports one child, but it never expands because onGroupClick consumes
			// its click.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			if (fangQuBeans != null) {
				return fangQuBeans.get(groupPosition);
			} else {
				return null;
			}
		}

		@Override
		public int getGroupCount() {
			if (fangQuBeans != null) {
				return fangQuBeans.size();
			} else {
				return 0;
			}

		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
			// A new row is inflated on every call and the recycled view passed in is ignored, so
			// no view state carries over between groups.
			int type = getItemType(groupPosition);
			final FangQuBean bean = fangQuBeans.get(groupPosition);

				switch (type) {
					case ordinaryType:
						view = inflater.inflate(R.layout.expandeble_listview_item_telecontroller, null);
						break;
					case leftBehindType:
					case intelligenceType:
					case emergencyType:
					case guanbiType:
					case doorbellType:
					case usherType:
					case oldManType:
					case extraType:
						view = inflater.inflate(R.layout.expandable_listview_item, null);
						final TextView name = (TextView) view.findViewById(R.id.item_name);
						final TextView pm = (TextView) view.findViewById(R.id.item_pm);
						final ToggleButton toggle = (ToggleButton) view.findViewById(R.id.item_but);
						name.setText(bean.getName());
						pm.setText(ModeCodes.getModeName(bean.getAttributes(), activity));
						// Checked means status "0"; a click stores the toggle's new state into
						// status ("0" when checked, "1" when not) and sends the whole record for
						// this zone.
						toggle.setChecked(bean.getStatus().equals("0") ? true : false);
						toggle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (toggle.isChecked()) {
									bean.setStatus("0");
									String attributes = HexUtil.binaryToHex(bean.getAttributesString());
									String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
									String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
									String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
									String cmd = ModeCodes.getZoneAttr(groupPosition);
									String value = ByteEncoder.encode(
											HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));

									activity.sendCommand(cmd, value);
								} else {
									bean.setStatus("1");
									String attributes = HexUtil.binaryToHex(bean.getAttributesString());
									String alarmDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getAlarmDelayTime()));
									String armDelayTime = HexUtil.intToHex(Integer.valueOf(bean.getArmDelayTime()));
									String mingPoliceTime = HexUtil.intToHex(Integer.valueOf(bean.getMingPoliceTime()));
									String cmd = ModeCodes.getZoneAttr(groupPosition);
									String value = ByteEncoder.encode(
											HexUtil.hexToBytes(attributes + alarmDelayTime + armDelayTime + mingPoliceTime));

									activity.sendCommand(cmd, value);

								}
							}
						});
						break;
				}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the group positions, so they stay tied to the same zone only while
			// refreshList keeps the record order unchanged.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		/**
		 * Caches the child panel's views; getChildView fills it once per inflated view and keeps
		 * it in the view's tag.
		 */
		public class ViewHolder {
			public LinearLayout llAttribute;
			public LinearLayout llNeijing;
			public LinearLayout llWaijing;
			public LinearLayout llYanshiBufang;
			public LinearLayout llYanshiBaojing;
			public LinearLayout llMingjing;
			public LinearLayout llPartsManage;
			public LinearLayout llNewName;
			public LinearLayout layoutOther;
			public TextView tvAttribute;
			public TextView tvNeijing;
			public TextView tvWaijing;
			public TextView tvMingjing;
			public TextView tvNewName;
			public TextView tvYanshiBufangTime;
			public TextView tvYanshiBaojingTime;
			public TextView tvYanshiMingjingTime;
			public ImageView ivAttribute;
			public ImageView ivNeijing;
			public ImageView ivWaijing;
			public ImageView ivYanshiBufang;
			public ImageView ivYanshiBaojing;
			public ImageView ivYanshiMingjing;
		}

	}
}
