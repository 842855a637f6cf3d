/*
 * Drives a sectioned list of sensor rows for one device. A fixed layout of positions decides
 * whether each row is a section label, a remote, a PIR-style row or an "other" sensor, and getView
 * binds the matching view holder from the SensorEntity at that position. Names are read from and
 * saved to AppPreferences, keyed by deviceId and the slot number within the section. Add/remove,
 * QR scans and attribute changes are handed to SensorActivity. Each attribute change packs the
 * entity's flags plus the one new value into a bit string, turns it into bytes through HexUtil,
 * and sends it under a per-slot command name such as Remote1Attr. Text-input and picker dialogs
 * opened from rows are kept in two fields so the owner can close them through dismissDialogs.
 */
package com.selbenix.moudle.wm522.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm522.activity.SensorActivity;
import com.selbenix.moudle.wm522.entity.SensorEntity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The row kind is decided by list index alone, never by the entity, so the entities list must
 * follow the layout in getItemViewType. The constructor and setEntities store the caller's list
 * reference as given, without copying it.
 */
public class SensorAdapter extends BaseAdapter {

    /**
     * Source and store of the user-given names for each slot; every read and write passes deviceId
     * together with the slot number inside its section.
     */
    private AppPreferences repository;
    /**
     * One entity per position, label positions included, because getView fetches an entity for
     * every row before it checks the row type.
     */
    private ArrayList<SensorEntity> entities;
    /**
     * These hold the most recent dialogs opened from any row. Each new dialog replaces the field,
     * so dismissDialogs only reaches the latest one of each kind. The sensor model picker is also
     * stored in toneDialog.
     */
    private Dialog nameDialog, toneDialog;
    /**
     * Supplies strings and resources plus the tone and model lookups. It also receives the QR
     * scan, add/remove and sendCommand calls made from the row handlers.
     */
    private SensorActivity activity;
    /**
     * Key used for every name lookup and store in repository, so names are kept apart per device.
     */
    private String deviceId;

    /**
     * Must equal the number of distinct values getItemViewType can return, here 0 to 3. ListView
     * keeps recycled views per type index and expects each type to be below this count.
     */
    private final int typeCount = 4;
    /**
     * These values serve both as view-type ids and as case labels in getView. Final int fields
     * initialised with literals are constant expressions in Java, which makes them legal in a
     * switch.
     */
    private final int typeLabel = 0;
    private final int typeRemote = 1;
    private final int typePir = 2;
    private final int typeOther = 3;

    /**
     * Only stores its arguments; nothing is read from the repository or the activity until getView
     * runs.
     */
    public SensorAdapter(SensorActivity activity, ArrayList<SensorEntity> entities, AppPreferences repository, String deviceId) {
        this.activity = activity;
        this.entities = entities;
        this.repository = repository;
        this.deviceId = deviceId;
    }

    /**
     * Swaps in a new list and asks the list view to rebind every visible row. The new list must
     * keep the same positional layout, because row types come from the index alone.
     */
    public void setEntities(ArrayList<SensorEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    /**
     * Closes the latest name dialog and the latest tone or model picker. Either field may still be
     * null if no dialog of that kind has been opened yet.
     */
    public void dismissDialogs() {
        DialogHelper.dismissDialogs(nameDialog, toneDialog);
    }

    @Override
    public int getCount() {
        // Label rows count toward this size too, so a full list with every section present holds
        // at least 16 entries: the four labels plus the remote, PIR and door slots.
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list is replaced with a different
        // layout.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return typeCount;
    }

    // Positions 0, 5, 10 and 15 are section labels
    @Override
    public int getItemViewType(int position) {
        // Worked cases: position 3 gives typeRemote, positions 7 and 12 both give typePir, and
        // position 16 or any higher position gives typeOther.
        if (position == 0 || position == 5 || position == 10 || position == 15) {
            return typeLabel;
        } else if (position > 0 && position < 5) {
            return typeRemote;
        } else if ((position > 5 && position < 10) || (position > 10 && position < 15)) {
            return typePir;
        }
        // Everything past 15 is an "other" sensor, so this section has no fixed size and grows
        // with the list.
        return typeOther;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched even for label rows, which never read it, so an entity must exist at positions
        // 0, 5, 10 and 15 as well.
        final SensorEntity entity = entities.get(position);
        View view;
        int itemViewType = getItemViewType(position);
        RemoteViewHolder remoteViewHolder = null;
        // Only the holder for this row's type gets filled; the other three stay null and are not
        // read in the binding switch below.
        PirViewHolder pirViewHolder = null;
        OtherViewHolder otherViewHolder = null;
        LabelViewHolder labelViewHolder = null;
        // First use of a row view: inflate the layout for this type and cache its child views in a
        // holder set as the view tag. Later binds of a recycled view then skip findViewById.
        if (convertView == null) {
            switch (itemViewType) {
                case typeLabel:
                    view = View.inflate(activity, R.layout.item_sensor_label_wm522, null);
                    labelViewHolder = new LabelViewHolder();
                    labelViewHolder.labelText = (TextView) view.findViewById(R.id.tv_type);
                    view.setTag(labelViewHolder);
                    break;
                case typeRemote:
                    view = View.inflate(activity, R.layout.item_sensor_remote_wm522, null);
                    remoteViewHolder = new RemoteViewHolder();
                    remoteViewHolder.statusIcon = (ImageView) view.findViewById(R.id.iv_status);
                    remoteViewHolder.addQrIcon = (ImageView) view.findViewById(R.id.iv_addQr);
                    remoteViewHolder.statusText = (TextView) view.findViewById(R.id.tv_status);
                    remoteViewHolder.nameText = (TextView) view.findViewById(R.id.tv_remoteName);
                    remoteViewHolder.ctrlToggle = (ToggleButton) view.findViewById(R.id.tb_ctrl_remote);
                    remoteViewHolder.pushToggle = (ToggleButton) view.findViewById(R.id.tb_push_remote);
                    view.setTag(remoteViewHolder);
                    break;
                case typePir:
                    view = View.inflate(activity, R.layout.item_sensor_pir_door_wm522, null);
                    pirViewHolder = new PirViewHolder();
                    pirViewHolder.statusIcon = (ImageView) view.findViewById(R.id.iv_status);
                    pirViewHolder.addQrIcon = (ImageView) view.findViewById(R.id.iv_addQr);
                    pirViewHolder.statusText = (TextView) view.findViewById(R.id.tv_status);
                    pirViewHolder.nameText = (TextView) view.findViewById(R.id.tv_pirName);
                    pirViewHolder.ctrlToggle = (ToggleButton) view.findViewById(R.id.tb_ctrl_pir);
                    pirViewHolder.pushToggle = (ToggleButton) view.findViewById(R.id.tb_push_pir);
                    pirViewHolder.typeCheckBox = (CheckBox) view.findViewById(R.id.cb_pirType);
                    pirViewHolder.toneText = (TextView) view.findViewById(R.id.tv_pirTone);
                    view.setTag(pirViewHolder);
                    break;
                case typeOther:
                    view = View.inflate(activity, R.layout.item_sensor_other_wm522, null);
                    otherViewHolder = new OtherViewHolder();
                    otherViewHolder.sensorModelText = (TextView) view.findViewById(R.id.tv_sensorModel);
                    otherViewHolder.statusIcon = (ImageView) view.findViewById(R.id.iv_status);
                    otherViewHolder.addQrIcon = (ImageView) view.findViewById(R.id.iv_addQr);
                    otherViewHolder.statusText = (TextView) view.findViewById(R.id.tv_status);
                    otherViewHolder.nameText = (TextView) view.findViewById(R.id.tv_otherName);
                    otherViewHolder.ctrlToggle = (ToggleButton) view.findViewById(R.id.tb_ctrl_other);
                    otherViewHolder.pushToggle = (ToggleButton) view.findViewById(R.id.tb_push_other);
                    otherViewHolder.typeCheckBox = (CheckBox) view.findViewById(R.id.cb_otherType);
                    otherViewHolder.toneText = (TextView) view.findViewById(R.id.tv_otherTone);
                    view.setTag(otherViewHolder);
                    break;
                // Not reached, since getItemViewType only returns the four constants handled
                // above.
                default:
                    view = convertView;
                    break;
            }
        } else {
            // ListView hands back a convertView created for the same view type, so the tag cast
            // always matches the holder kind chosen here.
            switch (itemViewType) {
                case typeLabel:
                    view = convertView;
                    labelViewHolder = (LabelViewHolder) convertView.getTag();
                    break;
                case typeRemote:
                    view = convertView;
                    remoteViewHolder = (RemoteViewHolder) view.getTag();
                    break;
                case typePir:
                    view = convertView;
                    pirViewHolder = (PirViewHolder) view.getTag();
                    break;
                case typeOther:
                    view = convertView;
                    otherViewHolder = (OtherViewHolder) view.getTag();
                    break;
                default:
                    view = convertView;
                    break;
            }
        }
        // Every bind resets all shown values and sets every listener again. A recycled holder
        // still carries the text, checked states and listeners of whichever row used it before.
        switch (itemViewType) {
            case typeLabel:
                // The remaining label position, 15, falls to the final else and shows the "other
                // sensors" title.
                if (position == 0) {
                    labelViewHolder.labelText.setText(activity.getString(R.string.remote));
                } else if (position == 5) {
                    labelViewHolder.labelText.setText(activity.getString(R.string.sensor_pir));
                } else if (position == 10) {
                    labelViewHolder.labelText.setText(activity.getString(R.string.sensor_door));
                } else {
                    labelViewHolder.labelText.setText(activity.getString(R.string.sensor_other));
                }
                break;
            case typeRemote:
                // Remote slot numbers equal the position itself, 1 to 4; the name key uses that
                // number.
                String name = repository.getWm522RemoteName(deviceId, position);
                remoteViewHolder.nameText.setText(name);
                // An added remote shows the delete wording and loses its QR click. An unadded one
                // shows the add wording and lets the QR icon start a scan. The explicit null
                // listener matters because a recycled view could otherwise keep the scan listener
                // of an earlier unadded row.
                if (entity.isAdded()) {
                    remoteViewHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor_ok);
                    remoteViewHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
                    remoteViewHolder.statusText.setText(activity.getString(R.string.sensor_del));
                    remoteViewHolder.addQrIcon.setImageResource(R.drawable.icon_add_qr_press);
                    remoteViewHolder.addQrIcon.setOnClickListener(null);
                } else {
                    remoteViewHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor);
                    remoteViewHolder.statusText.setTextColor(Color.parseColor("#000000"));
                    remoteViewHolder.statusText.setText(activity.getString(R.string.sensor_add));
                    remoteViewHolder.addQrIcon.setImageResource(R.drawable.icon_add_qr_unpress);
                    remoteViewHolder.addQrIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Scan id is the section digit 2 followed by the slot number, e.g.
                            // position 3 gives "23".
                            activity.startQrScan(2 + "" + position);
                        }
                    });
                }
                // These setChecked calls run while the previous binding's listeners are still
                // attached to the recycled toggles. That is why each change listener below returns
                // early unless the button is pressed.
                remoteViewHolder.ctrlToggle.setChecked(entity.isEnable());
                remoteViewHolder.pushToggle.setChecked(entity.isPush());
                remoteViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The dialog starts from the tapped view's current text. On confirm the
                        // name is saved for this slot and written straight into that TextView,
                        // without calling notifyDataSetChanged.
                        nameDialog = DialogHelper.showTextInputDialog(activity, activity.getString(R.string.ple_remote_name),
                                activity.getString(R.string.remote_name), ((TextView) v).getText().toString(), new DialogCallback() {
                                    @Override
                                    public void onConfirm(String text, DialogInterface dialog) {
                                        repository.setWm522RemoteName(deviceId, position, text);
                                        ((TextView) v).setText(text);
                                    }
                                });
                        nameDialog.show();
                    }
                });
                remoteViewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current added flag so the activity can pick add or remove;
                        // the id has the same format as the QR scan id, e.g. "23".
                        activity.updateSensor(entity.isAdded(), 2 + "" + position);
                    }
                });
                remoteViewHolder.ctrlToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Skips changes not caused by a user press, such as the setChecked calls
                        // made while binding a row.
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        // Builds 8 bits, most significant first: added, enable (the new toggle
                        // value), push, then five zero bits. Example: added, switched on, push off
                        // gives 11000000. The entity is not changed here, so other handlers keep
                        // reading its stored enable flag rather than this new value.
                        String data = "";
                        data += entity.isPush() ? "1" : "0";
                        data += "00000";
                        data = (isChecked ? "1" : "0") + data;
                        data = (entity.isAdded() ? "1" : "0") + data;
                        // The slot goes into the command name, e.g. position 2 sends Remote2Attr.
                        // The bit string is converted to hex and then to bytes by HexUtil before
                        // sending.
                        activity.sendCommand(String.format(Locale.US, "Remote%dAttr", position), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                    }
                });
                remoteViewHolder.pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        // Same layout as the control toggle, with the new push value as the third
                        // bit and the enable bit taken from the entity. Example: added, enabled,
                        // push turned on gives 11100000.
                        String data = "";
                        data += isChecked ? "1" : "0";
                        data += "00000";
                        data = (entity.isEnable() ? "1" : "0") + data;
                        data = (entity.isAdded() ? "1" : "0") + data;
                        activity.sendCommand(String.format(Locale.US, "Remote%dAttr", position), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                    }
                });
                break;
            case typePir:
                // PIR slots 1 to 4 sit at positions 6 to 9 and are numbered position - 5, e.g.
                // position 6 is slot 1.
                if (position > 5 && position < 10) {
                    name = repository.getWm522PirName(deviceId, position - 5);
                    pirViewHolder.nameText.setText(name);
                    if (entity.isAdded()) {
                        pirViewHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor_ok);
                        pirViewHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
                        pirViewHolder.statusText.setText(activity.getString(R.string.sensor_del));
                        pirViewHolder.addQrIcon.setImageResource(R.drawable.icon_add_qr_press);
                        pirViewHolder.addQrIcon.setOnClickListener(null);
                    } else {
                        pirViewHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor);
                        pirViewHolder.statusText.setTextColor(Color.parseColor("#000000"));
                        pirViewHolder.statusText.setText(activity.getString(R.string.sensor_add));
                        pirViewHolder.addQrIcon.setImageResource(R.drawable.icon_add_qr_unpress);
                        pirViewHolder.addQrIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Section digit 3 plus the slot, e.g. position 7 gives "32".
                                activity.startQrScan(3 + "" + (position - 5));
                            }
                        });
                    }
                    pirViewHolder.ctrlToggle.setChecked(entity.isEnable());
                    pirViewHolder.pushToggle.setChecked(entity.isPush());
                    // The checkbox is checked for the normal type, and its text switches between
                    // the ordinary and emergency strings to match.
                    pirViewHolder.typeCheckBox.setChecked(entity.isNormal());
                    pirViewHolder.typeCheckBox.setText(entity.isNormal() ? R.string.ordinary : R.string.emergency);
                    // The stored tone code is turned into a display name by the activity; the same
                    // code is packed into the attribute bits below.
                    pirViewHolder.toneText.setText(activity.getAlarmToneName(entity.getAlarmTone()));
                    pirViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            nameDialog = DialogHelper.showTextInputDialog(activity, activity.getString(R.string.ple_pir_name),
                                    activity.getString(R.string.pir_name), ((TextView) v).getText().toString(), new DialogCallback() {
                                        @Override
                                        public void onConfirm(String text, DialogInterface dialog) {
                                            repository.setWm522PirName(deviceId, position - 5, text);
                                            ((TextView) v).setText(text);
                                        }
                                    });
                            nameDialog.show();
                        }
                    });
                    pirViewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.updateSensor(entity.isAdded(), 3 + "" + (position - 5));
                        }
                    });
                    pirViewHolder.ctrlToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!buttonView.isPressed()) {
                                return;
                            }
                            // Bits, most significant first: added, enable (the new value), push,
                            // an emergency bit that is 1 when the entity is not normal, then the
                            // tone code's characters and two zero bits. Example: added, switched
                            // on, push off, normal gives 1100, then the tone code, then 00.
                            String data = "";
                            data += entity.getAlarmTone() + "00";
                            data = (entity.isNormal() ? "0" : "1") + data;
                            data = (entity.isPush() ? "1" : "0") + data;
                            data = (isChecked ? "1" : "0") + data;
                            data = (entity.isAdded() ? "1" : "0") + data;
                            // The slot number goes into the command name, e.g. position 8 sends
                            // PIR3Attr.
                            activity.sendCommand(String.format(Locale.US, "PIR%dAttr", (position - 5)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                        }
                    });
                    pirViewHolder.pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!buttonView.isPressed()) {
                                return;
                            }
                            // Same layout as the control toggle, with the new push value as the
                            // third bit and the enable bit read from the entity.
                            String data = "";
                            data += entity.getAlarmTone() + "00";
                            data = (entity.isNormal() ? "0" : "1") + data;
                            data = (isChecked ? "1" : "0") + data;
                            data = (entity.isEnable() ? "1" : "0") + data;
                            data = (entity.isAdded() ? "1" : "0") + data;
                            activity.sendCommand(String.format(Locale.US, "PIR%dAttr", (position - 5)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                        }
                    });
                    pirViewHolder.typeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!buttonView.isPressed()) {
                                return;
                            }
                            String data = "";
                            data += entity.getAlarmTone() + "00";
                            // The new checkbox value goes into the fourth bit inverted. Checking
                            // it (normal) sends 0 and unchecking it (emergency) sends 1, matching
                            // how isNormal is packed in the other handlers.
                            data = (isChecked ? "0" : "1") + data;
                            data = (entity.isPush() ? "1" : "0") + data;
                            data = (entity.isEnable() ? "1" : "0") + data;
                            data = (entity.isAdded() ? "1" : "0") + data;
                            activity.sendCommand(String.format(Locale.US, "PIR%dAttr", (position - 5)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                        }
                    });
                    pirViewHolder.toneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens on the index of the current tone. No pressed guard
                            // is needed here, because the callback only runs when the user picks a
                            // value.
                            toneDialog = DialogHelper.showPickerDialog(activity, activity.getString(R.string.sensor_tone),
                                    activity.getResources().getStringArray(R.array.alarm_tone), activity.getAlarmToneIndex(entity.getAlarmTone()),
                                    new DialogHelper.PickerListener() {
                                        @Override
                                        public void onValueSelected(String value) {
                                            String data = "";
                                            // The picked label is turned back into a tone code by
                                            // the activity and placed ahead of the two trailing
                                            // zero bits. Every other bit comes from the entity
                                            // unchanged.
                                            data += activity.getAlarmToneCode(value) + "00";
                                            data = (entity.isNormal() ? "0" : "1") + data;
                                            data = (entity.isPush() ? "1" : "0") + data;
                                            data = (entity.isEnable() ? "1" : "0") + data;
                                            data = (entity.isAdded() ? "1" : "0") + data;
                                            activity.sendCommand(String.format(Locale.US, "PIR%dAttr", (position - 5)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                                        }
                                    });
                            toneDialog.show();
                        }
                    });
                } else if (position > 10 && position < 15) {
                    // Door slots 1 to 4 sit at positions 11 to 14 and use the PIR layout and the
                    // same bit packing. They differ only in the name store, the section digit 4
                    // and the Door%dAttr command name.
                    name = repository.getWm522DoorName(deviceId, position - 10);
                    pirViewHolder.nameText.setText(name);
                    if (entity.isAdded()) {
                        pirViewHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor_ok);
                        pirViewHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
                        pirViewHolder.statusText.setText(activity.getString(R.string.sensor_del));
                        pirViewHolder.addQrIcon.setImageResource(R.drawable.icon_add_qr_press);
                        // Cleared for the same reason as on remote rows: a recycled door view
                        // might still hold a scan listener from an unadded row.
                        pirViewHolder.addQrIcon.setOnClickListener(null);
                    } else {
                        pirViewHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor);
                        pirViewHolder.statusText.setTextColor(Color.parseColor("#000000"));
                        pirViewHolder.statusText.setText(activity.getString(R.string.sensor_add));
                        pirViewHolder.addQrIcon.setImageResource(R.drawable.icon_add_qr_unpress);
                        pirViewHolder.addQrIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Section digit 4 plus the slot, e.g. position 12 gives "42".
                                activity.startQrScan(4 + "" + (position - 10));
                            }
                        });
                    }
                    pirViewHolder.ctrlToggle.setChecked(entity.isEnable());
                    pirViewHolder.pushToggle.setChecked(entity.isPush());
                    pirViewHolder.typeCheckBox.setChecked(entity.isNormal());
                    pirViewHolder.typeCheckBox.setText(entity.isNormal() ? R.string.ordinary : R.string.emergency);
                    pirViewHolder.toneText.setText(activity.getAlarmToneName(entity.getAlarmTone()));
                    pirViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            nameDialog = DialogHelper.showTextInputDialog(activity, activity.getString(R.string.ple_door_name),
                                    activity.getString(R.string.door_name), ((TextView) v).getText().toString(), new DialogCallback() {
                                        @Override
                                        public void onConfirm(String text, DialogInterface dialog) {
                                            repository.setWm522DoorName(deviceId, position - 10, text);
                                            ((TextView) v).setText(text);
                                        }
                                    });
                            nameDialog.show();
                        }
                    });
                    pirViewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id matches the door scan id, so position 11 passes "41" along
                            // with the current added flag.
                            activity.updateSensor(entity.isAdded(), 4 + "" + (position - 10));
                        }
                    });
                    pirViewHolder.ctrlToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!buttonView.isPressed()) {
                                return;
                            }
                            String data = "";
                            data += entity.getAlarmTone() + "00";
                            data = (entity.isNormal() ? "0" : "1") + data;
                            data = (entity.isPush() ? "1" : "0") + data;
                            data = (isChecked ? "1" : "0") + data;
                            data = (entity.isAdded() ? "1" : "0") + data;
                            // Uses the same bit order as the PIR control toggle; e.g. position 13
                            // sends Door3Attr.
                            activity.sendCommand(String.format(Locale.US, "Door%dAttr", (position - 10)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                        }
                    });
                    pirViewHolder.pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!buttonView.isPressed()) {
                                return;
                            }
                            String data = "";
                            data += entity.getAlarmTone() + "00";
                            data = (entity.isNormal() ? "0" : "1") + data;
                            // The new push value is the third bit; enable, type and tone come from
                            // the entity.
                            data = (isChecked ? "1" : "0") + data;
                            data = (entity.isEnable() ? "1" : "0") + data;
                            data = (entity.isAdded() ? "1" : "0") + data;
                            activity.sendCommand(String.format(Locale.US, "Door%dAttr", (position - 10)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                        }
                    });
                    pirViewHolder.typeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!buttonView.isPressed()) {
                                return;
                            }
                            String data = "";
                            data += entity.getAlarmTone() + "00";
                            // Inverted as on PIR rows: checked (normal) packs 0 into the fourth
                            // bit.
                            data = (isChecked ? "0" : "1") + data;
                            data = (entity.isPush() ? "1" : "0") + data;
                            data = (entity.isEnable() ? "1" : "0") + data;
                            data = (entity.isAdded() ? "1" : "0") + data;
                            activity.sendCommand(String.format(Locale.US, "Door%dAttr", (position - 10)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                        }
                    });
                    pirViewHolder.toneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toneDialog = DialogHelper.showPickerDialog(activity, activity.getString(R.string.sensor_tone),
                                    activity.getResources().getStringArray(R.array.alarm_tone), activity.getAlarmToneIndex(entity.getAlarmTone()),
                                    new DialogHelper.PickerListener() {
                                        @Override
                                        public void onValueSelected(String value) {
                                            String data = "";
                                            // The activity maps the picked tone label to its code;
                                            // the other bits are rebuilt from the entity for this
                                            // door slot.
                                            data += activity.getAlarmToneCode(value) + "00";
                                            data = (entity.isNormal() ? "0" : "1") + data;
                                            data = (entity.isPush() ? "1" : "0") + data;
                                            data = (entity.isEnable() ? "1" : "0") + data;
                                            data = (entity.isAdded() ? "1" : "0") + data;
                                            activity.sendCommand(String.format(Locale.US, "Door%dAttr", (position - 10)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                                        }
                                    });
                            toneDialog.show();
                        }
                    });
                }
                break;
            case typeOther:
                // Other slots are numbered position - 15, so position 16 is slot 1. No upper bound
                // is checked, so the number of other slots follows the list size.
                name = repository.getWm522SensorName(deviceId, position - 15);
                otherViewHolder.nameText.setText(name);
                if (entity.isAdded()) {
                    otherViewHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor_ok);
                    otherViewHolder.statusText.setTextColor(Color.parseColor("#ee0000"));
                    otherViewHolder.statusText.setText(activity.getString(R.string.sensor_del));
                    otherViewHolder.addQrIcon.setImageResource(R.drawable.icon_add_qr_press);
                    otherViewHolder.addQrIcon.setOnClickListener(null);
                } else {
                    otherViewHolder.statusIcon.setImageResource(R.drawable.icon_add_sensor);
                    otherViewHolder.statusText.setTextColor(Color.parseColor("#000000"));
                    otherViewHolder.statusText.setText(activity.getString(R.string.sensor_add));
                    otherViewHolder.addQrIcon.setImageResource(R.drawable.icon_add_qr_unpress);
                    otherViewHolder.addQrIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Section digit 5 plus the slot, e.g. position 16 gives "51".
                            activity.startQrScan(5 + "" + (position - 15));
                        }
                    });
                }
                otherViewHolder.ctrlToggle.setChecked(entity.isEnable());
                otherViewHolder.pushToggle.setChecked(entity.isPush());
                otherViewHolder.typeCheckBox.setChecked(entity.isNormal());
                otherViewHolder.typeCheckBox.setText(entity.isNormal() ? R.string.ordinary : R.string.emergency);
                otherViewHolder.toneText.setText(activity.getAlarmToneName(entity.getAlarmTone()));
                // The model label comes from the activity's lookup of the entity's stored model
                // code; the same code leads the attribute bits sent below.
                otherViewHolder.sensorModelText.setText(activity.getSensorModelName(entity.getSensorModel()));
                otherViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        nameDialog = DialogHelper.showTextInputDialog(activity, activity.getString(R.string.ple_sensor_name),
                                activity.getString(R.string.sensor_name), ((TextView) v).getText().toString(), new DialogCallback() {
                                    @Override
                                    public void onConfirm(String text, DialogInterface dialog) {
                                        repository.setWm522SensorName(deviceId, position - 15, text);
                                        ((TextView) v).setText(text);
                                    }
                                });
                        nameDialog.show();
                    }
                });
                otherViewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.updateSensor(entity.isAdded(), 5 + "" + (position - 15));
                    }
                });
                otherViewHolder.ctrlToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        String data = "";
                        // The same bits are built as for a PIR row.
                        data += entity.getAlarmTone() + "00";
                        data = (entity.isNormal() ? "0" : "1") + data;
                        data = (entity.isPush() ? "1" : "0") + data;
                        data = (isChecked ? "1" : "0") + data;
                        data = (entity.isAdded() ? "1" : "0") + data;
                        // The PIR-style bits are then prefixed with four zero bits and the model
                        // code's characters, so the model comes first. Example: added, switched
                        // on, push off, normal gives 0000, the model code, 1100, the tone code,
                        // then 00.
                        data = "0000" + entity.getSensorModel() + data;
                        // The slot goes into the command name, e.g. position 17 sends Sensor2Attr.
                        activity.sendCommand(String.format(Locale.US, "Sensor%dAttr", (position - 15)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                    }
                });
                otherViewHolder.pushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        String data = "";
                        data += entity.getAlarmTone() + "00";
                        data = (entity.isNormal() ? "0" : "1") + data;
                        // The new push value sits in the third bit of the flag group, after the
                        // model prefix.
                        data = (isChecked ? "1" : "0") + data;
                        data = (entity.isEnable() ? "1" : "0") + data;
                        data = (entity.isAdded() ? "1" : "0") + data;
                        data = "0000" + entity.getSensorModel() + data;
                        activity.sendCommand(String.format(Locale.US, "Sensor%dAttr", (position - 15)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                    }
                });
                otherViewHolder.typeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        String data = "";
                        data += entity.getAlarmTone() + "00";
                        // Inverted like the other type checkboxes: checked (normal) packs 0.
                        data = (isChecked ? "0" : "1") + data;
                        data = (entity.isPush() ? "1" : "0") + data;
                        data = (entity.isEnable() ? "1" : "0") + data;
                        data = (entity.isAdded() ? "1" : "0") + data;
                        data = "0000" + entity.getSensorModel() + data;
                        activity.sendCommand(String.format(Locale.US, "Sensor%dAttr", (position - 15)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                    }
                });
                otherViewHolder.toneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toneDialog = DialogHelper.showPickerDialog(activity, activity.getString(R.string.sensor_tone),
                                activity.getResources().getStringArray(R.array.alarm_tone), activity.getAlarmToneIndex(entity.getAlarmTone()),
                                new DialogHelper.PickerListener() {
                                    @Override
                                    public void onValueSelected(String value) {
                                        String data = "";
                                        // Only the tone code changes; the model prefix and all
                                        // flag bits come from the entity.
                                        data += activity.getAlarmToneCode(value) + "00";
                                        data = (entity.isNormal() ? "0" : "1") + data;
                                        data = (entity.isPush() ? "1" : "0") + data;
                                        data = (entity.isEnable() ? "1" : "0") + data;
                                        data = (entity.isAdded() ? "1" : "0") + data;
                                        data = "0000" + entity.getSensorModel() + data;
                                        activity.sendCommand(String.format(Locale.US, "Sensor%dAttr", (position - 15)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                                    }
                                });
                        toneDialog.show();
                    }
                });
                otherViewHolder.sensorModelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model picker is stored in toneDialog, so dismissDialogs also closes
                        // it, but it replaces any tone picker reference held there.
                        toneDialog = DialogHelper.showPickerDialog(activity, activity.getString(R.string.sensor_model),
                                activity.getResources().getStringArray(R.array.sensor_model), activity.getSensorModelIndex(entity.getSensorModel()),
                                new DialogHelper.PickerListener() {
                                    @Override
                                    public void onValueSelected(String value) {
                                        String data = "";
                                        data += entity.getAlarmTone() + "00";
                                        data = (entity.isNormal() ? "0" : "1") + data;
                                        data = (entity.isPush() ? "1" : "0") + data;
                                        data = (entity.isEnable() ? "1" : "0") + data;
                                        data = (entity.isAdded() ? "1" : "0") + data;
                                        // The picked label is mapped back to a model code for the
                                        // prefix; tone and flag bits still come from the entity.
                                        data = "0000" + activity.getSensorModelCode(value) + data;
                                        activity.sendCommand(String.format(Locale.US, "Sensor%dAttr", (position - 15)), HexUtil.hexToBytes(HexUtil.binaryToHex(data)));
                                    }
                                });
                        toneDialog.show();
                    }
                });
                break;
        }
        // For label rows the returned view carries only the section title; no listeners are
        // attached to it.
        return view;
    }

    /**
     * Holder for section titles; set once as the tag of a label view and reused on every rebind.
     */
    class LabelViewHolder {
        private TextView labelText;
    }

    /**
     * Child views of a remote row, looked up once at inflate time. Remote rows have no type
     * checkbox or tone selector.
     */
    class RemoteViewHolder {
        private ImageView statusIcon;
        private ImageView addQrIcon;
        private TextView statusText;
        private TextView nameText;
        private ToggleButton ctrlToggle;
        private ToggleButton pushToggle;
    }

    /**
     * Shared by PIR and door rows, which use the same layout and differ only by position.
     */
    class PirViewHolder {
        private ImageView statusIcon;
        private ImageView addQrIcon;
        private TextView statusText;
        private TextView nameText;
        private ToggleButton ctrlToggle;
        private ToggleButton pushToggle;
        private CheckBox typeCheckBox;
        private TextView toneText;
    }

    /**
     * Holds the PIR-style views plus the sensor model selector, which only "other" rows have.
     */
    class OtherViewHolder {
        private TextView sensorModelText;
        private ImageView statusIcon;
        private ImageView addQrIcon;
        private TextView statusText;
        private TextView nameText;
        private ToggleButton ctrlToggle;
        private ToggleButton pushToggle;
        private CheckBox typeCheckBox;
        private TextView toneText;
    }
}
