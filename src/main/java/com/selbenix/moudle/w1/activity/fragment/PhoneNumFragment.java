/*
 * Shows a device's alarm phone-number slots in a list and lets the user add, edit or clear them.
 * The host activity supplies one string of space-separated hex bytes per slot; refreshList decodes
 * the set slots into PhoneNumBean rows for the adapter and queues the keys of unset slots for the
 * add button. Editing encodes the typed number back into a length byte plus zero-padded digits and
 * sends it under the slot's key through the activity; clearing sends zero bytes instead. New slot
 * data arrives through setPhoneNums, which posts a message so that updateHandler rebuilds the
 * list.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.codec.encoder.ByteEncoder;
import com.f.net.AllowedCharFilter;
import com.f.net.HexUtil;
import com.f.net.StringUtil;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;
import com.selbenix.moudle.w1.activity.device.MainActivity;
import com.selbenix.moudle.w1.activity.device.SetPhoneNumActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneNumFragment extends Fragment {
    private MainActivity mainActivity;
    /**
     * Raw per-slot strings in slot order, where index i is slot AlarmNum(i+1). They are taken from
     * the host activity when the view is created and replaced by setPhoneNums.
     */
    private ArrayList<String> phoneNums;
    /**
     * Decoded rows for set slots only, so a row's list position can differ from its slot number.
     * Each bean therefore carries its own slot key.
     */
    public ArrayList<PhoneNumBean> phoneBeans = new ArrayList<>();
    /**
     * Keys of unset slots in slot order; the add button takes keys from the front.
     */
    List<String> phoneKeys = new ArrayList<>();

    /**
     * Message kinds for updateHandler; a message's what field is the constant's ordinal.
     */
    private enum handler_key {
        UPDATE_UI,
    }

    private ListView phoneListView;
    private Button addButton;
    private PhoneNumAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_phonenum, container, false);
        phoneListView = (ListView) view.findViewById(R.id.phonenum_lv);
        addButton = (Button) view.findViewById(R.id.phonenum_bt);
        // The fragment only works when hosted by MainActivity; the cast fails otherwise.
        mainActivity = (MainActivity) getActivity();
        phoneNums = mainActivity.getCurrentList();
        adapter = new PhoneNumAdapter();
        phoneListView.setAdapter(adapter);
        // The list view, button and adapter must already exist here, because refreshList notifies
        // the adapter and sets the button's visibility.
        refreshList();
        bindListeners();
        return view;
    }

    private void refreshList() {
        // Both lists are rebuilt from scratch, so any key the add button took since the last
        // refresh comes back if its slot is still unset.
        phoneBeans.clear();
        phoneKeys.clear();
        for (int i = 0; i < phoneNums.size(); i++) {
            try {
                String s = phoneNums.get(i);
                // The first token is the number's length in hex, and "00" marks an unset slot.
                String[] splits = s.split(" ");
                String phone;
                if (splits[0].equals("00")) {// 该手机号未设置
                    phoneKeys.add("AlarmNum" + (i + 1));
                } else {
                    String tempStr = "";
                    // Joins all tokens, including the length token, into one digit string; for
                    // example "05 13 8A 00" becomes "05138A00".
                    for (int j = 0; j < splits.length; j++) {
                        tempStr += splits[j];
                    }
                    // Drops the two length digits and keeps as many digits as the length gives,
                    // with 'A' shown as '*'. For example, "05138A00" becomes "05138*00", and
                    // length 0x05 keeps substring(2, 7) = "138*0". The replace does not disturb
                    // the length, because the length is parsed from the untouched first token.
                    phone = tempStr.replace('A', '*')
                            .substring(2, Integer.valueOf(splits[0], 16) + 2);
                    PhoneNumBean bean = new PhoneNumBean();
                    bean.setPhone(phone);
                    bean.setJsonKey("AlarmNum" + (i + 1));
                    phoneBeans.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        // With three or more set slots, the add button is hidden.
        if (phoneBeans.size() >= 3) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定监听事件
     */
    protected void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity, SetPhoneNumActivity.class);
                // Takes the first free slot key and removes it from the queue, so two taps before
                // a refresh hand out different slots. The key only comes back when refreshList
                // rebuilds the queue; with no free key left the tap does nothing.
                if (phoneKeys.isEmpty()) {
                    return;
                }
                intent.putExtra("jsonKey", phoneKeys.remove(0));
                intent.putExtra("GizWifiDevice", mainActivity.getDevice());
                startActivity(intent);
            }
        });
        phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The dialog edits the row's current number. Input is limited to digits and '*'
                // and to 31 characters, which keeps the encoding in the confirm handler within its
                // 32-digit field.
                final EditText editText = new EditText(mainActivity);
                editText.setText(phoneBeans.get(position).getPhone());
                editText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
                editText.setFilters(
                        new InputFilter[]{
                                new AllowedCharFilter("0123456789*"),
                                new InputFilter.LengthFilter(31)
                        });
                editText.requestFocus();
                // Toggles the soft keyboard 200 ms after the tap, from a Timer thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) editText
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 200);
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(mainActivity,
                        AlertDialog.THEME_HOLO_LIGHT);
                inputDialog.setTitle(getString(R.string.shuru_phone))
                        .setView(editText)
                        .setNegativeButton(getString(R.string.dialog_btn_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Sets Dialog's private mShowing flag back to true
                                            // before dismissing, so the dismiss takes effect even
                                            // if an earlier empty confirm cleared the flag.
                                            Field field = dialog.getClass().getSuperclass().
                                                    getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog, true);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                inputDialog.setPositiveButton(getString(R.string.dialog_btn_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String phone = editText.getText().toString();
                                if (StringUtil.isEmpty(phone)) {
                                    Toast.makeText(mainActivity,
                                            getResources().getString(R.string.phone_error_kong),
                                            Toast.LENGTH_SHORT).show();
                                    // Clears mShowing so that this dismiss, and the dismiss the
                                    // builder issues after any button click, find the dialog not
                                    // showing and leave it open. The user can then retry after the
                                    // toast.
                                    try {
                                        Field field = dialog.getClass().getSuperclass().
                                                getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, false);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                                // Turns '*' back into 'A' and strips every character that is
                                // neither 'A' nor a digit; for example, "138*" becomes "138A".
                                phone = phone.replace('*', 'A').replaceAll("[^A\\d]", "");
                                // The length is taken after stripping, so it counts only the kept
                                // characters; refreshList later reads this value from the first
                                // token.
                                int dataLen = phone.length();
                                StringBuffer sb = null;
                                // Pads the digits with zeros up to 32 characters; for example,
                                // "138A" gets 28 zeros.
                                if (phone.length() <= 31) {
                                    sb = new StringBuffer();
                                    sb.append(phone);
                                    for (int i = 0; i < 32 - phone.length(); i++) {
                                        sb.append("0");
                                    }
                                }
                                // The length prefix followed by the 32 padded digits mirrors the
                                // layout refreshList parses: length first, then the digits, with
                                // unused ones set to zero.
                                String hexStr = HexUtil.intToHex(dataLen) + sb.toString();
                                byte[] bytes = HexUtil.hexToBytes(hexStr);
                                // The bytes go through ByteEncoder before sending, whereas the
                                // delete path sends raw bytes.
                                String encode = ByteEncoder.encode(bytes);
                                // The slot key comes from the bean, not from the row position,
                                // because unset slots have no row.
                                String jsonKey = phoneBeans.get(position).getJsonKey();
                                mainActivity.sendCommand(jsonKey, encode);
                                try {
                                    Field field = dialog.getClass().getSuperclass().
                                            getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                AlertDialog dialog = inputDialog.create();
                dialog.setCanceledOnTouchOutside(false);
                inputDialog.show();
            }
        });
        phoneListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity,
                        AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage(getString(R.string.deletedate))
                        .setNegativeButton(getString(R.string.dialog_btn_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                dialog.setPositiveButton(getString(R.string.dialog_btn_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the slot by sending zero bytes under its key. The
                                // payload's leading byte is 00, the same marker refreshList treats
                                // as an unset slot.
                                String jsonKey = phoneBeans.get(position).getJsonKey();
                                byte[] delBytes = HexUtil.hexToBytes("0000000000000000000000000000000000");
                                mainActivity.sendCommand(jsonKey, delBytes);
                            }
                        });
                // Set on the builder, so the dialog that show() builds can be closed only by its
                // two buttons, not by back or an outside tap.
                dialog.setCancelable(false);
                AlertDialog alertDialog = dialog.create();
                alertDialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            }
        });
    }

    /**
     * 更新界面的handler
     */
    public Handler updateHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // msg.what is used as an index into the enum's values, so it must be a valid ordinal;
            // any other value throws.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    // phoneListView is set only once onCreateView has run, so updates that arrive
                    // earlier are dropped. onCreateView then loads the list from the activity
                    // itself.
                    if (phoneListView != null) {
                        refreshList();
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Replaces the slot strings and schedules a rebuild through updateHandler instead of calling
     * refreshList directly, so the rebuild runs on the handler's looper thread. The list reference
     * is kept as given, not copied.
     */
    public void setPhoneNums(ArrayList<String> lstSet) {
        if (phoneNums == null) {
            phoneNums = new ArrayList<>();
        }
        if (phoneBeans == null) {
            phoneBeans = new ArrayList<>();
        }
        phoneNums = lstSet;
        updateHandler.sendEmptyMessage(handler_key.UPDATE_UI.ordinal());
    }

    /**
     * Adapter over phoneBeans; a null list counts as empty.
     */
    class PhoneNumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (phoneBeans != null)
                return phoneBeans.size();
            else return 0;
        }

        @Override
        public Object getItem(int position) {
            if (phoneBeans != null)
                return phoneBeans.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            PhoneNumBean bean = phoneBeans.get(position);
            // Reuses a recycled row through the ViewHolder kept in its tag, and inflates a new row
            // only when no view is offered.
            if (convertView == null) {
                convertView = View.inflate(mainActivity, R.layout.item_phonenum, null);
                holder = new ViewHolder();
                holder.numberView = (TextView) convertView.findViewById(R.id.item_phonenum_num_tv);
                holder.phoneView = (TextView) convertView.findViewById(R.id.item_phonenum_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row label is the 1-based list position, not the slot number. For example, with
            // slot 1 unset and slot 2 set, the slot 2 number is labelled 1.
            holder.numberView.setText(String.format(
                    getResources().getString(R.string.phone_num_title), (position + 1) + ""));
            holder.phoneView.setText(bean.getPhone());
            return convertView;
        }

        class ViewHolder {
            private TextView numberView;
            private TextView phoneView;
        }
    }

}
