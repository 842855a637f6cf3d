/*
 * Shows up to four timed arm and disarm slots read from a Gizwits device, and lets the user edit,
 * add, delete or switch each one. On every resume, requestStatus asks the device for its status
 * and arms a ten-second timeout. onDeviceDataReceived copies matching data into cache and posts
 * RECEIVED. The handler then decodes data points AutoArm1 to AutoArm4 through parseTiming into
 * timingBeans, keys and emptyKeys, and refreshes the list. Editing happens in
 * SetTimingBuCheFangActivity, while deletes and toggles send bytes to the device directly; the
 * list is rebuilt only when new device data arrives.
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
import com.selbenix.moudle.w1.activity.bean.TimingBuCheFangBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingBuCheFangActivity extends BaseActivity {
    private ListView listView;
    private Button addButton;
    private ImageView backView;
    private ProgressDialog progressDialog;
    private Dialog dialog;
    /**
     * Keys of the filled slots, in the same order as timingBeans, so one list position indexes
     * both lists.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    /**
     * Keys of slots whose first token is "00", kept in AutoArm1 to AutoArm4 order; the add button
     * takes them from the front.
     */
    private ArrayList<String> emptyKeys = new ArrayList<String>();
    /**
     * Static, so every instance of this activity shares it; initViews replaces it with a fresh
     * list on each create, and the adapter reads it directly.
     */
    private static ArrayList<TimingBuCheFangBean> timingBeans;
    private ItemAdapter adapter;
    private GizWifiDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_timingbuchefang);
        // Every status request and command below goes through this device, so callers must supply
        // it under the "GizWifiDevice" extra.
        device= getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        initListeners();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.timing_bcf_lv);
        addButton = (Button) findViewById(R.id.timing_bcf_bt);
        backView = (ImageView) findViewById(R.id.timing_bcf_ivBack);
        timingBeans = new ArrayList<TimingBuCheFangBean>();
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
                // emptyKeys is empty before the first RECEIVED and when all four slots are filled;
                // in both cases the tap does nothing.
                if (emptyKeys.size() < 1) {
                    return;
                }
                Intent intent = new Intent(TimingBuCheFangActivity.this, SetTimingBuCheFangActivity.class);
                intent.putExtra("GizWifiDevice",device);
                // Removing the key makes a second tap before the next reload open the next free
                // slot instead of the same one; RECEIVED rebuilds emptyKeys.
                String key = emptyKeys.remove(0);
                intent.putExtra("jsonkey", key);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TimingBuCheFangActivity.this, SetTimingBuCheFangActivity.class);
                // The position indexes timingBeans and keys together, because parseTiming appends
                // to both in the same call.
                intent.putExtra("timingbcfbean", (Serializable) timingBeans.get(position));
                intent.putExtra("jsonkey", keys.get(position));
                intent.putExtra("GizWifiDevice",device);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The field keeps the confirm dialog so onDestroy can dismiss it; inside the
                // listener, the parameter named dialog shadows this field.
                dialog = DialogHelper.showConfirmDialog(TimingBuCheFangActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // an all-zero value clears the timing slot
                        byte[] disable = HexUtil.hexToBytes("000000000000");
                        // The row is not removed here; it stays until new device data rebuilds the
                        // lists.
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
        // Runs on every resume, including the return from SetTimingBuCheFangActivity, so edits
        // made there are reloaded.
        requestStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes whichever of the two dialogs is still showing, so neither outlives the window.
        DialogHelper.dismissDialogs(progressDialog, dialog);
    }

    class ViewHolder {
        private TextView statusView;
        private TextView timeView;
        private TextView weekView;
        private ToggleButton toggleButton;
    }

    /**
     * getCount and getItem treat a null list as empty, but getView assumes the list is set.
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
            final TimingBuCheFangBean bean = timingBeans.get(position);
            // A recycled row carries its ViewHolder in the tag, so findViewById runs only when a
            // new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(TimingBuCheFangActivity.this, R.layout.item_timing_new_w1, null);
                holder.timeView = (TextView) view.findViewById(R.id.item_time);
                holder.statusView = (TextView) view.findViewById(R.id.item_status);
                holder.weekView = (TextView) view.findViewById(R.id.item_week);
                holder.toggleButton = (ToggleButton) view.findViewById(R.id.timing_tbTimingFlag);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Token 5 of the slot: "00" shows bufang, "01" shows chefang, and any other value
            // falls back to liushou.
            String flag = bean.getZhuangtai();
            if (flag.equals("00"))
                holder.statusView.setText(getResources().getString(R.string.bufang));
            else if (flag.equals("01")) {
                holder.statusView.setText(getResources().getString(R.string.chefang));
            } else
                holder.statusView.setText(getResources().getString(R.string.liushou));
            // Hour and minute are the hex tokens shown as text without conversion, so the tokens
            // "08" and "30" read 08:30.
            holder.timeView.setText(bean.getHour() + ":" + bean.getMin());
            holder.weekView.setText(bean.getWeeks());
            // Token 1 drives the switch; only "01" shows it as on.
            boolean isOpen = bean.getNum().equals("01");
            holder.toggleButton.setChecked(isOpen);
            // The listener is set on every bind because rows are recycled; the new one captures
            // this position's bean in place of the row's previous one.
            holder.toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isOpen = ((ToggleButton) v).isChecked();
                    // The command is built from the slot's whole joined hex text, so every other
                    // byte is resent unchanged; checking the switch on text starting "0100" gives
                    // "0101".
                    StringBuilder builder = new StringBuilder(bean.getBeanHex());
                    // the second byte holds the enabled flag
                    builder.replace(2, 4, isOpen ? "01" : "00");
                    byte[] setting = HexUtil.hexToBytes(builder.toString());
                    // The bean keeps its old token 1, so a rebind before fresh data arrives shows
                    // the old switch state.
                    gizManager.sendCommand(device, bean.getBeanKey(), setting);
                }
            });
            // Four matches the number of slots the handler parses. This check runs only while a
            // row is bound, so it hides the add button once every slot is filled.
            if (timingBeans.size() >= 4)
                addButton.setVisibility(View.GONE);
            else
                addButton.setVisibility(View.VISIBLE);
            return view;
        }
    }

    /**
     * Needs at least six space-separated tokens whenever token 0 is not "00"; otherwise it only
     * records the key as free.
     */
    private void parseTiming(String beanKey, String beanHex) {
        TimingBuCheFangBean bean = new TimingBuCheFangBean();
        String[] beanHex_array = beanHex.split(" ");
        if (beanHex_array[0].equals("00")) {
            emptyKeys.add(beanKey);
            return;
        }
        // Tokens are joined without spaces, so byte n starts at character 2n; the toggle's replace
        // of characters 2 to 4 relies on this layout.
        StringBuilder buffer = new StringBuilder();
        for (String beanhex : beanHex_array) {
            buffer.append(beanhex);
        }
        bean.setBeanHex(buffer.toString());
        bean.setBeanKey(beanKey);
        // Token 4 is turned into a bit string, and its first character is dropped before the rest
        // is read as weekdays.
        String xingqi = HexUtil.hexStringToBits(beanHex_array[4]).substring(1);
        bean.setXingqi(xingqi);
        bean.setNum(beanHex_array[1]);
        bean.setHour(beanHex_array[2]);
        bean.setMin(beanHex_array[3]);
        bean.setZhuangtai(beanHex_array[5]);
        bean.setWeeks(getWeeks(xingqi));
        // The bean and its key are appended together to keep the two lists aligned by position.
        timingBeans.add(bean);
        keys.add(beanKey);
    }

    // bits are read from the last one, which stands for Sunday
    public String getWeeks(String bq) {
        // Scans from the highest index down and appends the day name for each '1', each followed
        // by a space; for "1000001", index 6 gives monday and then index 0 gives sunday, with a
        // trailing space.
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
     * Index 0 is sunday and 6 is monday, counting backward through the week; any other index
     * returns an empty string.
     */
    public String getWeekDay(int index) {
        String day = "";
        switch (index) {
            case 0:
                day = getString(R.string.sunday);
                break;
            case 1:
                day = getString(R.string.saturday);
                break;
            case 2:
                day = getString(R.string.friday);
                break;
            case 3:
                day = getString(R.string.thirsday);
                break;
            case 4:
                day = getString(R.string.wednesday);
                break;
            case 5:
                day = getString(R.string.tuesday);
                break;
            case 6:
                day = getString(R.string.monday);
                break;
        }
        return day;
    }

    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps and data from a device whose did differs, compared ignoring case, are
        // dropped.
        if (dataMap.isEmpty()) {
            return;
        }
        if (!device.getDid().equalsIgnoreCase(this.device.getDid())){
            return;
        }
        // The inherited cache is replaced rather than merged, and parsing is deferred to the
        // handler so the lists change on the handler's thread.
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    private void requestStatus() {
        device.setListener(deviceListener);
        DialogHelper.showDialogIfNeeded(this, progressDialog);
        // Status is requested at once and again after 2000 ms; the DISCONNECTED message at 10 000
        // ms shows the no-response toast unless RECEIVED removes it first.
        handler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10 * 1000);
    }

    /**
     * The ordinals serve as Message.what codes, so handleMessage indexes values() with msg.what.
     */
    private enum handler_key {
        GET_STATUS, RECEIVED, DISCONNECTED
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity.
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
                    // With an empty cache the handler returns, and the queued GET_STATUS and
                    // DISCONNECTED messages still fire.
                    if (cache == null|| cache.size() <= 0)
                        return;
                    // Once data is in, the pending retry and timeout are cancelled.
                    handler.removeMessages(handler_key.DISCONNECTED.ordinal());
                    handler.removeMessages(handler_key.GET_STATUS.ordinal());
                    String beanHex1 = HexUtil.bytesToHex((byte[]) cache.get("AutoArm1"));
                    String beanHex2 = HexUtil.bytesToHex((byte[]) cache.get("AutoArm2"));
                    String beanHex3 = HexUtil.bytesToHex((byte[]) cache.get("AutoArm3"));
                    String beanHex4 = HexUtil.bytesToHex((byte[]) cache.get("AutoArm4"));
                    // All three lists are cleared before reparsing, so each reply rebuilds them
                    // from scratch in slot order.
                    timingBeans.clear();
                    keys.clear();
                    emptyKeys.clear();
                    parseTiming("AutoArm1", beanHex1);
                    parseTiming("AutoArm2", beanHex2);
                    parseTiming("AutoArm3", beanHex3);
                    parseTiming("AutoArm4", beanHex4);
                    adapter.notifyDataSetChanged();
                    break;
                case DISCONNECTED:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(TimingBuCheFangActivity.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };
}
