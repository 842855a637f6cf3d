/*
 * Shows and edits a device's GPRS and host network settings. onCreate takes the device from the
 * launching intent, and queryStatus asks for its status, then asks again on a timer until data
 * arrives or ten seconds pass. onDeviceDataReceived copies matching data into the inherited cache
 * and posts RECEIVED. The handler for RECEIVED decodes each field into the views and cancels the
 * pending timers. Row clicks open input dialogs, and each confirmed value goes back to the device
 * through gizManager.sendCommand under its own data-point key.
 */
package com.selbenix.moudle.k5.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.concurrent.ConcurrentHashMap;

public class NetSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each constant's ordinal is used as Message.what and mapped back with values(), so both ends
     * agree only while messages are built from these ordinals.
     */
    private enum Handler_key {
        RECEIVED, //收到数据
        GET_STATU, //请求状态
        GET_STATU_FAILED //请求状态失败
    }

    private GizWifiDevice gizDevice;
    private ImageView signalIcon;
    private TextView gprsStatusText, gprsUserText, hostIpText, hostPortText, hostCidText;
    private ToggleButton gprsSwitch;
    private Dialog gprsUserDialog, hostIpDialog, hostPortDialog, hostCidDialog;
    private ProgressDialog progressDialog;

    /**
     * Holds the host address as last decoded from the device. Until data arrives it keeps this
     * default, which is the text the IP dialog opens with.
     */
    private StringBuilder hostIp = new StringBuilder("192.168.1.1");

    /**
     * Created on the activity's thread, so the view updates below run on the main thread wherever
     * onDeviceDataReceived is called from.
     */
    private Handler statusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogHelper.dismissDialogs(progressDialog);

                    try {
                        // Cancelling the pending retries and the ten-second failure message stops
                        // further status requests and keeps the no-response toast from showing
                        // once data has come in.
                        statusHandler.removeMessages(Handler_key.GET_STATU.ordinal());
                        statusHandler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());

                        // The field's hex text is parsed in base 10 and used as the signal icon's
                        // drawable level. Any exception here or below skips the remaining fields,
                        // while the fields already set keep their new values.
                        int GSMStatus = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("GSMStatus")).trim());
                        signalIcon.setImageResource(R.drawable.sim_signal);
                        signalIcon.setImageLevel(GSMStatus);

                        int GPRSStatus = Integer.parseInt(GizWifiManager.bytesToHexString((byte[]) cache.get("GPRSStatus")).trim());
                        // Zero picks the first status text; any other value picks the second.
                        if (0 == GPRSStatus) {
                            gprsStatusText.setText(getString(R.string.gprs_status1));
                        } else {
                            gprsStatusText.setText(getString(R.string.gprs_status2));
                        }

                        boolean GPRSSwitch = (boolean) cache.get("GPRSSwitch");
                        gprsSwitch.setChecked(GPRSSwitch);

                        String user = GizWifiManager.bytesToHexString((byte[]) cache.get("GPRSUser")).trim();
                        gprsUserText.setText(user);

                        byte[] IP = (byte[]) cache.get("IP");
                        hostIp.delete(0, hostIp.length());
                        // Bytes are read as single characters up to the first zero byte or the end
                        // of the array. For example, the bytes '1','0','.','0','.','0','.','1'
                        // followed by zeros give 10.0.0.1.
                        for (int i = 0; i < IP.length && IP[i] != 0x00; i++) {
                            hostIp.append((char) IP[i]);
                        }
                        hostIpText.setText(hostIp.toString());

                        String port = GizWifiManager.bytesToHexString((byte[]) cache.get("Port")).trim();
                        // The port's hex text is read in base 16 and shown in decimal, so the hex
                        // text 1f90 shows as 8080.
                        hostPortText.setText("" + Integer.parseInt(port, 16));

                        String CIDNo = GizWifiManager.bytesToHexString((byte[]) cache.get("CIDNo")).trim();
                        hostCidText.setText(CIDNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATU:
                    // A retry only repeats the request while a device is known; its reply still
                    // arrives through onDeviceDataReceived.
                    if (null != gizDevice) {
                        gizManager.requestDeviceStatus(gizDevice);
                    }
                    break;
                case GET_STATU_FAILED:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(NetSetActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_set);

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        signalIcon = (ImageView) findViewById(R.id.iv_gsm_status);
        gprsStatusText = (TextView) findViewById(R.id.tv_gprs_status);

        gprsSwitch = (ToggleButton) findViewById(R.id.tb_gprs_switch);
        RelativeLayout gprsUserRl = (RelativeLayout) findViewById(R.id.rl_gprs_user);
        gprsUserText = (TextView) findViewById(R.id.tv_gprs_user);
        RelativeLayout hostIpRl = (RelativeLayout) findViewById(R.id.rl_host_ip);
        hostIpText = (TextView) findViewById(R.id.tv_host_ip);
        RelativeLayout hostPortRl = (RelativeLayout) findViewById(R.id.rl_host_port);
        hostPortText = (TextView) findViewById(R.id.tv_host_port);
        RelativeLayout hostCidRl = (RelativeLayout) findViewById(R.id.rl_host_cid);
        hostCidText = (TextView) findViewById(R.id.tv_host_cid);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));


        Intent intent = getIntent();
        if (null != intent) {
            gizDevice = intent.getParcelableExtra("currentDevice");
        }
        // Without a device the screen stays inert: it gets no click listeners, no status query and
        // no progress dialog.
        if (null == gizDevice) {
            return;
        }

        gprsSwitch.setOnClickListener(this);
        gprsUserRl.setOnClickListener(this);
        hostIpRl.setOnClickListener(this);
        hostPortRl.setOnClickListener(this);
        hostCidRl.setOnClickListener(this);

        queryStatus();


    }


    private void queryStatus() {
        if (null == gizDevice) {
            Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
            return;
        }
        gizDevice.setListener(deviceListener);
        gizManager.requestDeviceStatus(gizDevice);
        // Retries go out at 2, 4 and 7 seconds. If no RECEIVED arrives first, the message at 10
        // seconds closes the progress dialog and shows a no-response toast.
        statusHandler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
        statusHandler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
        statusHandler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
        statusHandler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog, gprsUserDialog, hostIpDialog, hostPortDialog, hostCidDialog);
        // Removing every pending message keeps retries and the failure toast from running after
        // the activity is gone.
        statusHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> data) {
        // An empty map, or data for another device (DIDs compared ignoring case), is dropped.
        // gizDevice is non-null here because the listener is only set once a device is present.
        if (data.isEmpty() || !device.getDid().equalsIgnoreCase(gizDevice.getDid())) {
            return;
        } else {
            // The cache is replaced, not merged, so the handler sees only the latest report.
            cache.clear();
            cache.putAll(data);
            statusHandler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tb_gprs_switch:
                // A ToggleButton flips its state before the click listener runs, so isChecked is
                // the new state being requested.
                gizManager.sendCommand(gizDevice, "GPRSSwitch", gprsSwitch.isChecked());
                break;
            case R.id.rl_gprs_user:
                gprsUserDialog = DialogHelper.showNumericInputDialog(NetSetActivity.this, getString(R.string.gprs_user), "000000 - 999999", null, new DialogCallback() {
                    @Override
                    public void onConfirm(String msg, DialogInterface dialog) {
                        // Exactly six digits are required. The digit text is handed to
                        // HexUtil.hexToBytes as hex, and the display reads this field back as hex
                        // text.
                        if (msg.length() != 6) {
                            Toast.makeText(NetSetActivity.this, getString(R.string.password_length_must_be_6), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        byte[] values = HexUtil.hexToBytes(msg);
                        gizManager.sendCommand(gizDevice, "GPRSUser", values);
                    }
                }, 6);
                gprsUserDialog.show();
                break;
            case R.id.rl_host_ip:
                hostIpDialog = DialogHelper.showLinkDialog(NetSetActivity.this, hostIp.toString(), new DialogCallback() {
                    @Override
                    public void onConfirm(String message, DialogInterface dialog) {
                        if(!StringUtil.isValidIp(message)){
                             Toast.makeText(NetSetActivity.this, getString(R.string.ip_format_error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The address is sent as its string bytes in a fixed 20-byte field. The
                        // unused tail stays zero, which is where the read side stops.
                        byte[] bytes = new byte[20];
                        byte[] values = message.getBytes();
                        System.arraycopy(values, 0, bytes, 0, values.length);
                        gizManager.sendCommand(gizDevice, "IP", bytes);
                    }
                });
                hostIpDialog.show();
                break;
            case R.id.rl_host_port:
                hostPortDialog = DialogHelper.showNumericInputDialog(this, getString(R.string.host_port), "1 - 65535", null, new DialogCallback() {
                    @Override
                    public void onConfirm(String msg, DialogInterface dialog) {
                        // The dialog is limited to 5 digits and answers no empty entry.
                        int port = Integer.parseInt(msg);
                        if (port > 65535 || port < 1) {
                            ToastUtil.showShort(NetSetActivity.this, getString(R.string.port_format_error));
                            return;
                        }
                        String portString = Integer.toHexString(port);
                        // Left-pads the hex form to four digits, so port 80 becomes 50 and then
                        // 0050, and 65535 stays ffff.
                        for (int i = portString.length(); i < 4; i++) {
                            portString = "0" + portString;
                        }
                        gizManager.sendCommand(gizDevice, "Port", HexUtil.hexToBytes(portString));
                    }
                }, 5);
                hostPortDialog.show();
                break;
            case R.id.rl_host_cid:
                hostCidDialog = DialogHelper.showNumericInputDialog(this, getString(R.string.host_cid), "0000 - 9999", null, new DialogCallback() {
                    @Override
                    public void onConfirm(String msg, DialogInterface dialog) {
                        // Exactly four digits are required; as with the user field, the digits are
                        // passed as hex text.
                        if (msg.length() != 4) {
                            Toast.makeText(NetSetActivity.this, getString(R.string.string_length_must_be_4), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        byte[] bytes = HexUtil.hexToBytes(msg);
                        gizManager.sendCommand(gizDevice, "CIDNo", bytes);
                    }
                }, 4);
                hostCidDialog.show();
                break;
        }
    }
}
