/*
 * Builds the device list as one flat run of rows in three sections: online, not bound and offline.
 * Each section is a header followed by its device rows, or by one empty placeholder. setDevices
 * sorts the SDK devices into four lists by net status, binding and LAN reach, then calls
 * refreshLocalDevices. That call reloads local devices and contacts from DeviceManager, splits
 * contacts by online state and rebuilds the rows. getView picks a layout from each row's view type
 * (0 to 3 for devices, 4 for headers, 5 for placeholders) and binds device rows by their source
 * type.
 */
package com.selbenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.landalia.data.Contact;
import com.landalia.entity.LocalDevice;
import com.landalia.global.DeviceManager;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	
	/**
	 * View types 0 to 3 are taken by device rows (0 LAN, 1 online, 2 offline, 3 unbound, as
	 * buildItems assigns them), so header and placeholder use 4 and 5.
	 */
	private static final int TYPE_HEADER = 4;
	private static final int TYPE_EMPTY = 5;
	
	// region --context
	private Context context;
	// endregion
	
	// region --devices
	private List<GizWifiDevice> lanDevices;
	/**
	 * Bound online devices reached through the cloud rather than the LAN; only setDevices fills
	 * this list.
	 */
	private List<GizWifiDevice> onlineDevices;
	private List<GizWifiDevice> offlineDevices;
	/**
	 * Online devices whose isBind is false.
	 */
	private List<GizWifiDevice> unboundDevices;
	/**
	 * Taken from DeviceManager on every refresh and listed in the not-bound section as source type
	 * 2.
	 */
	private List<LocalDevice> localDevices;
	/**
	 * All contacts from the last refresh; indexOfContact searches this list, not the rows.
	 */
	private List<Contact> contacts;
	private List<Contact> onlineContacts;
	private List<Contact> offlineContacts;
	// endregion
	
	private List<ListItem> items;
	
	/**
	 * items stays null until the setDevices call below, and getCount tolerates that. The call
	 * builds all three sections, so the list has headers and placeholders from the start.
	 */
	public DeviceListAdapter(Context context) {
		this.context = context;
		lanDevices = new ArrayList<GizWifiDevice>();
		onlineDevices = new ArrayList<GizWifiDevice>();
		offlineDevices = new ArrayList<GizWifiDevice>();
		unboundDevices = new ArrayList<GizWifiDevice>();
		localDevices = DeviceManager.getInstance().getLocalDevices();
		contacts = new ArrayList<Contact>();
		onlineContacts = new ArrayList<Contact>();
		offlineContacts = new ArrayList<Contact>();
		
		// 如果外部初始化了本地设备的记录，则刷新列表，显示局域网设备
		setDevices(new ArrayList<GizWifiDevice>());
	}
	
	/**
	 * Rebuilds the rows with the cameras DeviceManager holds now: the LAN finds not saved, and the
	 * saved cameras in the section their online state says. The cloud devices stay as the last
	 * setDevices gave them.
	 */
	public void refreshLocalDevices() {
		// Cleared first so repeated refreshes do not pile up the same contacts twice.
		onlineContacts.clear();
		offlineContacts.clear();
		localDevices = DeviceManager.getInstance().getLocalDevices();
		contacts = DeviceManager.getInstance().getContacts();
		for (Contact contact : contacts) {
			// Only onLineState 1 counts as online; any other value goes to the offline section.
			if (contact.onLineState == 1) {
				onlineContacts.add(contact);
			} else {
				offlineContacts.add(contact);
			}
		}
		// The rows are rebuilt whole rather than patched, and notifyDataSetChanged makes the list
		// ask again for the count and views.
		items = buildItems();
		notifyDataSetChanged();
	}
	
	/**
	 * Within a section, LAN devices come before cloud devices and contacts. For example, one LAN
	 * device, nothing unbound and two offline contacts give seven rows: header, LAN row, header,
	 * placeholder, header, then two offline rows.
	 */
	private List<ListItem> buildItems() {
		List<ListItem> items = new ArrayList<ListItem>();
		// Header titles double as keys: getView colours a header gray only when its text equals
		// the offline title.
		items.add(new HeaderItem(context.getString(R.string.device_online)));
		if (lanDevices.size() > 0 || onlineDevices.size() > 0 || onlineContacts.size() > 0) {
			for (GizWifiDevice device : lanDevices)
				items.add(new DeviceItem(0, device, 1));
			for (GizWifiDevice device : onlineDevices)
				items.add(new DeviceItem(1, device, 1));
			for (Contact contact : onlineContacts)
				items.add(new DeviceItem(1, contact, 3));
		} else {
			// The placeholder keeps a section visible when it has no entries.
			items.add(new EmptyItem(TYPE_EMPTY));
		}
		
		items.add(new HeaderItem(context.getString(R.string.device_no_bind)));
		// Unbound SDK devices come before local devices, and both use view type 3.
		if (unboundDevices.size() > 0 || localDevices.size() > 0) {
			for (GizWifiDevice device : unboundDevices)
				items.add(new DeviceItem(3, device, 1));
			for (LocalDevice device : localDevices)
				items.add(new DeviceItem(3, device, 2));
		} else {
			items.add(new EmptyItem(TYPE_EMPTY));
		}
		
		items.add(new HeaderItem(context.getString(R.string.device_no_online)));
		if (offlineDevices.size() > 0 || offlineContacts.size() > 0) {
			for (GizWifiDevice device : offlineDevices)
				items.add(new DeviceItem(2, device, 1));
			for (Contact contact : offlineContacts)
				items.add(new DeviceItem(2, contact, 3));
		} else {
			items.add(new EmptyItem(TYPE_EMPTY));
		}
		
		return items;
	}
	
	/**
	 * Callers pass the full SDK device list each time. The four lists are cleared and refilled, so
	 * a device missing from the input disappears from the rows.
	 */
	public void setDevices(List<GizWifiDevice> devices) {
		lanDevices.clear();
		onlineDevices.clear();
		unboundDevices.clear();
		offlineDevices.clear();
		for (GizWifiDevice device : devices) {
			// GizDeviceOnline and GizDeviceControlled both count as online; every other status
			// lands in offline, bound or not.
			if (GizWifiDeviceNetStatus.GizDeviceOnline == device.getNetStatus()
					|| GizWifiDeviceNetStatus.GizDeviceControlled == device.getNetStatus()) {
				if (device.isBind()) {
					// A bound online device goes to the LAN list when isLAN is true, and to the
					// cloud list otherwise.
					if (device.isLAN())
						lanDevices.add(device);
					else
						onlineDevices.add(device);
				} else {
					unboundDevices.add(device);
				}
			} else {
				offlineDevices.add(device);
			}
		}
		// Contacts and local devices are reloaded too, so one call refreshes every section.
		refreshLocalDevices();
	}
	
	@Override
	public int getItemViewType(int position) {
		if (items.get(position) != null)
			return items.get(position).viewType;
		return super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount() {
		// Six types cover the values 0 to 5; every value getItemViewType returns must be below
		// this count for the list's view recycling.
		return 6;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null && position > 0 && position < items.size())
			return items.get(position);
		return null;
	}
	
	/**
	 * Returns null for header and placeholder rows; a position outside the rows throws.
	 */
	public DeviceItem getDeviceItem(int position) {
		return items.get(position).viewType == TYPE_HEADER || items.get(position).viewType == TYPE_EMPTY 
				? null : (DeviceItem) items.get(position);
	}
	
	/**
	 * Matches by contactId rather than object identity and gives the index in the contact list
	 * from the last refresh, not a row position; returns -1 when absent.
	 */
	public int indexOfContact(Contact contact) {
		for (int i = 0; i < contacts.size(); i++) {
			if (contact.contactId.equals(contacts.get(i).contactId))
				return i;
		}
		
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = items.get(position);
		BaseHolder holder;
		
		// A recycled view matches this row's type because the list recycles by getItemViewType, so
		// its tag holds the right holder class.
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
			case 1:
			case 2:
			case 3:
				holder = new DeviceHolder(View.inflate(context, R.layout.device_list_item, null));
				break;
			case TYPE_HEADER:
				holder = new HeaderHolder(View.inflate(context, R.layout.device_list_item_header, null));
				break;
			case TYPE_EMPTY:
				holder = new EmptyHolder(View.inflate(context, R.layout.device_list_item_empty, null));
				break;
			default:
				// Reached only if a row carries a type outside 0 to 5.
				throw new IllegalArgumentException("invalid view type : " + getItemViewType(position));
			}
			convertView = holder.itemView;
			// The holder rides in the tag so a recycled view skips the layout lookups.
			convertView.setTag(holder);
		} else {
			holder = (BaseHolder) convertView.getTag();
		}
		
		if (holder instanceof HeaderHolder) {
			TextView label = ((HeaderHolder) holder).label;
			String title =  String.valueOf(((HeaderItem) item).title);
			// The offline section's header is gray and the other two are blue; this depends on the
			// title text matching the string resource.
			if (title.equals(context.getString(R.string.device_no_online))) {
				label.setTextColor(context.getResources().getColor(R.color.text_gray_w1));
			} else {
				label.setTextColor(context.getResources().getColor(R.color.text_blue_w1));
			}
			label.setText(title);
		} else if (holder instanceof DeviceHolder) {
			DeviceHolder deviceHolder = (DeviceHolder) holder;
			DeviceItem deviceItem = (DeviceItem) item;
			// Placeholder rows need no binding because their layout is static.
			bindDeviceItem(deviceHolder, deviceItem);
		}
		
		return convertView;
	}
	
	private void bindDeviceItem(DeviceHolder holder, DeviceItem item) {
		// Only a saved camera's row has the settings control.
		holder.settings.setVisibility(item.sourceType == 3 ? View.VISIBLE : View.GONE);
		if (item.sourceType == 1) {
			GizWifiDevice device = (GizWifiDevice) item.data;
			String macAddress = device.getMacAddress();
			// A device with no remark shows its product name; either way the MAC address goes on
			// the second line.
			if (StringUtil.isEmpty(device.getRemark()))
				holder.name.setText(String.format("%s\n%s", device.getProductName(), macAddress));
			else
				holder.name.setText(String.format("%s\n%s", device.getRemark(), macAddress));
			
			// The same helper gives the model from the product name and, with mode 1, the status:
			// 1 online but unbound, 2 bound over LAN, 3 bound over the cloud, 4 offline.
			int modelCode = getModelCode(device, 0);
			int status = getModelCode(device, 1);
			// Each model picks its own three icons. For example, a device named "W10" that is
			// online, bound and on the LAN gives model 2 and status 2, so it shows device_w1_on
			// with the LAN online text.
			if (modelCode == 1) {
				bindStatus(status, holder, R.drawable.device_s72_wan, R.drawable.device_s72_on, R.drawable.device_s72_off);
			} else if (modelCode == 2) {
				bindStatus(status, holder, R.drawable.device_w1_wan, R.drawable.device_w1_on, R.drawable.device_w1_off);
			} else if (modelCode == 3) {
				bindStatus(status, holder, R.drawable.device_w2_wan, R.drawable.device_w2_on, R.drawable.device_w2_off);
			} else if (modelCode == 4) {
				bindStatus(status, holder, R.drawable.device_w18_wan, R.drawable.device_w18_on, R.drawable.device_w18_off);
			} else if (modelCode == 5) {
				bindStatus(status, holder, R.drawable.device_k7_wan, R.drawable.device_k7_on, R.drawable.device_k7_off);
			} else if (modelCode == 6) {
				bindStatus(status, holder, R.drawable.device_gd13_wan, R.drawable.device_gd13_on, R.drawable.device_gd13_off);
			} else if (modelCode == 7) {
				bindStatus(status, holder, R.drawable.device_w19_wan, R.drawable.device_w19_on, R.drawable.device_w19_off);
			} else if (modelCode == 8) {
				bindStatus(status, holder, R.drawable.device_wp6_wan, R.drawable.device_wp6_on, R.drawable.device_wp6_off);
			} else if (modelCode == 9) {
				bindStatus(status, holder, R.drawable.device_k5_wan, R.drawable.device_k5_on, R.drawable.device_k5_off);
			} else if (modelCode == 10) {
				bindStatus(status, holder, R.drawable.device_wm7_wan, R.drawable.device_wm7_on , R.drawable.device_wm7_off);
			} else if (modelCode == 11) {
				bindStatus(status, holder, R.drawable.device_wm522_wan, R.drawable.device_wm522_on , R.drawable.device_wm522_off);
			} else if (modelCode == 12) {
				// From this model on, the first and second icons are the same, so an unbound
				// device of these models shows its on icon.
				bindStatus(status, holder, R.drawable.device_cd18_on, R.drawable.device_cd18_on , R.drawable.device_cd18_off);
			} else if (modelCode == 13) {
				bindStatus(status, holder, R.drawable.device_gd16_on, R.drawable.device_gd16_on , R.drawable.device_gd16_off);
			} else if (modelCode == 14) {
				bindStatus(status, holder, R.drawable.device_w20_on, R.drawable.device_w20_on , R.drawable.device_w20_off);
			} else if (modelCode == 15) {
				bindStatus(status, holder, R.drawable.device_n9_on, R.drawable.device_n9_on , R.drawable.device_n9_off);
			} else if (modelCode == 16) {
				bindStatus(status, holder, R.drawable.device_w17_on, R.drawable.device_w17_on , R.drawable.device_w17_off);
			} else {
				// A product name not listed gets model Integer.MAX_VALUE and lands here, showing
				// the launcher icon for every status.
				bindStatus(status, holder, R.drawable.ic_launcher, R.drawable.ic_launcher , R.drawable.ic_launcher);
			}
		} else if (item.sourceType == 3) {
			final Contact contact = (Contact) item.data;
			holder.name.setText(String.format("%s\n%s", contact.getContactName(), contact.contactId));
			// The device list checks the camera's password and then opens its settings.
			holder.settings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The intent is limited to this app's package and carries the contact as an
					// extra.
					context.sendBroadcast(new Intent("com.selbenix.gplay.w2.ENTER_DEVICE_SETTING")
							.setPackage(context.getPackageName()).putExtra("contact", contact));
				}
			});
			// Same rule as the split in refreshLocalDevices: only onLineState 1 shows as online.
			if (contact.onLineState == 1) {
				holder.icon.setImageResource(R.drawable.device_n62_on);
				holder.name.setTextColor(context.getResources().getColor(R.color.text_black_w1));
				holder.status.setText(context.getResources().getString(R.string.online_state));
				
			} else {
				holder.icon.setImageResource(R.drawable.device_n62_off);
				holder.name.setTextColor(context.getResources().getColor(R.color.text_gray_w1));
				holder.status.setText(context.getResources().getString(R.string.offline_state));
			}
			 
		} else if (item.sourceType == 2) {
			LocalDevice localDevice = (LocalDevice) item.data;
			String localName = localDevice.name;
			// A missing name, or the literal text "null", falls back to "Cam" plus the contact ID;
			// for ID 123 the row reads "Cam123" over "123".
			if (localName == null || localName.equals("null"))
				localName = "Cam" + localDevice.contactId;
			holder.name.setText(String.format("%s\n%s", localName, localDevice.contactId));
			// Local devices always show the not-bound icon and text, whatever their reachability.
			holder.icon.setImageResource(R.drawable.device_n62_wan);
			holder.name.setTextColor(context.getResources().getColor(R.color.text_black_w1));
			holder.status.setText(context.getResources().getString(R.string.no_bind));
		}
	}
	
	/**
	 * Each branch sets the icon, both text colours and the status text, so a recycled row keeps
	 * nothing from the row it showed before.
	 */
	private void bindStatus(int status, DeviceHolder holder, int wanIcon, int onIcon, int offIcon) {
		if (status == 1) {
			holder.icon.setImageResource(wanIcon);
			holder.name.setTextColor(context.getResources().getColor(R.color.text_black_w1));
			holder.status.setTextColor(context.getResources().getColor(R.color.text_black_w1));
			holder.status.setText(context.getResources().getString(R.string.no_bind));
		} else if (status == 2) {
			holder.icon.setImageResource(onIcon);
			holder.name.setTextColor(context.getResources().getColor(R.color.text_black_w1));
			holder.status.setTextColor(context.getResources().getColor(R.color.text_black_w1));
			holder.status.setText(context.getResources().getString(R.string.lan_online));
		} else if (status == 3) {
			holder.icon.setImageResource(onIcon);
			holder.name.setTextColor(context.getResources().getColor(R.color.text_black_w1));
			holder.status.setTextColor(context.getResources().getColor(R.color.text_black_w1));
			holder.status.setText(context.getResources().getString(R.string.yanchen_online));
		} else {
			// Status 4, and any other value, shows the off icon in gray.
			holder.icon.setImageResource(offIcon);
			holder.name.setTextColor(context.getResources().getColor(R.color.text_gray_w1));
			holder.status.setTextColor(context.getResources().getColor(R.color.text_gray_w1));
			holder.status.setText(context.getResources().getString(R.string.no_online));
		}
	}
	
	// region model code util
	private int getModelCode(GizWifiDevice device, int mode) {
		// Mode 0 maps the product name to a model number. The match is exact and case-sensitive,
		// and a null product name throws.
		if (mode == 0) {
			if (device.getProductName().equals("KR-S72")) {
				return 1;
			} else if (device.getProductName().equals("W1") 
					|| device.getProductName().equals("W10")) {
				return 2;
			} else if (device.getProductName().equals("KR-W2-V") 
					|| device.getProductName().equals("W2")) {
				return 3;
			} else if (device.getProductName().equals("W18")) {
				return 4;
			}  else if (device.getProductName().equals("K7")) {
				return 5;
			} else if (device.getProductName().equals("GD13")) {
				return 6;
			} else if (device.getProductName().equals("W19")) {
				return 7;
			} else if (device.getProductName().equals("WP6")
					|| device.getProductName().equals("WP7")) {
				return 8;
			} else if (device.getProductName().equals("K5")) {
				return 9;
			} else if (device.getProductName().equals("WM7")) {
				return 10;
			} else if (device.getProductName().equals("WM522")) {
				return 11;
			} else if (device.getProductName().equals("WCD18")) {
				return 12;
			} else if (device.getProductName().equals("WGD16")) {
				return 13;
			} else if (device.getProductName().equals("W20")
					|| device.getProductName().equals("W21")) {
				return 14;
			} else if (device.getProductName().equals("N9")) {
				return 15;
			} else if (device.getProductName().equals("W17")) {
				return 16;
			} else {
				return Integer.MAX_VALUE;
			}
		} else {
			// Any mode other than 0 returns the status, using the same online test as setDevices,
			// so status 4 matches the offline section.
			if (GizWifiDeviceNetStatus.GizDeviceOnline == device.getNetStatus()
					|| GizWifiDeviceNetStatus.GizDeviceControlled == device.getNetStatus()) {
				if (!device.isBind())
					return 1;
				else if (device.isLAN())
					return 2;
				else
					return 3;
			} else {
				return 4;
			}
		}
		
	}
	// endregion
	
	class HeaderHolder extends BaseHolder {

		TextView label;
		
		HeaderHolder(View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.label);
		}
	}
	
	/**
	 * Needs no views of its own; it only carries the inflated placeholder.
	 */
	class EmptyHolder extends BaseHolder {
		
		EmptyHolder(View view) {
			super(view);
		}
	}
	
	class DeviceHolder extends BaseHolder {
		
		LinearLayout background;
		ImageView icon;
		TextView name;
		TextView status;
		ImageView settings;
		
		DeviceHolder(View itemView) {
			super(itemView);
			background = (LinearLayout) itemView.findViewById(R.id.bg);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			name = (TextView) itemView.findViewById(R.id.name);
			status = (TextView) itemView.findViewById(R.id.statue);
			settings = (ImageView) itemView.findViewById(R.id.settings);
		}
	}
	
	/**
	 * Base for the holders stored in each row's tag; getView casts the tag to it before checking
	 * the subclass.
	 */
	class BaseHolder {
		
		View itemView;
		
		public BaseHolder(View itemView) {
			if (itemView == null)
				throw new IllegalArgumentException("itemView can not be null!");
			this.itemView = itemView;
		}
	}
	
	/// region adapter item classes
	class ListItem {
		/**
		 * Returned by getItemViewType and set by buildItems: 0 to 3 for device rows, TYPE_HEADER
		 * or TYPE_EMPTY otherwise.
		 */
		int viewType;
		
		private ListItem(int viewType) {
			this.viewType = viewType;
		}
	}
	
	public class HeaderItem extends ListItem {
		
		String title;
		
		HeaderItem(String title) {
			super(TYPE_HEADER);
			this.title = title; 
		}
	}
	
	public class EmptyItem extends ListItem {
		
		/**
		 * The type is passed in, and buildItems always passes TYPE_EMPTY.
		 */
		EmptyItem(int viewType) {
			super(viewType);
		}
	}
	
	/**
	 * viewType gives the section (0 LAN, 1 online, 2 offline, 3 unbound) and sourceType says how
	 * to cast data; bindDeviceItem reads only sourceType and data.
	 */
	public class DeviceItem extends ListItem {
		
		/** data source item，如：GizWifiDevice、Contact... */
		public Object data;
		/**
		 * 数据源的类型：
		 * 1、GizWifiDevice实体对象，GizDeviceSDK设备
		 * 2、LocalDevice实体对象，本地设备
		 * 3、Contact实体对象
		 */
		public int sourceType;
		
		DeviceItem(int viewType, Object data, int sourceType) {
			super(viewType);
			this.data = data;
			this.sourceType = sourceType;
		}
	}
	/// endregion
}
