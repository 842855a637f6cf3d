/*
 * Builds a dialog of scrolling wheels for picking a year, year-month, date, date with time,
 * hour-minute, hour-minute-second, a number from a range, or an item from a list, according to the
 * mode passed to the constructor. The constructor inflates the layout once; each call to show
 * re-reads the start text, rebuilds the adapters for the wheels that mode needs in setupWheel and
 * hides the other wheels. When OK is pressed, buildResult reads the wheels' current items and
 * formats them for the listener. Cancel, back or touch outside reports onCancel with the start
 * text instead, and selectedValue and cancelNotified make sure only one of these paths reports it.
 * While year or month changes, refreshDays keeps the day wheel's range equal to that month's
 * length.
 */
package com.selbenix.moudle.datapick;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.f.net.StringUtil;
import com.selbenix.gplay.w2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePicker2 {

	/**
	 * Holds the inflated layout; findWheel looks every wheel up again in this view instead of
	 * using the cached fields.
	 */
	private View dialogView;
	private Dialog dialog;

	private Context context;

	/**
	 * Set only by the OK button; an empty value tells the dismiss listener that no choice was
	 * confirmed.
	 */
	private String selectedValue = "";
	/**
	 * Start text, parsed to seed the wheels and handed back unchanged to onCancel.
	 */
	private String dateText = "";
	/**
	 * Set by the cancel button so the dismiss listener that follows does not report the cancel a
	 * second time; show resets it.
	 */
	private boolean cancelNotified = false;

	/**
	 * The 440 default is replaced by updateWidth before the dialog content is added.
	 */
	private int dialogWidth = 440;

	private OnDateSetListener dateSetListener;

	public static int pickMode = 0;
	/**
	 * Values 1 to 8 each select a set of wheels in updateVisibility and a result format in
	 * buildResult.
	 */
	private int mode;

	private Button okButton, cancelButton;

	private DateWheelView yearWheel, monthWheel, dayWheel, hourWheel,
			minuteWheel, secondWheel, numberWheel,otherOneWheel,otherThreeWheel,otherTwoWheel;

	private String title;
	/** 数字滚轮的标签 */
	private String numberLabel = "";
	/** 数字滚轮的最小值 */
	private int numberMin = 1;
	/** 数字滚轮的最大值 */
	private int numberMax = 10;
	
	/** 其它滚轮的条目 */
	private List<String> otherItems = new ArrayList<String>();
	/**
	 * The other-items list is read when show runs in mode 5, so callers fill the list returned by
	 * getOtherItems before show.
	 */
	private String otherLabel="";
	
	/**
	 * The dialog is built here, so show can be called right away; text is the start value.
	 */
	public DateTimePicker2(Context ctx, String text, int pickMode) {
		context = ctx;
		// pickMode is static, so each picker also keeps its own mode and uses that one.
		this.pickMode = pickMode;
		mode = pickMode;

		dateText = text;
		title = ctx.getResources().getString(R.string.please_choose_time);

		initView();
	}
	
	
	/**
	 * Must run before show: it inflates the layout, caches the buttons and wheels, sizes the
	 * content to the screen and binds the listeners.
	 */
	public void initView() {

		dialog = new Dialog(context, R.style.pickerDialog);

		dialogView = View.inflate(context, R.layout.layout_date_time,
				null);

		okButton = (Button) dialogView.findViewById(R.id.btnok);
		((TextView)dialogView.findViewById(R.id.title)).setText(getTitle());
		cancelButton = (Button) dialogView.findViewById(R.id.btncancel);

		yearWheel = (DateWheelView) dialogView.findViewById(R.id.year);
		monthWheel = (DateWheelView) dialogView.findViewById(R.id.month);
		dayWheel = (DateWheelView) dialogView.findViewById(R.id.day);

		hourWheel = (DateWheelView) dialogView.findViewById(R.id.hour);
		minuteWheel = (DateWheelView) dialogView.findViewById(R.id.minute);
		secondWheel = (DateWheelView) dialogView.findViewById(R.id.seconds);

		numberWheel = (DateWheelView) dialogView.findViewById(R.id.number);
		
		otherOneWheel = (DateWheelView)dialogView.findViewById(R.id.otherone);
		otherThreeWheel = (DateWheelView)dialogView.findViewById(R.id.otherthree);
		otherTwoWheel = (DateWheelView)dialogView.findViewById(R.id.othertwo);
		
		
		// Runs before addContentView so the layout params get the screen width and not the 440
		// default.
		updateWidth();

		dialog.addContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// A touch outside dismisses the dialog through the dismiss listener, which reports
		// onCancel.
		dialog.setCanceledOnTouchOutside(true);

		bindListeners();
	}

	private void updateWidth() {

		// A 1080 px wide screen gives a 1060 px dialog.
		dialogWidth = context.getResources().getDisplayMetrics().widthPixels - 20;

	}

	public void show(String date) {

		// Clearing the selection and the cancel flag first means the previous result cannot stop
		// or trigger callbacks in this session.
		dateText = date;
		clearSelected();
		cancelNotified = false;

		if (dialog == null) {
			initView();
		}

		// The dismiss listener runs here with the state just cleared, so an already open dialog
		// reports onCancel with the new start text.
		if (dialog.isShowing())
			dialog.dismiss();
		updateWidth();

		updateVisibility();

		dialog.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 更新滚轮是否显示
	 */
	private void updateVisibility() {

		Calendar c;

		// Empty text seeds the wheels with the current time; parseCalendar also returns the
		// current time for modes 5 to 8 and for text it cannot parse.
		if (StringUtil.isEmpty(dateText)) {
			c = Calendar.getInstance();
		} else {
			c = parseCalendar(dateText, mode);
		}

		switch (mode) {
		case 1:

			// Each case sets up the wheels its mode reads in buildResult and hides the date and
			// time wheels it does not use.
			setupWheel(R.id.year, c);

			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 2:
			// Year and month must be set up before day, because the day range is read from the
			// year and month wheels' current items.
			setupWheel(R.id.year, c);
			setupWheel(R.id.month, c);

			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 3:
			setupWheel(R.id.year, c);
			setupWheel(R.id.month, c);
			setupWheel(R.id.day, c);

			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);

			break;
		case 4:
			setupWheel(R.id.year, c);
			setupWheel(R.id.month, c);
			setupWheel(R.id.day, c);
			// Hour and minute start at index 0; setupWheel does not take them from c.
			setupWheel(R.id.hour, c);
			setupWheel(R.id.minute, c);

			secondWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 5:
			setupWheel(R.id.otherone, c);
			otherOneWheel.setVisibility(View.VISIBLE);

			yearWheel.setVisibility(View.GONE);
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 6:
			setupWheel(R.id.hour, c);
			setupWheel(R.id.minute, c);

			monthWheel.setVisibility(View.GONE);
			yearWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			secondWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 7:
			setupWheel(R.id.hour, c);
			setupWheel(R.id.minute, c);
			setupWheel(R.id.seconds, c);

			monthWheel.setVisibility(View.GONE);
			yearWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			numberWheel.setVisibility(View.GONE);
			break;
		case 8:
			setupWheel(R.id.number, c);
			numberWheel.setVisibility(View.VISIBLE);

			yearWheel.setVisibility(View.GONE);
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			secondWheel.setVisibility(View.GONE);
			yearWheel.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * 根据pickMode,返回格式化后的选择结果
	 */
	private String buildResult() {

		String format = "";

		Calendar calendar = Calendar.getInstance();

		// These defaults fill the fields a mode does not pick; mode 6 sets year 2012, month 12 and
		// day 12, but its HH:mm format drops them.
		int year = 2012;
		int month = 12;
		int day = 12;
		int hour = 11;
		int minute = 12;
		int second = 0;

		long dateMillSeconds = 0;

		switch (mode) {

		case 1:

			format = "yyyy";

			year = Integer.parseInt(getYearValue());

			break;
		case 2:

			format = "yyyy-MM";

			year = Integer.parseInt(getYearValue());

			month = Integer.parseInt(getMonthValue());

			break;
		case 3:

			format = "yyyy-MM-dd";

			year = Integer.parseInt(getYearValue());

			month = Integer.parseInt(getMonthValue());

			day = Integer.parseInt(getDayValue());

			break;

		case 4:

			format = "yyyy-MM-dd HH:mm";

			year = Integer.parseInt(getYearValue());

			month = Integer.parseInt(getMonthValue());

			day = Integer.parseInt(getDayValue());

			hour = Integer.parseInt(getHourValue());

			minute = Integer.parseInt(getMinuteValue());

			break;

		case 5:

			// Mode 5 returns the chosen list entry as it is, with no date formatting.
			return findWheel(R.id.otherone).getAdapter()
					.getItem(findWheel(R.id.otherone).getCurrentItem());

		case 6:

			format = "HH:mm";

			hour = Integer.parseInt(getHourValue());

			minute = Integer.parseInt(getMinuteValue());

			break;
		case 7:

			format = "HH:mm:ss";

			hour = Integer.parseInt(getHourValue());

			minute = Integer.parseInt(getMinuteValue());

			second = Integer.parseInt(getSecondValue());

			break;
		case 8:
			
			// Mode 8 returns the number wheel's text unparsed.
			return getNumberValue();
			
		default:
			break;
		}

		// Calendar months start at 0, so a month wheel showing 3 becomes 2 here.
		calendar.set(year, month - 1, day, hour, minute, second);

		dateMillSeconds = calendar.getTimeInMillis();

		// The time goes out as milliseconds and back through SimpleDateFormat in the same default
		// time zone, so the chosen fields come back unchanged.
		return formatTimestamp(String.valueOf(dateMillSeconds), mode,
				format);
	}

	/**
	 * Replaces the wheel's adapter and label on each show; all wheels end cyclic with an overshoot
	 * scroll animation.
	 */
	private void setupWheel(int resId, Calendar c) {

		DateWheelView wheel = findWheel(resId);

		switch (resId) {

		case R.id.year:

			wheel.setAdapter(new NumericWheelAdapter(1900, 2100));
			// Items run from 1900, so the index is the year minus 1900; 1950 becomes index 50.
			wheel.setCurrentChooseItem(c.get(Calendar.YEAR) - 1900);
			wheel.setLabel(context.getResources().getString(R.string.year));

			wheel.addDateChangingListener(changeListener);

			wheel.addDateScrollingListener(scrollListener);

			break;

		case R.id.month:

			wheel.setAdapter(new NumericWheelAdapter(1, 12));
			// Calendar.MONTH counts from 0, which matches the index into the 1 to 12 adapter
			// directly.
			wheel.setCurrentChooseItem(c.get(Calendar.MONTH));
			wheel.setLabel(context.getResources().getString(R.string.month));

			wheel.addDateChangingListener(changeListener);

			wheel.addDateScrollingListener(scrollListener);

			break;

		case R.id.day:

			// The day count comes from the year and month wheels, which updateVisibility has
			// already set up.
			wheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(
					getYearValue(), getMonthValue())));

			wheel.setLabel(context.getResources().getString(R.string.day));

			// Calendar.DATE counts from 1, so the 15th becomes index 14.
			wheel.setCurrentChooseItem(c.get(Calendar.DATE) - 1);

			break;

		case R.id.hour:

			wheel.setAdapter(new NumericWheelAdapter(0, 23));
			wheel.setLabel(context.getResources().getString(R.string.hour));
			wheel.setCurrentChooseItem(0);

			break;

		case R.id.minute:

			wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wheel.setLabel(context.getResources().getString(R.string.minute));
			wheel.setCurrentChooseItem(0);

			break;

		case R.id.seconds:

			wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wheel.setLabel(context.getResources().getString(R.string.second));
			wheel.setCurrentChooseItem(0);

			break;

		case R.id.number:

			// The range is read at show time, so setNumberMin and setNumberMax take effect only
			// when called before show.
			wheel.setAdapter(new NumericWheelAdapter(getNumberMin(),
					getNumberMax()));
			wheel.setCurrentChooseItem(0);
			wheel.setLabel(getNumberLabel());

			// Only the year, month and number wheels get listeners; their changes call
			// refreshDays, which acts only in modes 3 and 4.
			wheel.addDateChangingListener(changeListener);

			wheel.addDateScrollingListener(scrollListener);
			break;

		case R.id.otherone:

			wheel.setAdapter(new ListWheelAdapter(getOtherItems()));
			wheel.setLabel(getOtherLabel());

			break;
		}

		wheel.setCyclic(true);

		// 设置滚动动画
		wheel.setScrollInterpolator(new AnticipateOvershootInterpolator(),true);
	}

	/**
	 * 绑定监听器到对应的视图
	 */
	private void bindListeners() {

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set before dismiss so the dismiss listener sees a non-empty value and does not
				// report a cancel.
				selectedValue = buildResult();

				dialog.dismiss();

				if (dateSetListener != null) {
					dateSetListener.onDateSet(selectedValue);
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The cancel is reported here, so the dismiss listener is told not to report it
				// again.
				clearSelected();
				cancelNotified = true;

				dialog.dismiss();

				if (dateSetListener != null) {
					dateSetListener.onCancel(dateText);
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// This covers the back key and a touch outside, which neither button handles.
				if (StringUtil.isEmpty(selectedValue) && !cancelNotified) {
					clearSelected();

					if (dateSetListener != null) {
						dateSetListener.onCancel(dateText);
					}
				}

			}

		});
	}

	/**
	 * 滚轮是否正在滚动；滚动中不刷新天数，滚动结束后再刷新。
	 */
	private boolean isScrolling = false;

	/**
	 * While a wheel is scrolling, change events are ignored and the days are refreshed once the
	 * scroll ends.
	 */
	private DateScrollListener scrollListener = new DateScrollListener() {

		@Override
		public void onScrollingStarted(DateWheelView wheel) {
			isScrolling = true;

		}

		@Override
		public void onScrollingFinished(DateWheelView wheel) {
			isScrolling = false;

			refreshDays();

		}
	};

	private DateChangeListener changeListener = new DateChangeListener() {

		@Override
		public void onChanged(DateWheelView wheel, int oldValue, int newValue) {

			if (!isScrolling) {
				refreshDays();
			}
		}

	};

	/**
	 * 联动
	 */
	private void refreshDays() {
		// Rebuilds the day adapter for the current year and month; if the chosen index is past the
		// new month's length it resets to the first day, so index 30 (the 31st) in a 30-day month
		// becomes index 0.
		switch (mode) {

		case 3:
		case 4:

			findWheel(R.id.day).setAdapter(
					new NumericWheelAdapter(1, getDaysInMonth(getYearValue(),
							getMonthValue())));
			if (getDaysInMonth(getYearValue(), getMonthValue()) <= findWheel(
					R.id.day).getCurrentItem()) {
				findWheel(R.id.day).setCurrentChooseItem(0);
			} else {
				findWheel(R.id.day).setCurrentChooseItem(
						findWheel(R.id.day).getCurrentItem());
			}
			break;
		}
	}

	private DateWheelView findWheel(int resId) {
		return (DateWheelView) dialogView.findViewById(resId);
	}

	/**
	 * Sets the date to the 1st and rolls it back by one; rolling wraps within the month, so this
	 * gives the month's last day, such as 29 for February of a leap year. Text that is not a
	 * number throws NumberFormatException.
	 */
	public int getDaysInMonth(String year, String month) {

		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, Integer.parseInt(year.trim()));
		calendar.set(Calendar.MONTH, Integer.parseInt(month.trim()) - 1);
		calendar.set(Calendar.DATE, 1);

		calendar.roll(Calendar.DATE, -1);

		return calendar.get(Calendar.DATE);
	}

	/**
	 * Returns the adapter's display text for the current index; buildResult parses these as ints,
	 * so a minute shown as 05 becomes 5.
	 */
	public String getYearValue() {

		return findWheel(R.id.year).getAdapter()
				.getItem(findWheel(R.id.year).getCurrentItem());
	}

	public String getMonthValue() {

		return findWheel(R.id.month).getAdapter()
				.getItem(findWheel(R.id.month).getCurrentItem());
	}

	public String getDayValue() {

		return findWheel(R.id.day).getAdapter()
				.getItem(findWheel(R.id.day).getCurrentItem());
	}

	public String getHourValue() {

		return findWheel(R.id.hour).getAdapter()
				.getItem(findWheel(R.id.hour).getCurrentItem());
	}

	public String getMinuteValue() {

		return findWheel(R.id.minute).getAdapter()
				.getItem(findWheel(R.id.minute).getCurrentItem());
	}

	public String getSecondValue() {

		return findWheel(R.id.seconds).getAdapter()
				.getItem(findWheel(R.id.seconds).getCurrentItem());
	}

	public String getNumberValue() {

		return findWheel(R.id.number).getAdapter()
				.getItem(findWheel(R.id.number).getCurrentItem());
	}

	public void clearSelected() {
		selectedValue = "";
	}

	/**
	 * Only modes 1 to 4 have a pattern; for other modes, or when parsing fails, the current time
	 * is returned. Fields missing from the pattern take the parser's defaults, so yyyy alone gives
	 * January 1 at midnight.
	 */
	public static Calendar parseCalendar(String date, int pickMode) {

		String format = "";

		switch (pickMode) {

		case 1:

			format = "yyyy";

			break;
		case 2:

			format = "yyyy-MM";

			break;
		case 3:

			format = "yyyy-MM-dd";

			break;

		case 4:

			format = "yyyy-MM-dd HH:mm";

			break;
		}

		Calendar c = Calendar.getInstance();

		if (StringUtil.isEmpty(format)) {
			return c;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format);

		try {

			// A ParseException is swallowed, which leaves c at the current time.
			c.setTime(sdf.parse(date));

		} catch (ParseException e) {

		}
		return c;
	}

	/**
	 * Returns an empty string on any failure, such as a millisecond text that is not a number.
	 */
	public String formatTimestamp(String dateMillSeconds, int pickMode,
			String format) {
		String result = "";

		try {

			Date date = new Date(Long.parseLong(dateMillSeconds));
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			result = formatter.format(date);

		} catch (Exception e) {

		}
		return result;

	}

	/**
	 * May stay null; every call to the listener is guarded.
	 */
	public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
		dateSetListener = onDateSetListener;
	}

	public interface OnDateSetListener {

		/**
		 * 点击确定按钮触发
		 * 
		 * @param date
		 */
		void onDateSet(String date);

		/**
		 * 取消选择触发
		 * @param dateText 选择控件的开始时间
		 */
		void onCancel(String dateText);
	}

	public String getTitle() {
		return title;
	}

	/**
	 * After construction dialogView exists, so a new title shows at once.
	 */
	public void setTitle(String title) {
		this.title = title;
		if(dialogView!=null){
			((TextView)dialogView.findViewById(R.id.title)).setText(getTitle());
		}
	}
	public List<String> getOtherItems() {
		return otherItems;
	}

	public String getOtherLabel() {
		return otherLabel;
	}

	public int getNumberMin() {
		return numberMin;
	}

	public void setNumberMin(int numberMin) {
		this.numberMin = numberMin;
	}

	public int getNumberMax() {
		return numberMax;
	}

	public void setNumberMax(int numberMax) {
		this.numberMax = numberMax;
	}

	public String getNumberLabel() {
		return numberLabel;
	}

	public void setNumberLabel(String numberLabel) {
		this.numberLabel = numberLabel;
	}
	

}
