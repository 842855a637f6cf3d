package com.landalia.activity;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.landalia.entity.LocalDevice;
import com.landalia.global.DeviceManager;
import com.selbenix.gplay.w2.R;

/**
 * The cameras the last LAN search found, each with its id and address.
 */
public class LocalDeviceListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> rows = new ArrayList<String>();
		for (LocalDevice device : DeviceManager.getInstance().getLocalDevices()) {
			rows.add(getString(R.string.cam_local_device, device.contactId, device.address.getHostAddress()));
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		setContentView(list);
	}

	@Override
	public int getActivityId() {
		return 56;
	}
}
