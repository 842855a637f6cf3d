/*
 * Shows a dialog of scrolling wheels for picking a year, date, time, number or list item, and
 * reports the choice as a string. The constructor inflates the layout and binds the buttons once.
 * Each show call parses the given value with the pattern for the picker's mode, fills the wheels
 * that mode uses, hides the date and time wheels it does not use, and sets their positions. Year
 * and month wheels notify the picker so the day wheel's range can be rebuilt in modes 3 and 4.
 * Confirm formats the selected wheels back into a string for onConfirm; cancel, or dismissing
 * without a confirmed result, hands the shown value to onCancel.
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

public class DateTimePicker {
	private Context             context;
	private Dialog              dialog;
	private View                contentView;
	private Button              confirmButton;
	private Button              cancelButton;
	private DateWheelView       yearWheel;
	private DateWheelView       monthWheel;
	private DateWheelView       dayWheel;
	private DateWheelView       hourWheel;
	private DateWheelView       minuteWheel;
	private DateWheelView       secondsWheel;
	private DateWheelView       numberWheel;
	private DateWheelView       otherOneWheel;
	private DateWheelView       otherTwoWheel;
	private DateWheelView       otherThreeWheel;
	private String              title;
	private boolean             scrolling      = false;
	/**
	 * Last confirmed string. It is empty until confirm runs, and the dismiss listener treats empty
	 * as "not confirmed" and reports a cancel.
	 */
	private String              result         = "";
	/**
	 * Input string from the constructor or show. It is parsed per mode to position the wheels, and
	 * it is returned unchanged to onCancel.
	 */
	private String              value          = "";
	/**
	 * Placeholder only; updateWidth replaces it with the screen width before init passes it as the
	 * dialog content width.
	 */
	private int                 wheelWidth     = 440;

	/**
	 * Static, so it is shared by every instance and holds the mode of the picker constructed last.
	 * Each picker keeps its own mode in pickerMode.
	 */
	public static int           mode;
	/**
	 * Modes used below: 1 year, 2 year-month, 3 date, 4 date with hour and minute, 5 list item, 6
	 * HH:mm, 7 HH:mm:ss, 8 number, 9 mm:ss.
	 */
	private int                 pickerMode;
	private DateSetListener     dateSetListener;


	private String              numberLabel    = " ";
	private int                 numberMin      = 1;
	private int                 numberMax      = 10;
	private List<String>        items          = new ArrayList<String>();
	private String              otherLabel     = "";

	/**
	 * While a drag is in progress, scrolling stays true so changeListener skips the day rebuild;
	 * the range is rebuilt once when the scroll ends.
	 */
	private DateScrollListener  scrollListener = new DateScrollListener() {
		@Override
		public void onScrollingStarted(DateWheelView wheel) {
			scrolling = true;
		}

		@Override
		public void onScrollingFinished(DateWheelView wheel) {
			scrolling = false;

			updateDays();
		}
	};
	/**
	 * Rebuilds the day range for a value change only when no drag is active, so a scroll is
	 * handled by scrollListener at its end rather than on each change reported during it.
	 */
	private DateChangeListener  changeListener = new DateChangeListener() {
		@Override
		public void onChanged(DateWheelView wheel, int oldValue, int newValue) {
			if (! scrolling) {
				updateDays();
			}
		}
	};


	/**
	 * Builds the dialog immediately, so the title text view gets the default resource string; a
	 * later setTitle call updates that view directly.
	 */
	public DateTimePicker(Context context, String value, int mode) {
		this.context = context;
		DateTimePicker.mode=mode;
		this.pickerMode=mode;
		this.value=value;
		title = context.getResources().getString(R.string.please_choose_time);
		init();
	}



	public void init() {
		dialog = new Dialog(context, R.style.pickerDialog);
	
		// Inflated without a parent; init attaches it to the dialog with explicit layout params
		// further down.
		contentView = android.view.View.inflate(context, R.layout.layout_date_time, null);	

		confirmButton = (Button) contentView.findViewById(R.id.btnok);
		TextView tv=(TextView) contentView.findViewById(R.id.title);
		tv.setText(getTitle());
		cancelButton = (Button) contentView.findViewById(R.id.btncancel);

		yearWheel = (DateWheelView) contentView.findViewById(R.id.year);
		monthWheel = (DateWheelView) contentView.findViewById(R.id.month);
		dayWheel = (DateWheelView) contentView.findViewById(R.id.day);
		hourWheel = (DateWheelView) contentView.findViewById(R.id.hour);
		minuteWheel = (DateWheelView) contentView.findViewById(R.id.minute);
		secondsWheel = (DateWheelView) contentView.findViewById(R.id.seconds);
		numberWheel = (DateWheelView) contentView.findViewById(R.id.number);
		otherOneWheel = (DateWheelView) contentView.findViewById(R.id.otherone);
		otherThreeWheel = (DateWheelView) contentView.findViewById(R.id.otherthree);
		otherTwoWheel = (DateWheelView) contentView.findViewById(R.id.othertwo);


		updateWidth();
		// Content width is the screen width minus 20 pixels, and the height fills the dialog.
		dialog.addContentView(contentView, new ViewGroup.LayoutParams(wheelWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCanceledOnTouchOutside(true);
		
		bindListeners();
	}
	
	private void updateWidth(){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: a 1080-pixel-wide screen gives a wheel width of 1060.
		wheelWidth=dm.widthPixels-20;
	}


	/**
	 * Stores the new value and rebuilds the wheels from it on every show, so the previous
	 * selection is not kept; the last confirmed result is cleared, so closing this showing
	 * without confirming reports a cancel.
	 */
	public void show(String value) {
		// The value is stored before updateVisibility so the wheels are positioned from this
		// value, not the previous one.
		this.value=value;
		clearResult();
		if (dialog == null) {

			init();
		}
		updateWidth();
		updateVisibility();


		dialog.show();
	}


	public void dismiss() {

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void updateVisibility() {
		Calendar calendar ;
		// An empty value starts the wheels at the current date and time. Modes other than 1 to 4
		// also get the current time from parseCalendar.
		if(StringUtil.isEmpty(value)){
			calendar=Calendar.getInstance();
		}else{
			calendar = DateTimePicker.parseCalendar(value, pickerMode);
		}
		
		switch (pickerMode) {
		case 1:
			// In modes 3 and 4, year and month are set up before day because the day adapter's
			// range is read from the current year and month wheel text.
			setupWheel(R.id.year, calendar);
			monthWheel.setVisibility(android.view.View.GONE);
			dayWheel.setVisibility(android.view.View.GONE);
			hourWheel.setVisibility(android.view.View.GONE);
			minuteWheel.setVisibility(android.view.View.GONE);
			secondsWheel.setVisibility(android.view.View.GONE);
			numberWheel.setVisibility(android.view.View.GONE);

			break;
		case 2:
			setupWheel(R.id.year, calendar);
			setupWheel(R.id.month, calendar);
			dayWheel.setVisibility(android.view.View.GONE);
			hourWheel.setVisibility(android.view.View.GONE);
			minuteWheel.setVisibility(android.view.View.GONE);
			secondsWheel.setVisibility(android.view.View.GONE);
			numberWheel.setVisibility(android.view.View.GONE);

			break;
		case 3:
			setupWheel(R.id.year, calendar);
			setupWheel(R.id.month, calendar);
			setupWheel(R.id.day, calendar);
			hourWheel.setVisibility(android.view.View.GONE);
			minuteWheel.setVisibility(android.view.View.GONE);
			secondsWheel.setVisibility(android.view.View.GONE);
			numberWheel.setVisibility(android.view.View.GONE);
			break;
		case 4:
			setupWheel(R.id.year, calendar);
			setupWheel(R.id.month, calendar);
			setupWheel(R.id.day, calendar);
			setupWheel(R.id.hour, calendar);
			setupWheel(R.id.minute, calendar);
			secondsWheel.setVisibility(android.view.View.GONE);
			numberWheel.setVisibility(android.view.View.GONE);

			break;
		case 5:
			setupWheel(R.id.otherone, calendar);
			otherOneWheel.setVisibility(android.view.View.VISIBLE);
			yearWheel.setVisibility(android.view.View.GONE);
			monthWheel.setVisibility(android.view.View.GONE);
			dayWheel.setVisibility(android.view.View.GONE);
			hourWheel.setVisibility(android.view.View.GONE);
			minuteWheel.setVisibility(android.view.View.GONE);
			secondsWheel.setVisibility(android.view.View.GONE);
			numberWheel.setVisibility(android.view.View.GONE);

			break;
		case 6:
			setupWheel(R.id.hour, calendar);
			setupWheel(R.id.minute, calendar);
			monthWheel.setVisibility(android.view.View.GONE);
			yearWheel.setVisibility(android.view.View.GONE);
			dayWheel.setVisibility(android.view.View.GONE);
			secondsWheel.setVisibility(android.view.View.GONE);
			numberWheel.setVisibility(android.view.View.GONE);
			break;
		case 7:
			setupWheel(R.id.hour, calendar);
			setupWheel(R.id.minute, calendar);
			setupWheel(R.id.seconds, calendar);
			monthWheel.setVisibility(android.view.View.GONE);
			yearWheel.setVisibility(android.view.View.GONE);
			dayWheel.setVisibility(android.view.View.GONE);
			numberWheel.setVisibility(android.view.View.GONE);

			break;
		case 8:
			// The number wheel ignores the calendar and starts at index 0, which is numberMin.
			setupWheel(R.id.number, calendar);
			numberWheel.setVisibility(android.view.View.VISIBLE);
			yearWheel.setVisibility(android.view.View.GONE);
			monthWheel.setVisibility(android.view.View.GONE);
			dayWheel.setVisibility(android.view.View.GONE);
			hourWheel.setVisibility(android.view.View.GONE);
			minuteWheel.setVisibility(android.view.View.GONE);
			secondsWheel.setVisibility(android.view.View.GONE);
			yearWheel.setVisibility(android.view.View.GONE);

			break;
		case 9:
			setupWheel(R.id.minute, calendar);
			setupWheel(R.id.seconds, calendar);
			monthWheel.setVisibility(android.view.View.GONE);
			yearWheel.setVisibility(android.view.View.GONE);
			dayWheel.setVisibility(android.view.View.GONE);
			hourWheel.setVisibility(android.view.View.GONE);
			numberWheel.setVisibility(android.view.View.GONE);
			break;


		}



	}

	/**
	 * The defaults fill calendar fields that the mode does not pick, and the mode's pattern omits
	 * them from the output. Example, mode 4 with 2024, 2, 29, 13 and 05 selected:
	 * calendar.set(2024, 1, 29, 13, 5, 0) formats as "2024-02-29 13:05".
	 */
	private String getSelectedValue() {
		String dateformat="";
		int year = 2012;
		int month = 12;
		int dateOfMonth = 12;
		int hourOfDay = 11;
		int minute = 12;
		int seconds=0;
		Calendar calendar = Calendar.getInstance();
		switch (pickerMode) {
		case 1:
			dateformat = "yyyy";
			year = Integer.parseInt(getYear());
			break;
		case 2:
			dateformat = "yyyy-MM";
			year = Integer.parseInt(getYear());
			month = Integer.parseInt(getMonth());
			break;
		case 3:
			dateformat = "yyyy-MM-dd";
			year = Integer.parseInt(getYear());
			month = Integer.parseInt(getMonth());
			dateOfMonth = Integer.parseInt(getDay());

			break;
		case 4:
			dateformat = "yyyy-MM-dd HH:mm";
			year = Integer.parseInt(getYear());
			month = Integer.parseInt(getMonth());
			dateOfMonth = Integer.parseInt(getDay());
			hourOfDay = Integer.parseInt(getHour());
			minute = Integer.parseInt(getMinute());

			break;
		case 5://单列显示时
			// List and number modes return the wheel text as-is, with no date formatting.
			return getOtherOne();

		case 6:
			dateformat = "HH:mm";
			hourOfDay = Integer.parseInt(getHour());
			minute = Integer.parseInt(getMinute());
			break;
		case 7:
			dateformat = "HH:mm:ss";
			hourOfDay = Integer.parseInt(getHour());
			minute = Integer.parseInt(getMinute());
			seconds = Integer.parseInt(getSecond());
			break;
		case 8:
			return getNumber();
		case 9:
			dateformat = "mm:ss";
			minute = Integer.parseInt(getMinute());
			seconds = Integer.parseInt(getSecond());

			break;
		}

		// Calendar months are zero-based, so month 2 on the wheel becomes index 1 here.
		calendar.set(year, month - 1, dateOfMonth, hourOfDay,minute, seconds);
		// The millisecond time is passed as a string because formatTime parses it back with
		// Long.parseLong.
		return formatTime(String.valueOf(calendar.getTimeInMillis()),pickerMode,dateformat);
	}




	/**
	 * Positions are zero-based indexes into each adapter's range. Example: year 2024 is index 124
	 * in 1900 to 2100, and Calendar.MONTH maps directly to an index in 1 to 12. Only the year,
	 * month and number wheels get change and scroll listeners.
	 */
	private void setupWheel(int id, Calendar calendar) {
		DateWheelView wheel = findWheel(id);
		switch (id) {
		case R.id.year:
			wheel.setAdapter(new NumericWheelAdapter(1900, 2100));
			wheel.setCurrentChooseItem(calendar.get(Calendar.YEAR) - 1900);
			wheel.setLabel(context.getResources().getString(R.string.year));
			wheel.addDateChangingListener(changeListener);
			wheel.addDateScrollingListener(scrollListener);
			break;
		case R.id.month:
			wheel.setAdapter(new NumericWheelAdapter(1, 12));
			wheel.setCurrentChooseItem(calendar.get(Calendar.MONTH));
			wheel.setLabel(context.getResources().getString(R.string.month));
			wheel.addDateChangingListener(changeListener);
			wheel.addDateScrollingListener(scrollListener);
			break;
		case R.id.day:
			// The range comes from the wheels' current year and month, so those wheels must
			// already be set up.
			wheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(getYear(), getMonth())));
			wheel.setLabel(context.getResources().getString(R.string.day));
			wheel.setCurrentChooseItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
			break;
		case R.id.hour:
			wheel.setAdapter(new NumericWheelAdapter(0, 23));
			wheel.setLabel(context.getResources().getString(R.string.hour));
			wheel.setCurrentChooseItem(calendar.get(Calendar.HOUR_OF_DAY) - 0);
			break;
		case R.id.minute:
			wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wheel.setLabel(context.getResources().getString(R.string.minute));
			wheel.setCurrentChooseItem(calendar.get(Calendar.MINUTE));
			break;
		case R.id.seconds:
			wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wheel.setLabel(context.getResources().getString(R.string.second));
			wheel.setCurrentChooseItem(calendar.get(Calendar.SECOND));
			break;
		case R.id.number:
			wheel.setAdapter(new NumericWheelAdapter(getNumberMin(), getNumberMax()));
			// Always starts at numberMin; numberMin, numberMax and numberLabel must be set before
			// show, because the adapter is built here.
			wheel.setCurrentChooseItem(0);
			wheel.setLabel(getNumberLabel());
			wheel.addDateChangingListener(changeListener);
			wheel.addDateScrollingListener(scrollListener);
			break;
		case R.id.otherone:
			// Uses the list held by the picker when show runs, so setItems must be called before
			// show for the change to appear.
			wheel.setAdapter(new ListWheelAdapter(getItems()));
			wheel.setLabel(getOtherLabel());
			break;


		}

		// Every wheel that is set up wraps around and animates with an overshoot interpolator.
		wheel.setCyclic(true);
		wheel.setScrollInterpolator(new AnticipateOvershootInterpolator(), true);
	}

	private void bindListeners() {

		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result is set before dismissing, so the dismiss listener sees a non-empty
				// result and does not also report a cancel.
				result = getSelectedValue();
				dialog.dismiss();
				if (null != dateSetListener)
					dateSetListener.onConfirm(result);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearResult();
				// hide does not trigger the dismiss listener, so onCancel is called here directly
				// and only once.
				dialog.hide();
				if (null != dateSetListener)
					dateSetListener.onCancel(value);
			}
		});

		// Also catches dismissals from a touch outside the dialog, which setCanceledOnTouchOutside
		// allows; these report a cancel with the original value.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

				if (StringUtil.isEmpty(result)) {
					clearResult();
					if (null != dateSetListener)
						dateSetListener.onCancel(value);
				}
			}
		});
	}

	/**
	 * Rebuilds the day adapter for the selected year and month, because month lengths differ.
	 * Other modes have no day wheel, so they do nothing.
	 */
	private void updateDays() {
		switch (pickerMode) {
		case 3:
		case 4:
			findWheel(R.id.day).setAdapter(
					new NumericWheelAdapter(1, getDaysInMonth(getYear(), getMonth())));
			// 看当前天是否超过选择年月的天数
			if (getDaysInMonth(getYear(), getMonth()) <= findWheel(R.id.day).getCurrentItem()) {
				// The index is zero-based. Example: day 31 is index 30, and in a 30-day month 30
				// <= 30 holds, so the selection resets to day 1.
				findWheel(R.id.day).setCurrentChooseItem(0); // 默认选择1号
			} else {
				// Reapplies the same index to the new adapter so the chosen day is kept when it
				// still exists.
				findWheel(R.id.day).setCurrentChooseItem(findWheel(R.id.day).getCurrentItem());
			}
			break;
		default:
			break;
		}

	}

	private DateWheelView findWheel(int id) {
		return (DateWheelView) contentView.findViewById(id);
	}

	/**
	 * Moves to day 1, then rolls the day back by one. Roll wraps within the month without changing
	 * it, giving the last day. Example: year "2024" and month "2" give 29. Both strings must parse
	 * as integers after trimming.
	 */
	public int getDaysInMonth(String year, String month) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(year.trim()));
		c.set(Calendar.MONTH, Integer.parseInt(month.trim()) - 1);
		c.set(Calendar.DATE, 1);
		c.roll(Calendar.DATE, -1);
		return c.get(Calendar.DATE);
	}

	/**
	 * Each getter returns the adapter text at the wheel's current index, looking the wheel up by
	 * id in the inflated layout. Minute and second text is zero-padded, for example "05".
	 */
	public String getYear() {
		return findWheel(R.id.year).getAdapter()
				.getItem(findWheel(R.id.year).getCurrentItem());
	}

	public String getMonth() {
		return findWheel(R.id.month).getAdapter()
				.getItem(findWheel(R.id.month).getCurrentItem());
	}

	public String getDay() {

		return findWheel(R.id.day).getAdapter().getItem(findWheel(R.id.day).getCurrentItem());
	}

	public String getHour() {
		return findWheel(R.id.hour).getAdapter()
				.getItem(findWheel(R.id.hour).getCurrentItem());
	}

	public String getMinute() {
		return findWheel(R.id.minute).getAdapter()
				.getItem(findWheel(R.id.minute).getCurrentItem());
	}

	public String getSecond() {
		return findWheel(R.id.seconds).getAdapter()
				.getItem(findWheel(R.id.seconds).getCurrentItem());
	}
	public String getNumber(){
		return findWheel(R.id.number).getAdapter()
				.getItem(findWheel(R.id.number).getCurrentItem());
	}
	public String getOtherOne(){
		return findWheel(R.id.otherone).getAdapter()
				.getItem(findWheel(R.id.otherone).getCurrentItem());
	}

	public void clearResult() {
		result = "";
	}


	/**
	 * Only modes 1 to 4 have a pattern. Other modes, and any value that fails to parse, leave the
	 * calendar at the current time. Example: mode 1 with "2024" gives January 1, 2024 at midnight.
	 */
	public static Calendar parseCalendar(String value,int mode) {
		String dateformat="";
		switch (mode) {
		case 1:
			dateformat = "yyyy";
			break;
		case 2:
			dateformat = "yyyy-MM";
			break;
		case 3:
			dateformat = "yyyy-MM-dd";


			break;
		case 4:
			dateformat = "yyyy-MM-dd HH:mm";
			break;
		}
		Calendar calendar = Calendar.getInstance();
		if(StringUtil.isEmpty(dateformat))return calendar;
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateformat);
		try {
			calendar.setTime(dateFormat.parse(value));//将设备上获取的定时状态字符串转换为日期
		} catch (ParseException e) {
			// unparsable value: keep the current time
		}

		return calendar;
	}
	public interface DateSetListener {
		void onConfirm(String date);
		void onCancel(String date);
	}

	/**
	 * Replaces any earlier listener; with none set, confirm and cancel only close the dialog.
	 */
	public void setOnDateSetListener(DateSetListener dataSetListener) {
		this.dateSetListener = dataSetListener;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Updates the visible title at once when the layout exists, as it does after construction.
	 */
	public void setTitle(String title) {
		this.title = title;
		if(contentView!=null){
			TextView tv=(TextView) contentView.findViewById(R.id.title);
			tv.setText(getTitle());
		}
        
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}




	public String getOtherLabel() {
		return otherLabel;
	}
	public void setOtherLabel(String otherLabel) {
		this.otherLabel=otherLabel;
	}
	public int getNumberMin() {
		return numberMin;
	}
	public void setNumberMin(int number) {
		this.numberMin=number;
	}

	public int getNumberMax() {
		return numberMax;
	}
	public void setNumberMax(int number) {
		this.numberMax=number;
	}
	public String getNumberLabel() {
		return numberLabel;
	}
	public void setNumberLabel(String number) {
		this.numberLabel=number;
	}

	/**
	 * Formats a millisecond timestamp string with the pattern in the default time zone. Any
	 * exception, such as a non-numeric timestamp, yields an empty string.
	 */
	public String formatTime(String timestamp,int mode,String pattern) {
		String result="";
		try {
		Date d = new Date(Long.parseLong(timestamp));
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			result = sdf.format(d);
		}catch (Exception e){

		}
		return result;
	}
}
