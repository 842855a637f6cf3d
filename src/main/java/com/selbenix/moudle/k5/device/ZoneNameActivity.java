/*
 * Lists 99 zone slots, each with a user-editable name, and saves edits through the inherited
 * cloudConfig, keyed by the device MAC address and the 1-based zone number. Tapping a row opens a
 * text dialog seeded with the stored name; confirming stores the new text and refreshes the list
 * so getView reads it back. No command is sent to the device from this screen.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

public class ZoneNameActivity extends BaseActivity {
    private GizWifiDevice device;
    private Activity activity;
    private Dialog dialog;
    private NameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_status);
        activity = this;
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.zone_name));
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent == null) return;
        // Only the device's MAC address is read here, as part of the key for stored names.
        device = intent.getParcelableExtra("currentDevice");
        device.setListener(deviceListener);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        adapter = new NameAdapter();
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                dialog = DialogHelper.showTextInputDialog(activity,
                        getString(R.string.ple_zone_name),
                        getString(R.string.zone_name),
                        cloudConfig.getK5ZoneName(device.getMacAddress(), pos + 1),
                        new DialogCallback() {
                            @Override
                            public void onConfirm(String contents, DialogInterface dialog) {
                                // Row position pos maps to zone pos + 1, matching the numbers
                                // shown by getView.
                                cloudConfig.setK5ZoneName(device.getMacAddress(), pos + 1, contents);
                                adapter.notifyDataSetChanged();
                            }
                        });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last opened dialog is dismissed so it does not outlive the activity.
        DialogHelper.dismissDialogs(dialog);
    }

    class NameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A fixed 99 rows, one per zone number 1 to 99; rows are positions rather than data,
            // so getItem returns the position itself.
            return 99;
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            View v;
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                v = View.inflate(activity, R.layout.item_zone_name, null);
                holder.posView = (TextView) v.findViewById(R.id.item_pos);
                holder.nameView = (TextView) v.findViewById(R.id.item_name);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                v = view;
            }
            // Position 0 is labelled "1 :", keeping labels in step with the 1-based storage key.
            holder.posView.setText(String.valueOf((pos + 1) + " :"));
            holder.nameView.setText(cloudConfig.getK5ZoneName(device.getMacAddress(), pos + 1));
            return v;
        }

        class ViewHolder {
            private TextView posView;
            private TextView nameView;
        }
    }
}
