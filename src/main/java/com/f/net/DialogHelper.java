package com.f.net;

import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selbenix.gplay.w2.R;

/**
 * 对话框工具类
 * Every show* method builds the dialog and returns it unshown: the caller shows it, with show() or
 * showDialogIfNeeded. OK closes the dialog before the callback runs.
 */
public class DialogHelper {

	/**
	 * Answers of the pickers. On OK a picker calls onPicked and then onValueSelected; a wheel also
	 * calls onValueChanged each time it settles on another value.
	 */
	public static abstract class PickerListener {

		public abstract void onValueSelected(String value);

		public void onPicked(int index, String value) {

		}

		public void onValueChanged(String value) {

		}
	}

	/**
	 * What the OK button does; it closes the dialog itself, or leaves it open.
	 */
	private static abstract class OkAction {
		abstract void onOk(AlertDialog dialog);
	}

	/**
	 * Closes each dialog that is showing; null entries are skipped.
	 */
	public static void dismissDialogs(Dialog... dialogs) {
		for (Dialog dialog : dialogs) {
			dismissDialog(dialog);
		}
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Shows the dialog unless it is already showing or the activity is finishing or gone.
	 */
	public static void showDialogIfNeeded(Activity activity, Dialog dialog) {
		if (dialog == null || dialog.isShowing() || activity == null || activity.isFinishing()
				|| activity.isDestroyed()) {
			return;
		}
		dialog.show();
	}

	public static Dialog showDeleteDialog(Context context, DialogInterface.OnClickListener listener) {
		return showConfirmDialog(context, null, context.getString(R.string.dialog_delete_tip), listener);
	}

	public static Dialog showLogoutDialog(Context context, DialogInterface.OnClickListener listener) {
		return showConfirmDialog(context, null, context.getString(R.string.dialog_logout_tip), listener);
	}

	/**
	 * A message with Cancel and OK; OK calls the listener with BUTTON_POSITIVE.
	 */
	public static Dialog showConfirmDialog(Context context, String title, String message,
			final DialogInterface.OnClickListener listener) {
		View frame = frame(context, title, R.layout.dialog_message);
		((TextView) frame.findViewById(R.id.tv_message)).setText(message);
		return create(frame, new OkAction() {
			@Override
			void onOk(AlertDialog dialog) {
				dialog.dismiss();
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	public static Dialog showContextConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		return showConfirmDialog(context, title, message, listener);
	}

	/**
	 * One line of text; label is shown above it when not empty.
	 */
	public static Dialog showTextInputDialog(Context context, String title, String label, String text,
			DialogCallback callback) {
		return input(context, title, label, text, InputType.TYPE_CLASS_TEXT, new InputFilter[0], null, callback);
	}

	/**
	 * One line that takes only the characters of allowedChars, at most maxLength of them.
	 */
	public static Dialog showStringInputDialog(Context context, String title, String label, String text,
			String allowedChars, DialogCallback callback, int maxLength) {
		InputFilter[] filters = { new AllowedCharFilter(allowedChars), new InputFilter.LengthFilter(maxLength) };
		return input(context, title, label, text, InputType.TYPE_CLASS_TEXT, filters, null, callback);
	}

	/**
	 * Digits only, at most maxLength; range is shown above the field. OK leaves the dialog open
	 * while the field is empty.
	 */
	public static Dialog showNumericInputDialog(Context context, String title, String range, String text,
			DialogCallback callback, int maxLength) {
		InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
		return input(context, title, range, text, InputType.TYPE_CLASS_NUMBER, filters, null, callback);
	}

	/**
	 * A hidden entry of at most length digits; the caller checks what it gets.
	 */
	public static AlertDialog showPasswordDialog(Context context, String title, DialogCallback callback,
			int length) {
		return input(context, title, context.getString(R.string.dialog_password_digits, length), "",
				passwordType(), new InputFilter[] { new InputFilter.LengthFilter(length) }, null, callback);
	}

	/**
	 * Asks for the device's new password of the given length. Only an entry equal to devicePassword
	 * closes the dialog and reaches the callback; another one is marked wrong.
	 */
	public static AlertDialog showNewPasswordDialog(Context context, String devicePassword,
			DialogCallback callback, int length) {
		return input(context, context.getString(R.string.dialog_new_password_title),
				context.getString(R.string.dialog_new_password_tip, length), "", passwordType(),
				new InputFilter[] { new InputFilter.LengthFilter(length) }, devicePassword, callback);
	}

	/**
	 * Two lines, text1 under label and text2 (digits) under "Password"; OK answers
	 * onConfirmWithText(line1, line2).
	 */
	public static Dialog showDualInputDialog(Context context, String title, String label, String text1,
			String text2, final DialogCallback callback) {
		View frame = frame(context, title, R.layout.dialog_input);
		final EditText input = field(frame, R.id.tv_label, label, R.id.et_input, text1);
		final EditText input2 = field(frame, R.id.tv_label2, context.getString(R.string.dialog_password),
				R.id.et_input2, text2);
		input2.setVisibility(View.VISIBLE);
		return create(frame, new OkAction() {
			@Override
			void onOk(AlertDialog dialog) {
				dialog.dismiss();
				callback.onConfirmWithText(input.getText().toString(), input2.getText().toString(), dialog);
			}
		});
	}

	/**
	 * Serves two callers. An 8-character bit text (gd16 "AlarmLink") gives check boxes for the valve
	 * (lowest bit) and the fan (next bit) and answers the byte as 2 hex digits, other bits kept.
	 * Anything else is an address (k5 host IP) and is edited as text of digits and dots.
	 */
	public static Dialog showLinkDialog(Context context, String current, DialogCallback callback) {
		if (current != null && current.matches("[01]{8}")) {
			String[] labels = { context.getString(R.string.dialog_link_valve),
					context.getString(R.string.dialog_link_fan) };
			return bitsDialog(context, context.getString(R.string.dialog_alarm_link), current, labels,
					new int[] { 7, 6 }, callback);
		}
		InputFilter[] filters = { new AllowedCharFilter("0123456789."), new InputFilter.LengthFilter(15) };
		return input(context, context.getString(R.string.dialog_host_ip), "", current, InputType.TYPE_CLASS_PHONE,
				filters, null, callback);
	}

	/**
	 * Arm, disarm and stay check boxes over a 1-byte value (lowest bit arm); type 1 is the SMS reply,
	 * 2 the CID report. Answers the byte as 2 hex digits, other bits kept.
	 */
	public static Dialog showAlarmActionDialog(Context context, int type, String hex, DialogCallback callback) {
		String[] labels = { context.getString(R.string.dialog_arm), context.getString(R.string.dialog_disarm),
				context.getString(R.string.dialog_stay) };
		String title = context.getString(type == 2 ? R.string.dialog_cid_report : R.string.dialog_sms_reply);
		return bitsDialog(context, title, bits(hex, 8), labels, new int[] { 7, 6, 5 }, callback);
	}

	/**
	 * Call, SMS, siren and voice check boxes for one group of the 16-bit "PowerAlarm" value, counted
	 * from the left as the screen shows it: 1 AC on (4-7), 2 AC off (0-3), 3 host battery low (12-15),
	 * 4 sensor battery low (8-11). Answers all 16 bits as 4 hex digits.
	 */
	public static Dialog showAlarmNotificationDialog(Context context, int group, String hex,
			DialogCallback callback) {
		int[] starts = { 4, 0, 12, 8 };
		int[] titles = { R.string.dialog_ac_on, R.string.dialog_ac_off, R.string.dialog_host_low,
				R.string.dialog_sensor_low };
		int start = starts[group - 1];
		String[] labels = { context.getString(R.string.dialog_tel), context.getString(R.string.dialog_sms),
				context.getString(R.string.dialog_siren), context.getString(R.string.dialog_voice) };
		return bitsDialog(context, context.getString(titles[group - 1]), bits(hex, 16), labels,
				new int[] { start, start + 1, start + 2, start + 3 }, callback);
	}

	/**
	 * Edits "number,optionHex" (k5 "AlarmNum"): answers 36 hex digits, the digit count, the digits
	 * with '*' as A and '+' as B padded with 0 to 32, then the option byte: bit 0 call, bit 1 SMS,
	 * bit 2 CID.
	 */
	public static Dialog showAlarmNumberDialog(Context context, String title, String data, DialogCallback callback) {
		return alarmNumberDialog(context, title, data, callback, false);
	}

	/**
	 * The same for W20/W21, whose option byte has bit 2 RFID and bit 3 CID.
	 */
	public static Dialog showAlarmNumberDialog4(Context context, String title, String data,
			DialogCallback callback) {
		return alarmNumberDialog(context, title, data, callback, true);
	}

	/**
	 * Edits the zones of "password,bits" (k5 "UserNCtrlZone", 16 bits from the left): zones 1-9 are
	 * bits 15 to 7 and zones 10-99 bit 6. Answers "password,bits" with the other bits, the enable bit
	 * among them, kept; the password, of passwordLength digits, passes unchanged.
	 */
	public static Dialog showZoneCheckboxDialog(Context context, String title, String data,
			final DialogCallback callback, int passwordLength) {
		int comma = data.lastIndexOf(',');
		final String password = data.substring(0, comma);
		String zones = data.substring(comma + 1);
		if (!zones.matches("[01]{16}")) {
			zones = bits("", 16);
		}
		String[] labels = new String[10];
		int[] positions = new int[10];
		for (int i = 0; i < 9; i++) {
			labels[i] = context.getString(R.string.dialog_zone, i + 1);
			positions[i] = 15 - i;
		}
		labels[9] = context.getString(R.string.dialog_zones_10_99);
		positions[9] = 6;
		final View frame = frame(context, title, R.layout.dialog_checks);
		final CheckBox[] boxes = checks(frame, zones, labels, positions);
		final String oldZones = zones;
		return create(frame, new OkAction() {
			@Override
			void onOk(AlertDialog dialog) {
				dialog.dismiss();
				callback.onConfirm(password + "," + checked(oldZones, boxes), dialog);
			}
		});
	}

	/**
	 * A wheel over the items, starting at index.
	 */
	public static Dialog showPickerDialog(Context context, String title, final String[] items, int index,
			final PickerListener listener) {
		View frame = frame(context, title, R.layout.dialog_picker);
		final NumberPicker picker = (NumberPicker) frame.findViewById(R.id.np_values);
		if (items.length > 0) {
			String[] shown = new String[items.length];
			for (int i = 0; i < items.length; i++) {
				shown[i] = items[i] == null ? "" : items[i];
			}
			picker.setDisplayedValues(shown);
			picker.setMinValue(0);
			picker.setMaxValue(items.length - 1);
			picker.setValue(Math.max(0, Math.min(index, items.length - 1)));
		}
		picker.setWrapSelectorWheel(false);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker view, int oldValue, int newValue) {
				listener.onValueChanged(items[newValue]);
			}
		});
		return create(frame, new OkAction() {
			@Override
			void onOk(AlertDialog dialog) {
				dialog.dismiss();
				if (items.length > 0) {
					int value = picker.getValue();
					listener.onPicked(value, items[value]);
					listener.onValueSelected(items[value]);
				}
			}
		});
	}

	public static Dialog showMusicPicker(Context context, String title, String[] items, int index,
			PickerListener listener) {
		return showPickerDialog(context, title, items, index, listener);
	}

	/**
	 * A list with the item at index checked; a tap picks an item and closes the dialog.
	 */
	public static Dialog showSingleChoiceDialog(Context context, String title, String[] items, int index,
			PickerListener listener) {
		return choiceDialog(context, title, items, items, index, listener);
	}

	public static Dialog showLanguagePickerDialog(Context context, String title, String[] items, int index,
			PickerListener listener) {
		return choiceDialog(context, title, items, items, index, listener);
	}

	public static Dialog showZoneCheckboxDialog(Context context, String title, String[] items, int index,
			PickerListener listener) {
		return choiceDialog(context, title, items, items, index, listener);
	}

	/**
	 * Where to share: answers "1" for a chat with friends, "2" for Moments.
	 */
	public static Dialog showShareDialog(Context context, PickerListener listener) {
		String[] items = { context.getString(R.string.dialog_share_friends),
				context.getString(R.string.dialog_share_moments) };
		return choiceDialog(context, context.getString(R.string.dialog_share), items, new String[] { "1", "2" },
				-1, listener);
	}

	private static Dialog alarmNumberDialog(Context context, String title, String data,
			final DialogCallback callback, boolean rfid) {
		int comma = data.lastIndexOf(',');
		String number = data.substring(0, comma);
		final String option = bits(data.substring(comma + 1), 8);
		String[] labels;
		int[] positions;
		if (rfid) {
			labels = new String[] { context.getString(R.string.dialog_tel), context.getString(R.string.dialog_sms),
					context.getString(R.string.dialog_rfid), context.getString(R.string.dialog_cid) };
			positions = new int[] { 7, 6, 5, 4 };
		} else {
			labels = new String[] { context.getString(R.string.dialog_tel), context.getString(R.string.dialog_sms),
					context.getString(R.string.dialog_cid) };
			positions = new int[] { 7, 6, 5 };
		}
		View frame = frame(context, title, R.layout.dialog_checks);
		final EditText input = (EditText) frame.findViewById(R.id.et_input);
		input.setVisibility(View.VISIBLE);
		input.setFilters(new InputFilter[] { new AllowedCharFilter("0123456789*+"),
				new InputFilter.LengthFilter(32) });
		input.setText(number);
		final CheckBox[] boxes = checks(frame, option, labels, positions);
		return create(frame, new OkAction() {
			@Override
			void onOk(AlertDialog dialog) {
				String digits = input.getText().toString().replace('*', 'A').replace('+', 'B');
				StringBuilder builder = new StringBuilder(String.format(Locale.US, "%02X", digits.length()));
				builder.append(digits);
				while (builder.length() < 34) {
					builder.append('0');
				}
				builder.append(hex(checked(option, boxes)));
				dialog.dismiss();
				callback.onConfirm(builder.toString(), dialog);
			}
		});
	}

	/**
	 * Check boxes over a bit text; answers the new bit text as hex digits.
	 */
	private static Dialog bitsDialog(Context context, String title, final String bits, String[] labels,
			int[] positions, final DialogCallback callback) {
		View frame = frame(context, title, R.layout.dialog_checks);
		final CheckBox[] boxes = checks(frame, bits, labels, positions);
		return create(frame, new OkAction() {
			@Override
			void onOk(AlertDialog dialog) {
				dialog.dismiss();
				callback.onConfirm(hex(checked(bits, boxes)), dialog);
			}
		});
	}

	private static Dialog choiceDialog(Context context, String title, String[] items, final String[] values,
			int index, final PickerListener listener) {
		View frame = frame(context, title, R.layout.dialog_choice);
		ListView list = (ListView) frame.findViewById(R.id.lv_items);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
		if (index >= 0 && index < items.length) {
			list.setItemChecked(index, true);
		}
		final AlertDialog dialog = create(frame, null);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				listener.onPicked(position, values[position]);
				listener.onValueSelected(values[position]);
			}
		});
		return dialog;
	}

	/**
	 * One line of input; a non-null expected text is the only entry OK accepts, and an entry of
	 * plain digits (showNumericInputDialog) is not answered empty.
	 */
	private static AlertDialog input(Context context, String title, String label, String text, int inputType,
			InputFilter[] filters, final String expected, final DialogCallback callback) {
		final View frame = frame(context, title, R.layout.dialog_input);
		final EditText input = (EditText) frame.findViewById(R.id.et_input);
		input.setInputType(inputType);
		input.setFilters(filters);
		field(frame, R.id.tv_label, label, R.id.et_input, text);
		return create(frame, new OkAction() {
			@Override
			void onOk(AlertDialog dialog) {
				String value = input.getText().toString();
				if (expected != null && !value.equalsIgnoreCase(expected)) {
					input.setError(frame.getContext().getString(R.string.dialog_password_wrong));
					return;
				}
				if (value.length() == 0 && inputType == InputType.TYPE_CLASS_NUMBER) {
					return;
				}
				dialog.dismiss();
				callback.onConfirm(value, dialog);
			}
		});
	}

	private static int passwordType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
	}

	/**
	 * Fills a label (hidden when empty) and its field.
	 */
	private static EditText field(View frame, int labelId, String label, int inputId, String text) {
		TextView labelText = (TextView) frame.findViewById(labelId);
		labelText.setText(label);
		labelText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		EditText input = (EditText) frame.findViewById(inputId);
		input.setText(text == null ? "" : text);
		input.setSelection(input.getText().length());
		return input;
	}

	/**
	 * Inflates dialog_frame with the content layout; the title is hidden when empty.
	 */
	private static View frame(Context context, String title, int contentLayout) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View frame = inflater.inflate(R.layout.dialog_frame, null);
		TextView titleText = (TextView) frame.findViewById(R.id.tv_title);
		titleText.setText(title);
		titleText.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
		inflater.inflate(contentLayout, (ViewGroup) frame.findViewById(R.id.fl_content), true);
		return frame;
	}

	/**
	 * The dialog around the frame: Cancel closes it, OK runs the action (no OK button without one).
	 */
	private static AlertDialog create(View frame, final OkAction action) {
		final AlertDialog dialog = new AlertDialog.Builder(frame.getContext()).setView(frame).create();
		frame.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		View ok = frame.findViewById(R.id.btn_ok);
		if (action == null) {
			ok.setVisibility(View.GONE);
		} else {
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					action.onOk(dialog);
				}
			});
		}
		return dialog;
	}

	/**
	 * Adds one check box per label to ll_checks, each checked when its position in bits is '1'.
	 */
	private static CheckBox[] checks(View frame, String bits, String[] labels, int[] positions) {
		LinearLayout layout = (LinearLayout) frame.findViewById(R.id.ll_checks);
		CheckBox[] boxes = new CheckBox[labels.length];
		for (int i = 0; i < labels.length; i++) {
			boxes[i] = new CheckBox(frame.getContext());
			boxes[i].setText(labels[i]);
			boxes[i].setChecked(bits.charAt(positions[i]) == '1');
			boxes[i].setTag(positions[i]);
			layout.addView(boxes[i]);
		}
		return boxes;
	}

	/**
	 * The bit text with each box's position set from the box.
	 */
	private static String checked(String bits, CheckBox[] boxes) {
		char[] chars = bits.toCharArray();
		for (CheckBox box : boxes) {
			chars[(Integer) box.getTag()] = box.isChecked() ? '1' : '0';
		}
		return new String(chars);
	}

	/**
	 * Hex digits as count bits, highest first; empty or missing text is all 0.
	 */
	private static String bits(String hex, int count) {
		long value = hex == null || hex.trim().length() == 0 ? 0 : Long.parseLong(hex.trim(), 16);
		StringBuilder builder = new StringBuilder(Long.toBinaryString(value));
		while (builder.length() < count) {
			builder.insert(0, '0');
		}
		return builder.substring(builder.length() - count);
	}

	/**
	 * A bit text as upper-case hex, one digit per 4 bits.
	 */
	private static String hex(String bits) {
		StringBuilder builder = new StringBuilder(Long.toHexString(Long.parseLong(bits, 2)).toUpperCase(Locale.US));
		while (builder.length() < bits.length() / 4) {
			builder.insert(0, '0');
		}
		return builder.toString();
	}
}
