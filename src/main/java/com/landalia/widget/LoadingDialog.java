package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The camera screens' dialog: a loading dialog (a spinner and the title) that may end itself
 * after a timeout, or a normal one (title, message, OK and cancel buttons).
 */
public class LoadingDialog extends Dialog {
	public static final int STYLE_NORMAL = 1;
	public static final int STYLE_LOADING = 2;

	public interface TimeoutListener {
		void onTimeout();
	}

	public interface ButtonOkListener {
		void onOk();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final CharSequence message;
	private final CharSequence okText;
	private final CharSequence cancelText;
	private CharSequence title;
	private int style = STYLE_LOADING;
	private long timeout;
	private TimeoutListener timeoutListener;
	private ButtonOkListener okListener;

	private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (isShowing()) {
				dismiss();
				if (timeoutListener != null) {
					timeoutListener.onTimeout();
				}
			}
		}
	};

	public LoadingDialog(Context context) {
		this(context, "", "", "", "");
	}

	public LoadingDialog(Context context, String title, String message, String ok, String cancel) {
		super(context);
		this.title = title;
		this.message = message;
		this.okText = ok.isEmpty() ? context.getText(android.R.string.ok) : ok;
		this.cancelText = cancel.isEmpty() ? context.getText(android.R.string.cancel) : cancel;
	}

	/** {@link #STYLE_NORMAL} or {@link #STYLE_LOADING}. */
	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	public void setTitle(int titleId) {
		title = getContext().getText(titleId);
	}

	/**
	 * A loading dialog shown longer than this closes and calls the timeout listener; set while
	 * shown, the time counts from now.
	 */
	public void setTimeout(long millis) {
		timeout = millis;
		if (isShowing() && style == STYLE_LOADING) {
			handler.removeCallbacks(timeoutRunnable);
			handler.postDelayed(timeoutRunnable, timeout);
		}
	}

	public void setOnTimeoutListener(TimeoutListener listener) {
		timeoutListener = listener;
	}

	public void setOnButtonOkListener(ButtonOkListener listener) {
		okListener = listener;
	}

	public void showNormalDialog() {
		style = STYLE_NORMAL;
		show();
	}

	@Override
	public void show() {
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(style == STYLE_LOADING ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		content.setPadding(32, 32, 32, 32);
		if (style == STYLE_LOADING) {
			content.addView(new ProgressBar(getContext()));
		}
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		content.addView(titleView);
		if (style == STYLE_NORMAL) {
			TextView messageView = new TextView(getContext());
			messageView.setText(message);
			content.addView(messageView);
			content.addView(button(okText, true));
			content.addView(button(cancelText, false));
		}
		setContentView(content);
		super.show();
		if (style == STYLE_LOADING && timeout > 0) {
			handler.removeCallbacks(timeoutRunnable);
			handler.postDelayed(timeoutRunnable, timeout);
		}
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(timeoutRunnable);
		super.dismiss();
	}

	private Button button(CharSequence text, final boolean ok) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (ok && okListener != null) {
					okListener.onOk();
				}
			}
		});
		return button;
	}
}
