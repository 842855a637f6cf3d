package com.selbenix.push;

import static com.selbenix.testing.Cloud.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.iflytek.speech.SynthesizerPlayer;
import com.selbenix.MyApplication;
import com.selbenix.activity.FlushActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.common.AppPreferences;
import com.selbenix.gplay.w2.R;
import com.selbenix.testing.Cloud;

/** An alarm pushed to this phone while the app is in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public TestRule onThisMachine = Cloud.onThisMachine();

	@Test
	public void alarmPlaysItsSoundSpeaksAndATapOpensTheMessages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GizWifiDevice device = Cloud.boundDevice("W2");
		AppPreferences prefs = new AppPreferences(app);
		prefs.setUsername("tester@example.com");
		prefs.setPassword("secret1");
		prefs.setLoginType(0);
		prefs.setPushVoiceEnabled(true);
		JPushInterface.init(app);
		final String[] token = new String[1];
		GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
			@Override
			public void didUserLogin(GizWifiErrorCode result, String uid, String t) {
				token[0] = t;
			}
		});
		GizWifiSDK.sharedInstance().userLogin("tester@example.com", "secret1");
		idle();
		GizWifiSDK.sharedInstance().channelIDBind(token[0], JPushInterface.getRegistrationID(app), GizPushType.GizPushJiGuang);

		device.raiseAlarm("Alarm: Zone 2 Alarming!", 3, 2);
		idle();
		idle();
		Object service = Cloud.field(MyApplication.alarmPlayer, "service");
		assertTrue(shadowOf((SoundPool) Cloud.field(service, "soundPool")).wasResourcePlayed(R.raw.sound003));
		assertTrue(SynthesizerPlayer.getLastText().startsWith("Alarm\u3002 Zone 2 Alarming!"));

		NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
		shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
		idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(FlushActivity.class.getName(), opened.getComponent().getClassName());
		FlushActivity splash = Robolectric.buildActivity(FlushActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(2, main.getIntExtra("OpenPageIndex", 0));
		MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		idle();
		assertTrue(((RadioButton) screen.findViewById(R.id.rb_messages)).isChecked());
	}
}
