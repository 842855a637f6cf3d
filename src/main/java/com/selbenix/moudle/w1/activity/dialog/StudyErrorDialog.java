/*
 * Dialog built from studyerror_dialog that shows a message derived from a study number, with
 * cancel and confirm buttons. The constructor inflates the layout and keeps the context, device
 * and number. show() splits the number into fangqu and tanceqi to build the title, then wires the
 * buttons. Confirm writes an EditSensors command to the device and closes the dialog. isShowing
 * and dismiss wrap the inner Dialog.
 */
package com.selbenix.moudle.w1.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.f.net.HexUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class StudyErrorDialog {

    private Dialog dialog;
    private String studyNumber;
    private Context context;
    private GizWifiDevice device;

    public StudyErrorDialog(Context context, GizWifiDevice device, String studyNumber) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.studyerror_dialog);
        this.device = device;
        this.context = context;
        this.studyNumber = studyNumber;
    }

    public void show() {
        TextView errorTitle = (TextView) dialog.findViewById(R.id.error_title1);
        Button errorCancel = (Button) dialog.findViewById(R.id.error_cancel);
        Button errorConfirm = (Button) dialog.findViewById(R.id.error_confirm);
        // Splits a 1-based number into groups of eight, where a remainder of 0 means the last slot
        // of the previous group. For example, 16 gives fangqu 1 and tanceqi 8, 9 gives fangqu 1
        // and tanceqi 1, and 8 gives fangqu 0 and tanceqi 8. A non-numeric studyNumber throws
        // NumberFormatException before the dialog is shown.
        int fangqu = Integer.valueOf(studyNumber) / 8;
        int tanceqi = Integer.valueOf(studyNumber) % 8;
        if (tanceqi == 0){
            tanceqi = 8;
            fangqu --;
        }
        // In the first group only the raw studyNumber is formatted into the message; later groups
        // format fangqu and tanceqi separately.
        if (fangqu == 0){
            String tanceqiStr = String.format(context.getResources().getString(R.string.tanceqii_wc_study),studyNumber);
            String deleteStr = context.getResources().getString(R.string.delete_study);
            errorTitle.setText(tanceqiStr+"\n"+deleteStr);
        }else {
            String fangquStr =  String.format(context.getResources().getString(R.string.fangqu_yijing),fangqu+"");
            String tanceqiStr = String.format(context.getResources().getString(R.string.tanceqii_yijing),tanceqi+"");
            String deleteStr = context.getResources().getString(R.string.delete_study);
            errorTitle.setText(fangquStr+tanceqiStr+"\n"+deleteStr);
        }

        // Attaching listeners after show() works because clicks are delivered on this thread only
        // after this method returns.
        dialog.show();
        errorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        errorConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fangqu = Integer.valueOf(studyNumber) / 8;
                int tanceqi = Integer.valueOf(studyNumber) % 8;
                if (tanceqi == 0){
                    tanceqi = 8;
                    fangqu --;
                }
                // Rebuilding from the split gives back the original number for any value of 1 or
                // more: 16 becomes 1*8+8 = 16. OR-ing with 0x80 sets the high bit, so 9 becomes
                // 0x89 before HexUtil turns it into the byte array sent as EditSensors.
                int bianhao = fangqu * 8 + tanceqi;
                String bianhaoess = HexUtil.intToHex(bianhao | 0x80);
                byte[] bianhaotobyte = HexUtil.hexToBytes(bianhaoess);
                ConcurrentHashMap<String, Object> cmd = new ConcurrentHashMap<String, Object>();
                cmd.put("EditSensors", bianhaotobyte);
                device.write(cmd, 1);

                dialog.dismiss();
            }
        });
    }

    public boolean isShowing(){
        if (dialog.isShowing()){
            return true;
        }else {
            return false;
        }
    }

    public void dismiss(){
        // Calling this when the dialog is already hidden does nothing.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

    }
}
