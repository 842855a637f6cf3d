package com.landalia.global;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landalia.data.ApContactDao;
import com.landalia.data.Contact;
import com.landalia.entity.LocalDevice;
import com.p2p.core.P2PClient;
import com.p2p.discovery.DiscoveryManager;
import com.selbenix.MyApplication;

/**
 * The camera account's cameras: the ones saved for its user, with the online and defence states
 * the P2P server last reported, and those the LAN search found.
 */
public class DeviceManager {
	/** The port a camera takes commands on, the port of the LAN search. */
	public static int devicePort = 8899;

	private static DeviceManager instance;

	private volatile List<Contact> contacts = new ArrayList<Contact>();
	private volatile List<LocalDevice> localDevices = new ArrayList<LocalDevice>();

	/**
	 * Replaces the shared instance, so a new account starts with a new manager.
	 */
	public DeviceManager() {
		instance = this;
	}

	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}

	/**
	 * Reads the user's saved cameras again and asks the P2P server for their online state; the
	 * answer comes as the broadcast GET_FRIENDS_STATE.
	 */
	public void reloadContacts() {
		contacts = ApContactDao.getContacts(MyApplication.getInstance(), NpcCommon.userId);
		updateOnlineState();
	}

	/**
	 * Writes the cameras held here back to the database.
	 */
	public void save() {
		for (Contact contact : contacts) {
			ApContactDao.updateContact(MyApplication.getInstance(), contact);
		}
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	public int getContactCount() {
		return contacts.size();
	}

	public Contact findContact(String contactId) {
		for (Contact contact : contacts) {
			if (contact.contactId.equals(contactId)) {
				return contact;
			}
		}
		return null;
	}

	public void setClickGetDefenceState(String contactId, boolean clicked) {
		Contact contact = findContact(contactId);
		if (contact != null) {
			contact.isClickGetDefenceState = clicked;
		}
	}

	/**
	 * Saves the camera for the camera account's user, or updates it when it is saved already, and
	 * tells the lists of it.
	 */
	public void saveContact(Contact contact) {
		Context context = MyApplication.getInstance();
		contact.activeUser = NpcCommon.userId;
		if (ApContactDao.findContact(context, NpcCommon.userId, contact.contactId) == null) {
			ApContactDao.insertContact(context, contact);
		} else {
			ApContactDao.updateContact(context, contact);
		}
		reloadContacts();
		context.sendBroadcast(new Intent("com.selbenix.gplay.w2.ADD_CONTACT_SUCCESS"));
		context.sendBroadcast(new Intent("com.selbenix.gplay.w2.refresh.contants"));
	}

	/**
	 * Deletes the saved camera and has the handler's list redrawn.
	 *
	 * @param index the camera's place in {@link #getContacts()} when the user chose it
	 */
	public synchronized void deleteContact(Contact contact, int index, Handler handler) {
		ApContactDao.deleteContact(MyApplication.getInstance(), contact.activeUser, contact.contactId);
		List<Contact> left = new ArrayList<Contact>(contacts);
		left.remove(findContact(contact.contactId));
		contacts = left;
		handler.sendEmptyMessage(index);
	}

	/**
	 * Sets the online states the P2P server answered (1 online).
	 */
	public void setOnlineStates(String[] contactIds, int[] states) {
		for (int i = 0; i < contactIds.length; i++) {
			Contact contact = findContact(contactIds[i]);
			if (contact != null) {
				contact.onLineState = states[i];
			}
		}
	}

	public void setDefenceState(String contactId, int state) {
		Contact contact = findContact(contactId);
		if (contact != null) {
			contact.defenceState = state;
		}
	}

	/**
	 * The cameras the last LAN search found that are not saved yet.
	 */
	public List<LocalDevice> getLocalDevices() {
		List<LocalDevice> unsaved = new ArrayList<LocalDevice>();
		for (LocalDevice device : localDevices) {
			if (findContact(device.contactId) == null) {
				unsaved.add(device);
			}
		}
		return unsaved;
	}

	/**
	 * The camera the last LAN search found with this id, saved or not, when its answer says it has
	 * no password yet (flag 0); else null.
	 */
	public LocalDevice findLocalDevice(String contactId) {
		for (LocalDevice device : localDevices) {
			if (device.contactId.equals(contactId) && device.getFlag() == 0) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Asks the P2P server for the saved cameras' online state.
	 */
	public void updateOnlineState() {
		List<Contact> saved = contacts;
		if (saved.isEmpty()) {
			return;
		}
		String[] ids = new String[saved.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = saved.get(i).contactId;
		}
		P2PClient.getInstance().getFriendsState(ids);
	}

	/**
	 * Searches the LAN for cameras (com.p2p.discovery). When the search ends, its finds replace
	 * the last ones and the broadcast LOCAL_DEVICE_SEARCH_END tells of it. A search already
	 * running is left to end.
	 */
	public void searchLanDevices() {
		final List<LocalDevice> found = new ArrayList<LocalDevice>();
		DiscoveryManager discovery = DiscoveryManager.getInstance();
		discovery.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 18) {
					Bundle data = msg.getData();
					// a camera answers each request of the search; its last answer is kept
					for (LocalDevice device : found) {
						if (device.contactId.equals(data.getString("id"))) {
							found.remove(device);
							break;
						}
					}
					LocalDevice device = new LocalDevice();
					device.contactId = data.getString("id");
					device.name = data.getString("name");
					device.type = data.getInt("type");
					device.contactFlag = data.getInt("flag");
					device.rtspFlag = data.getInt("rtspflag");
					device.address = (InetAddress) data.getSerializable("address");
					found.add(device);
				} else if (msg.what == 17) {
					localDevices = found;
					MyApplication.getInstance().sendBroadcast(new Intent("com.selbenix.gplay.w2.LOCAL_DEVICE_SEARCH_END"));
				}
			}
		});
		discovery.start();
	}

	/**
	 * The camera was given its first password: the last search's answer that it had none no longer
	 * holds, so it is dropped, and the LAN is searched again.
	 */
	public void searchAgain(String contactId) {
		List<LocalDevice> current = new ArrayList<LocalDevice>(localDevices);
		current.remove(findLocalDevice(contactId));
		localDevices = current;
		searchLanDevices();
	}

	/**
	 * Asks the saved cameras whether new firmware is out; the poller that would call it never
	 * starts (FirmwareCheckThread), so nothing is asked.
	 */
	public void checkDeviceUpdate() {
	}
}
