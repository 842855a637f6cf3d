/*
 * Requests a device report for a chosen period and sensor, then draws it as a line chart. Opening
 * the screen or pressing a radio button queues GetReportReq commands on the handler, repeated on a
 * delay and capped by a timeout message. onDeviceDataReceived copies the reply into the shared
 * cache and posts UPDATE_UI. The handler accepts only a reply whose echoed code equals periodType
 * * 10 + sensorIndex, commits that selection and hands the hex-split Report bytes to drawChart. On
 * timeout, a choice the user pressed is rolled back to the last drawn one.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.f.net.DialogHelper;
import com.f.net.HexUtil;
import com.f.net.Logger;
import com.f.net.ToastUtil;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.wm7.entity.ReportEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private int maxValue;
	private GizWifiDevice device;
	private ProgressDialog progressDialog;
	private RadioGroup chartTypeGroup;
	private RadioGroup chartNumGroup;
	private LineChartView chartView;
	private LineChartData chartData;
	private int lineCount = 1;
	private int defaultSensorCount = 9;
	/**
	 * dataCount, periodType and sensorIndex hold the pending selection that requests are sent
	 * with. drawnDataCount, chartType and sensorNum hold the selection last drawn, so a timed-out
	 * request can be rolled back.
	 */
	private int dataCount = 7;
	private int drawnDataCount = 7;
	private int chartType = 3;
	/**
	 * Sensor value 9 comes from the rb_num_all button and 1 to 8 from the single-sensor buttons.
	 * The request code is ten times the period plus this value, e.g. one week (3) with all sensors
	 * gives 39.
	 */
	private int sensorNum = 9;
	private int periodType = 3;
	private int sensorIndex = 9;
	/**
	 * Set only when the latest radio change came from a press; the timeout reads it to decide
	 * whether to restore the buttons.
	 */
	private boolean userChecked;
	private List<AxisValue> xAxisValues = new ArrayList<AxisValue>(30);
	private List<AxisValue> yAxisValues = new ArrayList<AxisValue>(10);
	private ArrayList<ReportEntity> reportEntities = new ArrayList<ReportEntity>(30);
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.US);

	/**
	 * Set in onCreate and cleared by the first onResume that has a device, so the query burst runs
	 * once per activity instance, not on every return.
	 */
	private boolean needLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_report_wm7);

		device = getIntent().getParcelableExtra("GizWifiDevice");

		initViews();

		needLoad = true;

	}

	/**
	 * Messages carry these ordinals in what and are decoded with values()[what], so every sent
	 * what must be one of these ordinals.
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	};

	/**
	 * Builds the dialog, header buttons, radio listeners and chart, then draws an all-zero chart
	 * so the view has axes before any reply arrives. The settings button passes chartType,
	 * sensorNum and dataCount as the extras ReportDetailActivity reads.
	 */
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

		ImageView ivSettings = (ImageView) findViewById(R.id.iv_settings);
		ivSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ReportActivity.this, ReportDetailActivity.class);
				intent.putExtra("GizWifiDevice", device);
				intent.putExtra("ChartType", chartType);
				intent.putExtra("SensorNum", sensorNum);
				intent.putExtra("DataCount", dataCount);
				startActivity(intent);
			}
		});

		chartTypeGroup = (RadioGroup) findViewById(R.id.rg_chart_type);
		chartNumGroup = (RadioGroup) findViewById(R.id.rg_chart_num);

		chartTypeGroup.setOnCheckedChangeListener(this);
		chartNumGroup.setOnCheckedChangeListener(this);

		chartView = (LineChartView) findViewById(R.id.chart);
		chartView.setOnValueTouchListener(new ValueTouchListener());

		chartView.setMaxZoom(1.5f);// 缩放比例
		chartView.setZoomType(ZoomType.HORIZONTAL);// 设置手势操作图表轴向 X，Y，或两者都有
		chartView.setValueSelectionEnabled(false);// 是否启动点击提示
		chartView.setZoomEnabled(true);// 启动缩放支持
		chartView.setInteractive(true);// 设置交互
		chartView.setViewportCalculationEnabled(false);// 禁用自动计算 viewport 的水平范围操作。
		// Sixty "0" tokens make thirty two-token values, enough for the longest period (30); with
		// the initial dataCount of 7 only the first fourteen are read.
		String[] types = new String[60];
		for (int i = 0; i < types.length; i++) {
			types[i] = "0";
		}
		drawChart(types);

	}

	/**
	 * The device listener is reattached on every resume; the query burst and its 10 s timeout run
	 * only while needLoad is set.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (device != null) {

			device.setListener(deviceListener);

			if (needLoad) {

				// Queries go out at 0, 2, 4 and 7 s; a matching reply removes the queries still
				// pending and the 10 s timeout.
				DialogHelper.showDialogIfNeeded(this, progressDialog);

				// 切換邊頁後,重新獲取設備數據
				handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());// 發送查詢指令
				handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);// 無回應再次發送指令
				handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
				handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);

				handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

				needLoad = false;

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DialogHelper.dismissDialogs(progressDialog);
		// Removing all messages keeps pending queries and the timeout from touching views after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	// WIFI模块返回的数据
	@Override
	public void onDeviceDataReceived(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {

		// Accepts only non-empty replies from the device this screen was opened for, with DIDs
		// compared ignoring case. The shared cache is replaced wholesale before UPDATE_UI reads it
		// on the handler.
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

						// Appending "" turns any echoed object into a string. A missing key or
						// non-number makes parseInt throw into the catch below, which leaves the
						// chart unchanged and the retries running.
						String backTypeStr = cache.get("GetReportReq") + "";
						int backType = Integer.parseInt(backTypeStr);

						Logger.warning("Report", "back type = " + backType + "; orignal type = " + (periodType * 10 + sensorIndex));

						// A reply whose echoed request code differs from the current selection is
						// stale and is dropped. Only a matching reply cancels the retries and the
						// timeout.
						if (backType != (periodType * 10 + sensorIndex)) {
							return;
						}

						handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
						handler.removeMessages(Handler_key.GET_STATUE.ordinal());

						// The pending selection becomes the drawn one only here, so the timeout
						// can restore it if no matching reply arrives.
						chartType = periodType;
						sensorNum = sensorIndex;
						drawnDataCount = dataCount;

						// The Report bytes become space-separated per-byte hex tokens that
						// drawChart pairs up; a value that is not a byte array throws into the
						// catch.
						String[] types = HexUtil.bytesToHex((byte[]) cache.get("Report")).split(" ");
						drawChart(types);

					} catch (Exception e) {
						e.printStackTrace();

					}

				}

				break;
			case GET_STATUE:
				if (device != null) {
					gizManager.sendCommand(device, "GetReportReq", periodType * 10 + sensorIndex);
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogHelper.dismissDialogs(progressDialog);
				ToastUtil.showShort(ReportActivity.this, R.string.no_data_response);

				// Only a pressed selection is rolled back. Checking buttons from code fires
				// onCheckedChanged with isPressed false, which clears userChecked and sends no
				// query. Period codes 1 to 5 map to chartTypeGroup children 0 to 4; sensor 9 maps
				// to the first chartNumGroup child and sensors 1 to 8 to children 1 to 8.
				if (userChecked) {
					periodType = chartType;
					sensorIndex = sensorNum;
					dataCount = drawnDataCount;
					((RadioButton) chartTypeGroup.getChildAt(chartType - 1)).setChecked(true);
					if (sensorNum == 9) {
						((RadioButton) chartNumGroup.getChildAt(0)).setChecked(true);
					} else {
						((RadioButton) chartNumGroup.getChildAt(sensorNum)).setChecked(true);
					}
				}
				break;
			}
		}
	};

	private class ValueTouchListener implements lecho.lib.hellocharts.d.j {

		@Override
		public void a(int lineIndex, int pointIndex, PointValue value) {
			// pointIndex lines up with reportEntities because drawChart builds point j from entity
			// j.
			ToastUtil.showLong(getApplicationContext(), String.format(getString(R.string.frequency_unit_format), reportEntities.get(pointIndex).getDate(),
					(int) value.c()));
		}

		@Override
		public void a() {

		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

		// Only presses count as user choices: a check made from code, as in the timeout rollback,
		// returns here before any query is sent.
		if (!findViewById(checkedId).isPressed()) {
			userChecked = false;
			return;
		}
		userChecked = true;

		// Period buttons set the period code and the point count together (week 3/7, two weeks
		// 2/14, month 1/30, 24 hours 5/24, three days 4/3). Sensor buttons leave both unchanged.
		switch (checkedId) {
		case R.id.rb_1week:
			periodType = 3;
			dataCount = 7;
			break;
		case R.id.rb_2week:
			periodType = 2;
			dataCount = 14;
			break;
		case R.id.rb_month:
			periodType = 1;
			dataCount = 30;
			break;
		case R.id.rb_24hours:
			periodType = 5;
			dataCount = 24;
			break;
		case R.id.rb_3day:
			periodType = 4;
			dataCount = 3;
			break;
		case R.id.rb_num_all:
			sensorIndex = 9;
			break;
		case R.id.rb_num1:
			sensorIndex = 1;
			break;
		case R.id.rb_num2:
			sensorIndex = 2;
			break;
		case R.id.rb_num3:
			sensorIndex = 3;
			break;
		case R.id.rb_num4:
			sensorIndex = 4;
			break;
		case R.id.rb_num5:
			sensorIndex = 5;
			break;
		case R.id.rb_num6:
			sensorIndex = 6;
			break;
		case R.id.rb_num7:
			sensorIndex = 7;
			break;
		case R.id.rb_num8:
			sensorIndex = 8;
			break;

		default:
			break;
		}

		// 切換選擇內容後,重新獲取設備數據
		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());// 發送查詢指令
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);// 無回應再次發送指令。間隔2秒×2次
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 7000);// 查詢超時

	}

	/**
	 * Turns hex tokens into dataCount points, labels them, picks a rounded scale and installs the
	 * lines, axes and fixed viewports on chartView. Each point reads two tokens, so types needs at
	 * least 2 × dataCount entries or indexing throws.
	 */
	private void drawChart(String[] types) {

		reportEntities.clear();
		xAxisValues.clear();
		yAxisValues.clear();
		maxValue = 0;

		// 生成数据
		for (int i = 0; i < dataCount; ++i) {

			Calendar calendar = Calendar.getInstance();
			int result = 0;
			ReportEntity entity = new ReportEntity();

			// For the 24-hour period each step goes back one hour. Calendar's default leniency
			// rolls a negative hour into the previous day, so at 02:00 step 3 gives hour 23.
			if (chartType == 5) {
				calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - i);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				if (i == 0) {
					entity.setDate(getString(R.string.time_now));
				} else {
					entity.setDate(String.format(getString(R.string.time_format), hour));
				}

			} else {

				if (i == 0) {
					entity.setDate(getString(R.string.day_now));
				} else {
					calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - i);
					entity.setDate(dateFormat.format(calendar.getTime()));
				}

			}

			// 每个数值由两个十六进制字节组成
			result = Integer.parseInt(types[i * 2] + types[i * 2 + 1], 16);

			// For example, tokens "01" and "2C" join to "012C", which is 300; the largest point is
			// kept in maxValue.
			entity.setValue(result);

			reportEntities.add(entity);

			if (result > maxValue) {
				maxValue = result;
			}

		}

		// Entities are built newest first; reversing puts the oldest at index 0, so the chart
		// reads left to right in time.
		Collections.reverse(reportEntities);

		// flag is the number of tick steps for scales up to 10000. For example, a peak of 150
		// gives scale 200 and ticks 0, 40, 80, 120, 160, 200.
		int flag = 5;
		String unit = "";

		if (maxValue <= 100) {
			maxValue = 100;
		} else if (maxValue <= 200) {
			maxValue = 200;
		} else if (maxValue <= 1000) {
			maxValue = 1000;
		} else if (maxValue <= 5000) {
			maxValue = 5000;
		} else if (maxValue <= 10000) {
			maxValue = 10000;
		} else {
			maxValue = 60000;
			flag = 6000;
			unit = "K";
		}

		List<Line> lines = new ArrayList<Line>();
		for (int i = 0; i < lineCount; ++i) {

			List<PointValue> values = new ArrayList<PointValue>();
			for (int j = 0; j < dataCount; ++j) {
				values.add(new PointValue(j, reportEntities.get(j).getValue()));
				xAxisValues.add(new AxisValue(j).a(reportEntities.get(j).getDate()));
			}

			if (flag != 6000) {
				for (int k = 0; k < 6; ++k) {
					yAxisValues.add(new AxisValue(maxValue * k / flag).a(maxValue * k / flag + ""));
				}
			} else {

				for (int k = 0; k < 6; ++k) {
					// Here maxValue * k / flag is 10 × k, so the labels read 0, 10K … 50K and the
					// tick positions are 10000 × k.
					if (k == 0) {
						yAxisValues.add(new AxisValue(maxValue * k / flag).a(maxValue * k / flag + ""));
					} else {
						yAxisValues.add(new AxisValue(maxValue * k / flag * 1000).a(maxValue * k / flag + unit));
					}

				}

			}

			Line line = new Line(values);
			line.a(getResources().getColor(R.color.new_style_w1));
			line.a(ValueShape.CIRCLE);
			line.d(false);
			line.f(true);
			line.c(true);
			line.b(true);
			line.a(true);
			line.b(1);
			line.c(3);
			lines.add(line);
		}

		Axis axisX = new Axis();
		if (dataCount == 24) {
			axisX.a(getString(R.string.report_time_hour));
		} else {
			axisX.a(getString(R.string.report_time_day));
		}

		axisX.a(true);
		axisX.b(Color.BLACK);
		axisX.a(Color.BLACK);
		axisX.c(10);
		axisX.a(xAxisValues);
		axisX.d(7);

		Axis axisY = new Axis();
		axisY.a(true);
		axisY.b(Color.BLACK);
		axisY.a(Color.RED);
		axisY.c(10);
		axisY.a(getString(R.string.report_times));
		axisY.a(yAxisValues);

		chartData = new LineChartData(lines);
		chartData.b(Float.NEGATIVE_INFINITY);
		chartData.a(axisX);
		chartData.b(axisY);
		chartData.a(8);

		chartView.setLineChartData(chartData);

		// 创建新的视图来动态选择的Y轴范围和动态X轴范围。 动态调整通过使用一个新的创建
		// viewport,这将用于定义的最大范围。所以这个新的视团提供数据的
		// 窗口范围。
		Viewport v = new Viewport(chartView.getMaximumViewport());

		// Both viewports get the same bounds: maxValue, 0, 0 and dataCount. Viewport calculation
		// was switched off in initViews, so these bounds set the chart's range, and the current
		// view opens equal to the maximum.
		v.b = maxValue;
		v.d = 0;
		v.a = 0;
		v.c = dataCount; // DataCount

		Viewport tempViewport = new Viewport(chartView.getMaximumViewport());

		tempViewport.b = maxValue;
		tempViewport.d = 0;
		tempViewport.a = 0;
		tempViewport.c = dataCount;

		chartView.setMaximumViewport(v);
		// 设置当前界面显示最大/小数值的视图框
		chartView.setCurrentViewport(tempViewport);

		chartView.a();

	}

}
