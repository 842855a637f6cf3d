/*
 * Lists the alarm records stored for the current user and keeps that list current. Records are
 * loaded from ApContactDao into an AlarmRecordAdapter. The clear button asks for confirmation and
 * then deletes the user's records and refreshes the adapter. A receiver registered in onCreateView
 * and unregistered in onDestroy refreshes the list on either of two app broadcasts. All DAO calls
 * and registration use MainActivity.mainContext rather than the fragment's own activity.
 */
package com.landalia.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.selbenix.activity.MainActivity;
import com.landalia.adapter.AlarmRecordAdapter;
import com.landalia.data.AlarmRecord;
import com.landalia.data.ApContactDao;
import com.landalia.global.NpcCommon;
import com.landalia.widget.LoadingDialog;
import com.selbenix.gplay.w2.R;

import java.util.List;

/**
 * 键盘界面
 * 
 */
public class KeyboardFrag extends BaseFragment  {
	private Context context;
	private List<AlarmRecord> records;
	private ImageView btnClear;
	/**
	 * Reset before unregistering, so onDestroy unregisters at most once per registration.
	 */
	private boolean receiverRegistered = false;
	private ListView listAlarm;
	private AlarmRecordAdapter adapter;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jw_fragment_keyboard, container, false);
		// Must be set before initViews and registerAlarmReceiver, because both use it.
		context = MainActivity.mainContext;
		initViews(view);
		registerAlarmReceiver();
		return view;
	}

	public void initViews(View view) {
		btnClear = (ImageView) view.findViewById(R.id.clear);
		listAlarm = (ListView) view.findViewById(R.id.list_allarm);
		// Fetched once here; later refreshes go through adapter.updateData rather than this list.
		records = ApContactDao.findAlarmRecords(context,NpcCommon.userId);
		adapter = new AlarmRecordAdapter(context, records);
		listAlarm.setAdapter(adapter);
		btnClear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoadingDialog dialog = new LoadingDialog(context,context.getResources()
						.getString(R.string.delete_alarm_records),
						context.getResources().getString(R.string.confirm_clear),
						context.getResources().getString(R.string.clear),
						context.getResources().getString(R.string.cancel));
				// Records are deleted only when OK is pressed; cancelling leaves them untouched.
				dialog.setOnButtonOkListener(new LoadingDialog.ButtonOkListener() {
					@Override
					public void onOk() {
						ApContactDao.deleteAlarmRecords(context,NpcCommon.userId);
						// The adapter reloads its data before notifying, so the list redraws with
						// the post-delete contents.
						adapter.updateData();
			    		adapter.notifyDataSetChanged();
					}
				});
				dialog.showNormalDialog();
			}
			
		});
	}
	/**
	 * 广播接收，接收设备接收的报警广播，刷新报警记录
	 */
	BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions trigger the same reload and redraw.
			if (intent.getAction().equals("com.selbenix.gplay.w2.REFRESH_ALARM_RECORD")) {
				adapter.updateData();
				adapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.selbenix.gplay.w2.REFRESH_ALARM_MESSAGE")) {
				adapter.updateData();
				adapter.notifyDataSetChanged();
			}
		}
	};

	public void registerAlarmReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selbenix.gplay.w2.REFRESH_ALARM_RECORD");
		filter.addAction("com.selbenix.gplay.w2.REFRESH_ALARM_MESSAGE");
		// From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app;
		// older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(alarmReceiver, filter);
		}
		receiverRegistered = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			receiverRegistered = false;
			context.unregisterReceiver(alarmReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
