/*
 * Shows the twenty outlets as a list, each row pairing a name stored in AppPreferences under the
 * device MAC and a 1-based index with the on/off text from socketBeans. The activity hands in new
 * beans through setSocketBeans, which posts UPDATE_UI; refreshList then rebuilds displayBeans and
 * refreshes the adapter. Tapping a row opens a rename dialog that stores the name and asks the
 * activity for fresh status. Each row's toggle sends its OutletNN key with the toggle's state
 * through the activity.
 */
package com.selbenix.moudle.w19;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.SocketBean;

import java.util.ArrayList;

public class SocketFragment extends Fragment {
    private ListView listView;
    private SocketListAdapter listAdapter;
    private ArrayList<SocketBean> socketBeans;
    private ArrayList<SocketBean> displayBeans;
    private String deviceId;
    private MainControlActivity_W19 activity;
    private AppPreferences deviceManager;
    private Dialog renameDialog;
    /**
     * Beans set before the view exists are only stored; onCreateView calls refreshList itself once
     * listView is set.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    if (listView != null) {
                        refreshList();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_socket, container, false);
        listView = (ListView) view
                .findViewById(R.id.socket_lv);
        // The host must be MainControlActivity_W19, otherwise this cast throws ClassCastException.
        activity = (MainControlActivity_W19) getActivity();
        deviceManager = activity.getDeviceManager();
        deviceId = activity.getMacAddress3();
        if (socketBeans == null) {
            socketBeans = new ArrayList<>();
        }
        // Twenty placeholder "off" beans let refreshList read indexes 0 to 19 before the first
        // status arrives.
        if (socketBeans.size() == 0) {
            for (int i = 0; i < 20; i++) {
                SocketBean bean = new SocketBean();
                bean.setOnoff(getResources().getString(R.string.off));
                socketBeans.add(bean);
            }
        }
        refreshList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                renameDialog = DialogHelper.showTextInputDialog(getActivity(), getString(R.string.ple_socket_name), getString(R.string.socket_name), displayBeans.get(position).getSocketname(), new DialogCallback() {
                    @Override
                    public void onConfirm(String value, DialogInterface dialog) {
                        // position + 1 gives the same 1-based index that refreshList uses to read
                        // names, e.g. row 0 is stored as socket 1.
                        deviceManager.setW19SocketName(deviceId, position + 1, value);
                        activity.requestStatus();
                    }
                });
                renameDialog.show();
            }

        });
        return view;
    }

    /**
     * Clears the existing displayBeans in place rather than replacing it, so the adapter keeps
     * reading the same list object. socketBeans must hold at least twenty entries or get(i) throws
     * IndexOutOfBoundsException.
     */
    private void refreshList() {
        if (displayBeans == null) {
            displayBeans = new ArrayList<SocketBean>();
        } else {
            displayBeans.clear();
        }
        for (int i = 0; i < 20; i++) {
            addBean(deviceManager.getW19SocketName(deviceId, i + 1), socketBeans.get(i).getOnoff());
        }


        // Three cases: first run creates and attaches the adapter; a recreated view has a new
        // ListView that needs the existing adapter attached; otherwise the attached adapter is
        // just notified.
        if (listAdapter == null) {
            listAdapter = new SocketListAdapter();
            listView.setAdapter(listAdapter);
        } else if (listView.getAdapter() != listAdapter) {
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogHelper.dismissDialogs(renameDialog);
    }

    /**
     * A null stored name leaves socketname unset, so getView falls back to the numbered label.
     */
    private void addBean(String name, String onoff) {
        SocketBean bean = new SocketBean();
        if (name != null) {
            bean.setSocketname(name);
        }
        bean.setOnoff(onoff);
        displayBeans.add(bean);
    }


    /**
     * Keeps the caller's list object itself; the activity clears and refills that list on each
     * RECEIVED. The refresh is posted rather than run directly so it waits for the UI thread and a
     * created listView.
     */
    public void setSocketBeans(ArrayList<SocketBean> socketBeans) {
        if (displayBeans == null) {
            displayBeans = new ArrayList<SocketBean>();
        }
        this.socketBeans = socketBeans;
        uiHandler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
    }


    class SocketListAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            if (displayBeans != null) {
                return displayBeans.size();
            }
            return 0;

        }

        @Override
        public Object getItem(int position) {
            if (displayBeans != null) {
                return displayBeans.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are read from displayBeans, not socketBeans, so names and states come from the
            // last refreshList.
            final SocketBean bean = displayBeans.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_socket, null);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.item_repeat_name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.socket_icon);
                holder.toggleView = (ToggleButton) convertView
                        .findViewById(R.id.item_timing_tbTimingFlag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (bean.getSocketname() != null && !"".equals(bean.getSocketname())) {
                holder.nameView.setText(bean.getSocketname());
            } else {
                // The fallback label is formatted with the 1-based number, e.g. position 4 gives
                // number 5.
                holder.nameView.setText(String.format(getResources().getString(R.string.no_time), position + 1));
            }
            // Equality with the localized on text drives both the icon and the toggle; anything
            // else shows off.
            if (bean.getOnoff().equals(getResources().getString(R.string.on))) {
                holder.iconView.setImageResource(R.drawable.socket_on);
                holder.toggleView.setChecked(true);
            } else {
                holder.iconView.setImageResource(R.drawable.socket_off);
                holder.toggleView.setChecked(false);
            }
            // Set on every bind because recycled rows change position; the click reads the state
            // the toggle has already switched to and sends it as a Boolean. Icon and text change
            // only when the next status arrives.
            holder.toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isChecked = holder.toggleView.isChecked();
                    String outlet = getOutletKey(position);
                    activity.sendArmCommand(outlet, isChecked);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView nameView;
            public ToggleButton toggleView;
            public ImageView iconView;
        }

    }

    /**
     * Maps position 0 to "Outlet01" through 19 to "Outlet20", the order the activity reads them
     * in; any other position returns null.
     */
    private String getOutletKey(int position) {
        String outlet = null;
        switch (position) {
            case 0:
                outlet = "Outlet01";
                break;
            case 1:
                outlet = "Outlet02";
                break;
            case 2:
                outlet = "Outlet03";
                break;
            case 3:
                outlet = "Outlet04";
                break;
            case 4:
                outlet = "Outlet05";
                break;
            case 5:
                outlet = "Outlet06";
                break;
            case 6:
                outlet = "Outlet07";
                break;
            case 7:
                outlet = "Outlet08";
                break;
            case 8:
                outlet = "Outlet09";
                break;
            case 9:
                outlet = "Outlet10";
                break;
            case 10:
                outlet = "Outlet11";
                break;
            case 11:
                outlet = "Outlet12";
                break;
            case 12:
                outlet = "Outlet13";
                break;
            case 13:
                outlet = "Outlet14";
                break;
            case 14:
                outlet = "Outlet15";
                break;
            case 15:
                outlet = "Outlet16";
                break;
            case 16:
                outlet = "Outlet17";
                break;
            case 17:
                outlet = "Outlet18";
                break;
            case 18:
                outlet = "Outlet19";
                break;
            case 19:
                outlet = "Outlet20";
                break;
        }
        return outlet;
    }

    private enum handler_key {
        UPDATE_UI
    }
}
