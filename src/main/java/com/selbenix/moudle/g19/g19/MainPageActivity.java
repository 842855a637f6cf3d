/*
 * Drives the main control screen for one stored user's alarm host. The user name arrives in the
 * "bd" bundle, AppDatabase supplies that user's host number and password, and three ViewPager
 * pages are built: a command grid, a frequently used list and a specific settings list, plus a
 * side drawer. Command buttons send SMS text to the host number on a short-lived thread while a
 * shared progress dialog is shown; list items open other screens or dialogs and pass the user name
 * along. statusReceiver, registered in onCreate and unregistered in onDestroy, refreshes the
 * shared hostNumber and password fields when change broadcasts arrive.
 */
package com.selbenix.moudle.g19.g19;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.LoginTypeResolver;
import com.f.net.SmsSender;
import com.selbenix.account.LoginActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.Utils.ViewAdapter;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.adapter.GridAdapter;
import com.selbenix.moudle.g19.model.UserSettings;
import com.selbenix.moudle.g19.dialog.CidDialog;
import com.selbenix.moudle.g19.dialog.DisarmMessDialog;
import com.selbenix.moudle.g19.dialog.DisarmUploadDialog;
import com.selbenix.moudle.g19.dialog.ReplyMessDialog;
import com.selbenix.moudle.g19.dialog.SoundTimeDialog;
import com.selbenix.moudle.g19.dialog.SystemTimeDialog;
import com.selbenix.moudle.g19.dialog.VibrateTimeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainPageActivity extends Activity {
	private DrawerLayout drawerLayout;
	RelativeLayout leftLayout;
	private TextView tabTitle1, tabTitle2, tabTitle3;
	private ViewPager viewPager;
	private SimpleAdapter listAdapter;
	/**
	 * Filled by createFunctionView. The grid click handler looks up the clicked cell's icon id
	 * here, so the order of this array decides which command each grid cell runs.
	 */
	private int[] functionIcons = null;

	/**
	 * Created once at the end of onCreate and reused by every SMS command, so only one sending
	 * dialog exists per activity.
	 */
	private ProgressDialog progressDialog;

	private TextView hostNumberView;
	private TextView passwordView;

	/**
	 * Kept for the activity's lifetime but used only in onCreate; statusReceiver opens its own
	 * AppDatabase instead.
	 */
	AppDatabase hostInfoLoader;
	UserSettings hostInfo;
	/**
	 * These three fields are read by the SMS threads at the moment they run, so after
	 * statusReceiver replaces them, later commands use the updated password and host number.
	 */
	private String userName;
	private String hostNumber;
	private String password;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_main);
		hostInfoLoader = new AppDatabase(MainPageActivity.this);

		Intent intent = getIntent();
		// Requires the launching intent to carry a "bd" bundle with a "name" string. If the bundle
		// is absent, getBundleExtra returns null and the next line throws, so onCreate fails.
		Bundle bundle = intent.getBundleExtra("bd");
		userName = bundle.getString("name");

		hostInfo = new UserSettings(userName);
		// The object returned by queryUser replaces the name-only one, and its host number and
		// password seed the fields below.
		hostInfo = hostInfoLoader.queryUser(hostInfo);

		hostNumber = hostInfo.getHostNum();
		password = hostInfo.getPassword();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftLayout = (RelativeLayout) findViewById(R.id.left);

		TextView userNameView = (TextView) findViewById(R.id.username_broad);
		hostNumberView = (TextView) findViewById(R.id.hostnu_broad);
		passwordView = (TextView) findViewById(R.id.password_broad);

		TextView changeuser = (TextView) findViewById(R.id.changeuser);
		TextView changehost = (TextView) findViewById(R.id.changehostnum);
		TextView changeWifi = (TextView) findViewById(R.id.changeWifi);

		// Each label is the resource text followed directly by the value. statusReceiver rebuilds
		// the password and host labels the same way.
		userNameView.setText(getResources().getText(R.string.username)
				+ userName);
		hostNumberView.setText(getResources().getText(R.string.host_number)
				+ hostNumber);
		passwordView.setText(getResources().getText(R.string.password_g19)
				+ password);

		// One receiver serves both the password-change and host-number-change actions, so the
		// single unregisterReceiver in onDestroy removes both registrations.
		IntentFilter changePasswordStateFilter = new IntentFilter(
				SysPasswordActivity.ACTION);
		registerReceiver(statusReceiver, changePasswordStateFilter);

		IntentFilter changeHostnumStateFilter = new IntentFilter(
				ChangeHostnumActivity.ACTION_CHANGE_HOSTNUM);
		registerReceiver(statusReceiver, changeHostnumStateFilter);

		// Switching user goes back to the login screen and finishes this activity, so the next
		// user gets a fresh onCreate with their own record.
		changeuser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainPageActivity.this,
						loginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		changehost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passes the current hostNumber field, which may already hold a value refreshed by
				// statusReceiver rather than the one loaded in onCreate.
				Intent intent = new Intent(MainPageActivity.this,
						ChangeHostnumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("hostnum", hostNumber);
				bundle.putString("name", userName);
				intent.putExtra("bd", bundle);
				startActivity(intent);

			}
		});

		changeWifi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A positive login type goes to MainActivity with "NeedLogin" set; zero or
				// negative goes to LoginActivity. Either way this screen finishes.
				if (LoginTypeResolver.getLoginType(MainPageActivity.this) > 0) {
					Intent intent = new Intent(MainPageActivity.this,
							MainActivity.class);
					intent.putExtra("NeedLogin", true);
					startActivity(intent);
				} else {
					startActivity(new Intent(MainPageActivity.this,
							LoginActivity.class));
				}
				finish();
			}
		});

		// Setting a click listener makes the drawer panel clickable, so taps on its empty area are
		// consumed there and do not fall through to the pages underneath.
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		findViewById(R.id.title_bar_menu_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						drawerLayout.openDrawer(leftLayout);
					}
				});

		tabTitle1 = (TextView) findViewById(R.id.tv_title1);
		tabTitle2 = (TextView) findViewById(R.id.tv_title2);
		tabTitle3 = (TextView) findViewById(R.id.tv_title3);

		// All three tabs share one listener that picks the page by view id.
		tabTitle1.setOnClickListener(tabClickListener);
		tabTitle2.setOnClickListener(tabClickListener);
		tabTitle3.setOnClickListener(tabClickListener);

		// The order of this list sets the page indexes 0, 1 and 2 that tabClickListener and
		// onPageSelected rely on. Reordering it without changing both of them mismatches the tabs.
		List<View> viewList = new ArrayList<View>();
		viewList.add(createFunctionView());
		viewList.add(createFrequentView());
		viewList.add(createSpecificView());

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ViewAdapter viewAdapter = new ViewAdapter(viewList);
		viewPager.setAdapter(viewAdapter);

		// Returning false leaves every touch to the ViewPager, so swiping between pages still
		// works.
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			@SuppressLint("NewApi")
			@TargetApi(11)
			public void onPageSelected(int position) {
				// Only the selected tab gets the style colour and the other two turn gray. Any
				// position other than 0 to 2 leaves the colours unchanged.
				if (position == 0) {
					tabTitle1.setBackgroundColor(getResources().getColor(
							R.color.new_style_w1));
					tabTitle2.setBackgroundColor(Color.GRAY);
					tabTitle3.setBackgroundColor(Color.GRAY);
				} else if (position == 1) {
					tabTitle1.setBackgroundColor(Color.GRAY);
					tabTitle2.setBackgroundColor(getResources().getColor(
							R.color.new_style_w1));
					tabTitle3.setBackgroundColor(Color.GRAY);
				} else if (position == 2) {
					tabTitle1.setBackgroundColor(Color.GRAY);
					tabTitle2.setBackgroundColor(Color.GRAY);
					tabTitle3.setBackgroundColor(getResources().getColor(
							R.color.new_style_w1));
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.sending_mess));

	}

	/**
	 * Clicking a tab only moves the pager. The tab colours are then updated by onPageSelected, so
	 * tab clicks and swipes keep the same highlighting.
	 */
	OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_title1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_title2:
				viewPager.setCurrentItem(1);
				break;
			case R.id.tv_title3:
				viewPager.setCurrentItem(2);
				break;
			}
		}
	};

	/**
	 * Re-reads the user's record from the database rather than the intent, then updates both
	 * labels and the hostNumber and password fields that later SMS commands read.
	 */
	BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppDatabase my_db = new AppDatabase(MainPageActivity.this);
			UserSettings userSettings = my_db.queryUser(new UserSettings(
					userName));
			passwordView
					.setText(getResources().getText(R.string.password_g19)
							+ userSettings.getPassword());
			hostNumberView
					.setText(getResources().getText(R.string.host_number)
							+ userSettings.getHostNum());

			hostNumber = userSettings.getHostNum();
			password = userSettings.getPassword();
		}
	};

	/**
	 * Back needs two presses within two seconds. Pressing at 0 s sets exitPending, shows a toast
	 * and returns false without calling super, so the activity stays open. A second press at 1 s
	 * finds the flag set and falls through to super, which handles back normally. A press at 2.5 s
	 * finds the flag already cleared and starts the cycle again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!exitPending) {
				exitPending = true;
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.again_to_exit),
						Toast.LENGTH_SHORT).show();
				// The Handler is created on the UI thread, so the delayed reset runs on it and
				// exitPending is only ever changed on that thread.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 2000);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Builds the first page: a six-cell command grid plus arm, disarm, stay and smart socket
	 * controls, each wired to its own listener.
	 */
	private View createFunctionView() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.g19_view_function, null);
		// Icons and the text array below go to GridAdapter together and must stay in the same
		// order, because cell position n shows icon n with text n.
		functionIcons = new int[] {
				R.drawable.g19_callback,
				R.drawable.g19_search,
				R.drawable.g19_delay_arming,
				R.drawable.g19_electric_relay,
				R.drawable.g19_electric_relay_off,
				R.drawable.g19_disarm_timing
		};
		String[] functionTexts = new String[] {
				getResources().getString(
						R.string.callback_listening),
				getResources().getString(R.string.search_status),
				getResources().getString(R.string.delay_disarming),
				getResources().getString(R.string.relay_open),
				getResources().getString(R.string.relay_close),
				getResources().getString(R.string.timing_disarm) };

		// Six empty subtexts, one per cell, so the three arrays have equal length.
		String[] functionSubTexts = new String[] { "", "", "", "", "",
				""};

		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		ImageButton arm = (ImageButton) view.findViewById(R.id.mainpagearm);
		ImageButton disarm = (ImageButton) view
				.findViewById(R.id.mainpagedisarm);
		ImageButton stay = (ImageButton) view.findViewById(R.id.mainpagestay);

		LinearLayout smartsocket = (LinearLayout) view
				.findViewById(R.id.ll_socket);
		GridAdapter adapter = new GridAdapter(functionTexts, functionIcons,
				functionSubTexts, MainPageActivity.this);
		gridView.setAdapter(adapter);

		// Each command is sent as the system password followed by a code digit to the host number
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switching on the icon id rather than the position keeps each command tied to its
				// icon if the arrays are reordered. The two timing icons open screens, and the
				// other four send SMS.
				switch (functionIcons[position]) {

				case R.drawable.g19_callback:
					// The dialog is shown on the UI thread before the thread starts. The thread
					// sends the text, sleeps 3000 ms, then dismisses it, so the dialog stays about
					// three seconds whatever the send outcome. With password "1234", callback
					// sends "12343"; search uses 6, relay on 4 and relay off 5.
					progressDialog.show();
					new Thread() {
						public void run() {
							try {
								SmsSender.sendSms(password + "3", hostNumber);
								// If the sleep is interrupted, the trace is printed and execution
								// continues, so the dialog is still dismissed.
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
						};
					}.start();
					break;
				case R.drawable.g19_search:
					progressDialog.show();
					new Thread() {
						public void run() {
							try {
								SmsSender.sendSms(password + "6", hostNumber);
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
						};
					}.start();
					break;
				case R.drawable.g19_electric_relay:
					progressDialog.show();
					new Thread() {
						public void run() {
							try {
								SmsSender.sendSms(password + "4", hostNumber);
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
						};
					}.start();
					break;
				case R.drawable.g19_electric_relay_off:
					progressDialog.show();
					new Thread() {
						public void run() {
							try {
								SmsSender.sendSms(password + "5", hostNumber);
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
						};
					}.start();
					break;

				// Timing entries open a screen instead of sending SMS, passing only the user name
				// in a "bd" bundle; the target screen must look the host data up itself.
				case R.drawable.g19_delay_arming:
					Intent setDelayDisarmingIntent = new Intent(
							MainPageActivity.this, DelayDisarmingActivity.class);
					Bundle delayDisarmingBd = new Bundle();
					delayDisarmingBd.putString("name", userName);
					setDelayDisarmingIntent.putExtra("bd", delayDisarmingBd);
					startActivity(setDelayDisarmingIntent);
					break;

				case R.drawable.g19_disarm_timing:
					Intent setDisarmingTimingIntent = new Intent(
							MainPageActivity.this, SetDisarmingTimingList.class);
					Bundle disarmingTinmingBd = new Bundle();
					disarmingTinmingBd.putString("name", userName);
					setDisarmingTimingIntent.putExtra("bd", disarmingTinmingBd);
					startActivity(setDisarmingTimingIntent);
					break;
				}
			}
		});

		// Arm sends the password followed by "1", disarm appends "0" and stay appends "2". Each
		// uses the same show, send, sleep 3000 ms, dismiss sequence as the grid commands.
		arm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				new Thread() {
					public void run() {
						try {
							SmsSender.sendSms(password + "1", hostNumber);
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();

			}
		});

		disarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				new Thread() {
					public void run() {
						try {
							SmsSender.sendSms(password + "0", hostNumber);
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						progressDialog.dismiss();
					};
				}.start();
			}
		});

		stay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				new Thread() {
					public void run() {
						try {
							SmsSender.sendSms(password + "2", hostNumber);
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					};
				}.start();
			}
		});

		// Opens the smart socket screen with the user name in a "bd" bundle, the same extra layout
		// the other settings screens expect.
		smartsocket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ceshi = new Intent(MainPageActivity.this,
						SetSmartsocket.class);
				Bundle bundle = new Bundle();
				bundle.putString("name", userName);
				ceshi.putExtra("bd", bundle);
				startActivity(ceshi);
			}
		});
		return view;
	}

	/**
	 * Builds the second page. List positions 0 to 6 follow the order of createFrequentItems, and
	 * the click switch below depends on that order.
	 */
	private View createFrequentView() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.g19_view_frequently_used, null);

		ListView listView = (ListView) view.findViewById(R.id.frequentlyList);
		List<Map<String, Object>> data = createFrequentItems();
		// The listAdapter field is overwritten again in createSpecificView, so after onCreate it
		// refers to the specific list's adapter, not this one.
		listAdapter = new SimpleAdapter(this, data,
				R.layout.g19_frequently_list, new String[] { "title", "img" },
				new int[] { R.id.title, R.id.img });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Cases 0 to 2 replace this bundle and send the name inside "bd", while cases 4 to
				// 6 put "name" directly on the intent, so each target screen reads it from a
				// different place. Case 3 opens a dialog and starts no activity.
				Bundle bundle = new Bundle();
				switch (position) {
				case 0:
					intent = new Intent(MainPageActivity.this,
							SetNumList.class);
					bundle = new Bundle();
					bundle.putString("name", userName);
					intent.putExtra("bd", bundle);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(MainPageActivity.this,
							SetMessList.class);
					bundle = new Bundle();
					bundle.putString("name", userName);
					intent.putExtra("bd", bundle);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(MainPageActivity.this,
							SetRFIDMessList.class);
					bundle = new Bundle();
					bundle.putString("name", userName);
					intent.putExtra("bd", bundle);
					startActivity(intent);
					break;
				case 3:
					new CidDialog().showCidDialog(MainPageActivity.this,
							userName);
					break;

				case 4:
					intent = new Intent(MainPageActivity.this,
							NetworkActivity.class);
					intent.putExtra("name", userName);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(MainPageActivity.this,
							IllegalActivity.class);
					intent.putExtra("name", userName);
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(MainPageActivity.this,
							LinkableActivity.class);
					intent.putExtra("name", userName);
					startActivity(intent);
					break;
				}
			}
		});

		return view;
	}

	/**
	 * Returns seven maps keyed "title" and "img", matching the from and to arrays of the
	 * SimpleAdapter. Their list index is the position handled in createFrequentView.
	 */
	private List<Map<String, Object>> createFrequentItems() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;

		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.alarm_number));
		map.put("img", R.drawable.g19_number_fire);
		data.add(map);

		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.defence_message));
		map.put("img", R.drawable.g19_defence_mess);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.RFID_message));
		map.put("img", R.drawable.g19_rfid_mess);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.CID_set));
		map.put("img", R.drawable.g19_cid_set);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.network_set));
		map.put("img", R.drawable.g19_network_set);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.illegal_arm));
		map.put("img", R.drawable.g19_illegal_arm);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.linkable));
		map.put("img", R.drawable.g19_linkable);
		data.add(map);
		return data;
	}

	/**
	 * Builds the third page from eleven items. Click positions 0 to 10 follow createSpecificItems,
	 * so adding or moving an item there needs the same change in the switch below.
	 */
	private View createSpecificView() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.g19_view_specific, null);
		ListView listView = (ListView) view.findViewById(R.id.specificList);
		listAdapter = new SimpleAdapter(this, createSpecificItems(),
				R.layout.g19_specific_list, new String[] { "title", "img" },
				new int[] { R.id.title, R.id.img });
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent setPasswordIntent = new Intent(MainPageActivity.this,
							SysPasswordActivity.class);
					Bundle setpasswordBd = new Bundle();
					setpasswordBd.putString("name", userName);
					setPasswordIntent.putExtra("bd", setpasswordBd);
					startActivity(setPasswordIntent);

					break;
				case 1:
					new SystemTimeDialog().show(MainPageActivity.this,
							userName, MainPageActivity.this);
					break;
				case 2:
					new SoundTimeDialog().showSoundTimeDialog(
							MainPageActivity.this, userName);
					break;
				case 3:
					Intent systemVolumeIntent = new Intent(MainPageActivity.this,
							SysVolumeActivity.class);
					Bundle systemVolumeBd = new Bundle();
					systemVolumeBd.putString("name", userName);
					systemVolumeIntent.putExtra("bd", systemVolumeBd);
					startActivity(systemVolumeIntent);
					break;
				case 4:
					Intent setTimingIntent = new Intent(MainPageActivity.this,
							SetTimingList.class);
					Bundle timingBundle = new Bundle();
					timingBundle.putString("name", userName);
					setTimingIntent.putExtra("bd", timingBundle);
					startActivity(setTimingIntent);
					break;

				case 5:
					// Positions 5 and 6 post a message to handler instead of starting an activity
					// directly. what=1 opens the defence list and what=0 opens the telecontroller
					// list, both after this click callback returns.
					Message.obtain(handler, 1).sendToTarget();
					break;

				case 6:
					Message.obtain(handler, 0).sendToTarget();
					break;
				case 7:
					new VibrateTimeDialog().show(MainPageActivity.this, userName);
					break;
				case 8:
					new ReplyMessDialog().showReplyMessDialog(
							MainPageActivity.this, userName);
					break;

				case 9:
					new DisarmUploadDialog().showDisarmUploadDialog(
							MainPageActivity.this, userName);
					break;
				case 10:
					new DisarmMessDialog().showDisarmMessDialog(
							MainPageActivity.this, userName);
					break;
				}
			}
		});
		return view;
	}

	/**
	 * Created as a field while the activity is constructed on the UI thread, so its messages run
	 * on that thread. Only what values 0 and 1 do anything; any other value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent setTelecontrollerIntent = new Intent(MainPageActivity.this,
						SetTelecontrollerList.class);
				Bundle setTelecontrollerBundle = new Bundle();
				setTelecontrollerBundle.putString("name", userName);
				setTelecontrollerIntent.putExtra("bd", setTelecontrollerBundle);
				startActivity(setTelecontrollerIntent);
				break;

			case 1:
				Intent setDefenceIntent = new Intent(MainPageActivity.this,
						SetDefenceList.class);
				Bundle defenceBundle = new Bundle();
				defenceBundle.putString("name", userName);
				setDefenceIntent.putExtra("bd", defenceBundle);
				startActivity(setDefenceIntent);
				break;
			}
		}
	};

	/**
	 * Returns eleven maps in the order positions 0 to 10 handle in createSpecificView, from the
	 * password screen first to the disarm message dialog last.
	 */
	private List<Map<String, Object>> createSpecificItems() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.alarm_code));
		map.put("img", R.drawable.g19_set_password);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.system_time));
		map.put("img", R.drawable.g19_system_time);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title",
				getResources().getString(R.string.alarm_ringing_time));
		map.put("img", R.drawable.g19_sound_time);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.system_volume));
		map.put("img", R.drawable.g19_system_volume);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.hoursehold_timing));
		map.put("img", R.drawable.g19_household_timing);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.area_attribute));
		map.put("img", R.drawable.g19_area_attribute);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title",
				getResources().getString(R.string.telecontroller_attribute));
		map.put("img", R.drawable.g19_telecontrol_attribute);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.vibrate_time));
		map.put("img", R.drawable.g19_vibrate_time_press);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.mess_replay_switch));
		map.put("img", R.drawable.g19_mess_reply);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title", getResources().getString(R.string.disandarming_upload));
		map.put("img", R.drawable.g19_disarming_upload);
		data.add(map);
		map = new HashMap<String, Object>();
		map.put("title",
				getResources().getString(R.string.disarming_mess_notice));
		map.put("img", R.drawable.g19_disarming_mess_notice);
		data.add(map);

		return data;
	}

	@Override
	protected void onDestroy() {

		// Any exception from unregistering, such as one thrown when the receiver is not
		// registered, is swallowed so that super.onDestroy still runs.
		try {
			unregisterReceiver(statusReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Set by the first back press and cleared 2000 ms later by the delayed Runnable in onKeyDown.
	 */
	private boolean exitPending = false;
}
