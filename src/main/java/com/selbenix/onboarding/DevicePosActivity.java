/*
 * Shows a grid of device position tiles and a QR-code scan entry for adding a device. Tapping a
 * tile maps its view id to a position number and forwards it to ConfigChooseActivity. The scan
 * icon opens CaptureActivity with request code 100, and the result is parsed for a device id and
 * passcode, which are bound through GizWifiSDK. The binding outcome arrives later through the
 * inherited onDeviceBound callback, which reports success or failure and closes the screen on
 * success.
 */
package com.selbenix.onboarding;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.f.net.ToastUtil;
import com.d.launcher.LaunchConfig;
import com.d.launcher.UrlLauncher;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;

import java.util.List;

import zxing.activity.CaptureActivity;

/**
 * @ Description:设备配网设置界面
 */
public class DevicePosActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        iv_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevicePosActivity.this, CaptureActivity.class);
                // Request code 100 is matched again in onActivityResult, so the two values must
                // stay equal.
                startActivityForResult(intent, 100);
            }
        });

        // Hiding tile 15 keeps its external-app branch in doClick out of reach through this
        // layout.
        LinearLayout ll_item15 = (LinearLayout) findViewById(R.id.ll_item15);
        ll_item15.setVisibility(View.GONE);

    }

    /**
     * Maps the clicked tile's view id to a position number. Ids 0 to 14 and 18 to 26 map to the
     * same number. Any other id leaves position at -1, so the method returns before starting the
     * next screen.
     */
    public void doClick(View view) {
        int position = -1;
        switch (view.getId()) {
            case R.id.ll_item0:
                position = 0;
                break;
            case R.id.ll_item1:
                position = 1;
                break;
            case R.id.ll_item2:
                position = 2;
                break;
            case R.id.ll_item3:
                position = 3;
                break;
            case R.id.ll_item4:
                position = 4;
                break;
            case R.id.ll_item5:
                position = 5;
                break;
            case R.id.ll_item6:
                position = 6;
                break;
            case R.id.ll_item7:
                position = 7;
                break;
            case R.id.ll_item8:
                position = 8;
                break;
            case R.id.ll_item9:
                position = 9;
                break;
            case R.id.ll_item10:
                position = 10;
                break;
            case R.id.ll_item11:
                position = 11;
                break;
            case R.id.ll_item12:
                position = 12;
                break;
            case R.id.ll_item13:
                position = 13;
                break;
            case R.id.ll_item14:
                position = 14;
                break;
            case R.id.ll_item15:
                // Searches the installed packages for one specific app. If it is found, a
                // UrlLauncher built from a scheme and host config opens it; otherwise a toast asks
                // the user to install it first. Either way position stays -1, so this branch never
                // reaches ConfigChooseActivity.
                List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                boolean isinstalled = false;
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    if (packageInfo.packageName.equals("com.mining.app.mipca")) {

                        LaunchConfig config = new LaunchConfig();
                        config.host = "mining.mipc";
                        config.scheme = "mipc";
                        config.context = DevicePosActivity.this;
                        config.path = "";
                        config.query = "";
                        config.fragment = "";
                        new UrlLauncher(config);
                        isinstalled = true;
                        break;
                    }
                }
                if (!isinstalled) {
                    ToastUtil.showShort(this, getString(R.string.install_app_first));
                    return;
                }
                break;

            case R.id.ll_item18:
                position = 18;
                break;
            case R.id.ll_item19:
                position = 19;
                break;
            case R.id.ll_item20:
                position = 20;
                break;
            case R.id.ll_item21:
                position = 21;
                break;
            case R.id.ll_item22:
                position = 22;
                break;
            case R.id.ll_item23:
                position = 23;
                break;
            case R.id.ll_item24:
                position = 24;
                break;
            case R.id.ll_item25:
                position = 25;
                break;
            case R.id.ll_item26:
                position = 26;
                break;
        }
        if (position == -1) {
            return;
        }
        // Every chosen position goes to the choice of one-key or AP configuration.
        Intent intent = new Intent(DevicePosActivity.this, ConfigChooseActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code falls to the else branch and shows the same
        // code-error toast as a malformed code.
        if (resultCode == RESULT_OK && requestCode == 100) {
            //处理扫描结果
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");

            String Did = "";
            String passcode = "";
            // All three markers must be present. The device id lies between "&did" and
            // "&passcode", and the passcode runs to the end of the string.
            if (scanResult.contains("product_key") && scanResult.contains("&did") && scanResult.contains("&passcode")) {
                int did_position = scanResult.indexOf("&did");
                int passcode_position = scanResult.indexOf("&passcode");

                // The offsets 5 and 10 skip each marker plus one following character. Example: for
                // "product_key=K&did=ABC&passcode=XYZ", "&did" is at 13, so the id starts at 18
                // and ends at "&passcode" (21), giving "ABC". The passcode starts at 31, giving
                // "XYZ".
                Did = scanResult.substring(did_position + 5, passcode_position);
                passcode = scanResult.substring(passcode_position + 10);
                // The outcome is not returned here; it arrives through onDeviceBound. The call
                // uses the user id and token held by the inherited cloudConfig.
                GizWifiSDK.sharedInstance().bindDevice(cloudConfig.getUid(), cloudConfig.getToken(), Did, passcode, null);
            } else {
                Toast.makeText(DevicePosActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(DevicePosActivity.this, getResources().getString(R.string.code_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDeviceBound(GizWifiErrorCode result, String did) {
        // Only a success code closes the screen; on failure the user stays here and can scan
        // again.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtil.showShort(this, getString(R.string.bind_success));
            finish();
        } else {
            ToastUtil.showShort(this, getString(R.string.bind_failed));
        }
    }
}
