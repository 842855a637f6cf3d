/*
 * Shows one list that merges three kinds of rows and routes taps by each row's sourceType: 1 for a
 * GizWifiDevice, 2 for a LocalDevice found on the local network, 3 for a saved Contact. Cloud
 * devices are subscribed or bound through the host MainActivity, and openDeviceControl maps a
 * device's product name to its control screen. Local devices lead to contact or AP setup screens,
 * and contacts lead to monitor or call screens or offer deletion. A broadcast receiver, registered
 * in onCreateView and unregistered in onDestroy, refreshes the adapter and drives a password check
 * whose 20-second timeout is posted on refreshHandler.
 */
package com.selbenix.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogHelper;
import com.f.net.Navigator;
import com.f.net.NetworkUtils;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.landalia.CallActivity;
import com.landalia.activity.AddApDeviceActivity;
import com.landalia.activity.AddContactNextActivity;
import com.landalia.activity.ApMonitorActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.poll.StatusPoller;
import com.landalia.util.ApConfigSender;
import com.landalia.util.ClickGuard;
import com.landalia.util.ToastUtil;
import com.landalia.data.APContact;
import com.landalia.data.ApContactDao;
import com.landalia.data.Contact;
import com.landalia.entity.LocalDevice;
import com.landalia.global.DeviceManager;
import com.landalia.global.NpcCommon;
import com.p2p.core.P2PClient;
import com.selbenix.MyApplication;
import com.selbenix.activity.MainActivity;
import com.selbenix.adapter.DeviceListAdapter;
import com.selbenix.common.HostSetting;
import com.selbenix.adapter.DeviceListAdapter.DeviceItem;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.g19.loginActivity;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16;
import com.selbenix.moudle.k5.device.MainControlActivity_K5;
import com.selbenix.moudle.k7.activity.MainControlActivity_K7;
import com.selbenix.moudle.n9.activity.MainControlActivity_n9;
import com.selbenix.moudle.w1.activity.control.MainControlActivity_W1;
import com.selbenix.moudle.w1.widget.RefreshableListView;
import com.selbenix.moudle.w17.activity.MainControlActivity_W17;
import com.selbenix.moudle.w18.activity.MainControlActivity_W18;
import com.selbenix.moudle.w19.MainControlActivity_W19;
import com.selbenix.moudle.w2.activity.W2ControlActivity;
import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.moudle.wcd18.DeviceControlActivity_CD18;
import com.selbenix.moudle.wm522.activity.MainControlActivity_wm522;
import com.selbenix.moudle.wm7.activity.MainControlActivity_wm7;
import com.selbenix.moudle.wp6.activity.device.DeviceControlActivity_WP6;
import com.selbenix.onboarding.DevicePosActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class DeviceListFragment_final extends Fragment{
	
	/**
	 * Unbind confirmation built once in initViews; its OK handler acts on whatever selectedDevice
	 * holds when pressed, so both click handlers set selectedDevice before showing it.
	 */
	private Dialog wirelessDialog;
	private GizWifiDevice selectedDevice;
	
	/**
	 * Delete-contact confirmation rebuilt on every click that offers deletion, so its handler
	 * captures that row's contact and adapter index.
	 */
	private Dialog pendingDialog;
	/**
	 * Spinner shown while a password check for selectedContact runs; cancelling it sets
	 * passwordCheckCancelled, so results that arrive later are ignored.
	 */
	private ProgressDialog progressDialog;
	private Contact selectedContact;
	private boolean passwordCheckCancelled;
	private DeviceListAdapter deviceAdapter;
	private RefreshableListView deviceListView;
	
	/**
	 * Set only at the end of registerActions; onDestroy checks it so it never unregisters a
	 * receiver that was not registered, which Android rejects with an exception.
	 */
	private boolean receiverRegistered = false;
	/**
	 * True only between onResume and onPause; password-check results that arrive while the
	 * fragment is paused are dropped.
	 */
	private boolean resumed;
	
	/**
	 * Runs on the thread that created the fragment, so deleteContact can hand this handler back
	 * and have the adapter rebuild its rows on the UI thread.
	 */
	private Handler refreshHandler = new Handler() {

        public void handleMessage(Message msg) {
            deviceAdapter.refreshLocalDevices();
        };
    };
	
	/**
	 * Host activity, cast in onCreateView; every handler uses it for dialogs, navigation and
	 * binding, so this fragment can only live inside a MainActivity.
	 */
	MainActivity mainActivity;
	
	/**
	 * Views and the adapter are built before the receiver is registered because the receiver's
	 * handlers use deviceAdapter; after that, contacts are reloaded and a local-network search is
	 * started.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.activity_devicelist, null);
		mainActivity = (MainActivity) getActivity();
		initViews(mainView);
		registerActions();
		
		DeviceManager deviceManager = DeviceManager.getInstance();
		deviceManager.reloadContacts();
		deviceManager.searchLanDevices();
		
		return mainView;
	}
	
	/**
	 * Marks the fragment as resumed, tells StatusPoller that the app is in the foreground and asks
	 * the host to refresh the device list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.resumed = true;
        StatusPoller.setForeground(true);
    
        mainActivity.refreshDeviceList();
	}

	/**
	 * Mirrors onResume, so paused screens stop handling password results and StatusPoller sees the
	 * app as background.
	 */
	@Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
        StatusPoller.setForeground(false);
    }

	/**
	 * Dismisses all three dialogs so none outlives the fragment, then unregisters the receiver
	 * only if registerActions ran.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DialogHelper.dismissDialogs(wirelessDialog, progressDialog, pendingDialog);
    	if(receiverRegistered) {
    		mainActivity.unregisterReceiver(actionReceiver);
    	}
	}
	
	/**
	 * Wires the add button, the list with its adapter and refresh, the long and short click
	 * handlers, and the two login shortcuts.
	 */
	private void initViews(View mainView) {
		ImageView ivAdd = (ImageView) mainView.findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Navigator.getInstance().startActivity(mainActivity, DevicePosActivity.class);
				
			}
		});

		deviceListView = (RefreshableListView) mainView.findViewById(R.id.lvDevices);

		// Only built here; it is shown later through showDialogIfNeeded. Without Wi-Fi the OK
		// button shows a toast and leaves the device bound.
		wirelessDialog = DialogHelper.showDeleteDialog(mainActivity, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                boolean isWifiConnected = NetworkUtils.isWifiConnected(mainActivity);
                if (isWifiConnected == false) {
                	com.f.net.ToastUtil.showShort(mainActivity, getResources().getString(R.string.wlwlj));
                    return;
                }
                mainActivity.unbindDevice(selectedDevice);
            }
        });
		
		deviceAdapter = new DeviceListAdapter(mainActivity);
		deviceListView.setAdapter(deviceAdapter);
		// Pull-to-refresh asks the host to refresh and starts RefreshTask; the spinner is stopped
		// only in setDevices, not by the task.
		deviceListView.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh(RefreshableListView listView) {
				mainActivity.refreshDeviceList();
				new RefreshTask().execute();
			}
		});
		
		// Returns true in every branch, so a long press is always consumed and no short click
		// follows it.
		deviceListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	// position - 1 skips the pull-to-refresh header row, as in the short-click handler.
            	DeviceItem item = deviceAdapter.getDeviceItem(position - 1);
            	if(item == null) {
            		return true;
            	}
            	
            	// Only sourceType 1 and 3 react to a long press; a bound cloud device offers
            	// unbinding, an unbound one shows nothing, and local-network rows do nothing.
            	int sourceType = item.sourceType;
            	if(sourceType == 1) {
            		selectedDevice = (GizWifiDevice) item.data;
            		if(selectedDevice == null) {
            			return true;
            		}
            		if(selectedDevice.isBind()) {
            			DialogHelper.showDialogIfNeeded(mainActivity, wirelessDialog);
            		}
            	} else if(sourceType == 3) {
            		final Contact clicked = (Contact) item.data;
            		final int index = deviceAdapter.indexOfContact(clicked);
            		// Only online contacts offer deletion on long press; offline contacts get the
            		// same dialog from a short tap instead.
            		if(clicked.onLineState == 1) {
        				pendingDialog = DialogHelper.showDeleteDialog(mainActivity, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Passing refreshHandler lets DeviceManager trigger a row rebuild
								// on the UI thread; the contact's folder under the current user's
								// directory is deleted as well.
								DeviceManager.getInstance().deleteContact(clicked, index, refreshHandler);
								ClickGuard.deleteFile(new File("/sdcard/SmartHome/" + NpcCommon.userId
										+ "/" + clicked.contactId));
								dialog.dismiss();
							}
						});
        				DialogHelper.showDialogIfNeeded(mainActivity, pendingDialog);
            		}
            	}
                return true;
            }
          });
		
		deviceListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	DeviceItem item = deviceAdapter.getDeviceItem(position - 1);
            	if(item == null) {
            		return;
            	}
            	
            	// Disables the list for 2000 ms so quick repeated taps cannot start several
            	// screens; the posted Runnable re-enables it even when a branch below returns
            	// early.
            	deviceListView.setEnabled(false);
            	deviceListView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						deviceListView.setEnabled(true);
					}
				}, 2000);
            	
            	int sourceType = item.sourceType;
            	if(sourceType == 1) {
            		selectedDevice = (GizWifiDevice) item.data;
            		if(selectedDevice == null) {
            			return;
            		}

            		// An online or controlled device is subscribed if bound and bound through
            		// bindDevice2 if not; any other net status shows the unbind dialog instead.
            		if(GizWifiDeviceNetStatus.GizDeviceOnline == selectedDevice.getNetStatus() || GizWifiDeviceNetStatus.GizDeviceControlled == selectedDevice.getNetStatus()) {
                		if(selectedDevice.isBind()) {
                			mainActivity.subscribeDevice(selectedDevice);
                		} else {
                			mainActivity.bindDevice2(selectedDevice);
                		}
                		
            		} else {
            			DialogHelper.showDialogIfNeeded(mainActivity, wirelessDialog);
            		}
            		
            	} else if(sourceType == 2) {
            		// Copies the discovered device's fields into a fresh Contact, which travels to
            		// the next screen as the "contact" extra.
            		LocalDevice device = (LocalDevice) item.data;
                    Contact contact = new Contact();
                    contact.contactId = device.contactId;
                    contact.contactName = device.name;
                    contact.contactType = device.type;
                    contact.contactFlag = device.contactFlag;
                    contact.messageCount = 0;
                    contact.activeUser = NpcCommon.userId;
                    contact.rtspflag = device.rtspFlag;
                    // Read before the AP branch may replace contact.ipadressAddress, so ipFlag
                    // always comes from the address the device was found at.
                    String ipAddress = device.address.getHostAddress();
                    contact.ipadressAddress = device.address;

                    Intent it = new Intent();
                    // Flag 1 opens AddContactNextActivity with isCreatePassword false, flag 0
                    // opens it with true, and any other flag takes the AP setup path below.
                    int deviceFlag = device.getFlag();
                    if (deviceFlag == 1 ) {
						it.setClass(mainActivity,
								AddContactNextActivity.class);
						it.putExtra("isCreatePassword",
								false);
					}
					else if( device.getFlag() == 0)
					{
						it.setClass(mainActivity,
								AddContactNextActivity.class);
						it.putExtra("isCreatePassword",
								true);
					}
                    else {
                    	// The contact's address is replaced by the host from HostSetting; if the
                    	// lookup fails, the stack trace is printed and the discovered address
                    	// stays.
                    	String apIP = HostSetting.address("192.168.1.1");
                    	 try {
							contact.ipadressAddress = InetAddress.getByName(apIP);
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
                    	 
                        it.setClass(mainActivity, AddApDeviceActivity.class);
                        it.putExtra("isCreatePassword", false);
                        // isAPModeConnect is 1 only when the name is recognised as an AP device
                        // and a non-empty password is cached for this user and contact id; that
                        // password is then copied into the contact. In every other case it is 0.
                        if (ApConfigSender.getInstance().isApDevice( contact.contactName)) {
							APContact contactCache = ApContactDao.findApContact(mainActivity,NpcCommon.userId, contact.contactId);
							if(contactCache == null || contactCache.Pwd == null || contactCache.Pwd.length() <= 0) {
								it.putExtra("isAPModeConnect",0);
							} else {
								// 说明是通过手机已经配置过的ap设备
								contact.contactPassword = contactCache.Pwd;
								it.putExtra("isAPModeConnect",1);
							}
						} else {
							it.putExtra("isAPModeConnect",0);
						}
                    }
                    it.putExtra("contact",contact);
                    // Keeps only the last part of the dotted address, so a host address ending in
                    // ".37" sends "37".
                    it.putExtra("ipFlag",ipAddress.substring(ipAddress.lastIndexOf(".") + 1,
											ipAddress.length()));
                    mainActivity.startActivity(it);
            	} else if(sourceType == 3) {
            		final Contact clicked = (Contact) item.data;
            		final int index = deviceAdapter.indexOfContact(clicked);
            		// Online contacts are blocked when the phone is on the device's AP Wi-Fi;
            		// otherwise a contact still seen on the local network reopens password setup,
            		// and the rest go to handleContact.
            		if(clicked.onLineState == 1) {
            			if (clicked.isConnectApWifi) {
							ToastUtil.show(mainActivity, R.string.change_phone_net);
							return;
                        }
						// Only id and type are copied here, unlike the local-device branch, and
						// isCreatePassword is always true.
						LocalDevice device = DeviceManager.getInstance().findLocalDevice(clicked.contactId);
						// found among the local network devices
						if (device != null) {
							Contact contact = new Contact();
							contact.contactId = device.contactId;
							contact.contactType = device.type;
							contact.messageCount = 0;
							contact.activeUser = NpcCommon.userId;
							Intent it = new Intent();
							it.setClass(mainActivity,
									AddContactNextActivity.class);
							it.putExtra("isCreatePassword", true);
							it.putExtra("contact", contact);
							String ipAddress = device.address
									.getHostAddress();
							it.putExtra(
									"ipFlag",
									ipAddress.substring(ipAddress
											.lastIndexOf(".") + 1,
											ipAddress.length()));
							mainActivity.startActivity(it);
						} else {
							handleContact(clicked);
						}
            			
            		} else {
            			// An offline contact cannot be opened, so a short tap only offers to
            			// delete it.
            			pendingDialog = DialogHelper.showDeleteDialog(mainActivity, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DeviceManager.getInstance().deleteContact(clicked, index, refreshHandler);
								ClickGuard.deleteFile(new File("/sdcard/SmartHome/" + NpcCommon.userId
										+ "/" + clicked.contactId));
								dialog.dismiss();
							}
						});
        				DialogHelper.showDialogIfNeeded(mainActivity, pendingDialog);
            		}
            	}
            }
          });
		MyApplication.getInstance();
		// Both shortcuts open a separate login screen and finish the host, leaving this list.
		mainView.findViewById(R.id.tv_g18).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mainActivity, com.selbenix.moudle.g18.kr8218.LoginActivity.class));
				mainActivity.finish();
			}
		});
		TextView tv_sms = (TextView) mainView.findViewById(R.id.tv_sms);
		tv_sms.setVisibility(View.VISIBLE);
		tv_sms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mainActivity,loginActivity.class));
				mainActivity.finish();
			}
		});
	}
	
	/**
	 * Stops the pull-to-refresh spinner if it is running, then hands the cloud device list to the
	 * adapter; no other method here ends a refresh.
	 */
	public void setDevices(List<GizWifiDevice> devices) {
		if(deviceListView.isRefreshing()) {
			deviceListView.onRefreshComplete();
		}
		deviceAdapter.setDevices(devices);
	}
	
	/**
	 * Matches the product name exactly and case-sensitively; some screens serve two names (W1/W10,
	 * W2/KR-W2-V, WP6/WP7, W20/W21). A name that matches nothing leaves intent null and starts
	 * nothing.
	 */
	public void openDeviceControl(GizWifiDevice device) {
		Intent intent = null;
		if(device.getProductName().equals("W1") || device.getProductName().equals("W10")) {
			intent = new Intent(mainActivity,MainControlActivity_W1.class);
		}
		
		else if (device.getProductName().equals("KR-S72")) {
			intent = new Intent(mainActivity,com.selbenix.moudle.s72.MainControlActivity.class);
		}
		
		else if (device.getProductName().equals("KR-W2-V") || device.getProductName().equals("W2")) {
			intent = new Intent(mainActivity,W2ControlActivity.class);
		}

		else if (device.getProductName().equals("W18")) {
			intent = new Intent(mainActivity,MainControlActivity_W18.class);
		}
		
		else if (device.getProductName().equals("W19")) {
			intent = new Intent(mainActivity,MainControlActivity_W19.class);
		}
		
		else if (device.getProductName().equals("K7")) {
			intent = new Intent(mainActivity,MainControlActivity_K7.class);
		}
		
		else if (device.getProductName().equals("GD13")) {
			intent = new Intent(mainActivity,DeviceControlActivity_GD13.class);
		}
		
		else if (device.getProductName().equals("K5")) {
			intent = new Intent(mainActivity,MainControlActivity_K5.class);
		}
		
		else if (device.getProductName().equals("WP6") || device.getProductName().equals("WP7")) {
			intent = new Intent(mainActivity,DeviceControlActivity_WP6.class);
		}
		
		else if (device.getProductName().equals("WM7")) {
			intent = new Intent(mainActivity,MainControlActivity_wm7.class);
		}
		
		else if (device.getProductName().equals("WM522")) {
			intent = new Intent(mainActivity,MainControlActivity_wm522.class);
		}
		
		else if (device.getProductName().equals("WGD16")) {
			intent = new Intent(mainActivity,DeviceControlActivity_GD16.class);
		}
		
		else if (device.getProductName().equals("WCD18")) {
			intent = new Intent(mainActivity,DeviceControlActivity_CD18.class);
		}
		
		else if (device.getProductName().equals("W20") || device.getProductName().equals("W21")) {
			intent = new Intent(mainActivity,MainControlActivity_W20.class);
		}
		
		else if(device.getProductName().equals("N9")){
			intent = new Intent(mainActivity,MainControlActivity_n9.class);
		}
		
		else if(device.getProductName().equals("W17")){
			intent = new Intent(mainActivity,MainControlActivity_W17.class);
		}
		
		if (intent == null) {
			return;
		}
		
		// The device itself is passed under the "GizWifiDevice" key for the control screen to
		// read.
		intent.putExtra("GizWifiDevice", device);
		startActivity(intent);
	}
	
	/**
	 * Handles the seven actions added in registerActions; list actions rebuild rows, defence
	 * actions show errors, and the last three actions form the password-check flow together with
	 * passwordCheckTimeout.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A contacts refresh reloads contacts from DeviceManager before rebuilding rows;
            // friend-state and search-end broadcasts only rebuild rows from data already held.
            if (intent.getAction().equals("com.selbenix.gplay.w2.refresh.contants")) {
            	DeviceManager.getInstance().reloadContacts();
                deviceAdapter.refreshLocalDevices();
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.GET_FRIENDS_STATE")) {
            	deviceAdapter.refreshLocalDevices();
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.LOCAL_DEVICE_SEARCH_END")) {
            	deviceAdapter.refreshLocalDevices();
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.RET_GET_REMOTE_DEFENCE")) {
            	// Results for contactId "1" are skipped. Error toasts for state 4 and 3 appear
            	// only when the contact's isClickGetDefenceState is set, and the flag is then
            	// cleared so later updates stay silent.
            	int state = intent.getIntExtra("state", -1);
            	String contactId = intent.getStringExtra("contactId");
            	if(!contactId.equals("1")) {
            		Contact contact = DeviceManager.getInstance().findContact(contactId);
                	if(state == 4) {
                		if(contact != null && contact.isClickGetDefenceState) {
                        	ToastUtil.show(mainActivity, R.string.net_error);
                        }
                	} else if(state == 3) {
                		if(contact != null && contact.isClickGetDefenceState) {
                        	ToastUtil.show(mainActivity, R.string.password_error);
                        }
                	}
                	if(contact != null && contact.isClickGetDefenceState) {
                		DeviceManager.getInstance().setClickGetDefenceState(contactId , false);
                	}
                	// Redraws the rows for any other contact id, whatever the state, so the shown
                	// defence state follows the broadcast.
                	deviceAdapter.notifyDataSetChanged();
            	}
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.RET_SET_REMOTE_DEFENCE")) {
            	String contactId = intent.getStringExtra("contactId");
            	int state = intent.getIntExtra("state", -1);
            	// Asks for the defence state again only when the set succeeded with state 0 for
            	// contactId "1"; every other result is ignored.
            	if(state == 0 && contactId.equals("1")) {
            		P2PClient.getInstance().getDefenceState(contactId ,"0");
            	}
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.ENTER_DEVICE_SETTING")) {
            	// Starts a password check for the contact in the broadcast; the spinner can be
            	// cancelled with back but not by touching outside it.
            	selectedContact = (Contact) intent.getSerializableExtra("contact");
            	progressDialog = new ProgressDialog(mainActivity);
    	        progressDialog.setMessage(getResources().getString(R.string.loading));
    	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    	            public void onCancel(DialogInterface dialog) {
    	                passwordCheckCancelled = true;
    	            }
    	        });
    	        progressDialog.setCanceledOnTouchOutside(false);
    	        progressDialog.show();
    	        // Reset after show, so a cancel from an earlier check cannot block this one's
    	        // result.
    	        passwordCheckCancelled = false;
    	        P2PClient.getInstance().checkPassword(selectedContact.contactId, selectedContact.contactPassword);
    	        // This 20 s timeout is cancelled when a result closes the dialog.
    	        refreshHandler.postDelayed(passwordCheckTimeout, 20 * 1000);
            } else if (intent.getAction().equals("com.selbenix.gplay.w2.ACK_RET_CHECK_PASSWORD")) {
            	// A result is ignored when the fragment is paused, no contact is selected or the
            	// user cancelled the spinner.
            	if (!resumed ||selectedContact == null) {
                    return;
                }
                int result = intent.getIntExtra("result", -1);
                if (passwordCheckCancelled) {
                    return;
                }
                // 9997, 9999 and 9996 end the check and remove the timeout; 9998 resends
                // checkPassword with the same id and password and leaves the timeout running.
                if(result == 9997 || result == 9999 || result == 9996) {
                	refreshHandler.removeCallbacks(passwordCheckTimeout);
                }
                // 9997 opens MainControlActivity with the contact and type 2, 9999 shows a
                // password error and 9996 shows an insufficient-permissions message; each closes
                // the spinner first.
                if(result == 9997) {
                	DialogHelper.dismissDialogs(progressDialog);
           			Intent i = new Intent();
                    i.setClass(mainActivity, MainControlActivity.class);
                    i.putExtra("contact", selectedContact);
                    i.putExtra("type", 2);
                    mainActivity.startActivity(i);
				} else if(result == 9999) {
					DialogHelper.dismissDialogs(progressDialog);
					ToastUtil.show(mainActivity, R.string.password_error);
				} else if(result == 9998) {
					if(selectedContact != null) {
						P2PClient.getInstance().checkPassword(selectedContact.contactId, selectedContact.contactPassword);
					}
				} else if(result == 9996) {
					DialogHelper.dismissDialogs(progressDialog);
					ToastUtil.show(mainActivity, R.string.insufficient_permissions);
				}
            }
        }
    };
	
    /**
     * Posted on refreshHandler 20 s after a check starts; if no final result has removed it, it
     * closes the spinner and shows a time-out message.
     */
    private Runnable passwordCheckTimeout = new Runnable() {
        public void run() {
        	DialogHelper.dismissDialogs(progressDialog);
    		ToastUtil.show(mainActivity, R.string.time_out);
        }
    };

    /**
     * Collects seven actions into one filter. From Android 13 (TIRAMISU) the receiver is
     * registered with RECEIVER_NOT_EXPORTED, so other apps' broadcasts cannot reach it; older
     * versions use the plain call.
     */
    private void registerActions() {
		 IntentFilter filter = new IntentFilter();
	     filter.addAction("com.selbenix.gplay.w2.refresh.contants");
	     filter.addAction("com.selbenix.gplay.w2.GET_FRIENDS_STATE");
	     filter.addAction("com.selbenix.gplay.w2.LOCAL_DEVICE_SEARCH_END");
	     filter.addAction("com.selbenix.gplay.w2.ACK_RET_CHECK_PASSWORD");
         filter.addAction("com.selbenix.gplay.w2.RET_SET_REMOTE_DEFENCE");
         filter.addAction("com.selbenix.gplay.w2.RET_GET_REMOTE_DEFENCE");
         filter.addAction("com.selbenix.gplay.w2.ENTER_DEVICE_SETTING");
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             mainActivity.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
         } else {
             mainActivity.registerReceiver(actionReceiver, filter);
         }
         receiverRegistered = true;
	}
    
    
    /**
     * Runs the refresh work off the UI thread: a local-network search always, then a contact
     * reload, an online-state update and a 1 s sleep only when contacts exist. It returns null
     * either way and defines no onPostExecute, so it changes nothing on screen itself.
     */
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {
		
		protected String[] doInBackground(Void... params) {
			DeviceManager deviceManager = DeviceManager.getInstance();
			deviceManager.searchLanDevices();
			if (deviceManager.getContactCount() == 0) {
				return null;
			}
			deviceManager.reloadContacts();
			deviceManager.updateOnlineState();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
    
    /**
     * Chooses a screen by contactType: 2, 7 and 5 go to the monitor, 3 goes to an outgoing call
     * and other types go to the monitor only for small numeric ids.
     */
    private void handleContact(Contact clicked) {
    	Intent intent = null;
    	if ((clicked.contactType == 2 || clicked.contactType == 7 || clicked.contactType == 5)) {
    		// For these types, a contact still found on the local network returns without opening
    		// anything; otherwise an empty id or password stops with a toast before the monitor is
    		// opened.
    		LocalDevice device = DeviceManager.getInstance().findLocalDevice(clicked.contactId);
    		if (device != null) {
        		return;
        	} else {
        		if (clicked.contactId == null || clicked.contactId.equals("")) {
        			ToastUtil.show(mainActivity, R.string.username_error);
        			return;
        		}
        		
        		if (clicked.contactPassword == null || clicked.contactPassword.equals("")) {
        			ToastUtil.show(mainActivity, R.string.password_error);
        			return;
                }
        	}
    		
    		intent = new Intent();
            intent.setClass(mainActivity, ApMonitorActivity.class);
            intent.putExtra("contact", clicked);
            intent.putExtra("connectType", 0);
            // FLAG_ACTIVITY_NEW_TASK is set on both monitor launches but not on the call launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainActivity.startActivity(intent);
    	} 
    	
    	else if (clicked.contactType == 3) {
    		// A call needs only a non-empty contact id; the password is not checked here.
    		if (clicked.contactId == null || clicked.contactId.equals("")) {
    			ToastUtil.show(mainActivity, R.string.username_error);
    			return;
            }
    		intent = new Intent();
            intent.setClass(mainActivity, CallActivity.class);
            intent.putExtra("callId",clicked.contactId);
            intent.putExtra("contact", clicked);
            intent.putExtra("isOutCall", true);
            intent.putExtra("type", 0);
            mainActivity.startActivity(intent);
		} 
    	
    	else {
    		// Unlike the online branch of the click handler, this toast does not return, so the id
    		// check below still runs.
    		if (clicked.isConnectApWifi) {
    			ToastUtil.show(mainActivity, R.string.change_phone_net);
            }
			// The id is parsed as a number, and only values below 256 open the monitor: "42" opens
			// it, while "1234" does nothing.
			if (Integer.parseInt(clicked.contactId) < 256) {
				intent = new Intent();
				intent.setClass(mainActivity, ApMonitorActivity.class);
				intent.putExtra("contact", clicked);
				intent.putExtra("connectType", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainActivity.startActivity(intent);
			}
		}
    	
    }
}
