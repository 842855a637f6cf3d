/*
 * Android screen for eight sensor slots of one Gizwits device: each row can be added or removed,
 * added by scanning a code, renamed, and have its push, enable and fixed-tune flags or tune
 * changed. Device state lives in sensorAttrs, a hex string with four characters per slot, which
 * parseSensors decodes into remoteEntities for RemoteAdapter. onResume polls for status at 0, 2, 4
 * and 7 seconds with a 10-second timeout; onDeviceDataReceived copies each report into cache, and
 * the UPDATE_UI message reparses it and refreshes the list. Each row control sends the whole
 * attribute string back as "SensorsAttr", and the rows change only when the next status report
 * arrives.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm7.entity.RemoteEntity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

/**
 * onClick here handles only the back arrow; every per-row listener is attached in
 * RemoteAdapter.getView.
 */
public class DoorBellActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching Intent; onResume starts no polling when it is null, but getView
     * still reads its MAC address for row names.
     */
    private GizWifiDevice gizDevice;

    private ProgressDialog progressDialog;

    private Dialog musicDialog;

    private Dialog nameDialog;

    /**
     * Holds eight entries after every parseSensors call; the list is rebuilt with new objects, so
     * listeners capture the entity from the last getView.
     */
    private ArrayList<RemoteEntity> remoteEntities = new ArrayList<RemoteEntity>();

    private RemoteAdapter adapter;

    /**
     * Last known attributes: 32 hex characters, four per slot. The all-zero start decodes to eight
     * unadded slots. Row controls patch one slot here before sending, and the next status report
     * overwrites the whole string.
     */
    private StringBuilder sensorAttrs = new StringBuilder(
            "00000000000000000000000000000000");

    /**
     * Row whose code icon was tapped last; onActivityResult reads it to pick the slot number.
     */
    private int sensorIndex;

    /**
     * Device-wide tune from "MusicIdx"; rows without a fixed tune display this name.
     */
    private int defaultMusicIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        // May be null if the extra is absent; onResume checks for that before using it.
        this.gizDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvTitle_name)).setText(getString(R.string.sensor));
        findViewById(R.id.iv_back).setOnClickListener(this);
        ListView lvRemote = (ListView) findViewById(R.id.lv_remote);
        // Parsing the all-zero default first fills remoteEntities, because getCount is fixed at 8
        // and getView indexes this list before any device data arrives.
        parseSensors(sensorAttrs);
        adapter = new RemoteAdapter();
        lvRemote.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != gizDevice) {
            // Set on every resume, so the listener is attached again each time the screen returns.
            gizDevice.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this, progressDialog);
            // The repeated requests cover slow or lost replies; the first UPDATE_UI with data
            // removes the ones still pending and the timeout.
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(),
                    10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog, nameDialog, musicDialog);
        // Clears pending status requests and the timeout so neither runs after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Always eight rows; getItem returns null, so rows read remoteEntities directly by position.
     */
    class RemoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RemoteEntity entity = remoteEntities.get(position);
            ItemViewHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(DoorBellActivity.this, R.layout.item_bell,
                        null);
                holder = new ItemViewHolder();
                holder.addIcon = (ImageView) convertView.findViewById(R.id.cb_add1);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_remoteName1);
                holder.tipsView = (TextView) convertView.findViewById(R.id.tv_tips);
                holder.qrIcon = (ImageView) convertView.findViewById(R.id.cb_qr1);
                holder.pushLayout = (LinearLayout) convertView.findViewById(R.id.ll_push);
                holder.musicLayout = (LinearLayout) convertView.findViewById(R.id.ll_music);
                holder.pushToggle = (ToggleButton) convertView.findViewById(R.id.tb_push);
                holder.controlToggle = (ToggleButton) convertView.findViewById(R.id.tb_control);
                holder.switchToggle = (ToggleButton) convertView.findViewById(R.id.tb_switch);
                holder.musicButton = (Button) convertView.findViewById(R.id.btn_music);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Names are stored per device MAC and a 1-based slot number, so row 0 is slot 1.
            holder.nameView.setText(cloudConfig.getWm7DoorBellName(gizDevice.getMacAddress(), position+1));
            // Added slots hide the tip and code action and show the controls; the tune button
            // shows the slot's own tune only when fixed music is on, otherwise the device default,
            // greyed and disabled.
            if (entity.isAdded()) {
                holder.addIcon.setImageResource(R.drawable.new_icon_delete_round);
                holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode_disable);
                holder.qrIcon.setEnabled(false);
                holder.pushLayout.setVisibility(View.VISIBLE);
                holder.musicLayout.setVisibility(View.VISIBLE);
                holder.tipsView.setVisibility(View.GONE);
                holder.pushToggle.setChecked(entity.isPush());
                holder.controlToggle.setChecked(entity.isEnable());
                holder.musicButton.setText(entity.isFixMusic() ? getMusicName(entity.getMusicIndex()):  getMusicName(defaultMusicIndex));
                holder.musicButton.setBackgroundColor(entity.isFixMusic() ?getResources().getColor(R.color.new_style_w1):getResources().getColor(R.color.button_gray));
                holder.switchToggle.setChecked(entity.isFixMusic());
                holder.musicButton.setEnabled(entity.isFixMusic());
            } else {
                // Unadded slots hide their controls; pushLayout stays INVISIBLE and keeps its
                // space, while musicLayout is GONE.
                holder.addIcon.setImageResource(R.drawable.new_icon_add_round);
                holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode);
                holder.qrIcon.setEnabled(true);
                holder.pushLayout.setVisibility(View.INVISIBLE);
                holder.tipsView.setVisibility(View.VISIBLE);
                holder.musicLayout.setVisibility(View.GONE);
            }
            // Listeners are set again on every getView because recycled views must pick up the new
            // position and entity.
            holder.addIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (entity.isAdded()) {
                        // Slot number sent is position + 5, so row 0 goes out as 5 and row 7 as
                        // 12.
                        gizManager.sendCommand(gizDevice, "DelSensor",
                                HexUtil.hexToBytes(HexUtil.intToHex(position + 5)));
                    } else {
                        gizManager.sendCommand(gizDevice, "AddSensor",
                                HexUtil.hexToBytes(HexUtil.intToHex(position + 5)));
                    }
                }
            });
            holder.qrIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Stored because the scan result comes back later in onActivityResult under
                    // request code 100.
                    sensorIndex = position;
                    Intent intent = new Intent(DoorBellActivity.this,
                            CaptureActivity.class);
                    startActivityForResult(intent, 100);
                }
            });
            holder.nameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    nameDialog = DialogHelper.showTextInputDialog(
                            DoorBellActivity.this,
                            getString(R.string.ple_sensor_name),
                            getString(R.string.sensor_name), ((TextView) view)
                                    .getText().toString(), new DialogCallback() {
                                @Override
                                public void onConfirm(String text, DialogInterface dialog) {
                                    // Only the local name store changes; nothing goes to the
                                    // device, so the list is refreshed here directly.
                                    cloudConfig.setWm7DoorBellName(gizDevice.getMacAddress(), position+1, text);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    nameDialog.show();
                }
            });
            holder.switchToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Flag byte bits from the top are added, enable, push and fixed music, then
                    // four zero bits; here only the fixed-music bit is inverted. Example: added,
                    // enabled, no push and fixed music off become 11010000, which is D0, followed
                    // by the tune index in hex.
                    String binary = (entity.isFixMusic()?"0":"1")+"0000";
                    binary = (entity.isPush()?"1":"0")+binary;
                    binary = (entity.isEnable()?"1":"0")+binary;
                    binary = (entity.isAdded()?"1":"0")+binary;
                    String hex = HexUtil.binaryToHex(binary)+HexUtil.intToHex(entity.getMusicIndex());
                    // Replaces characters key*4 up to key*4+4, so key 2 covers characters 8 to 11
                    // and other slots keep their last known values.
                    sensorAttrs.replace(entity.getKey()*4, entity.getKey()*4+4, hex);
                    // All 32 characters, 16 bytes, are sent, not just this slot.
                    gizManager.sendCommand(gizDevice, "SensorsAttr",
                            HexUtil.hexToBytes(sensorAttrs.toString()));
                }
            });

            holder.pushToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Same byte layout, with only the push bit inverted.
                    String binary = (entity.isFixMusic()?"1":"0")+"0000";
                    binary = (entity.isPush()?"0":"1")+binary;
                    binary = (entity.isEnable()?"1":"0")+binary;
                    binary = (entity.isAdded()?"1":"0")+binary;
                    String hex = HexUtil.binaryToHex(binary)+HexUtil.intToHex(entity.getMusicIndex());
                    sensorAttrs.replace(entity.getKey()*4, entity.getKey()*4+4, hex);
                    gizManager.sendCommand(gizDevice, "SensorsAttr",
                            HexUtil.hexToBytes(sensorAttrs.toString()));
                }
            });

            holder.controlToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Same byte layout, with only the enable bit inverted.
                    String binary = (entity.isFixMusic()?"1":"0")+"0000";
                    binary = (entity.isPush()?"1":"0")+binary;
                    binary = (entity.isEnable()?"0":"1")+binary;
                    binary = (entity.isAdded()?"1":"0")+binary;
                    String hex = HexUtil.binaryToHex(binary)+HexUtil.intToHex(entity.getMusicIndex());
                    sensorAttrs.replace(entity.getKey()*4, entity.getKey()*4+4, hex);
                    gizManager.sendCommand(gizDevice, "SensorsAttr",
                            HexUtil.hexToBytes(sensorAttrs.toString()));
                }
            });

            holder.musicButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The picker opens on the slot's current tune index.
                    musicDialog = DialogHelper.showPickerDialog(DoorBellActivity.this, getString(R.string.music_list), getResources().getStringArray(R.array.music_list), entity.getMusicIndex(),
                            new DialogHelper.PickerListener() {
                                @Override
                                public void onValueSelected(String value) {
                                    // Flags are sent unchanged; only the second byte changes, to
                                    // the picked name's position in music_list.
                                    String binary = (entity.isFixMusic()?"1":"0")+"0000";
                                    binary = (entity.isPush()?"1":"0")+binary;
                                    binary = (entity.isEnable()?"1":"0")+binary;
                                    binary = (entity.isAdded()?"1":"0")+binary;
                                    String hex = HexUtil.binaryToHex(binary)+HexUtil.intToHex(getMusicIndex(value));
                                    sensorAttrs.replace(entity.getKey()*4, entity.getKey()*4+4, hex);
                                    gizManager.sendCommand(gizDevice, "SensorsAttr",
                                            HexUtil.hexToBytes(sensorAttrs.toString()));
                                }
                            });
                    musicDialog.show();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches one row's views in the convertView tag so recycled rows skip findViewById.
     */
    class ItemViewHolder {

        private ImageView addIcon;

        private TextView nameView;

        private TextView tipsView;

        private ImageView qrIcon;

        private LinearLayout pushLayout;

        private LinearLayout musicLayout;
        private ToggleButton pushToggle;
        private ToggleButton controlToggle;
        private ToggleButton switchToggle;
        private Button musicButton;

    }

    /**
     * Reports that are empty or that come from another device are ignored; view updates are left
     * to the handler through UPDATE_UI.
     */
    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> data) {
        if (!data.isEmpty()) {
            if (device.getDid().equalsIgnoreCase(gizDevice.getDid())) {
                cache.clear();
                cache.putAll(data);
                handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
            }
        }
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the activity.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what must be a Handler_key ordinal; any other value would index past the values
            // array.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE:
                    if (null != gizDevice) {
                        gizManager.requestDeviceStatus(gizDevice);
                    }
                    break;
                case UPDATE_UI:
                    // The progress dialog closes on every update, even one with an empty cache.
                    DialogHelper.dismissDialogs(progressDialog);
                    // A reply with missing or malformed fields is swallowed by the catch below,
                    // leaving the previous list on screen; it still cancels the retries and the
                    // timeout.
                    if (null != cache && cache.size() > 0) {
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                        try {
                            defaultMusicIndex = Integer.parseInt(cache.get("MusicIdx") + "");
                            String attrs = GizWifiManager
                                    .bytesToHexString((byte[]) cache.get("SensorsAttr"));
                            // Decoding into a new builder first means sensorAttrs changes only
                            // after the report parses cleanly.
                            parseSensors(new StringBuilder(attrs));
                            sensorAttrs.delete(0, sensorAttrs.length());
                            sensorAttrs.append(attrs);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // parseSensors clears remoteEntities before reading, so a failed parse
                            // can leave the list partial; reparsing the old string restores all
                            // eight entries.
                            parseSensors(sensorAttrs);
                        }
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Runs only if no data update has removed it within 10 seconds.
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(DoorBellActivity.this,
                            R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };

    // Each sensor takes 4 hex chars: a flag byte (added, enable, push, fixed music) and a music index byte
    private void parseSensors(StringBuilder value) {
        // Slot i is read from characters 4i to 4i+3; the lower four flag bits are ignored.
        // Example: "D003" gives D0, 11010000, so the slot is added, enabled, without push, with a
        // fixed tune, and tune 3. The string needs at least 32 characters.
        remoteEntities.clear();
        for (int i = 0; i < 8; i++) {
            String hex = value.substring(4 * i, 4 * (i + 1));
            String binary = HexUtil.hexToBinaryText(hex.substring(0, 2));
            RemoteEntity entity = new RemoteEntity();
            entity.setAdded(binary.charAt(0) == '1');
            entity.setEnable(binary.charAt(1) == '1');
            entity.setPush(binary.charAt(2) == '1');
            entity.setFixMusic(binary.charAt(3) == '1');
            entity.setMusicIndex(Integer.parseInt(hex.substring(2, 4), 16));
            // key ties the entity to its four characters when a control patches sensorAttrs.
            entity.setKey(i);
            remoteEntities.add(entity);
        }
    }

    /**
     * Used as Message.what through ordinal(), so senders and handleMessage must both use this
     * enum.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }


    /**
     * Expects 0 to music_list length minus 1; array indexing throws on any other index.
     */
    private String getMusicName(int index){
        String[] musicNames = getResources().getStringArray(R.array.music_list);
        return musicNames[index];
    }

    /**
     * Exact-match linear search; an unknown name maps to 0, the first tune.
     */
    private int getMusicIndex(String name){
        String[] musicNames = getResources().getStringArray(R.array.music_list);
        for(int i=0;i<musicNames.length;i++){
            if(name.equals(musicNames[i])) return i;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if(resultCode == RESULT_OK){
            if(requestCode == 100){
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                // Only a six-character hex code is accepted; the slot number (sensorIndex + 5) is
                // sent ahead of the code's three bytes, so row 2 goes out as slot 7.
                if(scanResult.length()==6&&HexUtil.isHexString(scanResult)){
                    byte[] bytes = HexUtil.hexToBytes(HexUtil.intToHex(sensorIndex+5)+scanResult);
                    gizManager.sendCommand(gizDevice, "QCodeAdd", bytes);
                    // Shown as soon as sendCommand returns, without waiting for any device reply.
                    Toast.makeText(this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
