/*
 * Shows the four remote slots of one device and edits them by sending device commands. onResume
 * asks the device for its status several times and arms a timeout; onDeviceDataReceived copies a
 * matching report into cache and posts UPDATE_UI, whose handler decodes the RemotesAttr bytes into
 * remotes and statusBits and refreshes the list. Each row's controls send AddSensor, DelSensor or
 * RemotesAttr commands, or start a QR scan whose result onActivityResult sends as QCodeAdd. The
 * entities in remotes change only when a report is decoded; the toggles write only into statusBits
 * before sending it.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.selbenix.common.GizWifiManager;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm7.entity.RemoteEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class RemoteActivity extends BaseActivity implements OnClickListener {
	private GizWifiDevice device;
	private ProgressDialog progressDialog;
	private Dialog dialog;
	/**
	 * Row index whose QR button was last tapped; onActivityResult turns it into the 1-based slot
	 * number sent with the scanned code.
	 */
	private int selectedIndex;
	private RemoteAdapter adapter;
	/**
	 * One RemoteEntity per slot, in slot order; getView reads it by position, so it must hold four
	 * entries whenever the list draws.
	 */
	private ArrayList<RemoteEntity> remotes = new ArrayList<RemoteEntity>();
	/**
	 * Eight hex digits, two per slot, mirroring the last decoded RemotesAttr; the toggles rewrite
	 * one slot's pair and send the whole string back. The zero default lets initViews build four
	 * rows before any report arrives.
	 */
	private StringBuilder statusBits = new StringBuilder("00000000");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remore_w1);

		device = getIntent().getParcelableExtra("GizWifiDevice");
		initViews();
	}

	private void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		ListView lv_remote = (ListView) findViewById(R.id.lv_remote);
		loadRemotes(statusBits);
		adapter = new RemoteAdapter();
		lv_remote.setAdapter(adapter);

		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (device != null) {
			device.setListener(deviceListener);
			// Status is requested at once and again at 2, 4 and 7 seconds; an UPDATE_UI with a
			// non-empty cache cancels the rest, otherwise the 10-second timeout closes the dialog
			// and shows a toast.
			DialogHelper.showDialogIfNeeded(this, progressDialog);
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					7000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(),
					10 * 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(progressDialog, dialog);
		// Drops any pending status requests and the timeout so none of them runs after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDeviceDataReceived(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Reports from other devices and empty maps are ignored; cache is replaced wholesale so no
		// key from an earlier report survives.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			cache.clear();
			cache.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what must be a Handler_key ordinal; any other value would index outside
			// values().
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				// The dialog closes even when cache is empty, but the pending requests and the
				// timeout are cancelled only for a non-empty cache.
				DialogHelper.dismissDialogs(progressDialog);
				if (cache != null && cache.size() > 0) {
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try {
						// statusBits is reused in place because the toggle listeners splice into
						// it; replacing the object would leave them writing to a stale buffer.
						// If RemotesAttr is missing or shorter than four bytes, the exception is
						// caught before statusBits is touched, and the list keeps its previous
						// entries.
						StringBuilder reported = new StringBuilder(
								GizWifiManager.bytesToHexString((byte[]) cache.get("RemotesAttr")));
						// Snapshot so a failed decode can put the old rows back; loadRemotes
						// clears remotes itself and may fail after adding some entries.
						ArrayList<RemoteEntity> previous = new ArrayList<RemoteEntity>(remotes);
						remotes.clear();
						try {
							loadRemotes(reported);
						} catch (RuntimeException e) {
							remotes.clear();
							remotes.addAll(previous);
							// Rethrown so the outer catch skips the statusBits update and the list
							// refresh.
							throw e;
						}
						statusBits.delete(0, statusBits.length());
						statusBits.append(reported);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE:
				if (device != null) {
					gizManager.requestDeviceStatus(device);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(RemoteActivity.this,R.string.no_data_response);
				break;
			}
		}
	};

	/**
	 * Decodes the first eight hex digits of sbremotes into four entries, replacing the list's
	 * contents; fewer than eight digits make substring throw. Example: for slot i = 1 the pair is
	 * characters 2 and 3; if its binary text starts with 101, the slot is added, disabled and
	 * pushing.
	 */
	private void loadRemotes(StringBuilder sbremotes) {
		remotes.clear();
		// One hex byte per remote; its first three binary digits are added, enabled and push
		for (int i = 0; i < 4; i++) {
			String sbremote = HexUtil.hexToBinaryText(sbremotes.substring(i * 2
					, (i + 1) * 2));
			RemoteEntity remoteEntity = new RemoteEntity();
			remoteEntity.setAdded(sbremote.charAt(0) == '1');
			remoteEntity.setEnable(sbremote.charAt(1) == '1');
			remoteEntity.setPush(sbremote.charAt(2) == '1');
			// The key is the slot index the toggles use to find this slot's pair in statusBits.
			remoteEntity.setKey(i);
			remotes.add(remoteEntity);
		}
	}

	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	class RemoteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Fixed at four, matching the four entries loadRemotes builds.
			return 4;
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
			ViewHolder holder;
			final RemoteEntity entity = remotes.get(position);
			if (convertView == null) {
				convertView = View.inflate(RemoteActivity.this,
						R.layout.item_remote_wm7, null);
				holder = new ViewHolder();
				holder.addIcon = (ImageView) convertView
						.findViewById(R.id.cb_add1);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_remoteName1);
				holder.qrIcon = (ImageView) convertView
						.findViewById(R.id.cb_qr1);
				holder.pushLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_push);
				holder.controlLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_control);
				holder.pushToggle = (ToggleButton) convertView
						.findViewById(R.id.tb_push);
				holder.controlToggle = (ToggleButton) convertView
						.findViewById(R.id.tb_control);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Names are stored per device MAC and 1-based slot number, the same key onConfirm
			// writes.
			holder.nameText.setText(cloudConfig.getWm7RemoteName(device.getMacAddress(), position + 1));

			// An added slot offers delete and disables the QR button; an empty slot offers add and
			// QR pairing, and hides the toggles while keeping their space.
			if (entity.isAdded()) {
				holder.addIcon.setImageResource(R.drawable.new_icon_delete_round);
				holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode_disable);
				holder.qrIcon.setEnabled(false);
				holder.pushLayout.setVisibility(View.VISIBLE);
				holder.controlLayout.setVisibility(View.VISIBLE);
				holder.pushToggle.setChecked(entity.isPush());
				holder.controlToggle.setChecked(entity.isEnable());
			} else {
				holder.addIcon.setImageResource(R.drawable.new_icon_add_round);
				holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode);
				holder.qrIcon.setEnabled(true);
				holder.pushLayout.setVisibility(View.INVISIBLE);
				holder.controlLayout.setVisibility(View.INVISIBLE);
			}
			// Listeners are set on every bind because a recycled view still carries the listeners
			// of the position it showed before.
			holder.addIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (entity.isAdded()) {
						// The slot is sent as its 1-based number, so row 0 is slot 1.
						gizManager.sendCommand(device, "DelSensor", HexUtil.hexToBytes(HexUtil.intToHex(position +
										1)));
					} else {
						gizManager.sendCommand(device, "AddSensor", HexUtil.hexToBytes(HexUtil.intToHex(position +
								1)));
					}
				}
			});

			holder.qrIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stored before starting the scanner because the result arrives later in
					// onActivityResult, which has no position.
					selectedIndex = position;
					Intent intent = new Intent(RemoteActivity.this,
							CaptureActivity.class);
					startActivityForResult(intent, 100);
				}
			});

			holder.nameText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog = DialogHelper.showTextInputDialog(
							RemoteActivity.this,
							getString(R.string.ple_remote_name),
							getString(R.string.remote_name),
							((TextView) v).getText().toString(),
							new DialogCallback() {

								@Override
								public void onConfirm(String name,
										DialogInterface dialog) {
									cloudConfig.setWm7RemoteName(
											device.getMacAddress(),
											position + 1, name);
									RemoteAdapter.this.notifyDataSetChanged();
								}
							});
					dialog.show();
				}
			});

			holder.pushToggle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the slot's byte as binary: added, enabled, then the flipped push bit,
					// then five zero bits; e.g. added, enabled and not pushing gives 11100000. Any
					// lower bits the device reported for this slot are cleared.
					String sbpush = (entity.isPush() ? "0" : "1") + "00000";
					String sbenable = (entity.isEnable() ? "1" : "0") +
							sbpush;
					String sbadd = (entity.isAdded() ? "1" : "0") +
							sbenable;
					// Only this slot's two hex digits change; the other slots keep their last
					// reported values and all four bytes are sent together.
					statusBits.replace(entity.getKey() * 2, entity.getKey() * 2 + 2, HexUtil.binaryToHex(sbadd));
					gizManager.sendCommand(device, "RemotesAttr", HexUtil
							.hexToBytes(statusBits.toString()));
				}
			});

			holder.controlToggle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same layout as the push toggle, but here the enable bit is flipped and push
					// kept; e.g. added, disabled and pushing gives 11100000.
					String sbpush = (entity.isPush() ? "1" : "0") + "00000";
					String sbenable = (entity.isEnable() ? "0" : "1") +
							sbpush;
					String sbadd = (entity.isAdded() ? "1" : "0") +
							sbenable;
					statusBits.replace(entity.getKey() * 2, entity.getKey() * 2 + 2, HexUtil.binaryToHex(sbadd));
					gizManager.sendCommand(device, "RemotesAttr", HexUtil
							.hexToBytes(statusBits.toString()));
				}
			});
			return convertView;
		}
	}

	/**
	 * Views of one row, looked up once when the row is inflated and kept in its tag.
	 */
	class ViewHolder {
		private ImageView addIcon;
		private TextView nameText;
		private ImageView qrIcon;
		private LinearLayout pushLayout;
		private LinearLayout controlLayout;
		private ToggleButton pushToggle;
		private ToggleButton controlToggle;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scanner request started by a QR button is handled; a cancelled scan does
		// nothing.
		if (resultCode == RESULT_OK && requestCode == 100) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// Accepts exactly six hex characters; e.g. with selectedIndex 2 the command is the hex
			// from intToHex(3) followed by the scanned code.
			if (scanResult.length() == 6 && HexUtil.isHexString(scanResult)) {
				byte[] command = HexUtil.hexToBytes(HexUtil
						.intToHex(selectedIndex + 1) + scanResult);
				gizManager.sendCommand(device, "QCodeAdd", command);
				Toast.makeText(this,
						getResources().getString(R.string.code_success),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.code_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
