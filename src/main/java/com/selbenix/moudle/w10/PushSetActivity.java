/*
 * Shows ten push-notification switches for one device and keeps them in step with a 16-character
 * bit string that is read from and written to the device's "PushSwitch" value. On start it
 * registers as the device listener, shows a progress dialog and asks for status through the
 * handler, which retries and times out using delayed messages. Incoming device data is copied into
 * the cache and parsed on the handler, which rebuilds the bit string and every row's checked
 * state. Toggling a row flips its mapped bit and sends the whole string back as bytes. Toggles are
 * refused until one report has loaded.
 */
package com.selbenix.moudle.w10;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 推送设置界面
 */

public class PushSetActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    private ArrayList<PushEntity> entities;
    /**
     * Holds only '0' and '1' characters. Rows use positions 0–7 in reverse order (row 0 is char 7,
     * row 7 is char 0), then row 8 is char 15 and row 9 is char 14. No row touches positions 8–13,
     * so those bits are sent back exactly as they were read.
     */
    private StringBuilder switchBits;
    /**
     * Set only after a report is fully parsed. Until then toggle clicks are undone instead of
     * sent, so the all-zero default is never written to the device.
     */
    private boolean switchBitsLoaded;
    private PushAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set_w10);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        // Sixteen zeros make every index used below exist before the device reports. Each
        // 8-character half becomes one byte when sent.
        switchBits = new StringBuilder("0000000000000000");
        entities = new ArrayList<PushEntity>(16);
        // initViews must run before loadData because it creates the progressDialog that loadData
        // shows.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog);
    }

    private void loadData() {
        // With no device nothing is requested, the dialog never shows and every row stays off.
        if (device == null) {
            return;
        }
        device.setListener(deviceListener);
        DialogHelper.showDialogIfNeeded(PushSetActivity.this, progressDialog);
        // Message.what carries the enum ordinal, and handleMessage maps it back with values(), so
        // both sides agree even if the enum is reordered.
        handler.sendEmptyMessage(Handler_key.GET_DATA.ordinal());
        // and resend the messages if there is no reply from the device after a period of time(2s)
        handler.sendEmptyMessageDelayed(Handler_key.GET_DATA.ordinal(), 2000);
        // If no non-empty report cancels it within 10 s, TIMEOUT hides the dialog and shows a
        // no-response toast without retrying.
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_ivBack)).setOnClickListener(this);
        // Every row starts unchecked because switchBits is still all zeros. The row order here
        // must match the position cases in PushAdapter and the index mapping in RECEIVE_DATA.
        entities.add(new PushEntity(getString(R.string.push_alarm), switchBits.charAt(7)=='1'));
        entities.add(new PushEntity(getString(R.string.push_arm), switchBits.charAt(6)=='1'));
        entities.add(new PushEntity(getString(R.string.push_disarm), switchBits.charAt(5)=='1'));
        entities.add(new PushEntity(getString(R.string.push_stay), switchBits.charAt(4)=='1'));
        entities.add(new PushEntity(getString(R.string.push_ac_off), switchBits.charAt(3)=='1'));
        entities.add(new PushEntity(getString(R.string.push_ac_on), switchBits.charAt(2)=='1'));
        entities.add(new PushEntity(getString(R.string.push_low_battery), switchBits.charAt(1)=='1'));
        entities.add(new PushEntity(getString(R.string.push_tamper), switchBits.charAt(0)=='1'));
        entities.add(new PushEntity(getString(R.string.push_system_on), switchBits.charAt(15)=='1'));
        entities.add(new PushEntity(getString(R.string.push_system_off), switchBits.charAt(14)=='1'));
        ListView lvDeviceset = (ListView) findViewById(R.id.lv_push);
        adapter = new PushAdapter();
        lvDeviceset.setAdapter(adapter);
        progressDialog = new ProgressDialog(PushSetActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ivBack:
                finish();
                break;
            default:
                // For any other clicked view, the current bits are resent unchanged, built the
                // same way as in the toggle listener.
                String binary1 = switchBits.substring(0,8);
                String binary2 = switchBits.substring(8,16);
                String writeStr = HexUtil.binaryToHex(binary1)+HexUtil.binaryToHex(binary2);
                gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(writeStr));
                break;
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> data) {
        if (data.isEmpty()) {
            return;
        }
        if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;// 此次推送非此设备消息
        }
        // Reports for another device or with no data were dropped above. The data arrives through
        // a listener callback, so it is copied into the cache and parsed on the handler.
        cache.clear();
        cache.putAll(data);
        handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
    }

    /**
     * A Handler built with no Looper uses the creating thread's looper, which here is the main
     * thread, so the list and toasts are updated there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case RECEIVE_DATA:
                    // The dialog is dismissed even when the cache is empty. In that case the
                    // pending retry and timeout stay queued.
                    DialogHelper.dismissDialogs(progressDialog);
                    try {
                        if (cache == null || cache.size() <= 0) {
                            break;
                        }
                        handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_DATA.ordinal());
                        String pushSwitch = HexUtil.bytesToHex((byte[]) cache.get("PushSwitch"));
                        // The bytesToHex output is split on spaces and rejoined, so hexStr has no
                        // separators before it is turned into bits.
                        String[] tempStrs = pushSwitch.split(" ");
                        String hexStr = "";
                        for (int i = 0;i<tempStrs.length;i++) {
                            hexStr+=tempStrs[i];
                        }
                        // After this, switchBits has whatever length hexStringToBits returns.
                        // Fewer than 16 characters makes charAt(15) throw, which the catch prints,
                        // leaving switchBitsLoaded false while switchBits is already overwritten.
                        switchBits.delete(0,switchBits.length());
                        switchBits.append(HexUtil.hexStringToBits(hexStr));
                        // Uses the same index mapping as initViews. For example, bits
                        // "0000010000000001" check row 2 (char 5) and row 8 (char 15) and clear
                        // every other row.
                        entities.get(0).setChecked(switchBits.charAt(7)=='1');
                        entities.get(1).setChecked(switchBits.charAt(6)=='1');
                        entities.get(2).setChecked(switchBits.charAt(5)=='1');
                        entities.get(3).setChecked(switchBits.charAt(4)=='1');
                        entities.get(4).setChecked(switchBits.charAt(3)=='1');
                        entities.get(5).setChecked(switchBits.charAt(2)=='1');
                        entities.get(6).setChecked(switchBits.charAt(1)=='1');
                        entities.get(7).setChecked(switchBits.charAt(0)=='1');
                        entities.get(8).setChecked(switchBits.charAt(15)=='1');
                        entities.get(9).setChecked(switchBits.charAt(14)=='1');
                        // Set only after every row has been updated, so toggles unlock only on a
                        // complete report.
                        switchBitsLoaded = true;
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(PushSetActivity.this, R.string.no_data_response);
                    break;
                case GET_DATA:
                    // gizManager comes from the base class. The reply returns through
                    // onDeviceDataReceived.
                    gizManager.requestDeviceStatus(device);
                    break;
                default:
                    break;
            }
        }
    };

    private enum Handler_key {
        GET_DATA, RECEIVE_DATA, TIMEOUT
    }

    class PushAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            PushEntity entity = (PushEntity)getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(PushSetActivity.this, R.layout.item_push, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_push);
                holder.toggleButton = (ToggleButton)convertView.findViewById(R.id.tb_push);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(entity.getName());
            holder.toggleButton.setChecked(entity.isChecked());
            holder.toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the device reports, switchBits is all zeros: the click is undone
                    // and not sent, and the state is asked for again.
                    if (!switchBitsLoaded) {
                        ((ToggleButton) v).setChecked(!((ToggleButton) v).isChecked());
                        // The ToggleButton has already flipped itself when onClick runs, so
                        // setting it to the opposite state restores what it showed before.
                        ToastUtil.showShort(PushSetActivity.this, R.string.no_data_response);
                        // Clearing every queued handler message before loadData stops the old
                        // retries and timeout from firing alongside the new ones.
                        handler.removeCallbacksAndMessages(null);
                        loadData();
                        return;
                    }
                    // The position picks the same character initViews read for that row, and the
                    // new bit is the toggle's state after the click. For example, switching row 2
                    // on from all zeros gives "0000010000000000".
                    switch (position) {
                        case 0:
                            switchBits.replace(7, 8, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 1:
                            switchBits.replace(6,7,((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 2:
                            switchBits.replace(5,6,((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 3:
                            switchBits.replace(4,5,((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 4:
                            switchBits.replace(3,4,((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 5:
                            switchBits.replace(2,3,((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 6:
                            switchBits.replace(1,2,((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 7:
                            switchBits.replace(0,1,((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 8:
                            switchBits.replace(15, 16, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 9:
                            switchBits.replace(14,15,((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                    }
                    // The first 8 characters form one hex piece and the next 8 another. They are
                    // joined and converted to bytes, so every click sends all sixteen bits, not
                    // only the one that changed.
                    String binary1 = switchBits.substring(0,8);
                    String binary2 = switchBits.substring(8,16);
                    String writeStr = HexUtil.binaryToHex(binary1)+HexUtil.binaryToHex(binary2);
                    gizManager.sendCommand(device, "PushSwitch", HexUtil.hexToBytes(writeStr));
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView textView;
            private ToggleButton toggleButton;
        }
    }
}
