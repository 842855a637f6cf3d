/*
 * Lists a device's report for one period and sensor as rows in a TreeView, using the selection
 * that ReportActivity passes in the intent. onCreate starts a query burst on the handler: sends at
 * 0, 2, 4 and 7 s, with a 10 s timeout. onDeviceDataReceived copies a reply into the shared cache
 * and posts UPDATE_UI, which accepts only a reply echoing chartType * 10 + sensorNum. Outside the
 * free version, a share button captures the screen and passes the image path to WeChatAuth.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.ScreenCapture;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.customView.TreeView;
import com.selbenix.wechat.WeChatAuth;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm7.entity.ReportEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class ReportDetailActivity extends BaseActivity {

	private int chartType = 1;
	private int sensorNum = 9;
	private int dataCount;
	private GizWifiDevice device;
	private TreeView treeView;
	private ProgressDialog progressDialog;
	private ArrayList<ReportEntity> reportEntities;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM - dd:", Locale.US);
	private Dialog shareDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_detail_wm7);

		device = getIntent().getParcelableExtra("GizWifiDevice");
		// When an extra is missing, the period code, sensor code and point count default to 1, 9
		// and 30.
		chartType = getIntent().getIntExtra("ChartType", 1);
		sensorNum = getIntent().getIntExtra("SensorNum", 9);
		dataCount = getIntent().getIntExtra("DataCount", 30);

		reportEntities = new ArrayList<ReportEntity>(30);

		initViews();

		if (device != null) {

			device.setListener(deviceListener);
			
			
			// The burst runs from onCreate, so it happens once per activity instance rather than
			// on each resume.
			DialogHelper.showDialogIfNeeded(this, progressDialog);

			//切換邊頁後,重新獲取設備數據
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());//發送查詢指令
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);//無回應再次發送指令
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
			
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}
	}

	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	};

	private void initViews() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loging));

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		this.treeView = (TreeView) findViewById(R.id.treeView);
		
		// The free version returns before the share button is made visible or given a listener.
		if (MyApplication.isFreeVersion()) {
			return;
		}
		
		TextView tvRight = (TextView) findViewById(R.id.tv_share);
		tvRight.setVisibility(View.VISIBLE);

		tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog = DialogHelper.showShareDialog(ReportDetailActivity.this, new DialogHelper.PickerListener() {

					@Override
					public void onValueSelected(String value) {

						// The screen is captured only after a share target is picked. A null path
						// skips sharing, and values other than "1" and "2" capture but share
						// nothing.
						String bitmapPath = ScreenCapture.captureScreen(ReportDetailActivity.this);

						if (bitmapPath != null) {
							if (value.equals("1")) {
								WeChatAuth.getInstance(ReportDetailActivity.this).share(1, bitmapPath, 1);
							} else if (value.equals("2")) {
								WeChatAuth.getInstance(ReportDetailActivity.this).share(1, bitmapPath, 2);
							}

						}
					}
				});

				shareDialog.show();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending queries and the timeout are dropped first; shareDialog is still null if sharing
		// was never opened.
		handler.removeCallbacksAndMessages(null);

		DialogHelper.dismissDialogs(progressDialog, shareDialog);

	}

	// WIFI模块返回的数据
	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {

		// Only non-empty replies from the opened device, with DIDs compared ignoring case, replace
		// the shared cache.
		if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(this.device.getDid()))
			return;

		cache.clear();
		cache.putAll(dataMap);

		handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());// 刷新界面
		
	}

	@SuppressWarnings("unused")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			Handler_key key = Handler_key.values()[msg.what];// 获取发送过来的消息

			switch (key) {

			case UPDATE_UI:// 刷新界面
				DialogHelper.dismissDialogs(progressDialog);
				if (cache != null && cache.size() > 0) {

					try {

						// A missing or non-numeric echo makes parseInt throw into the catch,
						// leaving the list unchanged and the retries running.
						String backTypeStr = cache.get("GetReportReq") + "";
						int backType = Integer.parseInt(backTypeStr);
						// Replies for a different period or sensor are ignored. Only a matching
						// reply cancels the retries and the timeout.
						if (backType != (chartType * 10 + sensorNum)) {
							return;
						}

						handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
						handler.removeMessages(Handler_key.GET_STATUE.ordinal());

						// Each row reads two hex tokens, so the reply needs at least 2 × dataCount
						// of them.
						String[] types = HexUtil.bytesToHex((byte[]) cache.get("Report")).split(" ");

						reportEntities.clear();
						for (int i = 0; i < dataCount; i++) {
							ReportEntity entity = new ReportEntity();

							entity.setType(chartType);
							entity.setSensorNum(sensorNum);
							// The two tokens join into one base-16 number, e.g. "00" and "0A" give
							// 10.
							entity.setFormatValue(String.format(Locale.US, getString(R.string.format_unit_times), Integer.parseInt(types[i * 2] + types[i * 2 + 1], 16)));

							Calendar calendar = Calendar.getInstance();
							int hour;
							// Rows run newest first, unlike the reversed chart. The 24-hour period
							// labels each row as an hour span, e.g. 14 and 15, stepping back an
							// hour per row and rolling past midnight into the previous day. Other
							// periods step back a day per row, and row 0 shows today's date.
							if (chartType == 5) {
								calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - i);
								hour = calendar.get(Calendar.HOUR_OF_DAY);
								entity.setDate(String.format(getString(R.string.format_unit_time), hour, hour + 1));
							} else {
								calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - i);
								entity.setDate(dateFormat.format(calendar.getTime()));
							}

							reportEntities.add(entity);

						}

						treeView.setBranchData(reportEntities);


					} catch (Exception e) {
						e.printStackTrace();

					}

				}

				break;
			case GET_STATUE:
				if (device != null) {
					gizManager.sendCommand(device, "GetReportReq", chartType * 10 + sensorNum);
		    	}
				break;
			case GET_STATUE_TIMEOUT:
				// The timeout only closes the dialog and shows a toast; this screen has no
				// selection to restore.
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(ReportDetailActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

}
