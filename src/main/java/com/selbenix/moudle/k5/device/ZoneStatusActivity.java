/*
 * Shows arm status for zones 1 to 9 plus a combined 10-99 row and lets the user flip each one.
 * Status requests are scheduled on resume; a matching report is copied into the inherited cache
 * and parsed on the handler, which turns the SingleZoneArm bytes into a bit string held in status.
 * Each row reads one character of that string, and a toggle edits that character in place and
 * sends the whole mask back, so status is shared between the parsed report and later edits.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneStatusActivity extends BaseActivity {
    private Activity activity;
    private ProgressDialog progressDialog;
    private GizWifiDevice device;
    private StatusAdapter adapter;
    /**
     * One character per bit: index 15 is zone 1, down to index 7 for zone 9, and index 6 stands
     * for zones 10-99. It starts all zeros, so rows show off until a report is parsed.
     */
    private StringBuilder status = new StringBuilder("0000000000000000");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_status);
        activity = this;
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent == null) return;
        device = intent.getParcelableExtra("currentDevice");
        // The inherited deviceListener is registered on the device passed as the currentDevice
        // extra.
        device.setListener(deviceListener);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        adapter = new StatusAdapter();
        lv_list.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        progressDialog.show();
        // One status request right away and retries at 2, 4 and 7 seconds. The first report that
        // arrives cancels the 10-second timeout, the first readable one the retries.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog);
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries a Handler_key ordinal.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;

                case RECEIVE_DATA:
                    DialogHelper.dismissDialogs(progressDialog);
                    // Retries and the timeout are cancelled only after the bytes were read and
                    // converted, so a failing conversion leaves the remaining retries scheduled.
                    if (cache != null && cache.size() > 0) {
                        try {
                            byte[] singleZoneArmByteArr = (byte[]) cache.get("SingleZoneArm");
                            String zoneArmStr = GizWifiManager.bytesToHexString(singleZoneArmByteArr);
                            String bits = String.valueOf(HexUtil.hexStringToBits(zoneArmStr));
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            // status is emptied and refilled rather than replaced, because the row
                            // listeners edit this same builder.
                            status.delete(0, status.length());
                            status.append(bits);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(ZoneStatusActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        // Ignores empty reports and those from other devices, with did compared without case. A
        // match replaces the cache, cancels the timeout at once and hands parsing to the handler.
        if (map.isEmpty() || !this.device.getDid().equalsIgnoreCase(device.getDid()))
            return;
        cache.clear();
        cache.putAll(map);
        handler.removeMessages(Handler_key.TIMEOUT.ordinal());
        handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
    }

    class StatusAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Ten rows: nine single zones and one for 10-99.
            return 10;
        }

        @Override
        public Object getItem(int i) {
            // Row i reads character 15 - i, so row 0 is the last character.
            return status.charAt(15 - i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            View v;
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                v = View.inflate(activity, R.layout.item_zone, null);
                holder.nameView = (TextView) v.findViewById(R.id.item_name);
                holder.statusToggle = (ToggleButton) v.findViewById(R.id.item_tb_status);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                v = view;
            }

            // Rows 0 to 8 show the stored names of zones 1 to 9, and row 9 shows a formatted label
            // for 10-99.
            if (pos < 9) {
                holder.nameView.setText(cloudConfig.getK5ZoneName(device.getMacAddress(), pos + 1));
            } else {
                holder.nameView.setText(String.format(activity.getString(R.string.fangqu_num_str), "10-99"));
            }
            // Set before the new listener is attached, so a listener left from a recycled row
            // fires; its isPressed check makes it return without sending.
            holder.statusToggle.setChecked(status.charAt(15 - pos) == '1');
            holder.statusToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!compoundButton.isPressed()) return;
                    // Replaces one character and sends the full mask: switching on row 2 in
                    // 0000000000000000 sets index 13, giving 0000000000000100, which is turned
                    // into hex and then bytes for SingleZoneArm.
                    status.replace(15 - pos, 16 - pos, b ? "1" : "0");
                    gizManager.sendCommand(device, "SingleZoneArm",
                            HexUtil.hexToBytes(HexUtil.binaryToHex(status.toString())));
                }
            });

            return v;
        }

        class ViewHolder {
            private TextView nameView;
            private ToggleButton statusToggle;
        }
    }

    /**
     * Ordinals double as Message.what codes for the handler.
     */
    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }
}
