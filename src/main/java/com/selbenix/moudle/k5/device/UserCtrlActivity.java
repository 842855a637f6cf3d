/*
 * Shows and edits the eight user slots of a device, where each slot has a password, a zone bit
 * mask and a display name kept only in cloudConfig. On resume it asks the device for its status
 * several times and arms a timeout. onDeviceDataReceived copies a matching report into the
 * inherited cache and posts RECEIVE_DATA, which rebuilds the users list from that cache and
 * refreshes UserAdapter. The zone dialog, the enable toggle and the password field each send a
 * command under the slot's stored key, and those values are read back into the list only when a
 * later report is parsed.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.k5.entity.UserEntity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class UserCtrlActivity extends BaseActivity {
    /**
     * Filled by RECEIVE_DATA with one entry per slot in slot order, so list position p is slot p +
     * 1; the capacity of 8 matches the slot count.
     */
    private final ArrayList<UserEntity> users = new ArrayList<UserEntity>(8);
    private Activity activity;
    private ProgressDialog progressDialog;
    private Dialog nameDialog, zoneDialog;
    private GizWifiDevice device;
    private UserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_status);
        activity = this;
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.user_manager_settings));
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The device arrives as the currentDevice extra, and the inherited deviceListener is
        // registered on it before the list is built.
        Intent intent = getIntent();
        if (intent == null) return;
        device = intent.getParcelableExtra("currentDevice");
        device.setListener(deviceListener);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        adapter = new UserAdapter();
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The dialog is seeded with "password,zones" and returns text of the same shape,
                // so index 1 after the split is the edited binary zone mask; it is turned into
                // hex, then bytes, and sent under the slot's zone key, leaving the password
                // untouched.
                final UserEntity entity = users.get(pos);
                zoneDialog = DialogHelper.showZoneCheckboxDialog(
                        UserCtrlActivity.this,
                        getString(R.string.user_ctl_zone),
                        entity.getPwd() + "," + entity.getZone(),
                        new DialogCallback() {
                            @Override
                            public void onConfirm(String contents, DialogInterface dialog) {
                                String result = contents.split(",")[1];
                                byte[] data = HexUtil.hexToBytes(
                                        HexUtil.binaryToHex(result));
                                gizManager.sendCommand(device, entity.getZone_key(), data);
                            }
                        }, 4);
                zoneDialog.show();
            }
        });

        // Created here but shown in onResume, so it appears each time the screen returns to the
        // foreground.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        progressDialog.show();
        // Requests status now and again at 2, 4 and 7 seconds, with a timeout at 10 seconds; the
        // first matching report cancels the timeout, and parsing it cancels the remaining retries.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed and every pending retry or timeout is dropped, so none fires after
        // the activity is gone.
        DialogHelper.dismissDialogs(progressDialog, zoneDialog, nameDialog);
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message's what is a Handler_key ordinal, so the enum order must stay in step
            // with the codes queued by sendEmptyMessage.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    // device is null when onCreate returned early for a missing intent.
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;

                case RECEIVE_DATA:
                    // The spinner goes away on any report, but the retries and timeout are
                    // cancelled only when the cache holds values.
                    DialogHelper.dismissDialogs(progressDialog);
                    if (cache != null && cache.size() > 0) {
                        handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                        handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                        try {
                            // The list is rebuilt from scratch for slots 1 to 8, whose keys follow
                            // User<n>Password and User<n>CtrlZone; the key names are kept on each
                            // entity so later edits are sent back under them.
                            users.clear();
                            for (int i = 0; i < 8; i++) {
                                String user_key = String.format(Locale.US, "User%dPassword", i + 1);
                                String zone_key = String.format(Locale.US, "User%dCtrlZone", i + 1);
                                byte[] user_byte = (byte[]) cache.get(user_key);
                                byte[] zone_byte = (byte[]) cache.get(zone_key);
                                String password = GizWifiManager.bytesToHexString(user_byte);
                                String zone_hex = GizWifiManager.bytesToHexString(zone_byte);
                                String zones = HexUtil.hexToBinaryText(zone_hex);
                                UserEntity entity = new UserEntity();
                                entity.setPwd(password);
                                entity.setPwd_key(user_key);
                                entity.setZone(zones);
                                entity.setZone_key(zone_key);
                                // The zone text is read as a bit string whose first character is
                                // the slot's enable flag; the loop below needs at least 16
                                // characters, and a shorter text throws into the catch below.
                                entity.setEnable(zones.charAt(0) == '1');
                                StringBuilder sb = new StringBuilder();
                                // Characters 15 down to 7 mark zones 1 to 9 and character 6 marks
                                // the 10-99 group. For zones 1000001000000101 the loop appends "1,
                                // " (index 15), "3, " (index 13) and "10-99" (index 6), giving "1,
                                // 3, 10-99", and the slot counts as enabled.
                                for (int n = 0; n < 10; n++) {
                                    if (n == 9) {
                                        sb.append(zones.charAt(15 - n) == '1' ? "10-99" : "");
                                    } else {
                                        sb.append(zones.charAt(15 - n) == '1' ? (n + 1) + ", " : "");
                                    }
                                }
                                // trim drops the space after a last single zone, leaving a
                                // trailing comma that is then cut, so "1, 3, " becomes "1, 3".
                                String zoneStr = sb.toString().trim();
                                if (zoneStr.length() > 0 && zoneStr.charAt(zoneStr.length() - 1) == ',') {
                                    zoneStr = zoneStr.substring(0, zoneStr.length() - 1);
                                }
                                // A slot with no zone bits set shows the zone_null text instead of
                                // an empty list.
                                if (StringUtil.isEmpty(zoneStr)) {
                                    entity.setZoneStr(getString(R.string.zone_null));
                                } else {
                                    entity.setZoneStr(zoneStr + " " + getString(R.string.zone));
                                }
                                users.add(entity);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(UserCtrlActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        // Reports that are empty or come from another device (did compared without case) are
        // ignored. A match replaces the whole cache, cancels only the timeout and hands parsing to
        // the handler, which runs on the thread that created the activity.
        if (map.isEmpty() || !this.device.getDid().equalsIgnoreCase(device.getDid())) return;
        cache.clear();
        cache.putAll(map);
        handler.removeMessages(Handler_key.TIMEOUT.ordinal());
        handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
    }

    /**
     * Rows mirror users by position; position + 1 is the slot number used for name lookups.
     */
    class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final UserEntity entity = users.get(position);
            View view;
            final ViewHolder holder;
            // The holder is stored as the view tag, and every listener is set again on each bind
            // because a recycled row may now show another slot.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(activity, R.layout.item_user, null);
                holder.nameView = (TextView) view.findViewById(R.id.item_user_name);
                holder.ctrlView = (TextView) view.findViewById(R.id.item_user_ctrl);
                holder.pwdView = (TextView) view.findViewById(R.id.item_user_pwd);
                holder.editView = (ImageView) view.findViewById(R.id.item_edit_name);
                holder.enableToggle = (ToggleButton) view.findViewById(R.id.tb_enable);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Names are keyed by the device MAC address and the 1-based slot and are never read
            // from the device.
            holder.nameView.setText(cloudConfig.getK5UserName(device.getMacAddress(), position + 1));
            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is seeded with the row's current name and password; its
                    // single-text onConfirm stays empty because only onConfirmWithText carries
                    // both fields.
                    nameDialog = DialogHelper.showDualInputDialog(activity,
                            getString(R.string.ple_user_name),
                            getString(R.string.user_name),
                            holder.nameView.getText().toString(),
                            holder.pwdView.getText().toString(),
                            new DialogCallback() {
                                @Override
                                public void onConfirm(String s, DialogInterface dialog) {
                                }

                                @Override
                                public void onConfirmWithText(String line1, String line2, DialogInterface dialog) {
                                    // The password must be exactly 4 characters, and it is passed
                                    // to hexToBytes as typed.
                                    if (line2.length() != 4) {
                                        Toast.makeText(UserCtrlActivity.this, getResources().getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                                    } else {
                                        boolean nameChanged = false, pwdChanged = false;
                                        // Each field is compared with what the row shows, so only
                                        // a changed name is stored and only a changed password is
                                        // sent.
                                        if (!line1.equals(holder.nameView.getText().toString())) {
                                            nameChanged = true;
                                            cloudConfig.setK5UserName(device.getMacAddress(), position + 1, line1);
                                        }
                                        if (!line2.equals(holder.pwdView.getText().toString())) {
                                            pwdChanged = true;
                                            gizManager.sendCommand(device, entity.getPwd_key(), HexUtil.hexToBytes(line2));
                                        }
                                        // a changed password is shown once the device reports it back
                                        if (nameChanged && !pwdChanged) {
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                    nameDialog.show();
                }
            });
            // setChecked fires any listener still attached from a previous bind; the isPressed
            // check in the listener keeps such programmatic changes from sending a command.
            holder.enableToggle.setChecked(entity.isEnable());
            holder.enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (compoundButton.isPressed()) {
                        // The first mask character is the enable flag, so only it is replaced and
                        // the zone bits are kept: with zone 0000001000000101, switching on sends
                        // 1000001000000101 as hex bytes under the zone key.
                        String temp = (isChecked ? "1" : "0") + entity.getZone().substring(1);
                        byte[] data = HexUtil.hexToBytes(HexUtil.binaryToHex(temp));
                        gizManager.sendCommand(device, entity.getZone_key(), data);
                    }
                }
            });
            holder.pwdView.setText(entity.getPwd());
            holder.ctrlView.setText(entity.getZoneStr());
            return view;
        }

        class ViewHolder {
            private TextView nameView;
            private TextView pwdView;
            private TextView ctrlView;
            private ImageView editView;
            private ToggleButton enableToggle;
        }
    }

    /**
     * Ordinals double as Message.what codes for the handler.
     */
    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }
}
