/*
 * Shows an editable list of 99 named zones for one device, when the device type passed in the
 * intent is "K7", "W2", "W18" or "W19". onCreate reads the device's MAC address and type, then
 * loadZones fills zoneList from cloudConfig before ZoneAdapter is attached. Each stored name is
 * keyed by MAC address and 1-based zone number. Tapping a row opens a text dialog, and confirming
 * writes the new name through the type-specific cloudConfig setter, updates the same ZoneItem and
 * refreshes the adapter. The last dialog is kept in a field so onDestroy can dismiss it.
 */
package com.selbenix.moudle.w2.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;

public class FangquActivity extends BaseActivity implements OnClickListener {
    private ZoneAdapter zoneAdapter;
    /**
     * Backing list for ZoneAdapter in display order: row position p holds zone number p + 1.
     */
    ArrayList<ZoneItem> zoneList;
    /**
     * Chooses which cloudConfig getter and setter pair is used. Any value other than the four
     * handled types leaves zoneList empty, so no rows appear.
     */
    private String deviceType;
    private String zoneTitle;
    /**
     * Taken from the intent's GizWifiDevice and passed with every zone name read and write, so
     * names are stored separately for each device.
     */
    private String macAddress;
    /**
     * Holds the most recent text-input dialog for onDestroy; it stays null until a row is tapped.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fangqushezhi);

        GizWifiDevice device = getIntent().getParcelableExtra("GizWifiDevice");
        deviceType = getIntent().getStringExtra("deviceType");
        macAddress = device.getMacAddress();
        zoneTitle = getResources().getString(R.string.fangquname);
        zoneList = new ArrayList<>();

        // 顶部返回
        ((ImageView) findViewById(R.id.alarm_back)).setOnClickListener(this);

        // Runs before the adapter is created, so the first getCount already sees all loaded rows.
        loadZones();

        ListView lv_fangqu = (ListView) findViewById(R.id.lv_fangqu);
        zoneAdapter = new ZoneAdapter();
        lv_fangqu.setAdapter(zoneAdapter);
        lv_fangqu.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is prefilled with the row's current name, so confirming without edits
                // stores the same name again.
                dialog = DialogHelper.showTextInputDialog(FangquActivity.this, getString(R.string.ple_zone_name),
                        getString(R.string.zone_name), zoneList.get(position).getName(), new DialogCallback() {
                            @Override
                            public void onConfirm(String text, DialogInterface dialog) {
                                // The row position is converted to the stored 1-based zone number,
                                // so tapping row 0 writes zone 1. An unmatched type stores
                                // nothing, but the in-memory item below is still renamed.
                                switch (deviceType) {
                                    case "K7":
                                        cloudConfig.setK7ZoneName(macAddress, position + 1,
                                                text);
                                        break;
                                    case "W2":
                                        cloudConfig.setW2ZoneName(macAddress, position + 1,
                                                text);
                                        break;
                                    case "W18":
                                        cloudConfig.setW18ZoneName(macAddress, position + 1,
                                                text);
                                        break;

                                    case "W19":
                                        cloudConfig.setW19ZoneName(macAddress, position + 1,
                                                text);
                                        break;

                                    default:
                                        break;
                                }

                                // Renames the in-memory item after the store, so the list shows
                                // the new text without reloading every name from cloudConfig.
                                zoneList.get(position).setName(text);
                                zoneAdapter.notifyDataSetChanged();
                            }
                        });
                dialog.show();
            }
        });
    }

    /**
     * 加载防区
     */
    private void loadZones() {
        // Each handled type builds 99 items with the same loop and only swaps the getter. For
        // example, i = 0 yields number "1" and the name stored under zone 1 for this MAC.
        switch (deviceType) {
            case "K7":
                for (int i = 0; i < 99; i++) {
                    ZoneItem item = new ZoneItem();
                    item.setNumber((i + 1) + "");
                    item.setName(cloudConfig.getK7ZoneName(macAddress, i + 1));
                    zoneList.add(item);
                }
                break;
            case "W2":
                for (int i = 0; i < 99; i++) {
                    ZoneItem item = new ZoneItem();
                    item.setNumber((i + 1) + "");
                    item.setName(cloudConfig.getW2ZoneName(macAddress, i + 1));
                    zoneList.add(item);
                }
                break;
            case "W18":
                for (int i = 0; i < 99; i++) {
                    ZoneItem item = new ZoneItem();
                    item.setNumber((i + 1) + "");
                    item.setName(cloudConfig.getW18ZoneName(macAddress, i + 1));
                    zoneList.add(item);
                }
                break;

            case "W19":
                for (int i = 0; i < 99; i++) {
                    ZoneItem item = new ZoneItem();
                    item.setNumber((i + 1) + "");
                    item.setName(cloudConfig.getW19ZoneName(macAddress, i + 1));
                    zoneList.add(item);
                }
                break;

            default:
                break;
        }
    }

    /**
     * One row's data. The number is kept as a String because it is only ever displayed.
     */
    class ZoneItem {
        String number;
        String name;

        String getNumber() {
            return number;
        }

        void setNumber(String number) {
            this.number = number;
        }

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView numView, nameView;
        ImageView iconView;
    }

    class ZoneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return zoneList.size();
        }

        @Override
        public Object getItem(int position) {
            return zoneList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZoneItem entity = zoneList.get(position);
            ViewHolder holder;
            // A null convertView means a fresh row must be inflated and given a holder. Otherwise
            // the recycled row already carries its holder as its tag.
            if (convertView == null) {
                convertView = View.inflate(FangquActivity.this, R.layout.activity_fangqu_item, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_fangqu_item);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvName_fangqu_item);
                holder.numView = (TextView) convertView.findViewById(R.id.tvNum_fangqu_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.numView.setText(entity.getNumber());
            // Shows zoneTitle followed directly by the stored name, with no separator between
            // them.
            holder.nameView.setText(String.format("%s%s", zoneTitle, entity.getName()));

            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that may still be showing, so it is not left attached to the
        // destroyed activity's window.
        DialogHelper.dismissDialogs(dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The top back arrow closes the screen.
        if (id == R.id.alarm_back) {
            finish();

        }
    }
}
