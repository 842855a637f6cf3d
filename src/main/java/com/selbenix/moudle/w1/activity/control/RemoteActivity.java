/*
 * Lists the remotes paired with a Gizwits device and lets the user add or delete one, add one by
 * scanning a QR code, or flip its sound flag. There is one row per bit of the first SensorStatus
 * byte, and the matching RemoteAttr bit gives that row's sound flag. Each resume shows a progress
 * dialog, requests the status at 0, 2, 4 and 7 seconds and shows a timeout toast at 10.
 * onDeviceDataReceived fills the inherited cache and posts UPDATE_UI, which rebuilds remotes
 * through parseStatus and refreshes RemoteAdapter. After this screen sends an add, delete or QR
 * command, a non-zero AddError in a later status opens StudyErrorDialog.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.NetworkUtils;
import com.f.net.ToastUtil;
import com.codec.encoder.ByteEncoder;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.TelecontrollerBean;
import com.selbenix.moudle.w1.activity.dialog.StudyErrorDialog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class RemoteActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice gizDevice;
    private ProgressDialog progressDialog;
    /**
     * Rebuilt from scratch on every status; index j is the row labelled j + 1 and the slot number
     * j + 1 in add commands.
     */
    private ArrayList<TelecontrollerBean> remotes = new ArrayList<TelecontrollerBean>();
    private RemoteAdapter adapter;
    /**
     * Sound bits of the first RemoteAttr byte in reversed order, so character j belongs to
     * remotes[j]; it is set before any row exists, so toggle clicks always find it.
     */
    private String bitString;
    /**
     * Row whose QR button opened the scanner; onActivityResult reads it to choose the slot number.
     */
    private int pendingIndex;
    /**
     * 遥控器学习错误提示窗口
     */
    private StudyErrorDialog studyErrorDialog = null;
    // 标记 扫码/添加后，如果错误的话，显示dialog
    private boolean awaitingAddResult = false;

    /**
     * Posted as ordinals and mapped back with values()[msg.what], so only these ordinals may reach
     * the handler.
     */
    private enum HandlerKey {
        /**
         * 更新界面:0
         **/
        UPDATE_UI,
        /**
         * 获取状态:1
         **/
        GET_STATUE,
        /**
         * 获取状态超时:2
         **/
        GET_STATUE_TIMEOUT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        // The Intent must carry the device, since onResume calls setListener on it without a null
        // check.
        gizDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loging));
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ListView remoteListView = (ListView) findViewById(R.id.lv_remote);
        // The adapter reads remotes directly, so the list is changed only on the UI thread and
        // followed by notifyDataSetChanged.
        adapter = new RemoteAdapter();
        remoteListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow uses this listener; each row's buttons get their own listeners in
        // getView.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    class RemoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return remotes.size();
        }

        @Override
        public Object getItem(int position) {
            return remotes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final TelecontrollerBean bean = remotes.get(position);
            View v = convertView;
            RemoteViewHolder holder;
            // A row is inflated only when there is no view to recycle; its child views are kept in
            // a RemoteViewHolder tag so that recycled rows skip the lookups.
            if (v == null) {
                holder = new RemoteViewHolder();
                v = View.inflate(RemoteActivity.this, R.layout.item_remote_new,
                        null);
                holder.addButton = (ImageView) v.findViewById(R.id.cb_add1);
                holder.nameText = (TextView) v.findViewById(R.id.tv_remoteName1);
                holder.qrButton = (ImageView) v.findViewById(R.id.cb_qr1);
                holder.soundToggle = (ToggleButton) v
                        .findViewById(R.id.tb_sound1);

                v.setTag(holder);
            } else {
                holder = (RemoteViewHolder) v.getTag();
            }
            // Labels count from 1, so position 0 is shown through remote_format with the number 1.
            holder.nameText.setText(String.format(
                    getString(R.string.remote_format), (position + 1)));
            // Only the character 1 turns the sound toggle on.
            holder.soundToggle.setChecked(bean.getSound().equals("1"));
            // A study flag of 1 shows the delete icon and greys out and disables the QR button, so
            // a slot in use can only be removed.
            holder.addButton
                    .setImageResource(bean.getStudy().equals("1") ? R.drawable.new_icon_delete_round
                            : R.drawable.new_icon_add_round);
            holder.qrButton.setEnabled(!bean.getStudy().equals("1"));
            holder.qrButton
                    .setImageResource(bean.getStudy().equals("1") ? R.drawable.new_icon_qrcode_disable
                            : R.drawable.new_icon_qrcode);
            // Listeners are set again on every bind because a recycled row would otherwise act on
            // the bean and position it was first bound to.
            holder.addButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bean.getStudy().equals("1")) {
                        deleteRemote(position);
                    } else {
                        editSensor(position + 1);
                    }
                }
            });
            holder.qrButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This check backs up setEnabled(false) for slots whose study flag is 1.
                    if (!bean.getStudy().equals("1")) {
                        scanQrCode(position);
                    }
                }
            });

            holder.soundToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleSound(position);
                }
            });
            return v;
        }
    }

    private void toggleSound(int position) {
        // 首选获取指定位置的二进制String类型数据
        StringBuffer sb = new StringBuffer(bitString);
        sb.replace(position, position + 1,
                remotes.get(position).getSound().equals("0") ? "1" : "0");// 0-->1,1-->0
        // 将二进制String类型转换问byte，并编码
        String formatedData = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil
                .binaryToHex(sb.reverse().toString())));
        gizManager.sendCommand(gizDevice, "RemoteAttr", formatedData);
    }

    /**
     * Position 0 sends 129 and position 2 sends 131, against 1 and 3 for adding those slots.
     */
    private void deleteRemote(int position) {
        // 删除命令：0x81 加上遥控器位置
        editSensor(129 + position);
    }

    /**
     * 发送遥控器添加/删除命令
     *
     * @param sensorType 命令码 int
     */
    private void editSensor(int sensorType) {
        // Add codes start at 1 and delete codes at 129, so both travel on the same EditSensors
        // attribute.
        String formatedData = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil
                .intToHex(sensorType)));
        gizManager.sendCommand(gizDevice, "EditSensors", formatedData);
        // 下次状态返回添加错误时显示提示窗口
        awaitingAddResult = true;
    }

    /**
     * 二维码扫描
     *
     * @param position 遥控器位置
     */
    private void scanQrCode(int position) {
        // The scanner opens only with a network connection; pendingIndex is stored first because
        // the result comes back later in onActivityResult, matched by request code 100.
        if (NetworkUtils.isNetworkConnected(this)) {
            Intent intent = new Intent(RemoteActivity.this, CaptureActivity.class);
            pendingIndex = position;
            startActivityForResult(intent, 100);
        } else {
            Toast.makeText(this, R.string.please_connect_network,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                // Only a 6-character hex string is accepted; the payload is the slot number
                // followed by the scanned text, e.g. pendingIndex 1 and AB12CD give intToHex(2) +
                // AB12CD.
                if (scanResult.length() == 6 && HexUtil.isHexString(scanResult)) {
                    // 扫码配置遥控器
                    String formatedData = ByteEncoder
                            .encode(HexUtil
                                    .hexToBytes(HexUtil
                                            .intToHex(pendingIndex + 1)
                                            + scanResult));
                    gizManager.sendCommand(gizDevice, "AddQR", formatedData);
                    // The success toast appears as soon as the command is sent; a failure the
                    // device reports later surfaces through AddError and the error dialog.
                    Toast.makeText(this,
                            getResources().getString(R.string.code_success),
                            Toast.LENGTH_LONG).show();
                    // 下次状态返回添加错误时显示提示窗口
                    awaitingAddResult = true;
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.code_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 解析遥控器学习状态和属性
     *
     * @param sensorAddStatus 遥控器学习状态 String[]
     * @param remoteAttr      遥控器属性 String[]
     */
    public void parseStatus(String[] sensorAddStatus, String[] remoteAttr) {
        // 遥控器属性
        String bits = HexUtil.hexStringToBits(remoteAttr[0]);
        // Only the first byte of each attribute is read, and both bit strings are reversed so that
        // character j refers to remote j; e.g. 00000101 becomes 10100000, marking rows 1 and 3 as
        // learned.
        StringBuffer sb = new StringBuffer(bits);
        bitString = sb.reverse().toString();// 倒序
        // 遥控器学习否（1,2,3,4,...8）
        bits = HexUtil.hexStringToBits(String.valueOf(sensorAddStatus[0]));
        sb = new StringBuffer(bits);
        sb.reverse();// 倒序
        String unLearnRemote = sb.toString();
        // One bean per status bit is appended, so the caller must clear remotes first, and
        // bitString must be at least as long as the status bits.
        for (int j = 0; j < unLearnRemote.length(); j++) {
            TelecontrollerBean telecontroller = new TelecontrollerBean();
            telecontroller.setStudy(String.valueOf(unLearnRemote.charAt(j)));
            telecontroller.setSound(String.valueOf(bitString.charAt(j)));
            remotes.add(telecontroller);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        gizDevice.setListener(deviceListener);

        DialogHelper.showDialogIfNeeded(this, progressDialog);
        // 4 tries : 0s, 2s, 4s, 7s.
        handler.sendEmptyMessage(HandlerKey.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 7000);
        // The timeout fires 3 seconds after the last poll unless the first UPDATE_UI with a
        // non-empty cache cancels it first.
        handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE_TIMEOUT.ordinal(),
                10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog);
        // An error dialog still on screen is closed along with the activity.
        if (studyErrorDialog != null) {
            studyErrorDialog.dismiss();
        }
        // Drops every pending poll, timeout and UI message, so none of them runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> dataMap) {

        // Ignores empty maps and other devices' data; the cache is replaced rather than merged
        // before UPDATE_UI is posted.
        if (!(dataMap.isEmpty()) && device.getDid().equalsIgnoreCase(gizDevice.getDid())) {
            cache.clear();
            cache.putAll(dataMap);
            handler.sendEmptyMessage(HandlerKey.UPDATE_UI.ordinal());
        } else {
            return;
        }

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            HandlerKey handlerKey = HandlerKey.values()[msg.what];
            switch (handlerKey) {

                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);

                    // Polling stops at the first non-empty status, but later pushes that arrive
                    // through onDeviceDataReceived still refresh the list.
                    if (cache != null && cache.size() > 0) {
                        handler.removeMessages(HandlerKey.GET_STATUE_TIMEOUT
                                .ordinal());
                        handler.removeMessages(HandlerKey.GET_STATUE.ordinal());

                        try {
                            // Each attribute becomes space-separated hex pairs, and parseStatus
                            // reads only the first pair of each.
                            String sensorAddStatus[] = HexUtil.bytesToHex(
                                    (byte[]) cache
                                            .get("SensorStatus"))
                                    .split(" ");
                            String remoteAttr[] = HexUtil
                                    .bytesToHex(
                                            (byte[]) cache
                                                    .get("RemoteAttr"))
                                    .split(" ");
                            // parseStatus only appends, so the old rows are cleared first.
                            remotes.clear();
                            parseStatus(sensorAddStatus, remoteAttr);
                            adapter.notifyDataSetChanged();
                            // 如果失败，显示错误码
                            String addErrorString = ""
                                    + cache.get("AddError");
                            // The error dialog needs both a non-zero AddError and a command sent
                            // from this screen since the last dialog.
                            if (!"0".equals(addErrorString) && awaitingAddResult) {
                                // awaitingAddResult is reset only once the dialog is actually shown, so
                                // a dialog still on screen defers the next one.
                                if (studyErrorDialog == null || !studyErrorDialog.isShowing()) {
                                    studyErrorDialog = new StudyErrorDialog(
                                            RemoteActivity.this, gizDevice,
                                            addErrorString);
                                    studyErrorDialog.show();
                                    awaitingAddResult = false;
                                }
                            }
                        } catch (Exception e) {
                            // A missing or unreadable attribute ends this refresh: the exception
                            // is printed and notifyDataSetChanged is skipped.
                            e.printStackTrace();
                        }
                    }

                    break;

                case GET_STATUE:
                    if (gizDevice != null) {
                        gizManager.requestDeviceStatus(gizDevice);
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(RemoteActivity.this, R.string.no_data_response);

                    break;
            }
        }

    };

    /**
     * Holds one row's child views, stored as the row's tag by getView.
     */
    class RemoteViewHolder {
        private ImageView addButton, qrButton;
        private TextView nameText;
        private ToggleButton soundToggle;

    }
}
