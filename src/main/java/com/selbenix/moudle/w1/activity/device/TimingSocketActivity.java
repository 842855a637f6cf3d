/*
 * Lists up to four timed socket switch slots from a Gizwits device, and lets the user edit, add,
 * delete or enable each one. Each resume calls requestStatus, which polls the device and schedules
 * a ten-second timeout. Replies for the same device reach onDeviceDataReceived, are copied into
 * cache and handed to the handler. The handler decodes data points AutoSwitch1 to AutoSwitch4
 * through parseTiming into the parallel lists timingBeans and keys, plus emptyKeys. Editing opens
 * SetTimingActivity with the slot key under "autoset", while deletes and toggles write bytes to
 * the device directly.
 */
package com.selbenix.moudle.w1.activity.device;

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
import android.widget.Button;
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
import com.selbenix.moudle.w1.activity.bean.TimingBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingSocketActivity extends BaseActivity {
    private ListView listView;
    /**
     * Keys of filled slots, kept at the same positions as their beans in timingBeans.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    /**
     * Keys of unused slots, in AutoSwitch1 to AutoSwitch4 order; the add button takes them from
     * the front.
     */
    private ArrayList<String> emptyKeys = new ArrayList<String>();
    /**
     * Static, so it is shared across instances of this activity and replaced with a new list in
     * initViews on every create.
     */
    private static ArrayList<TimingBean> timingBeans;
    private ItemAdapter adapter;
    private ProgressDialog progressDialog;
    private Dialog dialog;
    private Button addButton;
    private ImageView backView;
    private GizWifiDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport);
        // All requests and commands below use this device, so the caller must pass it as the
        // "GizWifiDevice" extra.
        device= getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        initListeners();
    }

    protected void initViews() {
        listView = (ListView) findViewById(R.id.timingw2_list);
        addButton = (Button) findViewById(R.id.timing_socket_bt);
        backView = (ImageView) findViewById(R.id.timing_socket_ivBack);
        timingBeans = new ArrayList<TimingBean>();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    protected void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first reply, or when all four slots are used, there is no free key
                // and the tap is ignored.
                if (emptyKeys.size() < 1) {
                    return;
                }
                Intent intent = new Intent(TimingSocketActivity.this, SetTimingActivity.class);
                // The key is removed so repeated taps before a reload open different free slots;
                // the next RECEIVED rebuilds emptyKeys.
                String key = emptyKeys.remove(0);
                intent.putExtra("autoset", key);
                intent.putExtra("GizWifiDevice",device);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TimingSocketActivity.this, SetTimingActivity.class);
                // keys and timingBeans share positions, so the key sent here belongs to the bean
                // sent below.
                intent.putExtra("autoset", keys.get(position));
                intent.putExtra("GizWifiDevice",device);
                intent.putExtra("alarmnumbean", (Serializable) timingBeans.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is kept in the field for onDestroy; the listener's own dialog
                // parameter shadows it.
                dialog = DialogHelper.showConfirmDialog(TimingSocketActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // an all-zero value clears the timing slot
                        byte[] disable = HexUtil.hexToBytes("00000000000000");
                        // The row is not removed locally; it stays until fresh device data
                        // rebuilds the list.
                        gizManager.sendCommand(device, keys.get(position), disable);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from SetTimingActivity reloads the slots.
        requestStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes whichever of the progress and confirm dialogs is still showing.
        DialogHelper.dismissDialogs(progressDialog, dialog);
    }

    class ViewHolder {
        private TextView statusView;
        private TextView timeView;
        private TextView weekView;
        private ToggleButton toggleButton;
    }

    /**
     * getCount and getItem treat a null list as empty, while getView reads the list directly.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (timingBeans != null) {
                return timingBeans.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (timingBeans != null) {
                return timingBeans.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            final TimingBean bean = timingBeans.get(position);
            // A new row is inflated only when there is no recycled view; a recycled one brings its
            // ViewHolder through the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(TimingSocketActivity.this, R.layout.item_timing_new_w1, null);
                holder.timeView = (TextView) view.findViewById(R.id.item_time);
                holder.statusView = (TextView) view.findViewById(R.id.item_status);
                holder.weekView = (TextView) view.findViewById(R.id.item_week);
                holder.toggleButton = (ToggleButton) view.findViewById(R.id.timing_tbTimingFlag);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Hour and minute are the raw hex tokens, so the tokens "07" and "45" read 07:45.
            holder.timeView.setText(bean.getHour() + ":" + bean.getMin());
            // The socket number fills the socket_num format, and the on or off text is appended
            // directly after it.
            holder.statusView.setText(String.format(getString(R.string.socket_num), bean.getNum()) + bean.getOnoff());
            holder.weekView.setText(bean.getWeeks());
            boolean isOpen = bean.isEnable();
            holder.toggleButton.setChecked(isOpen);
            // The listener is replaced on every bind because rows are recycled, so it always
            // captures the bean now shown.
            holder.toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isOpen = ((ToggleButton) v).isChecked();
                    // The whole joined hex text is resent with only one byte changed; text
                    // starting "0100" becomes "0101" when the switch is checked.
                    StringBuilder builder = new StringBuilder(bean.getBeanHex());
                    // the second byte holds the enabled flag
                    builder.replace(2, 4, isOpen ? "01" : "00");
                    byte[] setting = HexUtil.hexToBytes(builder.toString());
                    // The bean's enable flag is not updated here, so a rebind before new data
                    // shows the previous state.
                    gizManager.sendCommand(device, bean.getBeanKey(), setting);
                }
            });
            // Hides the add button once all four parsed slots are filled; this is checked only
            // while rows are bound.
            if (timingBeans.size() >= 4) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Needs at least seven space-separated tokens whenever token 0 is not "00"; an unused slot
     * only has its key recorded.
     */
    public void parseTiming(String beanKey, String beanHex) {
        TimingBean bean = new TimingBean();
        String[] beanHex_array = beanHex.split(" ");
        if (beanHex_array[0].equals("00")) {
            emptyKeys.add(beanKey);
            return;
        }
        StringBuilder builder = new StringBuilder();
        // Joining without spaces puts byte n at characters 2n to 2n+1, which the toggle's replace
        // of characters 2 to 4 depends on.
        for (String hex : beanHex_array) {
            builder.append(hex);
        }
        bean.setBeanHex(builder.toString());
        bean.setBeanKey(beanKey);
        // Token 4 becomes a bit string, and its first character is dropped before it is read as
        // weekdays.
        String xingqi = HexUtil.hexStringToBits(beanHex_array[4]).substring(1);
        bean.setXingqi(xingqi);
        String zhuangtai = beanHex_array[5];
        // Only "01" in token 1 counts as enabled; any other value disables the slot.
        boolean isEnable = beanHex_array[1].equals("01") ? true : false;
        bean.setEnable(isEnable);
        bean.setHour(beanHex_array[2]);
        bean.setMin(beanHex_array[3]);
        // Token 5 equal to "00" gives the off text, and any other value gives on.
        if ("00".equals(zhuangtai)) {
            bean.setOnoff(getResources().getString(R.string.off));
        } else {
            bean.setOnoff(getResources().getString(R.string.on));
        }
        bean.setWeeks(getWeeks(xingqi));
        // Token 6 is parsed as a decimal integer, so "03" becomes "3"; a token holding hex letters
        // throws NumberFormatException.
        bean.setNum(String.valueOf(Integer.valueOf(beanHex_array[6])));
        // The bean and its key are appended in the same call to keep positions aligned.
        timingBeans.add(bean);
        keys.add(beanKey);
    }

    // bits are read from the last one, which stands for Sunday
    public String getWeeks(String bq) {
        // Walks the bits from the highest index down and appends a day name plus a space for each
        // '1'; "0100010" yields index 5 (tuesday), then index 1 (saturday).
        StringBuffer sb = new StringBuffer();
        for (int i = bq.length() - 1; i >= 0; i--) {
            if ("1".equals(bq.charAt(i) + "")) {
                String day = getWeekDay(i);
                sb.append(day);
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Counts backward from 0 as sunday to 6 as monday; any other index yields an empty string.
     */
    public String getWeekDay(int index) {
        String day = "";
        switch (index) {
            case 0:
                day = getResources().getString(R.string.sunday);
                break;
            case 1:
                day = getResources().getString(R.string.saturday);
                break;
            case 2:
                day = getResources().getString(R.string.friday);
                break;
            case 3:
                day = getResources().getString(R.string.thirsday);
                break;
            case 4:
                day = getResources().getString(R.string.wednesday);
                break;
            case 5:
                day = getResources().getString(R.string.tuesday);
                break;
            case 6:
                day = getResources().getString(R.string.monday);
                break;
        }
        return day;
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty updates are ignored, as is data from another device, compared by did ignoring
        // case.
        if (dataMap.isEmpty()) {
            return;
        }
        if (!device.getDid().equalsIgnoreCase(this.device.getDid())){
            return;
        }
        // The cache is overwritten rather than merged, and decoding is posted to the handler so
        // list changes happen on its thread.
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    private void requestStatus() {
        device.setListener(deviceListener);
        DialogHelper.showDialogIfNeeded(this, progressDialog);
        // One status request now and one after 2000 ms; if no data arrives, DISCONNECTED fires at
        // 10 000 ms and shows the no-response toast.
        handler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10 * 1000);
    }

    /**
     * Message.what carries these ordinals, and handleMessage turns them back with
     * values()[msg.what].
     */
    private enum handler_key {
        GET_STATUS, RECEIVED, DISCONNECTED
    }

    /**
     * Uses the looper of the thread that constructs the activity, since no looper is passed.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key what = handler_key.values()[msg.what];
            switch (what) {
                case GET_STATUS:
                    device.getDeviceStatus();
                    break;
                case RECEIVED:
                    DialogHelper.dismissDialogs(progressDialog);
                    // An empty cache returns early, leaving the retry and timeout messages queued.
                    if (cache == null || cache.size() <= 0)
                        return;
                    // Real data cancels the pending retry and the timeout.
                    handler.removeMessages(handler_key.DISCONNECTED.ordinal());
                    handler.removeMessages(handler_key.GET_STATUS.ordinal());
                    String beanHex1 = HexUtil.bytesToHex((byte[]) cache.get("AutoSwitch1"));
                    String beanHex2 = HexUtil.bytesToHex((byte[]) cache.get("AutoSwitch2"));
                    String beanHex3 = HexUtil.bytesToHex((byte[]) cache.get("AutoSwitch3"));
                    String beanHex4 = HexUtil.bytesToHex((byte[]) cache.get("AutoSwitch4"));
                    // The lists are cleared first, so each reply rebuilds them fully in
                    // AutoSwitch1 to AutoSwitch4 order.
                    timingBeans.clear();
                    keys.clear();
                    emptyKeys.clear();
                    parseTiming("AutoSwitch1", beanHex1);
                    parseTiming("AutoSwitch2", beanHex2);
                    parseTiming("AutoSwitch3", beanHex3);
                    parseTiming("AutoSwitch4", beanHex4);
                    adapter.notifyDataSetChanged();
                    break;
                case DISCONNECTED:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(TimingSocketActivity.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };
}
