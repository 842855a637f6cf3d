/*
 * Screen that shows and changes the state of one Gizwits Wi-Fi device passed in the launching
 * Intent: mode, music track, light colour, volume and signal strength. onResume polls for status
 * on a Handler until data arrives or a 10 second timeout fires. onDeviceDataReceived copies each
 * report for this device into the shared cache and posts UPDATE_UI, which stops the polling and
 * redraws the widgets from that cache. Clicks and the volume slider only send commands; the mode,
 * musicIndex and colorIndex fields change only when the device reports back, so the UI follows
 * what the device confirms.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.f.net.DialogCallback;
import com.f.net.DialogHelper;
import com.f.net.StringUtil;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.common.GizWifiManager;
import com.selbenix.gplay.w2.R;

import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_wm7 extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private ImageButton leftButton;
    private ImageView modeImage;

    private CheckBox muteCheckBox;

    private RadioButton alarmRadio;
    private RadioButton welcomeRadio;
    private RadioButton doorbellRadio;
    private RadioButton lightRadio;
    private TextView musicText;
    private TextView musicNameText;

    private ProgressDialog progressDialog;
    private ImageButton rightButton;

    private SeekBar volumeSeekBar;

    private GizWifiDevice device;

    private ImageView wifiSignalImage;
    private TextView remarkText;

    /**
     * Holds exactly 32 track names copied in onCreate; the picker, the arrows' wrap bounds (0 to
     * 31) and getMusicIndex all rely on this fixed size.
     */
    private String[] musicNames = new String[32];

    /**
     * These three mirror the last reported Mode, MusicIdx and ColorIdx and are written only in
     * UPDATE_UI; onClick reads them to work out the next command.
     */
    private int mode;
    private int musicIndex;
    private int colorIndex;

    private TextView titleText;

    /**
     * Kept so onDestroy can dismiss them and so showPasswordDialog can avoid opening a second
     * password prompt while one is showing.
     */
    private Dialog passwordDialog;
    private Dialog listDialog;

    /**
     * Created during construction with no Looper argument, so it runs on the main thread, which
     * lets UPDATE_UI touch views after data arrives on the SDK's callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // message.what carries an enum ordinal, so a what value outside the enum range would
            // throw here; senders always use Handler_key.ordinal().
            Handler_key handlerKey = Handler_key.values()[message.what];
            switch (handlerKey) {
                case GET_STATUE:
                    if (device != null) {
                        gizManager.requestDeviceStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogHelper.dismissDialogs(progressDialog);
                    ToastUtil.showShort(MainControlActivity_wm7.this, R.string.no_data_response);
                    break;
                case UPDATE_UI:
                    DialogHelper.dismissDialogs(progressDialog);
                    // An empty cache leaves the pending GET_STATUE retries and the timeout queued,
                    // so polling goes on until real data arrives.
                    if (cache == null || cache.size() <= 0) {
						break;
					}
                    // The first non-empty report cancels the remaining polls and the timeout
                    // toast.
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        // Password arrives as a byte array and is turned into a hex string before
                        // it is checked against the stored passwords.
                        String password = GizWifiManager.bytesToHexString((byte[]) cache.get("Password"));
                        showPasswordDialog(password);
                        if (StringUtil.isEmpty(device.getRemark())) {
							remarkText.setText(device.getProductName());
						} else {
                            remarkText.setText(device.getRemark());
                        }
                        wifiSignalImage.setImageLevel(R.drawable.wifi_signal_wm7);
                        // The signal level is taken from the reported WiFiSignal value, so the
                        // drawable's levels must match the device's range.
                        wifiSignalImage.setImageLevel(Integer.parseInt(String.valueOf(cache.get("WiFiSignal"))));
                        // Each field is read through String.valueOf then parsed; a missing key
                        // gives "null", parseInt throws and the catch below skips the rest of the
                        // redraw.
                        mode = Integer.parseInt(String.valueOf(cache.get("Mode")));
                        musicIndex = Integer.parseInt(String.valueOf(cache.get("MusicIdx")));
                        colorIndex = Integer.parseInt(String.valueOf(cache.get("ColorIdx")));

                        // Mode: 0 welcome, 1 doorbell, 2 alarm, otherwise light
                        if (mode == 0) {
                            modeImage.setImageResource(R.drawable.mode_welcome_selector);
                            titleText.setText(getString(R.string.mode_welcome));
                            musicNameText.setText(getString(R.string.currentMusic));
                            musicText.setText(getString(R.string.music_welcome));
                            musicText.setEnabled(true);
                            welcomeRadio.setChecked(true);
                            alarmRadio.setChecked(false);
                            doorbellRadio.setChecked(false);
                            lightRadio.setChecked(false);
                            leftButton.setVisibility(View.GONE);
                            rightButton.setVisibility(View.GONE);
                        } else if (mode == 1) {
                            modeImage.setImageResource(R.drawable.mode_bell_selector);
                            titleText.setText(getString(R.string.mode_doorbell));
                            musicNameText.setText(getString(R.string.currentMusic));
                            // musicIndex indexes musicNames directly, so a reported value outside
                            // 0 to 31 throws and ends the update in the catch.
                            musicText.setText(musicNames[musicIndex]);
                            musicText.setEnabled(true);
                            welcomeRadio.setChecked(false);
                            doorbellRadio.setChecked(true);
                            alarmRadio.setChecked(false);
                            lightRadio.setChecked(false);
                            leftButton.setVisibility(View.VISIBLE);
                            rightButton.setVisibility(View.VISIBLE);
                        } else if (mode == 2) {
                        	modeImage.setImageResource(R.drawable.mode_alarm_selector);
                            titleText.setText(getString(R.string.mode_alarm));
                            musicNameText.setText(getString(R.string.currentMusic));
                            musicText.setText(getString(R.string.music_wuwuwu));
                            musicText.setEnabled(true);
                            welcomeRadio.setChecked(false);
                            alarmRadio.setChecked(true);
                            doorbellRadio.setChecked(false);
                            lightRadio.setChecked(false);
                            leftButton.setVisibility(View.GONE);
                            rightButton.setVisibility(View.GONE);
                        } else {
                        	modeImage.setImageResource(R.drawable.light_level);
                            titleText.setText(getString(R.string.mode_light));
                            // In light mode the image level selects the colour swatch, and the
                            // text shows the matching color_list name; the arrows stay visible so
                            // the colour can be stepped.
                            modeImage.setImageLevel(colorIndex);
                            musicNameText.setText(getString(R.string.currentColor));
                            musicText.setText(getColorName(colorIndex));
                            musicText.setEnabled(false);
                            welcomeRadio.setChecked(false);
                            alarmRadio.setChecked(false);
                            doorbellRadio.setChecked(false);
                            lightRadio.setChecked(true);
                            leftButton.setVisibility(View.VISIBLE);
                            rightButton.setVisibility(View.VISIBLE);
                        }
                        // Volume is drawn last, so any parse failure above leaves the old slider
                        // and mute state in place.
                        int volume = Integer.parseInt(String.valueOf(cache.get("Volume")));
                        volumeSeekBar.setProgress(volume);
                        // The box is checked when the device is audible (volume above zero) and
                        // unchecked when it reports zero, matching the values sent on click.
                        muteCheckBox.setChecked(volume == 0 ? false : true);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
            }
        }
    };

    /**
     * Only the ordinals travel in Messages; reordering constants is harmless since both sides use
     * ordinal().
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    /**
     * The Intent must carry the device under "GizWifiDevice"; without it device stays null,
     * onResume skips polling and commands are sent with a null device.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main_control_wm7);
        device = getIntent().getParcelableExtra("GizWifiDevice");
        String[] musicList = getResources().getStringArray(R.array.music_list);
        // Copies the first 32 entries, so music_list must have at least 32 items or arraycopy
        // throws.
        System.arraycopy(musicList, 0, musicNames, 0, 32);
        initViews();
    }

    private void initViews() {
        ImageView backImage = (ImageView) findViewById(R.id.iv_back);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        titleText = (TextView) findViewById(R.id.tvTitle_name);
        ImageView settingImage = (ImageView) findViewById(R.id.iv_settings);
        LinearLayout bellLayout = (LinearLayout) findViewById(R.id.ll_bell);
        LinearLayout remoteLayout = (LinearLayout) findViewById(R.id.ll_remote);
        LinearLayout reportLayout = (LinearLayout) findViewById(R.id.ll_report);

        RelativeLayout musicLayout = (RelativeLayout) findViewById(R.id.rl_music);

        wifiSignalImage = (ImageView) findViewById(R.id.iv_wifi);

        musicText = (TextView) findViewById(R.id.tv_music);
        musicNameText = (TextView) findViewById(R.id.tv_music_name);

        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_musicVolume);
        muteCheckBox = (CheckBox) findViewById(R.id.iv_mute);
        leftButton = (ImageButton) findViewById(R.id.ib_left);
        rightButton = (ImageButton) findViewById(R.id.ib_right);

        modeImage = (ImageView) findViewById(R.id.iv_mode);
        alarmRadio = (RadioButton) findViewById(R.id.cb_alarm);
        doorbellRadio = (RadioButton) findViewById(R.id.cb_doorbell);
        lightRadio = (RadioButton) findViewById(R.id.cb_light);
        welcomeRadio = (RadioButton) findViewById(R.id.cb_welcome);

        backImage.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        bellLayout.setOnClickListener(this);
        remoteLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);

        musicLayout.setOnClickListener(this);
        modeImage.setOnClickListener(this);
        muteCheckBox.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        alarmRadio.setOnClickListener(this);
        doorbellRadio.setOnClickListener(this);
        welcomeRadio.setOnClickListener(this);
        lightRadio.setOnClickListener(this);

        // Reused across resumes; onResume shows it and UPDATE_UI or the timeout dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
            	break;
            // Mode codes sent are 0 welcome, 1 doorbell, 2 alarm, 3 light; the redraw treats any
            // value above 2 as light.
            case R.id.cb_alarm:
                gizManager.sendCommand(device, "Mode", Integer.valueOf(2));
            	break;
            case R.id.cb_doorbell:
                gizManager.sendCommand(device, "Mode", Integer.valueOf(1));
            	break;
            case R.id.cb_light:
                gizManager.sendCommand(device, "Mode", Integer.valueOf(3));
            	break;
            case R.id.cb_welcome:
                gizManager.sendCommand(device, "Mode", Integer.valueOf(0));
            	break;
            case R.id.ib_left:
            	// Step back, wrapping around at the first entry
            	if (mode == 1) {
                    if (musicIndex == 0) {
                        gizManager.sendCommand(device, "MusicIdx", Integer.valueOf(musicIndex + 31));
                        break;
                    }
                    gizManager.sendCommand(device, "MusicIdx", Integer.valueOf(musicIndex - 1));
                    break;
                }
            	if (mode == 3) {
                    if (colorIndex == 0) {
                        gizManager.sendCommand(device, "ColorIdx", Integer.valueOf(colorIndex + 6));
                        break;
                    }
                    gizManager.sendCommand(device, "ColorIdx", Integer.valueOf(colorIndex - 1));
                    break;
                }
            	break;
            case R.id.ib_right:
            	// Step forward, wrapping around at the last entry
            	if (mode == 1) {
                    if (musicIndex == 31) {
                        gizManager.sendCommand(device, "MusicIdx", Integer.valueOf(musicIndex - 31));
                        break;
                    }
                    gizManager.sendCommand(device, "MusicIdx", Integer.valueOf(musicIndex + 1));
                    break;
                }
            	if (mode == 3) {
                    if (colorIndex == 6) {
                        gizManager.sendCommand(device, "ColorIdx", Integer.valueOf(colorIndex - 6));
                        break;
                    }
                    gizManager.sendCommand(device, "ColorIdx", Integer.valueOf(colorIndex + 1));
                    break;
                }
            	break;
            case R.id.iv_back:
            	finish();
            	break;
            case R.id.iv_mode:
                // Resends the current mode value unchanged to the device.
                gizManager.sendCommand(device, "Mode", Integer.valueOf(mode));
            	break;
            case R.id.iv_mute:
            	// The box's state has already flipped when onClick runs: checking it sends volume
            	// 4, unchecking sends 0.
            	if (muteCheckBox.isChecked()) {
            		gizManager.sendCommand(device, "Volume", Integer.valueOf(4));
            		break;
				}
                gizManager.sendCommand(device, "Volume", Integer.valueOf(0));
            	break;
            case R.id.iv_settings:
            	Intent settingsIntent = new Intent(this, SettingsActivity.class);
                settingsIntent.putExtra("GizWifiDevice", device);
                startActivity(settingsIntent);
            	break;
            case R.id.ll_bell:
            	Intent intent = new Intent(this, DoorBellActivity.class);
                intent.putExtra("GizWifiDevice", device);
                startActivity(intent);
            	break;
            case R.id.ll_remote:
            	Intent remoteIntent = new Intent(this, RemoteActivity.class);
                remoteIntent.putExtra("GizWifiDevice", device);
                startActivity(remoteIntent);
            	break;
            case R.id.ll_report:
                Intent reportIntent = new Intent(this, ReportActivity.class);
                reportIntent.putExtra("GizWifiDevice", device);
                startActivity(reportIntent);
            	break;
            case R.id.rl_music:
            	// Only doorbell and light modes open a picker; in other modes tapping the row does
            	// nothing.
            	if (mode == 1) {
					listDialog = DialogHelper.showPickerDialog(this, getString(R.string.music_list), musicNames, musicIndex, new DialogHelper.PickerListener() {

						@Override
						public void onValueChanged(String value) {
							// Each scroll of the picker sends a command at once; onValueSelected
							// is empty, so nothing more is sent on confirmation.
							int index = getMusicIndex(value);
							gizManager.sendCommand(device, "MusicIdx", Integer.valueOf(index));
						}

						@Override
						public void onValueSelected(String value) {
						}
					});
					listDialog.show();
				} else if (mode == 3) {
					listDialog = DialogHelper.showPickerDialog(this, getString(R.string.light_color_list), getResources().getStringArray(R.array.color_list), colorIndex, new DialogHelper.PickerListener() {

						@Override
						public void onValueChanged(String value) {
							int index = getColorIndex(value);
							gizManager.sendCommand(device, "ColorIdx", Integer.valueOf(index));
						}

						@Override
						public void onValueSelected(String value) {
						}
					});
					listDialog.show();
				}
            	break;
        	}
    }

    /**
     * Left empty so dragging sends nothing; the volume goes out once in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Listener registration comes before polling so replies to these requests reach
     * onDeviceDataReceived.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (device != null)
        {
            device.setListener(deviceListener);
            DialogHelper.showDialogIfNeeded(this, progressDialog);
            // Requests status at 0, 2, 4 and 7 seconds, and UPDATE_UI clears whichever are still
            // queued.
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000L);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000L);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000L);
            // If no data has arrived after 10 seconds, the progress dialog is closed and a
            // no-response toast is shown.
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissDialogs(progressDialog, passwordDialog, listDialog);
        // Passing null removes every pending poll and timeout so none fire after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if (device != null) {
            // Unsubscribes and drops the listener so this screen stops getting device reports.
            device.setSubscribe(false);
            device.setListener(null);
        }
    }

    /**
     * Runs on every UI update; an empty password makes it return at once.
     */
    protected void showPasswordDialog(String password) {
        if (StringUtil.isEmpty(password)) {
            return;
        }
        final String deviceId = device.getDid();
        // Compares against the first four characters of the password stored for this device ID, as
        // well as the literal "1234".
        String defalutPassword = cloudConfig.getDevicePassword(deviceId).substring(0, 4);
        if (!password.equals("1234") && !password.equals(defalutPassword)) {
            // The showing check stops repeated updates from stacking prompts; a confirmed entry is
            // saved for this device ID so later reports match it.
            if (passwordDialog == null || !passwordDialog.isShowing())
            {
                passwordDialog = DialogHelper.showNewPasswordDialog(this, password, new DialogCallback() {
                    @Override
                    public void onConfirm(String password, DialogInterface dialog) {
                        MainControlActivity_wm7.this.cloudConfig.setDevicePassword(deviceId, password);
                    }
                }, 4);
                DialogHelper.showDialogIfNeeded(this, passwordDialog);
            }
        }
    }

    /**
     * May run off the main thread, so it only refreshes the cache and leaves all view work to the
     * Handler.
     */
    @Override
    public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty reports and reports from other devices, comparing DIDs without case.
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid())) {
            return;
        }
        // The cache is replaced as a whole, so keys missing from this report do not linger from an
        // earlier one.
        cache.clear();
        cache.putAll(dataMap);
        handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * One command per drag, carrying the slider's final position.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        gizManager.sendCommand(device, "Volume", Integer.valueOf(seekBar.getProgress()));
    }
    
    /**
     * colorIndex must be a valid index into color_list or this throws.
     */
    private String getColorName(int colorIndex) {
        String[] array = getResources().getStringArray(R.array.color_list);
        return array[colorIndex];
    }
    
    /**
     * Linear search by exact name; a name not found gives 0, so the first track is sent.
     */
    private int getMusicIndex(String musicName){
    	for (int i = 0; i < musicNames.length; i++) {
			if (musicName.equals(musicNames[i])) {
				return i;
			}
		}
    	return 0;
    }
    
    /**
     * Same lookup over color_list; an unknown name maps to colour 0.
     */
    private int getColorIndex(String colorName){
    	String[] array = getResources().getStringArray(R.array.color_list);
    	for (int i = 0; i < array.length; i++) {
			if (colorName.equals(array[i])) {
				return i;
			}
		}
    	return 0;
    }
}
