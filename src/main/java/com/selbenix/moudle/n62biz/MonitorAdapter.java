package com.selbenix.moudle.n62biz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.landalia.global.DeviceManager;
import com.p2p.core.P2PClient;
import com.selbenix.gplay.w2.R;

/**
 * The saved cameras of MonitorListActivity: name, id, online state and defence state. Tapping a
 * camera checks its password for the screen, which opens its settings on the answer 9997 (as
 * ACK_RET_CHECK_PASSWORD); tapping the defence state asks the camera for it again (as
 * RET_GET_REMOTE_DEFENCE).
 */
public class MonitorAdapter extends BaseAdapter {
    private final Context context;

    public MonitorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return DeviceManager.getInstance().getContactCount();
    }

    @Override
    public Contact getItem(int position) {
        return DeviceManager.getInstance().getContacts().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setPadding(24, 24, 24, 24);
            row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
        }
        final Contact contact = getItem(position);
        TextView name = (TextView) row.getChildAt(0);
        name.setText(context.getString(contact.onLineState == 1 ? R.string.cam_row_online : R.string.cam_row_offline,
                contact.getContactName(), contact.contactId));
        TextView defence = (TextView) row.getChildAt(1);
        defence.setText(contact.defenceState == 1 ? R.string.cam_armed
                : contact.defenceState == 0 ? R.string.cam_disarmed : R.string.cam_defence_unknown);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MonitorListActivity) context).contact = contact;
                P2PClient.getInstance().checkPassword(contact.contactId, contact.contactPassword);
            }
        });
        defence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.isClickGetDefenceState = true;
                P2PClient.getInstance().getDefenceState(contact.contactId, contact.contactPassword);
            }
        });
        return row;
    }
}
