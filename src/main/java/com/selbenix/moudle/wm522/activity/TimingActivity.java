/*
 * Lists the timed entries held in the device slots AutoArm1 to AutoArm4 and lets the user add,
 * edit, toggle and delete them. On resume it polls for status at 0, 2 and 4 seconds with a timeout
 * at 7 seconds; matching replies are copied into the inherited cache and posted as RECEIVE_DATA.
 * The handler rebuilds three parallel lists from the cache: timeEntities for display, keys with
 * the slot of each row, and availableKeys with the free slots. Adding and editing open
 * SetTimeActivity with a slot key, while deleting, the row toggle and the AutoPush switch send
 * device commands directly.
 */
package com.selbenix.moudle.wm522.activity;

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
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wp6.adapter.TimingAdapter;
import com.selbenix.moudle.wp6.activity.device.SetTimeActivity;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice device;
    private RelativeLayout pushLayout;
    private ToggleButton autoPushToggle;
    private ProgressDialog loadingDialog;
    private Dialog deleteDialog;
    /**
     * Rows shown by the adapter; row i belongs to the slot at index i in keys, since
     * parseTimeEntry appends to both together.
     */
    private ArrayList<TimeEntity> timeEntities = new ArrayList<>();
    private TimingAdapter adapter;
    private ArrayList<String> keys = new ArrayList<>();//服务器每一列事情对应的key，后面删除修改添加事情用
    private ArrayList<String> availableKeys = new ArrayList<>();//服务器剩余可用的key，后面添加事情用
    /**
     * Row of the last long press, read later by the delete dialog's confirm callback.
     */
    private int selectedIndex;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case TIMEOUT:
                    DialogHelper.dismissDialogs(loadingDialog);
                    ToastUtil.showShort(TimingActivity.this, R.string.no_data_response);
                    break;
                case RECEIVE_DATA:
                    DialogHelper.dismissDialogs(loadingDialog);
                    try {
                        // Nothing is rebuilt until data exists; then the remaining polls and the
                        // timeout are cancelled.
                        if (cache != null && cache.size() > 0) {
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                            // All three lists are rebuilt from scratch: every slot starts as free
                            // and parseTimeEntry removes each slot that holds an entry, so
                            // availableKeys ends with the empty slots in slot order.
                            timeEntities.clear();
                            keys.clear();
                            availableKeys.clear();
                            availableKeys.add("AutoArm1");
                            availableKeys.add("AutoArm2");
                            availableKeys.add("AutoArm3");
                            availableKeys.add("AutoArm4");
                            parseTimeEntry(GizWifiManager.bytesToHexString((byte[]) cache.get("AutoArm1")), "AutoArm1");
                            parseTimeEntry(GizWifiManager.bytesToHexString((byte[]) cache.get("AutoArm2")), "AutoArm2");
                            parseTimeEntry(GizWifiManager.bytesToHexString((byte[]) cache.get("AutoArm3")), "AutoArm3");
                            parseTimeEntry(GizWifiManager.bytesToHexString((byte[]) cache.get("AutoArm4")), "AutoArm4");
                            // The AutoPush row appears only when at least one entry exists; a
                            // missing AutoPush value throws during unboxing and is caught below,
                            // after the lists are rebuilt but before adapter.setTimeList runs.
                            if (timeEntities.size() > 0) {
                                pushLayout.setVisibility(View.VISIBLE);
                                autoPushToggle.setChecked((boolean) cache.get("AutoPush"));
                            } else {
                                pushLayout.setVisibility(View.GONE);
                            }
                            adapter.setTimeList(timeEntities);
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
        setContentView(R.layout.activity_timing_wm522);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        device = intent.getParcelableExtra("currentDevice");
        ImmersionBar.with(this)
                .statusBarColor(R.color.bg_wm522)
                .fitsSystemWindows(true)
                .init();
        ImageView addButton = (ImageView) findViewById(R.id.iv_add);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pushLayout = (RelativeLayout) findViewById(R.id.rl_push);
        autoPushToggle = (ToggleButton) findViewById(R.id.tb_timing_switch);
        ListView timeList = (ListView) findViewById(R.id.lv_list);
        // Adapter callback: the given cmdHex is converted to bytes and written to the slot of that
        // row.
        adapter = new TimingAdapter(this, timeEntities) {
            @Override
            public void onTimingChanged(int position, String cmdHex) {
                gizManager.sendCommand(device, keys.get(position), HexUtil.hexToBytes(cmdHex));
            }
        };
        timeList.setAdapter(adapter);//listView设置适配器
        timeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved in a field so the confirm callback, created afterwards,
                // deletes the row that was long-pressed; an open delete dialog is closed first.
                selectedIndex = position;
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
                deleteDialog = DialogHelper.showConfirmDialog(TimingActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting writes 000000 to the slot; its week byte 00 makes
                        // parseTimeEntry skip it on the next refresh, so the slot returns to
                        // availableKeys.
                        gizManager.sendCommand(device, keys.get(selectedIndex), HexUtil.hexToBytes("000000"));
                        dialog.dismiss();
                    }
                });
                deleteDialog.show();
                return true;
            }
        });
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing passes the row's hour, minute and week text plus its slot key, so
                // SetTimeActivity writes back to the same slot.
                TimeEntity entity = timeEntities.get(position);
                Intent intent = new Intent(TimingActivity.this, SetTimeActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("hour", entity.getHour());
                intent.putExtra("minute", entity.getMinute());
                intent.putExtra("week", entity.getWeek());
                intent.putExtra("currentDevice", device);
                intent.putExtra("key", keys.get(position));
                startActivity(intent);
            }
        });
        // The AutoPush toggle uses a click listener rather than a checked-change one, so
        // setChecked during a refresh sends nothing.
        autoPushToggle.setOnClickListener(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loging));
        addButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener and poll schedule are restarted on every resume, so changes saved in
        // SetTimeActivity are reloaded when returning here.
        device.setListener(deviceListener);
        DialogHelper.showDialogIfNeeded(this, loadingDialog);
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(loadingDialog, deleteDialog);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                if (availableKeys.size() <= 0) {
                    Toast.makeText(this, getString(R.string.group_limit_4), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, SetTimeActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("hour", "");
                    intent.putExtra("minute", "");
                    intent.putExtra("week", "01111111");
                    intent.putExtra("currentDevice", device);
                    // The first free slot is taken and removed locally, so a second add before the
                    // next refresh picks a different slot; the next RECEIVE_DATA rebuilds the list
                    // from the device anyway.
                    intent.putExtra("key", availableKeys.remove(0));
                    startActivity(intent);
                }
                break;
            case R.id.tb_timing_switch:
                gizManager.sendCommand(device, "AutoPush", autoPushToggle.isChecked());
                break;
        }
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
    }

    /**
     * cmd is the slot's hex text, two characters each for hour, minute and week; a week field
     * whose binary text is 00000000 or 10000000 marks an empty slot and adds nothing.
     */
    private void parseTimeEntry(String cmd, String key) {
        if (HexUtil.hexToBinaryText(cmd.substring(4, 6)).equals("00000000") || HexUtil.hexToBinaryText(cmd.substring(4, 6)).equals("10000000")) {
            return;
        }
        TimeEntity entity = new TimeEntity();
        // An hour value of 50 or more marks a disabled entry
        int hour = Integer.parseInt(cmd.substring(0, 2));
        // The hour characters are parsed as decimal: for 58307F, 58 is at least 50, so the entry
        // is disabled and shown as hour 08 with minute 30.
        if (hour >= 50) {
            entity.setEnable(false);
            hour = hour - 50;
        } else {
            entity.setEnable(true);
        }
        String hourText = hour + "";
        if (hourText.length() == 1) {
            hourText = "0" + hourText;
        }
        entity.setHour(hourText);
        // The minute is kept as the raw two characters, without padding or range checks.
        entity.setMinute(cmd.substring(2, 4));
        entity.setWeek(HexUtil.hexToBinaryText(cmd.substring(4, 6)));
        entity.setCmdHex(cmd);
        timeEntities.add(entity);
        // The slot is recorded at the same index as its entity and no longer counts as free.
        keys.add(key);
        availableKeys.remove(key);
    }

    private enum Handler_key {
        GET_STATUS,
        RECEIVE_DATA,
        TIMEOUT
    }
}
