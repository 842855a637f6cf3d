/*
 * Shows a countdown of hours, minutes and seconds next to a status text. setCountdown loads the
 * fields, and start schedules a task on timer every 1000 ms. Each run posts to handler, so tick
 * and the text updates happen on the thread that built the view. Once the hours count drops below
 * zero, days becomes -1, the view hides itself, marks itself stopped and cancels its schedule.
 */
package com.selbenix.moudle.s72;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTextView extends LinearLayout {

	private long hours;
	private long minutes;
	private long seconds;
	private long days;
	TextView hoursText;
	TextView secondsText;
	TextView minutesText;
	TextView onoffText;
	private boolean running = false;
	/**
	 * A cancelled TimerTask cannot be scheduled again, so each start schedules a fresh task that
	 * runs this one.
	 */
	Timer timer = new Timer();
	private String statusText;
	/**
	 * Created with the view, so posts run on that thread's looper rather than on the Timer's own
	 * thread.
	 */
	private Handler handler = new Handler() {

	};

	TimerTask tickTask = new TimerTask() {

		@Override
		public void run() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// running is set again on every tick, so isRunning stays true until the
					// countdown ends.
					TimeTextView.this.running = true;
					tick();
					// 时间结束
					if (days < 0) {
						TimeTextView.this.setVisibility(View.GONE);
						TimeTextView.this.setRun(false);
						// tickTask here reads the field, which start has replaced with the
						// scheduled wrapper, so this cancels the live schedule.
						tickTask.cancel();
					}
					// Values below 10 get a leading zero, so 5 shows as 05.
					hoursText.setText(hours < 10 ? "0" + hours : hours + "");
					secondsText.setText(seconds < 10 ? "0" + seconds
							: seconds + "");
					minutesText.setText(minutes < 10 ? "0" + minutes
							: minutes + "");
					onoffText.setText(statusText);
				}
			});
		}
	};

	public TimeTextView(Context context) {
		super(context);
		initView(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflates the three time labels and the status label and adds them as this layout's only
	 * child.
	 */
	public void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_time_texviews, null);
		hoursText = (TextView) view.findViewById(R.id.tv_hours);
		minutesText = (TextView) view.findViewById(R.id.tv_minutes);
		secondsText = (TextView) view.findViewById(R.id.tv_seconds);
		onoffText = (TextView)view.findViewById(R.id.tv_onoff);
		addView(view);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRun(boolean run) {
		this.running = run;
	}

	public void start() {

		if (!isRunning()) {
			setRun(true);
			// A countdown that ran out left days at -1, which would end the new one at its first tick.
			days = 0;
			final TimerTask body = tickTask;
			tickTask = new TimerTask() {

				@Override
				public void run() {
					body.run();
				}
			};
			timer.schedule(tickTask, 0, 1000);
		}
	}

	public void setCountdown(int time,String onoff) {
		// Whole days are dropped by the % 24: 90061 seconds gives 25 hours, shown as 1, then 1
		// minute and 1 second.
		this.hours = time / (60 * 60) % 24;
		this.minutes = time / 60 % 60;
		this.seconds = time % 60;
		this.statusText = onoff;
	}

	private void tick() {
		// Borrows downward: from 0:00:00 one tick sets seconds and minutes to 59, and hours goes
		// from 0 to -1, which wraps to 24 and moves days to -1, ending the countdown.
		seconds -= 1;
		if (seconds < 0) {
			minutes -= 1;
			seconds = 59;
			if (minutes < 0) {
				minutes = 59;
				hours -= 1;
				if (hours < 0) {
					hours = 24;
					days -= 1;
				}
			}
		}
	}
}
