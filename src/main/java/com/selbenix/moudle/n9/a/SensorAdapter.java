/*
 * Binds a list of SensorEntity zones into rows for SensorActivity. Each row shows the zone name,
 * an alarm switch and two sensor slots, and each slot has add or delete controls, battery, online
 * state and an in or out mode. The adapter never changes a displayed entity. Toggles work on a
 * clone, whose toCMDString is converted from binary to hex to bytes and handed to
 * activity.sendCommand under a "ZoneNAttr" key, while QR scan and configuration requests pass a
 * slot number in hex to the activity. Rows change only when the activity supplies a new list
 * through setSensors, and because row views are recycled, each branch of getView sets every view
 * and listener it shows.
 */
package com.selbenix.moudle.n9.a;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.n9.activity.SensorActivity;
import com.selbenix.moudle.n9.activity.SensorInfoActivity;
import com.selbenix.moudle.n9.entity.SensorEntity;

import java.util.ArrayList;
import java.util.Locale;

public class SensorAdapter extends BaseAdapter {

    private SensorActivity activity;
    private GizWifiDevice device;
    /**
     * Held by reference, exactly as passed in; getCount and getView read it directly, so it must
     * not be null.
     */
    private ArrayList<SensorEntity> sensors;

    public SensorAdapter(SensorActivity activity, ArrayList<SensorEntity> sensors, GizWifiDevice device) {
        this.activity = activity;
        this.sensors = sensors;
        this.device = device;
    }

    /**
     * Replaces the list and makes every visible row rebind.
     */
    public void setSensors(ArrayList<SensorEntity> sensors) {
        this.sensors = sensors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sensors.size();
    }

    @Override
    public Object getItem(int i) {
        return sensors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the ID, so IDs do not follow an entity when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // position is 0-based. The zone key uses position + 1, and the two sensor slots are
        // position * 2 + 1 and position * 2 + 2, so position 2 gives "Zone3Attr" and slots 5 and
        // 6.
        final SensorEntity sensor = sensors.get(position);

        ViewHolder viewHolder;
        // A fresh row is inflated and its views are looked up once, then cached in a ViewHolder
        // stored as the view tag; recycled rows reuse that holder.
        if (view == null) {
            view = View.inflate(activity, R.layout.item_sensor_n9, null);
            viewHolder = new ViewHolder();
            viewHolder.rlLabel = (RelativeLayout) view.findViewById(R.id.rl_label);
            viewHolder.zoneText = (TextView) view.findViewById(R.id.tv_zone);
            viewHolder.switchButton = (ToggleButton) view.findViewById(R.id.tb_sensor);
            viewHolder.statusImage1 = (ImageView) view.findViewById(R.id.iv_status1);
            viewHolder.statusText1 = (TextView) view.findViewById(R.id.tv_status1);
            viewHolder.qrImage1 = (ImageView) view.findViewById(R.id.iv_addQr1);
            viewHolder.unAddText1 = (TextView) view.findViewById(R.id.tv_unAdd1);
            viewHolder.addLayout1 = (LinearLayout) view.findViewById(R.id.ll_add1);
            viewHolder.batteryText1 = (TextView) view.findViewById(R.id.tv_battery1);
            viewHolder.onoffText1 = (TextView) view.findViewById(R.id.tv_onoff1);
            viewHolder.carImage1 = (ImageView) view.findViewById(R.id.iv_car1);
            viewHolder.descText1 = (TextView) view.findViewById(R.id.tv_desc1);
            viewHolder.statusImage2 = (ImageView) view.findViewById(R.id.iv_status2);
            viewHolder.statusText2 = (TextView) view.findViewById(R.id.tv_status2);
            viewHolder.qrImage2 = (ImageView) view.findViewById(R.id.iv_addQr2);
            viewHolder.unAddText2 = (TextView) view.findViewById(R.id.tv_unAdd2);
            viewHolder.addLayout2 = (LinearLayout) view.findViewById(R.id.ll_add2);
            viewHolder.batteryText2 = (TextView) view.findViewById(R.id.tv_battery2);
            viewHolder.onoffText2 = (TextView) view.findViewById(R.id.tv_onoff2);
            viewHolder.carImage2 = (ImageView) view.findViewById(R.id.iv_car2);
            viewHolder.descText2 = (TextView) view.findViewById(R.id.tv_desc2);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.zoneText.setText(sensor.getZoneName());
        // This runs while a recycled row's previous listener is still attached. The isPressed
        // check below is what stops this programmatic change from sending a command for the old
        // zone.
        viewHolder.switchButton.setChecked(sensor.isAlarmSwitch());
        viewHolder.rlLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SensorInfoActivity.class);
                intent.putExtra("SensorEntity", sensor);
                intent.putExtra("GizWifiDevice", device);
                activity.startActivity(intent);
            }
        });
        viewHolder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                // The clone carries the new switch value into the command, so the bound entity
                // stays as it was until setSensors delivers a new list.
                SensorEntity s = sensor.clone();
                s.setAlarmSwitch(isChecked);
                // Locale.US keeps the zone number in ASCII digits; the command bytes come from the
                // clone's binary string, converted to hex and then to bytes.
                activity.sendCommand(String.format(Locale.US, "Zone%dAttr", position + 1), HexUtil.hexToBytes(HexUtil.binaryToHex(s.toCMDString())));
            }
        });
        if (sensor.isAdded1()) {
            viewHolder.unAddText1.setVisibility(view.GONE);
            viewHolder.addLayout1.setVisibility(view.VISIBLE);
            int battery = sensor.getSensorBatt1();
            // A battery of zero or less hides the text with INVISIBLE, which keeps its space in
            // the layout, rather than GONE.
            if (battery <= 0) {
                viewHolder.batteryText1.setVisibility(view.INVISIBLE);
            } else {
                viewHolder.batteryText1.setVisibility(view.VISIBLE);
                viewHolder.batteryText1.setText(String.format(Locale.CHINA, activity.getString(R.string.battery_format), battery));
            }
            viewHolder.onoffText1.setText(sensor.isOnline1() ? activity.getString(R.string.online_state) : activity.getString(R.string.offline_state));
            viewHolder.carImage1.setImageResource(sensor.isIscomein1() ? R.drawable.icon_comein : R.drawable.icon_comeout);
            // Flips only the slot-1 in/out flag on a clone and sends the whole zone attribute,
            // with the alarm switch and slot 2 unchanged.
            viewHolder.carImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorEntity s = sensor.clone();
                    s.setIscomein1(!s.isIscomein1());
                    activity.sendCommand(String.format(Locale.US, "Zone%dAttr", position + 1), HexUtil.hexToBytes(HexUtil.binaryToHex(s.toCMDString())));
                }
            });
            viewHolder.descText1.setText(sensor.isIscomein1() ? activity.getString(R.string.come_in) : activity.getString(R.string.come_out));
            viewHolder.statusImage1.setImageResource(R.drawable.icon_add_sensor_ok);
            viewHolder.statusText1.setTextColor(Color.parseColor("#ee0000"));
            viewHolder.statusText1.setText(activity.getString(R.string.sensor_del));
            viewHolder.qrImage1.setImageResource(R.drawable.icon_add_qr_press);
            // Clears any scan listener left over from the row's earlier use, when it may have been
            // bound to an unadded slot.
            viewHolder.qrImage1.setOnClickListener(null);
        } else {
            viewHolder.unAddText1.setVisibility(view.VISIBLE);
            viewHolder.addLayout1.setVisibility(view.GONE);
            viewHolder.statusImage1.setImageResource(R.drawable.icon_add_sensor);
            viewHolder.statusText1.setTextColor(Color.parseColor("#000000"));
            viewHolder.statusText1.setText(activity.getString(R.string.sensor_add));
            viewHolder.qrImage1.setImageResource(R.drawable.icon_add_qr_unpress);
            // Scanning is offered only for an unadded slot; for position 0 it passes slot 1 in
            // hex.
            viewHolder.qrImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startQrScan(HexUtil.intToHex((position * 2 + 1)));
                }
            });
        }
        viewHolder.statusImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an added slot, 16 is added to the slot number, so position 0 sends true with
                // 17 when added and false with 1 when not. isAdded1 is read at click time from the
                // same entity.
                activity.configSensor(sensor.isAdded1(), HexUtil.intToHex(sensor.isAdded1() ? (position * 2 + 1 + 16) : (position * 2 + 1)));
            }
        });
        // Slot 2 follows the same steps as slot 1, using its own fields and the slot number
        // position * 2 + 2.
        if (sensor.isAdded2()) {
            viewHolder.unAddText2.setVisibility(view.GONE);
            viewHolder.addLayout2.setVisibility(view.VISIBLE);
            int battery = sensor.getSensorBatt2();
            if (battery <= 0) {
                viewHolder.batteryText2.setVisibility(view.INVISIBLE);
            } else {
                viewHolder.batteryText2.setVisibility(view.VISIBLE);
                viewHolder.batteryText2.setText(String.format(Locale.CHINA, activity.getString(R.string.battery_format), battery));
            }
            viewHolder.onoffText2.setText(sensor.isOnline2() ? activity.getString(R.string.online_state) : activity.getString(R.string.offline_state));
            viewHolder.carImage2.setImageResource(sensor.isIscomein2() ? R.drawable.icon_comein : R.drawable.icon_comeout);
            viewHolder.carImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorEntity s = sensor.clone();
                    s.setIscomein2(!s.isIscomein2());
                    activity.sendCommand(String.format(Locale.US, "Zone%dAttr", position + 1), HexUtil.hexToBytes(HexUtil.binaryToHex(s.toCMDString())));
                }
            });
            viewHolder.descText2.setText(sensor.isIscomein2() ? activity.getString(R.string.come_in) : activity.getString(R.string.come_out));
            viewHolder.statusImage2.setImageResource(R.drawable.icon_add_sensor_ok);
            viewHolder.statusText2.setTextColor(Color.parseColor("#ee0000"));
            viewHolder.statusText2.setText(activity.getString(R.string.sensor_del));
            viewHolder.qrImage2.setImageResource(R.drawable.icon_add_qr_press);
            viewHolder.qrImage2.setOnClickListener(null);
        } else {
            viewHolder.unAddText2.setVisibility(view.VISIBLE);
            viewHolder.addLayout2.setVisibility(view.GONE);
            viewHolder.statusImage2.setImageResource(R.drawable.icon_add_sensor);
            viewHolder.statusText2.setTextColor(Color.parseColor("#000000"));
            viewHolder.statusText2.setText(activity.getString(R.string.sensor_add));
            viewHolder.qrImage2.setImageResource(R.drawable.icon_add_qr_unpress);
            viewHolder.qrImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startQrScan(HexUtil.intToHex((position * 2 + 2)));
                }
            });
        }
        viewHolder.statusImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For slot 2, position 0 sends 18 when added and 2 when not.
                activity.configSensor(sensor.isAdded2(), HexUtil.intToHex(sensor.isAdded2() ? (position * 2 + 2 + 16) : (position * 2 + 2)));
            }
        });
        return view;
    }

    /**
     * Caches a row's child views so that getView skips findViewById on recycled rows; fields
     * ending in 1 and 2 belong to the row's first and second sensor slot.
     */
    private class ViewHolder {
        private RelativeLayout rlLabel;
        private TextView zoneText;

        private ToggleButton switchButton;

        private ImageView statusImage1;
        private ImageView statusImage2;

        private TextView statusText1;
        private TextView statusText2;

        private ImageView qrImage1;
        private ImageView qrImage2;

        private TextView unAddText1;
        private TextView unAddText2;

        private LinearLayout addLayout1;
        private LinearLayout addLayout2;

        private TextView batteryText1;
        private TextView batteryText2;

        private TextView onoffText1;
        private TextView onoffText2;

        private ImageView carImage1;
        private ImageView carImage2;

        private TextView descText1;
        private TextView descText2;

    }
}
