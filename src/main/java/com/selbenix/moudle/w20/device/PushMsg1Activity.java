/*
 * Menu screen that forwards its alarm host to PushMsg2Activity. The remote button passes "type" 0
 * and the sensor button passes 1, while back simply closes the screen. The device comes from the
 * "currentDevice" extra, and the screen finishes when it is missing.
 */
package com.selbenix.moudle.w20.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

public class PushMsg1Activity extends BaseActivity implements View.OnClickListener {

    private GizWifiDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg1_w20);

        Intent intent = getIntent();
        if (intent != null) {
            // The device is passed on unchanged under the same "currentDevice" key, so
            // PushMsg2Activity reads it the same way.
            device = intent.getParcelableExtra("currentDevice");
            if (device == null)
                finish();
        }
        bindViews();
    }

    private void bindViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        Button btnRemote = (Button) findViewById(R.id.btn_set_remote);
        Button btnSensor = (Button) findViewById(R.id.btn_set_sensor);
        ivBack.setOnClickListener(this);
        btnRemote.setOnClickListener(this);
        btnSensor.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btn_set_remote:
                intent = new Intent(this, PushMsg2Activity.class);
                intent.putExtra("currentDevice", device);
                // Only "type" differs between the two buttons; it tells PushMsg2Activity which
                // kind of push to set.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.btn_set_sensor:
                intent = new Intent(this, PushMsg2Activity.class);
                intent.putExtra("currentDevice", device);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
