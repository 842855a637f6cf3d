/*
 * Shows and controls one alarm device with twenty switchable outlets, received as the
 * "GizWifiDevice" intent extra. Each resume sets this activity as the device listener, shows a
 * progress dialog and queues three handler messages: a status request now, another after 2 s, and
 * a timeout after 10 s. Device data arrives in onDeviceDataReceived, is copied into the shared
 * cache, and is handled on the handler as RECEIVED. That step cancels the pending request and
 * timeout, checks the device password, redraws the arm buttons, rebuilds the outlet list and
 * passes it to the single SocketFragment page. Arm buttons and the fragment's outlet toggles both
 * send commands through sendArmCommand.
 */
package com.selbenix.moudle.w19;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.anim.AnimationFactory;
import com.selbenix.common.AppPreferences;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_W19 extends BaseActivity implements View.OnClickListener {
    private ImageView menuButton, armButton, disarmButton, stayButton, alarmNumButton,
            alarmRecordButton, armSettingButton, timingButton;
    private TextView titleView;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private MainPagerAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;
    private String[] titles;
    private ProgressDialog progressDialog;
    private Dialog pwdDialog;
    private GizWifiDevice device;
    ArrayList<SocketBean> socketBeans = new ArrayList<>();
    /**
     * Runs on the thread that created the activity, so data posted from the device callback is
     * applied to views here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a handler_key ordinal; any other value throws
            // ArrayIndexOutOfBoundsException before the switch.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE:
                    //request device status
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                // Reached only if no RECEIVED arrived within 10 s, because RECEIVED removes this
                // pending message.
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(MainControlActivity_W19.this,
                            R.string.no_data_response);
                    break;
                case RECEIVED:
                    DialogHelper.dismissDialogs(progressDialog);
                    try {
                        //remove internet request timeout
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        // Also drops the second status request queued for 2 s, so one answer ends
                        // the whole polling round.
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());
                        // An empty cache skips every update, but the dialog above has already been
                        // dismissed.
                        if (cache != null && cache.size() > 0) {
                            // The Password value is expected to be a byte[] and is compared as a
                            // hex string; another type throws ClassCastException and lands in the
                            // catch below.
                            String password = GizWifiManager.bytesToHexString((byte[]) cache
                                    .get("Password"));
                            checkPassword(password);
                            // Concatenating with "" turns any value type into text, e.g. Integer 2
                            // becomes "2"; a missing key becomes "null", which matches no case in
                            // updateArmImages.
                            String armVal = (cache.get("Arm_Disarm") + "");
                            updateArmImages(armVal);
                            // Cleared before refilling so the list holds exactly twenty entries,
                            // index i being outlet i + 1. A missing OutletNN key unboxes null and
                            // throws, so the fragment is not updated that round.
                            socketBeans.clear();
                            addOutletState((boolean) cache.get("Outlet01"));
                            addOutletState((boolean) cache.get("Outlet02"));
                            addOutletState((boolean) cache.get("Outlet03"));
                            addOutletState((boolean) cache.get("Outlet04"));
                            addOutletState((boolean) cache.get("Outlet05"));
                            addOutletState((boolean) cache.get("Outlet06"));
                            addOutletState((boolean) cache.get("Outlet07"));
                            addOutletState((boolean) cache.get("Outlet08"));
                            addOutletState((boolean) cache.get("Outlet09"));
                            addOutletState((boolean) cache.get("Outlet10"));
                            addOutletState((boolean) cache.get("Outlet11"));
                            addOutletState((boolean) cache.get("Outlet12"));
                            addOutletState((boolean) cache.get("Outlet13"));
                            addOutletState((boolean) cache.get("Outlet14"));
                            addOutletState((boolean) cache.get("Outlet15"));
                            addOutletState((boolean) cache.get("Outlet16"));
                            addOutletState((boolean) cache.get("Outlet17"));
                            addOutletState((boolean) cache.get("Outlet18"));
                            addOutletState((boolean) cache.get("Outlet19"));
                            addOutletState((boolean) cache.get("Outlet20"));
                            socketFragment.setSocketBeans(socketBeans);
                            refreshPager();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // Re-attaches the indicator so it re-reads the adapter's page count and titles, then shows
        // it.
        private void refreshPager() {
            pagerAdapter.notifyDataSetChanged();
            tabIndicator.setViewPager(viewPager);
            tabIndicator.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Created in bindViews, which must run before MainPagerAdapter is constructed, since the
     * adapter stores this reference in its constructor.
     */
    private SocketFragment socketFragment;
    private ScaleAnimation clickAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_k7);
        clickAnimation = AnimationFactory.createPulseAnimation();
        // One title means getCount returns 1, so the pager holds only the outlet page.
        titles = new String[]{getResources().getString(R.string.main_control_title)};
        Intent intent = getIntent();
        // May be null when the extra is absent; refreshStatus and onDestroy then skip all device
        // work.
        device = intent.getParcelableExtra("GizWifiDevice");
        bindViews();
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(1);
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new MainPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (TabPageIndicator) findViewById(R.id.vp_indicator);
        bindClickListeners();
    }

    /**
     * refresh status
     */
    private void refreshStatus() {
        // Without a device no listener is set, no dialog is shown and no messages are queued.
        if (device == null) {
            return;
        }
        // Needed so this activity's onDeviceDataReceived gets the device's answers.
        device.setListener(deviceListener);
        //wait for response
        DialogHelper.showDialogIfNeeded(this, progressDialog);
        //get status for device
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        //get status again in 2 seconds
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE
                .ordinal(), 2000);
        //request timeout
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT
                .ordinal(), 10000);
        if (device != null) {
            // An empty remark falls back to the product name for the title.
            if (StringUtil.isEmpty(device.getRemark())) {
                titleView.setText(device.getProductName());
            } else {
                titleView.setText(device.getRemark());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new request round with fresh 2 s and 10 s timers.
        refreshStatus();
    }

    /**
     * bind views
     */
    private void bindViews() {
        menuButton = (ImageView) findViewById(R.id.ivMenu);
        titleView = (TextView) findViewById(R.id.tvTitle_main);
        alarmNumButton = (ImageView) findViewById(R.id.iv_main_baojinghaoma);
        timingButton = (ImageView) findViewById(R.id.iv_main_dingshibcf);
        alarmRecordButton = (ImageView) findViewById(R.id.iv_main_baojingjilu);
        armSettingButton = (ImageView) findViewById(R.id.iv_main_fangqushezhi);
        armButton = (ImageView) findViewById(R.id.main_bufang);
        disarmButton = (ImageView) findViewById(R.id.main_cefang);
        stayButton = (ImageView) findViewById(R.id.main_liushou);
        // Built here, before onResume calls refreshStatus, which shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
        socketFragment = new SocketFragment();
    }

    /**
     * bind click listeners
     */
    private void bindClickListeners() {
        menuButton.setOnClickListener(this);
        alarmNumButton.setOnClickListener(this);
        timingButton.setOnClickListener(this);
        alarmRecordButton.setOnClickListener(this);
        armSettingButton.setOnClickListener(this);
        armButton.setOnClickListener(this);
        disarmButton.setOnClickListener(this);
        stayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenu:// close this screen
                finish();
                break;
            case R.id.iv_main_baojinghaoma:
                Intent alarmNumIntent = new Intent(this, AlarmNumActivity.class);
                alarmNumIntent.putExtra("GizWifiDevice", device);
                startActivity(alarmNumIntent);
                break;
            case R.id.iv_main_baojingjilu:
                Intent mIntent = new Intent(this, DeviceManageDetailActivity.class);
                mIntent.putExtra("deviceType", "W19");
                mIntent.putExtra("GizWifiDevice", device);
                startActivity(mIntent);
                break;
            case R.id.iv_main_fangqushezhi:
                Intent fangquIntent = new Intent(this, FangquActivity.class);
                fangquIntent.putExtra("GizWifiDevice", device);
                fangquIntent.putExtra("deviceType", "W19");
                startActivity(fangquIntent);
                break;
            case R.id.iv_main_dingshibcf:
                Intent timingIntent = new Intent(this, TimingActivity.class);
                timingIntent.putExtra("GizWifiDevice", device);
                startActivity(timingIntent);
                break;
            // Arm sends "0", disarm "1" and stay "2"; updateArmImages reads the same codes back
            // from the device.
            case R.id.main_bufang:
                sendArmCommand("Arm_Disarm", "0");
                // The pulse keeps running until updateArmImages clears it when the next status
                // arrives.
                armButton.startAnimation(clickAnimation);
                break;
            case R.id.main_cefang:
                sendArmCommand("Arm_Disarm", "1");
                disarmButton.startAnimation(clickAnimation);
                break;
            case R.id.main_liushou:
                sendArmCommand("Arm_Disarm", "2");
                stayButton.startAnimation(clickAnimation);
                break;
            default:
                break;
        }

    }

    /**
     * Also called by SocketFragment with an OutletNN key and a Boolean, so value is kept as
     * Object.
     */
    public void sendArmCommand(String key, Object value) {
        gizManager.sendCommand(device, key, value);
    }

    /**
     * update arm state images
     */
    private void updateArmImages(String armState) {
        // An unknown state leaves all three images as they were, but the animations below are
        // still cleared.
        if ("0".equals(armState)) {
            armButton.setImageResource(R.drawable.new_arm);
            disarmButton.setImageResource(R.drawable.new_disarm_unchecked);
            stayButton.setImageResource(R.drawable.new_stay_unchecked);
        } else if ("1".equals(armState)) {
            armButton.setImageResource(R.drawable.new_arm_unchecked);
            disarmButton.setImageResource(R.drawable.new_disarm);
            stayButton.setImageResource(R.drawable.new_stay_unchecked);
        } else if ("2".equals(armState)) {
            armButton.setImageResource(R.drawable.new_arm_unchecked);
            disarmButton.setImageResource(R.drawable.new_disarm_unchecked);
            stayButton.setImageResource(R.drawable.new_stay);
        }
        try {
            stayButton.clearAnimation();
            disarmButton.clearAnimation();
            armButton.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * destroy
     */
    @Override
    protected void onDestroy() {
        // Dismisses both dialogs and drops every queued message, so no status request, timeout
        // toast or refresh runs after destruction.
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog, pwdDialog);
        handler.removeCallbacksAndMessages(null);
        // Skipped if the activity started without a device, as refreshStatus is.
        if (device != null) {
            // Unsubscribes and detaches the listener so device callbacks stop reaching the
            // destroyed activity.
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    /**
     * receive device data
     */
    @Override
    public void onDeviceDataReceived(GizWifiDevice device,
                                     ConcurrentHashMap<String, Object> dataMap) {
        // An empty update is ignored, keeping the previous cache and leaving the timeout pending.
        if (dataMap.isEmpty()) {
            return;
        }
        // Data from any other device sharing the listener is dropped by comparing device ids
        // without case.
        if (!device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }

        // Cleared first so keys missing from the new update do not linger from an older one.
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    /**
     * Stores the localized on or off text rather than the boolean; SocketFragment compares against
     * the same string resource.
     */
    public void addOutletState(boolean isOn) {
        SocketBean bean = new SocketBean();
        if (isOn) {
            bean.setOnoff(getResources().getString(R.string.on));
        } else {
            bean.setOnoff(getResources().getString(R.string.off));
        }
        socketBeans.add(bean);
    }

    /**
     * main activity Adapter
     *
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        /**
         * Holds only socketFragment; getItem can be asked only for position 0 because getCount
         * follows the one-entry titles array.
         */
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<Fragment>();
            fragments.add(socketFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            if (titles != null) {
                return titles.length;
            } else {
                return 0;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside titles, e.g. position 1 with one title yields
            // titles[0].
            return titles[position % titles.length];
        }
    }

    /**
     * Used by SocketFragment after a rename so the next RECEIVED rebuilds the list with the stored
     * name.
     */
    public void requestStatus() {
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
    }

    /**
     * SocketFragment uses this value as the key for its stored outlet names.
     */
    public String getMacAddress3() {
        return device.getMacAddress();
    }

    public AppPreferences getDeviceManager() {
        return cloudConfig;
    }


    /**
     * Skips when the device reports no password. Both "123456" and the password stored for this
     * device id are accepted; any other value opens the new-password dialog, unless one is already
     * showing, and a confirmed entry is stored for this device id.
     */
    protected void checkPassword(String devicePwd) {
        if (StringUtil.isEmpty(devicePwd)) {
            return;
        }
        final String did = device.getDid();
        final String localPwd = cloudConfig.getUserString(did);
        if (!devicePwd.equals("123456") && !devicePwd.equals(localPwd)) {
            if (pwdDialog == null || !pwdDialog.isShowing()) {
                pwdDialog = DialogHelper.showNewPasswordDialog(this, devicePwd, new DialogCallback() {
                    @Override
                    public void onConfirm(String value, DialogInterface dialog) {
                        cloudConfig.setUserString(did, value);
                    }
                }, 6);
                DialogHelper.showDialogIfNeeded(this, pwdDialog);
            }
        }
    }

    /**
     * Ordinals serve as message codes, so reordering constants changes which message each code
     * means.
     */
    private enum handler_key {
        RECEIVED,
        GET_STATUE,
        GET_STATUE_TIMEOUT,

    }
}
