/*
 * Lets the user pick how a device joins the network. One-key (airlink) setup opens
 * WifiPwdActivity, AP setup opens APPrepareActivity, and the back icon just closes the screen. The
 * position received from the previous screen is stored and passed on unchanged. This screen
 * finishes after either choice, so back navigation skips it.
 */
package com.selbenix.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

/**
 * @ Description:设备配网方式选择界面
 */
public class ConfigChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to 0 when there is no intent or no "position" extra.
     */
    private int position;//设备位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_choose);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        LinearLayout llAirlink = (LinearLayout) findViewById(R.id.ll_airlink);
        LinearLayout llAplink = (LinearLayout) findViewById(R.id.ll_aplink);
        ivBack.setOnClickListener(this);
        llAirlink.setOnClickListener(this);
        llAplink.setOnClickListener(this);

        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ll_airlink://一键配置
                Intent intent = new Intent(ConfigChooseActivity.this, WifiPwdActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                // Because this chooser finishes here, pressing back in the next step returns to
                // the screen before it rather than to this one.
                finish();
                break;
            case R.id.ll_aplink://AP配置
                Intent apIntent = new Intent(ConfigChooseActivity.this, APPrepareActivity.class);
                apIntent.putExtra("position", position);
                startActivity(apIntent);
                finish();
                break;
        }
    }
}
