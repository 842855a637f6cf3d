/*
 * Lists the eight doorbell buttons of one device. The user can add or delete each one, pair it by
 * QR code, toggle its push, enable and fixed-music flags, pick its tune, and rename the last
 * three. Device data arrives through onDeviceDataReceived into the inherited cache. UPDATE_UI then
 * joins the Button1Attr to Button8Attr byte arrays into buttonStates as hex, parseButtons turns
 * each 4-character slice into a RemoteEntity in remotes, and RemoteAdapter draws one row per
 * entry. Each row action builds a command and sends it with gizManager.sendCommand; rows only
 * change after new device data is parsed and the list is redrawn.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm7.entity.RemoteEntity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

public class DoorBellActivity extends BaseActivity{

    private GizWifiDevice device;
    private ProgressDialog progressDialog;
    private RemoteAdapter adapter;
    private ArrayList<RemoteEntity> remotes=new ArrayList<>();
    /**
     * Holds 32 zero characters, which is 8 buttons times 4 hex characters. This lets initViews
     * build eight not-added entries before any data arrives, so getView never indexes past
     * remotes.
     */
    private StringBuilder buttonStates=new StringBuilder("00000000000000000000000000000000");
    /**
     * Device-wide MusicIdx, shown greyed on rows whose own fixed-music flag is off.
     */
    private int defaultMusicIndex;
    /**
     * Filled in onCreate from music_list_wm522; an entry's position is the music index sent to and
     * read from the device.
     */
    private String[] musicNames =new String[52];
    private Dialog musicDialog;
    /**
     * Row position saved when the QR scanner opens, because the scan result arrives later in
     * onActivityResult without it.
     */
    private int currentKey;
    private Dialog zoneDialog;
    /**
     * Kept as a field so onDestroy can call destroy on the same instance.
     */
    private ImmersionBar immersionBar;
    private enum HandlerKey{
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HandlerKey key = HandlerKey.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);
                    if (cache == null || cache.size() <= 0) {
                        return;
                    }
                    handler.removeMessages(HandlerKey.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(HandlerKey.GET_STATUE.ordinal());
                    try {
                        // A missing key makes parseInt fail on "null"; the exception is caught,
                        // and the rows keep their previous state.
                        defaultMusicIndex= Integer.parseInt(""+cache.get("MusicIdx"));
                        // Rebuilds the string in button order. parseButtons reads fixed
                        // 4-character slices, so each attribute must add exactly four hex
                        // characters or later buttons shift.
                        buttonStates.delete(0,buttonStates.length());
                        for(int i=0;i<8;i++){
                            buttonStates.append(GizWifiManager.bytesToHexString((byte[]) cache.get(String.format(Locale.US,"Button%dAttr",i+1))));
                        }
                        // remotes is rebuilt before the redraw, so the adapter reads the newest
                        // eight entries.
                        parseButtons(buttonStates);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(DoorBellActivity.this,R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        rlHeader.setBackgroundColor(getResources().getColor(R.color.bg_wm522));
        immersionBar= ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();
        device = getIntent().getParcelableExtra("GizWifiDevice");
        // arraycopy throws if the resource has fewer than 52 items; any extra items are ignored.
        System.arraycopy(getResources().getStringArray(R.array.music_list_wm522),0, musicNames,0,52);
        initViews();
    }

    private void initViews() {
        TextView tvTitleName = (TextView) findViewById(R.id.tvTitle_name);
        tvTitleName.setText(getString(R.string.door_bell));
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.lv_remote);
        // Parses the all-zero default, so eight empty rows show until device data arrives.
        parseButtons(buttonStates);
        adapter = new RemoteAdapter();
        listView.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (device != null) {
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this,progressDialog);
            handler.sendEmptyMessage(HandlerKey.GET_STATUE.ordinal());
            // Requests status at 0, 2, 4 and 7 seconds with a timeout at 10; the first UPDATE_UI
            // with data cancels what is still queued.
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(HandlerKey.GET_STATUE_TIMEOUT.ordinal(), 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        immersionBar.destroy();
        // Closes any open dialogs and clears queued polls and the timeout so none fire after
        // destruction.
        DialogHelper.dismissDialogs(progressDialog,musicDialog,zoneDialog);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Skips empty updates and other devices by DID, replaces the cache, and defers view work
        // to the handler.
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(HandlerKey.UPDATE_UI.ordinal());
    }

    private class RemoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at eight, matching the eight entries parseButtons always creates.
            return 8;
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
            // remote and position are final, so the listeners below act on this row's state as of
            // this bind.
            final RemoteEntity remote=remotes.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(DoorBellActivity.this, R.layout.item_bell, null);
                holder = new ViewHolder();
                holder.addIcon = (ImageView) convertView.findViewById(R.id.cb_add1);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_remoteName1);
                holder.tipsText = (TextView) convertView.findViewById(R.id.tv_tips);
                holder.qrIcon = (ImageView) convertView.findViewById(R.id.cb_qr1);
                holder.pushLayout = (LinearLayout) convertView.findViewById(R.id.ll_push);
                holder.musicLayout = (LinearLayout) convertView.findViewById(R.id.ll_music);
                holder.pushToggle = (ToggleButton) convertView.findViewById(R.id.tb_push);
                holder.controlToggle = (ToggleButton) convertView.findViewById(R.id.tb_control);
                holder.switchToggle = (ToggleButton) convertView.findViewById(R.id.tb_switch);
                holder.musicButton = (Button) convertView.findViewById(R.id.btn_music);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Positions 0 to 4 get built-in names. Positions 5 to 7 read custom names stored under
            // the device MAC in slots 1 to 3.
            String zoneName="";
            switch (position){
            case 0:
                zoneName=getString(R.string.doorbell_home);
                break;
            case 1:
                zoneName=getString(R.string.doorbell_office);
                break;
            case 2:
                zoneName=getString(R.string.doorbell_front);
                break;
            case 3:
                zoneName=getString(R.string.doorbell_back);
                break;
            case 4:
                zoneName=getString(R.string.doorbell_garage);
                break;
            case 5:
                zoneName=cloudConfig.getCustomZoneName(device.getMacAddress(),1);
                break;
            case 6:
                zoneName=cloudConfig.getCustomZoneName(device.getMacAddress(),2);
                break;
            case 7:
                zoneName=cloudConfig.getCustomZoneName(device.getMacAddress(),3);
                break;
            }
            holder.nameText.setText(zoneName);
            if (remote.isAdded()) {
                holder.addIcon.setImageResource(R.drawable.new_icon_delete_round);
                holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode_disable);
                holder.qrIcon.setEnabled(false);
                holder.pushLayout.setVisibility(View.VISIBLE);
                holder.musicLayout.setVisibility(View.VISIBLE);
                holder.tipsText.setVisibility(View.GONE);
                holder.pushToggle.setChecked(remote.isPush());
                holder.controlToggle.setChecked(remote.isEnable());
                // With the fixed flag set, the button shows the row's own tune and can be tapped.
                // Otherwise it shows the device default tune, greyed and disabled.
                if(remote.isFixMusic()) {
                    holder.musicButton.setText(getMusicName(remote.getMusicIndex()));
                    holder.musicButton.setBackgroundColor(getResources().getColor(R.color.bg_wm522));
                }else{
                    holder.musicButton.setText(getMusicName(defaultMusicIndex));
                    holder.musicButton.setBackgroundColor(getResources().getColor(R.color.button_gray));
                }
                holder.switchToggle.setChecked(remote.isFixMusic());
                holder.musicButton.setEnabled(remote.isFixMusic());
            } else {
                holder.addIcon.setImageResource(R.drawable.new_icon_add_round);
                holder.qrIcon.setImageResource(R.drawable.new_icon_qrcode);
                holder.qrIcon.setEnabled(true);
                holder.pushLayout.setVisibility(View.INVISIBLE);
                holder.tipsText.setVisibility(View.VISIBLE);
                holder.musicLayout.setVisibility(View.GONE);
            }
            holder.addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (remote.isAdded()) {
                        // The payload is one byte: "1" followed by the 1-based row number, e.g.
                        // position 2 sends hex "13".
                        gizManager.sendCommand(device, "DelSensor", HexUtil.hexToBytes("1"+(position+1)));
                    } else {
                        gizManager.sendCommand(device, "AddSensor", HexUtil.hexToBytes("1"+(position+1)));
                    }
                }
            });
            holder.qrIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentKey = position;
                    Intent openCameraIntent = new Intent(DoorBellActivity.this, CaptureActivity.class);
                    // Request code 100 is the one onActivityResult matches.
                    startActivityForResult(openCameraIntent, 100);
                }
            });

            // Only the custom rows 5 to 7 accept renaming. The else branch clears the listener
            // because a recycled view may still carry one from a custom row.
            if(position>4){
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        zoneDialog =DialogHelper.showTextInputDialog(DoorBellActivity.this, getString(R.string.ple_zone_name),
                                getString(R.string.zone_name), ((TextView) v).getText().toString(), new DialogCallback() {
                                    @Override
                                    public void onConfirm(String content, DialogInterface dialog) {
                                        // position minus 4 maps rows 5, 6 and 7 to slots 1, 2 and
                                        // 3, the same slots getView reads.
                                        cloudConfig.setCustomZoneName(device.getMacAddress(),position-4,content);
                                        notifyDataSetChanged();
                                    }
                                });
                        zoneDialog.show();
                    }
                });
            }else{
                holder.nameText.setOnClickListener(null);
            }

            holder.switchToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the attribute from the row's current state with only fixMusic
                    // inverted. The bit order is added, enabled, push, fixMusic, four zeros, then
                    // the music index in hex. E.g. added, enabled, push off, fixed off gives
                    // binary 11010000 before conversion.
                    String hex=HexUtil.binaryToHex((remote.isAdded()?"1":"0")+(remote.isEnable()?"1":"0")+(remote.isPush()?"1":"0")+(remote.isFixMusic()?"0":"1")+"0000")+HexUtil.intToHex(remote.getMusicIndex());
                    gizManager.sendCommand(device, String.format(Locale.US,"Button%dAttr",position+1), HexUtil.hexToBytes(hex));
                }
            });
            holder.pushToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same layout as the switch toggle, with only the push bit inverted.
                    String hex=HexUtil.binaryToHex((remote.isAdded()?"1":"0")+(remote.isEnable()?"1":"0")+(remote.isPush()?"0":"1")+(remote.isFixMusic()?"1":"0")+"0000")+HexUtil.intToHex(remote.getMusicIndex());
                    gizManager.sendCommand(device, String.format(Locale.US,"Button%dAttr",position+1), HexUtil.hexToBytes(hex));
                }
            });
            holder.controlToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same layout, with only the enabled bit inverted.
                    String hex=HexUtil.binaryToHex((remote.isAdded()?"1":"0")+(remote.isEnable()?"0":"1")+(remote.isPush()?"1":"0")+(remote.isFixMusic()?"1":"0")+"0000")+HexUtil.intToHex(remote.getMusicIndex());
                    gizManager.sendCommand(device, String.format(Locale.US,"Button%dAttr",position+1), HexUtil.hexToBytes(hex));
                }
            });
            holder.musicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    musicDialog= DialogHelper.showPickerDialog(DoorBellActivity.this, getString(R.string.music_list),
                            musicNames, remote.getMusicIndex(), new DialogHelper.PickerListener() {
                                @Override
                                public void onValueSelected(String value) {
                                    // Keeps all four flags and replaces the index with the chosen
                                    // name's position in musicNames.
                                    String hex=HexUtil.binaryToHex((remote.isAdded()?"1":"0")+(remote.isEnable()?"1":"0")+(remote.isPush()?"1":"0")+(remote.isFixMusic()?"1":"0")
                                            +"0000")+HexUtil.intToHex(getMusicIndex(value));
                                    gizManager.sendCommand(device, String.format(Locale.US,"Button%dAttr",position+1), HexUtil.hexToBytes(hex));
                                }
                            });
                    musicDialog.show();
                }
            });

            return convertView;
        }
    }

    class ViewHolder {
        private ImageView addIcon;
        private TextView nameText;
        private ImageView qrIcon;
        private TextView tipsText;
        private LinearLayout pushLayout;
        private LinearLayout musicLayout;
        private ToggleButton pushToggle;
        private ToggleButton controlToggle;
        private ToggleButton switchToggle;
        private Button musicButton;
    }

    // Each button takes 4 hex chars: a flag byte (added, enabled, push, fixed music) and the music index
    private void parseButtons(StringBuilder sb){
        // Clears first, so repeated calls never hold more than eight entries. In each slice, the
        // first four characters of the flag byte's binary text give added, enabled, push and
        // fixMusic in that order. The last two hex characters are the music index in base 16, e.g.
        // "05" gives 5.
        remotes.clear();
        for(int i=0;i<8;i++){
            String ss=sb.substring(i*4,(i+1)*4);
            String binary=HexUtil.hexToBinaryText(ss.substring(0,2));
            RemoteEntity remote=new RemoteEntity();
            remote.setAdded(binary.charAt(0)=='1');
            remote.setEnable(binary.charAt(1)=='1');
            remote.setPush(binary.charAt(2)=='1');
            remote.setFixMusic(binary.charAt(3)=='1');
            remote.setMusicIndex(Integer.parseInt(ss.substring(2,4),16));
            remote.setKey(i);
            remotes.add(remote);
        }
    }

    private String getMusicName(int index){
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to 51, such as a reported
        // index of 60.
        return musicNames[index];
    }

    private int getMusicIndex(String name){
        // Linear search that returns the first matching label, or 0 when none matches.
        for(int i = 0; i< musicNames.length; i++){
            if(name.equals(musicNames[i])){
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans return a non-OK result and are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Bundle bundle = data.getExtras();
                    String code = bundle.getString("result");
                    // Accepts only 6-character hex codes. The payload prefixes "1" and the 1-based
                    // row, e.g. position 0 with A1B2C3 gives "11A1B2C3", four bytes. The success
                    // toast shows once the command is sent, without waiting for a device reply.
                    if (code.length()==6&&HexUtil.isHexString(code)) {
                        byte[] coding = HexUtil.hexToBytes("1"+(currentKey+1)+code);
                        gizManager.sendCommand(device, "QCodeAdd",coding);
                        Toast.makeText(DoorBellActivity.this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(DoorBellActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG)
                                .show();
                    }
                    break;
            }
        }
    }

}
