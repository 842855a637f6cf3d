/*
 * Configures one zone's attribute type, sound flag and, for two zones only, an NO/NC setting.
 * show4 reads the stored Area and renders the type as "<type label> <area_attribute>" on
 * typeButton. It ticks the sound checkbox from the stored flag and fills typeItems for the picker
 * opened by typeButton. The set button parses the label back into a type number 1 to 8, saves
 * type, sound and NO/NC through AreaStore.updateAreaType, sends them by SMS and broadcasts the
 * action. The search button sends a query SMS and leaves the dialog open. The field context is
 * shared by the handler, showPicker and the picker listener.
 */
package com.selbenix.moudle.g18.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.bean.Area;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.datapick.DateTimePicker;

import java.util.ArrayList;
import java.util.List;

public class AreaSetDialog {

	/**
	 * Action of the Intent broadcast after each saved zone setting.
	 */
	public static String action = "AreaSetActivity";
	private RadioGroup radioGroup;
	private RadioButton noRadioButton;
	private RadioButton ncRadioButton;
	private Button searchButton;
	private Button setButton;
	private Button typeButton;
	private ImageButton closeButton;
	private LinearLayout nonControlLayout;
	private CheckBox soundCheckBox;
	private DateTimePicker picker = null;
	/**
	 * Picker entries in type order: position i holds the label for type i + 1.
	 */
	private List<String> typeItems = new ArrayList<String>();
	/**
	 * Set by the constructor and reset by show4. The toast handler and picker code read it at the
	 * time they run.
	 */
	private Context context;
	/**
	 * A field handler, created on the thread that constructs this object. Its toast uses the
	 * context field as it stands when the message is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(context,
					context.getResources().getString(R.string.sending),
					Toast.LENGTH_SHORT).show();
		}
	};
	public AreaSetDialog(Context context) {
		this.context = context;
	}
	public void show4(final Context context, final String username,

	final String pass, final String sim, final int index) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.areaset_g18);
		// One-based zone number for the SMS; index 4 is sent as zone 5.
		final int n = index + 1;
		this.context = context;
		Area area = new Area();
		area.setUsername(username);
		area.setNumber(index);
		// The stored row is looked up by username and zero-based index.
		Area area2 = AreaStore.getInstance(context).getArea(area);
		closeButton = (ImageButton) dialog.findViewById(R.id.areaset_close);
		typeButton = (Button) dialog.findViewById(R.id.areaset_type);
		setButton = (Button) dialog.findViewById(R.id.areaset_set);
		searchButton = (Button) dialog.findViewById(R.id.areaset_search);
		soundCheckBox = (CheckBox) dialog.findViewById(R.id.areaset_issound);
		nonControlLayout = (LinearLayout) dialog.findViewById(R.id.areaset_nonc);
		noRadioButton = (RadioButton) dialog.findViewById(R.id.areaset_no);
		ncRadioButton = (RadioButton) dialog.findViewById(R.id.areaset_nc);
		radioGroup = (RadioGroup) dialog.findViewById(R.id.areaset_radio);
		// The NO/NC row shows only for zones 51 and 52, the only ones whose NO/NC is stored.
		nonControlLayout.setVisibility(index == 50 || index == 51 ? View.VISIBLE : View.GONE);
		// Types 1 to 8 each get their label followed by a space and the attribute word. Any other
		// stored type leaves typeButton with its layout text.
		if (area2.getType() == 1) {
			typeButton.setText(context.getResources().getString(
					R.string.ordinary)
					+ " "
					+ context.getResources().getString(R.string.area_attribute));
		}
		if (area2.getType() == 2) {
			typeButton.setText(context.getResources().getString(
					R.string.left_behind)
					+ " "
					+ context.getResources().getString(R.string.area_attribute));
		}
		if (area2.getType() == 3) {
			typeButton.setText(context.getResources().getString(
					R.string.intelligence)
					+ " "
					+ context.getResources().getString(R.string.area_attribute));
		}
		if (area2.getType() == 4) {
			typeButton.setText(context.getResources().getString(
					R.string.emergency)
					+ " "
					+ context.getResources().getString(R.string.area_attribute));
		}
		if (area2.getType() == 5) {
			typeButton.setText(context.getResources().getString(
					R.string.guanbi)
					+ " "
					+ context.getResources().getString(R.string.area_attribute));
		}
		if (area2.getType() == 6) {
			typeButton.setText(context.getResources().getString(
					R.string.doorbell)
					+ " "
					+ context.getResources().getString(R.string.area_attribute));
		}
		if (area2.getType() == 7) {
			typeButton.setText(context.getResources().getString(
					R.string.usher)
					+ " "
					+ context.getResources().getString(R.string.area_attribute));
		}
		if (area2.getType() == 8) {
			typeButton.setText(context.getResources().getString(
					R.string.old_man)
					+ " "
					+ context.getResources().getString(R.string.area_attribute));
		}
		// Only 0 and 1 are handled. Any other stored value leaves the checkbox in its layout
		// state.
		if(area2.getIsSound() == 0){
			soundCheckBox.setChecked(false);
		}
		if(area2.getIsSound() == 1){
			soundCheckBox.setChecked(true);
		}
		// The order here must match the type numbers 1 to 8 used when the label is parsed back in
		// the set handler.
		String[] arrayS = new String[] {
				context.getResources().getString(R.string.ordinary),
				context.getResources().getString(R.string.left_behind),
				context.getResources().getString(R.string.intelligence),
				context.getResources().getString(R.string.emergency),
				context.getResources().getString(R.string.guanbi),
				context.getResources().getString(R.string.doorbell),
				context.getResources().getString(R.string.usher),
				context.getResources().getString(R.string.old_man) };
		for (int i = 0; i < arrayS.length; i++) {
			typeItems.add(arrayS[i]);
		}
		closeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		typeButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				showPicker("", 5, 0);
			}
		});
		setButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Sound flag sent and stored as 0 or 1 from the checkbox.
				int is = 0;
				if (soundCheckBox.isChecked()) {
					is = 1;
				}
				String issound = String.valueOf(is);
				// Stays "0" if the label matches none of the eight types, and 0 is then stored and
				// sent.
				String type = "0";
				// Spaces are removed so that the " " joiner added in show4 and onConfirm does not
				// affect the comparison. The expected strings are joined without a space.
				String string = typeButton.getText().toString().replace(" ", "");
				if (string.equals(context.getResources().getString(
						R.string.ordinary)
						+ context.getResources().getString(
								R.string.area_attribute))) {
					type = "1";
				} else if (string.equals(context.getResources().getString(
						R.string.left_behind)
						+ context.getResources().getString(
								R.string.area_attribute))) {
					type = "2";
				} else if (string.equals(context.getResources().getString(
						R.string.intelligence)
						+ context.getResources().getString(
								R.string.area_attribute))) {
					type = "3";
				} else if (string.equals(context.getResources().getString(
						R.string.emergency)
						+ context.getResources().getString(
								R.string.area_attribute))) {
					type = "4";
				} else if (string.equals(context.getResources().getString(
						R.string.guanbi)
						+ context.getResources().getString(
								R.string.area_attribute))) {
					type = "5";
				} else if (string.equals(context.getResources().getString(
						R.string.doorbell)
						+ context.getResources().getString(
								R.string.area_attribute))) {
					type = "6";
				} else if (string.equals(context.getResources().getString(
						R.string.usher)
						+ context.getResources().getString(
								R.string.area_attribute))) {
					type = "7";
				} else if (string.equals(context.getResources().getString(
						R.string.old_man)
						+ context.getResources().getString(
								R.string.area_attribute))) {
					type = "8";
				} 
				// Other zones keep an empty NO/NC. If neither radio button is checked for zones 51
				// and 52, it is also empty.
				String noc = "";
				if(index==50||index==51){
					if(ncRadioButton.isChecked()){
						noc = "NC";
					}else if (noRadioButton.isChecked()) {
						noc = "NO";
					}
				}
				Area area = new Area();
				area.setUsername(username);
				area.setNumber(index);
				area.setType(Integer.valueOf(type));
				area.setIsSound(Integer.valueOf(issound));
				area.setNonc(noc);
				// One call stores type, sound flag and NO/NC together for this username and
				// zero-based index.
				AreaStore.getInstance(context).updateAreaType(area);
				handler.sendEmptyMessage(0);
				// single-digit zone numbers are padded to two digits
				if (n < 10) {
					// Example: pass "1234", index 4 (n 5), type "3" and sound checked give
					// "1234600531#". With n 12 the else branch gives "123460" + "1231#".
					SmsSender.sendSms(pass + "600" + n + type + issound + "#",
							sim);
				} else {
					SmsSender.sendSms(pass + "60" + n + type + issound + "#",
							sim);
				}
				Intent intent = new Intent(action);
				context.sendBroadcast(intent);
				dialog.dismiss();
			}
		});
		// The query uses the same 60 prefix with no type or sound digits: n 5 gives pass +
		// "6005#". Unlike the set button, this does not dismiss the dialog.
		searchButton
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						handler.sendEmptyMessage(0);
						if (n < 10) {
							SmsSender.sendSms(pass + "600" + n + "#", sim);
						} else {
							SmsSender.sendSms(pass + "60" + n + "#", sim);
						}
					}
				});
		dialog.show();
	}
	/**
	 * Builds a new picker on every tap, with typeItems as entries and the attribute word as the
	 * extra label. length is not read.
	 */
	private void showPicker(String curDateTime, int mode, int length) {
		picker = new DateTimePicker(context, curDateTime, mode);
		picker.setTitle(context.getResources().getString(R.string.areatype));
		setPickerListener();
		picker.setItems(typeItems);
		picker.setOtherLabel(context.getResources().getString(
				R.string.area_attribute));
		picker.show(curDateTime);
	}

	/**
	 * 设置日期选择器监听
	 */
	private void setPickerListener() {
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {
			@Override
			public void onConfirm(String date) {
				// Rebuilds the "<type> <area_attribute>" form, so the set handler's comparison
				// matches a picked value just as it matches one written by show4.
				typeButton.setText(date
						+ " "
						+ context.getResources().getString(
								R.string.area_attribute));
			}
			@Override
			public void onCancel(String datetime) {

			}

		});
	}
}
