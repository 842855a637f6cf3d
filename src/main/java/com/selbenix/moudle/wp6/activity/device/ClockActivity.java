/*
 * Shows the device's two clock alarm slots, ClockAlarm1 and ClockAlarm2, and lets the user edit,
 * add or delete them. Each resume asks the device for its status. Replies arrive in
 * onDeviceDataReceived, which copies them into the shared cache and hands them to the handler, and
 * the handler rebuilds the list from the two three-byte alarm values. alarmKeys and timeEntities
 * are rebuilt together there, so alarmKeys ends up holding only the keys of empty slots. The
 * click, long-click and add handlers use alarmKeys to map a row or a new alarm to a slot key.
 * Editing and adding open SetTimeActivity with that key, and deleting writes three zero bytes to
 * the slot.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.moudle.wp6.adapter.ClockAdapter;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 时钟打点
 */
public class ClockActivity extends BaseActivity implements View.OnClickListener{

    /**
     * One entry per non-empty alarm slot, in slot order; the adapter is built on this same list.
     */
    private ArrayList<TimeEntity> timeEntities = new ArrayList<TimeEntity>();
    /**
     * After each status update, holds the keys of slots that are still empty; size 0 means both
     * slots hold alarms.
     */
    private ArrayList<String> alarmKeys = new ArrayList<String>();
    private ListView alarmListView;
    private ClockAdapter alarmAdapter;
    private ImageView addButton;
    /**
     * One-based position of the long-pressed row, read later by the delete confirmation.
     */
    private int selectedPosition;
    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    private Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_timing);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.clock));
        addButton = (ImageView) findViewById(R.id.iv_add);
        ImageView backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // 判断非空
        Intent intent = getIntent();
        // Without an intent the rest of setup is skipped: no adapter, list listeners, progress
        // dialog or delete dialog are created.
        if (intent == null) {
            return;
        }
        device = intent.getParcelableExtra("currentDevice");
        device.setListener(deviceListener);
        alarmListView = (ListView) findViewById(R.id.lv_list);
        alarmAdapter = new ClockAdapter(this, timeEntities);
        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored one-based, so the delete handler tests for 1, not 0, to mean the first
                // row.
                selectedPosition = position + 1;
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog.show();
                }
                return true;
            }
        });
        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TimeEntity timeEntity = timeEntities.get(position);
                Intent intent = new Intent(ClockActivity.this, SetTimeActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("hour", timeEntity.getHour());
                intent.putExtra("minute", timeEntity.getMinute());
                intent.putExtra("week", timeEntity.getWeek());
                intent.putExtra("currentDevice", device);
                // Maps the row to a slot key. With no free keys both slots are listed, so row 0 is
                // ClockAlarm1 and row 1 is ClockAlarm2. With one free key only the other slot has
                // a row, e.g. alarmKeys = [ClockAlarm1] means the row is ClockAlarm2. With two
                // free keys there are no rows to click.
                if(alarmKeys.size() == 0){
                    if(position == 0){
                        intent.putExtra("key", "ClockAlarm1");
                    }else {
                        intent.putExtra("key","ClockAlarm2");
                    }
                }else if(alarmKeys.size() == 1){
                    if(alarmKeys.contains("ClockAlarm1")){
                        intent.putExtra("key","ClockAlarm2");
                    }else {
                        intent.putExtra("key","ClockAlarm1");
                    }
                }
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
        progressDialog.setCanceledOnTouchOutside(false);

        deleteDialog = DialogHelper.showConfirmDialog(
                this, null, getString(R.string.confirm_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same slot mapping as the item click, but using selectedPosition where 1
                        // is the first row. Three zero bytes give a week byte of 00, which
                        // addTimeEntity treats as empty on the next refresh, so the row
                        // disappears.
                        if (alarmKeys.size() == 0) {
                            if (selectedPosition == 1) {
                                gizManager.sendCommand(device, "ClockAlarm1", HexUtil.hexToBytes("000000"));
                            } else {
                                gizManager.sendCommand(device, "ClockAlarm2", HexUtil.hexToBytes("000000"));
                            }
                        }else if(alarmKeys.size() == 1){
                            if(alarmKeys.contains("ClockAlarm1")){
                                gizManager.sendCommand(device, "ClockAlarm2", HexUtil.hexToBytes("000000"));
                            }else {
                                gizManager.sendCommand(device, "ClockAlarm1", HexUtil.hexToBytes("000000"));
                            }
                        }
                        dialog.dismiss();
                    }
                }
        );

        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // No free keys means both slots are taken, so a limit message is shown instead of opening
        // the editor.
        if (alarmKeys.size() == 0) {//添加时钟
            Toast.makeText(ClockActivity.this, getString(R.string.group_limit_2), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, SetTimeActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("hour", "");
        intent.putExtra("minute", "");
        // A new alarm starts with blank hour and minute and this preset week pattern.
        intent.putExtra("week", "01111111");
        intent.putExtra("currentDevice", device);
        // Takes and removes the first free key, so a second tap before the next refresh gets the
        // other free slot; onResume rebuilds alarmKeys from device data.
        intent.putExtra("key", alarmKeys.remove(0));
        startActivity(intent);
    }


    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        // Ignores empty updates and updates from any device other than the one this screen was
        // opened for.
        if (map.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        // Replaces the shared cache wholesale and leaves parsing to the handler, which runs on the
        // thread that created it, so list changes happen there.
        cache.clear();
        cache.putAll(map);
        handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
    }


    /**
     * Message what values are Handler_key ordinals, turned back into keys by values()[msg.what].
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];

            switch (key) {
                case RECEIVE_DATA:
                    DialogHelper.dismissDialogs(progressDialog);

                    try {
                        if (cache != null && cache.size() > 0) {
                            // A reply with data has arrived, so the pending status retry and the
                            // timeout are cancelled.
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                            timeEntities.clear();

                            // Both keys start as free; addTimeEntity removes each key whose slot
                            // holds an alarm.
                            alarmKeys.clear();
                            alarmKeys.add("ClockAlarm1");
                            alarmKeys.add("ClockAlarm2");

                            // Slot 1 is added before slot 2, which keeps row 0 as ClockAlarm1 when
                            // both exist, matching the click and delete mappings.
                            addTimeEntity(GizWifiManager.bytesToHexString((byte[]) cache.get("ClockAlarm1")), "ClockAlarm1");

                            addTimeEntity(GizWifiManager.bytesToHexString((byte[]) cache.get("ClockAlarm2")), "ClockAlarm2");

                            alarmAdapter.updateTimes(timeEntities);
                        }
                    } catch (Exception e) {
                        // A missing or malformed alarm value ends here, before updateTimes, so the
                        // adapter is not told about the partly rebuilt list.
                        e.printStackTrace();
                    }

                    break;

                case GET_STATUS:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }

                    break;

                case TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(ClockActivity.this, R.string.no_data_response);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Requests status now and again after 2 s. If no RECEIVE_DATA cancels them, TIMEOUT at 7 s
        // hides the dialog and shows a no-response toast.
        progressDialog.show();
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog, deleteDialog);
        // Drops pending GET_STATUS and TIMEOUT messages so none are handled after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * data is the slot's hex text: characters 0-1 are the hour, 2-3 the minute and 4-5 a week byte
     * turned into binary text. Example: "081e7f" gives hour "08", minute "1e" and the binary text
     * of 7f. A week of 00000000 or 10000000 counts as empty, so no row is added and the key stays
     * free.
     */
    private void addTimeEntity(String data, String key) {
        String week = HexUtil.hexToBinaryText(data.substring(4, 6));
        if (!week.equals("00000000") && !week.equals("10000000")) {
            TimeEntity timeEntity = new TimeEntity();
            timeEntity.setHour(data.substring(0, 2));
            timeEntity.setMinute(data.substring(2, 4));
            timeEntity.setWeek(HexUtil.hexToBinaryText(data.substring(4, 6)));
            timeEntities.add(timeEntity);

            alarmKeys.remove(key);
        }

    }


    /**
     * Only ordinals pass through the handler, so each message code follows the declaration order
     * here.
     */
    private enum Handler_key {
        GET_STATUS,
        RECEIVE_DATA,
        TIMEOUT
    }
}
