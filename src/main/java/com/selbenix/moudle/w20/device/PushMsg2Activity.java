/*
 * Lets the user read and change the text message stored on a device for one of 99 remotes (type 0)
 * or zones (other types). The selected index is sent as one byte, `numIndex + 1` for a remote or
 * `numIndex + 129` for a zone, followed by up to 31 bytes of UTF-8 text, under the "PushText" data
 * point. `onResume` queues polling messages. Device reports pass through `onDeviceDataReceived`
 * into the shared `cache`, and the handler then parses them under `RECEIVED`. A reply for the
 * selected index closes the progress dialog and cancels the pending polls. When a save is pending,
 * the reply also decides which success or failure toast is shown.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogHelper;
import com.f.net.Logger;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class PushMsg2Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Messages carry a constant's ordinal as `what` and the handler decodes it with
     * `values()[what]`, so each constant's position is its message code.
     */
    private enum handler_key {
        RECEIVED,
        GET_STATUE,
        GET_STATUE_TIMEOUT, // 获取单前状态超时
    }

    private GizWifiDevice device;
    private TextView saveBtn;
    private ProgressDialog progressDialog;
    private Button numButton, easyButton;
    private boolean modifying;
    private Dialog dialog;
    private int deviceType; // 0遥控 1 防区
    /**
     * Zero-based index of the selected remote or zone, 0 to 98, matching positions in `numLabels`
     * and `remoteLabels`.
     */
    private int numIndex;
    private EditText msgEdit;
    private int remoteIndex;
    private int zoneIndex;
    private String[] numLabels;
    private String[] remoteLabels;
    private String[] remoteNames;
    private String[] zoneNames;
    /**
     * Text of the last save, compared with the text the device reports back while `modifying` is
     * true.
     */
    private String pendingText = "";
    /**
     * Buffer for the text part of a reply; each `RECEIVED` overwrites all 31 bytes, so nothing
     * from an earlier reply is left.
     */
    private byte[] msgBytes = new byte[31];

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Turns the message code back into its constant; a `what` outside 0 to 2 would throw
            // here.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE:
                    if (device == null) {
                        break;
                    }
                    // Sends the selected index with no text; the device's answer is handled under
                    // `RECEIVED`. For example, remote index 0 goes out as 1, and zone index 4 goes
                    // out as 133.
                    if(deviceType == 0)
                    {
                        gizManager.sendCommand(device, "PushText", buildPushPacket(numIndex+1, ""));
                    }else
                        gizManager.sendCommand(device, "PushText", buildPushPacket(numIndex+129, ""));
                    break;

                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(PushMsg2Activity.this, R.string.no_data_response);
                    break;

                case RECEIVED:

                    if (cache == null) {
                        break;
                    }
                    if (cache.size() <= 0) {
                        return;
                    }

                    try {

                        // The reply is taken as byte 0 = index and bytes 1 to 31 = text, so it
                        // must be at least 32 bytes long; a shorter array makes `arraycopy` throw,
                        // and the catch below only logs it.
                        byte[] pushBytes = (byte[]) cache.get("PushText");

                        Logger.debug("jdoe_PushMsg2Activity_handleMessage16", "PushText = " + Arrays.toString(pushBytes));
                        Logger.debug("jdoe_PushMsg2Activity_handleMessage", "PushText = " + new String(pushBytes));

                        System.arraycopy(pushBytes, 1, msgBytes, 0, 31);

                        // `String.trim` removes every char up to U+0020, NUL included, so the zero
                        // padding after the text is dropped.
                        String pushText = new String(msgBytes).trim();

                        boolean pushFlag = false; // 0,1
                        Object o = cache.get("PushFlag");
                        int flag;
                        // "PushFlag" arrives as an Integer for the "W20" product and as a Boolean
                        // otherwise; both become 0 or 1 here.
                        if (device.getProductName().equals("W20")) {
                            flag = (Integer) cache.get("PushFlag");
                        } else {
                            pushFlag = (Boolean) o;
                            flag = pushFlag ? 1 : 0;
                        }
                        // Only replies with flag 0 are shown; any other reply returns with the
                        // dialog still up and the polls still queued.
                        if (flag != 0) {
                            return;
                        }
                        byte zone = pushBytes[0];

                        // Same index encoding as the request: zone 5 gives 5+129 = 134, which as a
                        // signed byte is -122, matching the signed pushBytes[0]. Packets for another
                        // index are ignored and the retries keep running.
                        byte selectZone = (byte) (deviceType == 0?numIndex + 1: numIndex + 129);
                        if (selectZone != zone) {
                            return;
                        }
                        // The remaining polls and the timeout are removed so they neither resend
                        // the request nor show the no-data toast after a good reply.
                        DialogHelper.dismissDialogs(progressDialog);
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());

                        msgEdit.setText(pushText);
                        // A save counts as successful only if the device reports back exactly the
                        // trimmed text that was sent.
                        if (modifying) {
                            if (pushText.equals(pendingText)) {
                                ToastUtil.showShort(PushMsg2Activity.this, getString(R.string.modify_success));
                            } else {
                                ToastUtil.showShort(PushMsg2Activity.this, getString(R.string.modify_failed));
                            }
                            modifying = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg2_w20);

        Intent intent = getIntent();
        // Returning here leaves `device` null, and `onResume` then skips the listener and polling.
        if (intent == null) {
            return;
        }
        device = intent.getParcelableExtra("currentDevice");
        // The extra "type" picks the mode: 0 means remotes, and any other value means zones.
        deviceType = intent.getIntExtra("type", 0);
        initViews();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));

        // Labels are numbered 1 to 99, so label i stands for `numIndex` i.
        numLabels = new String[99];
        remoteLabels = new String[99];
        for (int i = 0; i < 99; i++) {
            numLabels[i] = String.format(getString(R.string.fangqu_num), i + 1);
        }
        for (int i = 0; i < 99; i++) {
            remoteLabels[i] = String.format(getString(R.string.remotes_format), i + 1);
        }

        remoteNames = getResources().getStringArray(R.array.remote_names);
        zoneNames = getResources().getStringArray(R.array.zone_names);
        // Stays visible until a matching reply arrives or the 10-second timeout fires.
        progressDialog.show();
    }

    private void initViews() {
        ImageView ivBack = findViewById(R.id.ivBack);
        saveBtn = findViewById(R.id.tv_save);
        TextView typeText = findViewById(R.id.tv_type);
        numButton = findViewById(R.id.btn_num);
        easyButton = findViewById(R.id.btn_easy_set);
        msgEdit = findViewById(R.id.et_msg);
        msgEdit.setCursorVisible(false);
        msgEdit.setOnClickListener(this);
        if(deviceType == 0)
        {
            typeText.setText(getString(R.string.zone_attr_tip0_w20));
            numButton.setText(String.format(getString(R.string.remotes_format), 1));
            msgEdit.setHint(getString(R.string.ple_remote_name));
        }else
        {
            typeText.setText(getString(R.string.zone_attr_tip1_w20));
            numButton.setText(String.format(getString(R.string.fangqu_num), 1));
            msgEdit.setHint(getString(R.string.ple_zone_name));
        }
        numButton.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        easyButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler == null) {
            return;
        }
        if (device == null) {
            return;
        }
        // Registers the listener and subscribes so device reports reach `onDeviceDataReceived`.
        if (deviceListener != null) {
            device.setListener(deviceListener);
            device.setSubscribe(true);
        }
        // Polls now and at 2, 4 and 7 seconds, with the timeout at 10 seconds; a matching reply
        // removes whatever is still queued.
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.et_msg:
                // The cursor is shown only after the text field is tapped; the pickers and save
                // hide it again.
                msgEdit.setCursorVisible(true);
                break;
            // Fills the text field from a preset name list without sending anything; the user
            // still has to save.
            case R.id.btn_easy_set: {
                msgEdit.setCursorVisible(false);
                if(deviceType == 0)
                {
                    dialog = DialogHelper.showPickerDialog(this,
                            getString(R.string.zone_attr_tip0_w20),
                            remoteNames, remoteIndex, new DialogHelper.PickerListener() {
                                @Override
                                public void onPicked(int selectedIndex, String selectedValue) {
                                    // Remembering the choice makes the picker reopen on it next
                                    // time.
                                    remoteIndex = selectedIndex;
                                    msgEdit.setText(selectedValue);
                                }

                                @Override
                                public void onValueSelected(String selectedValue) {
                                }
                            });
                }else
                {
                    dialog = DialogHelper.showPickerDialog(this,
                            getString(R.string.zone_attr_tip1_w20),
                            zoneNames, zoneIndex, new DialogHelper.PickerListener() {
                                @Override
                                public void onPicked(int selectedIndex, String selectedValue) {
                                    zoneIndex = selectedIndex;
                                    msgEdit.setText(selectedValue);
                                }

                                @Override
                                public void onValueSelected(String selectedValue) {
                                }
                            });
                }
                dialog.show();
            }
                break;
            // Choosing a new index immediately asks the device for that index's text.
            case R.id.btn_num: {
                msgEdit.setCursorVisible(false);
                if(deviceType == 0)
                {
                    dialog = DialogHelper.showPickerDialog(this,
                            getString(R.string.zone_attr_tip0_w20),
                            remoteLabels, numIndex, new DialogHelper.PickerListener() {
                                @Override
                                public void onPicked(int selectedIndex, String selectedValue) {
                                    numIndex = selectedIndex;
                                    numButton.setText(selectedValue);
                                    gizManager.sendCommand(device, "PushText", buildPushPacket(numIndex+1, ""));
                                    progressDialog.show();
                                }

                                @Override
                                public void onValueSelected(String selectedValue) {
                                }
                            });
                }else
                {
                    dialog = DialogHelper.showPickerDialog(this,
                            getString(R.string.zone_attr_tip1_w20),
                        numLabels, numIndex, new DialogHelper.PickerListener() {
                            @Override
                            public void onPicked(int selectedIndex, String selectedValue) {
                                numIndex = selectedIndex;
                                numButton.setText(selectedValue);
                                gizManager.sendCommand(device, "PushText", buildPushPacket(numIndex+129, ""));
                                progressDialog.show();
                            }

                            @Override
                            public void onValueSelected(String selectedValue) {
                            }
                        });
                }
                dialog.show();
            }
                break;
            case R.id.tv_save: {

                String msg = msgEdit.getText().toString().trim();
                // Two limits apply: `getByteLength` at most 15, and real UTF-8 length at most 31.
                // "abc中文" counts 3 + 3 + 3 = 9 and passes. Six ideographs count 18 and are
                // refused.
                if (getByteLength(msg) > 15 || msg.getBytes(Charset.forName("UTF-8")).length > 31) {

                    ToastUtil.showShort(PushMsg2Activity.this, getString(R.string.zone_attr_tip4_w20));
                    return;
                }
                msgEdit.setCursorVisible(false);
                // `modifying` and `pendingText` are set before sending so the reply handler can
                // compare the result.
                modifying = true;
                pendingText = msg;
                if(deviceType ==  0)
                {
                    gizManager.sendCommand(device, "PushText", buildPushPacket(numIndex+1, msg));
                }else
                {
                    gizManager.sendCommand(device, "PushText", buildPushPacket(numIndex+129, msg));
                }

                // Only the timeout is queued here, so confirmation depends on the device reporting
                // the new text by itself.
                handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
            }
                break;
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        // Empty reports and reports from other devices, compared by DID ignoring case, are
        // dropped.
        if (map.isEmpty()) {
            return;
        }

        if (!this.device.getDid().equalsIgnoreCase(device.getDid())) {
            return;
        }

        // The cache is replaced rather than merged, so `RECEIVED` sees only the latest report.
        cache.clear();
        cache.putAll(map);

        // Parsing and view updates happen on the handler's thread rather than in this callback.
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(dialog, progressDialog);
    }

    /**
     * Builds the 32-byte "PushText" value: byte 0 holds the low 8 bits of `zoneNum`, and the text
     * starts at byte 1. Text longer than 31 UTF-8 bytes would make `arraycopy` throw, which is why
     * the save handler checks the length first.
     */
    private byte[] buildPushPacket(int zoneNum, String msg) {
        byte[] packet = new byte[32];
        packet[0] = (byte) zoneNum;
        try {
            byte[] bytes = null;
            // Empty text copies 31 zero bytes, so the text field of the packet stays all zeros.
            if (msg.length() > 0) {
                bytes = msg.getBytes("UTF-8");
            } else {
                bytes = new byte[31];
            }
            System.arraycopy(bytes, 0, packet, 1, bytes.length);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return packet;
    }

    /**
     * Weighted length: each char in U+4E00 to U+9FA5 counts 3 (its UTF-8 size), and every other
     * char counts 1. For example, "ab中" gives 1 + 1 + 3 = 5.
     */
    private int getByteLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            if (("" + text.charAt(i)).matches("[\\u4E00-\\u9FA5]")) {
                length += 3;
            } else {
                length += 1;
            }
        }
        return length;
    }
}
