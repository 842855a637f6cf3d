/*
 * Takes a phone number from a custom keypad and sends it to the device under the data key named by
 * the "jsonKey" intent extra. The search button encodes and sends the number, then closes the
 * screen; the sure button only closes it. Before sending, every '*' becomes 'A', the text is
 * padded with '0' to 32 characters and prefixed by its length in hex.
 */
package com.selbenix.moudle.w1.activity.device;

import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.codec.encoder.ByteEncoder;
import com.f.net.HexUtil;
import com.utils.KeyboardUtil;
import com.f.net.StringUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

public class SetPhoneNumActivity extends BaseActivity {
    private GizWifiDevice device;
    /**
     * Name of the device data point the number is written to; taken from the intent and passed
     * unchanged to sendCommand.
     */
    String jsonKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editte_dialog);
        final EditText edit = (EditText) findViewById(R.id.edit);
        Button sure = (Button) findViewById(R.id.bt_phonenum_dialog_sure);
        Button search = (Button) findViewById(R.id.bt_phonenum_dialog_search);
        jsonKey = getIntent().getStringExtra("jsonKey");
        device = getIntent().getParcelableExtra("GizWifiDevice");
        KeyboardUtil keyboardUtil = new KeyboardUtil(SetPhoneNumActivity.this, edit);
        keyboardUtil.showKeyboard();
        edit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The input type is set to TYPE_NULL while the custom keyboard opens and is
                // restored afterwards; returning false lets the field still handle the touch
                // itself.
                int inType = edit.getInputType();
                edit.setInputType(InputType.TYPE_NULL);
                new KeyboardUtil(SetPhoneNumActivity.this,
                        edit).showKeyboard();
                edit.setInputType(inType);
                edit.setSelection(edit.getText().length());
                return false;
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String phonenum = edit.getText().toString();
                if (StringUtil.isEmpty(phonenum)) {
                    Toast.makeText(SetPhoneNumActivity.this,
                            getResources().getString(R.string.phone_error_kong), Toast.LENGTH_SHORT).show();
                } else {
                    String content = null;
                    // Length is read before the replacement, which keeps the length the same
                    // anyway.
                    int lenth = phonenum.length();
                    phonenum = phonenum.replace('*', 'A');
                    StringBuffer sb = null;
                    // pad the number with zeros to 32 characters
                    if (phonenum.length() <= 31) {
                        sb = new StringBuffer();
                        sb.append(phonenum);
                        // For "123*", the text becomes "123A" plus 28 zeros, sent after the hex of
                        // 4.
                        for(int i = 0;i <(32 - phonenum.length());i++){
                            sb.append("0");
                        }
                    }
                    content = ByteEncoder.encode(HexUtil.hexToBytes(HexUtil.intToHex(lenth) + sb.toString()));
                    gizManager.sendCommand(device, jsonKey, content);
                    finish();
                }
            }
        });
    }
}
