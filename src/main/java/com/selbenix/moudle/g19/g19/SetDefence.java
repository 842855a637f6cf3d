/*
 * Edits one alarm zone: its defence type, call type and siren flag, plus the NO/NC wiring mode
 * shown only for zones 51 and 52. The launching intent carries a bundle with the zero-based
 * position, a name, the host number and the password. The stored Defence row for that position and
 * name fills the buttons, radio group and siren image. The two type buttons open a DateTimePicker
 * list, and the confirmed label is written back into the button text. The confirm button maps
 * those labels back to codes, saves them with updateDefence, sends them by SMS and broadcasts
 * setdefence.action. The search button only sends a query SMS for the zone.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.datapick.DateTimePicker;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.Defence;

import java.util.ArrayList;
import java.util.List;

public class SetDefence extends Activity {

	private Button callTypeButton;

	private Button defTypeButton;

	private ImageButton callImageButton;

	private RadioGroup modeGroup;

	private RadioButton noRadio;

	private RadioButton ncRadio;

	private TextView callStatusText;

	/**
	 * True means the siren is on. It starts true, is set from the stored sound code, and is
	 * flipped by the image button.
	 */
	private boolean isIscall = true;

	private DateTimePicker picker = null;

	/**
	 * Which button the open picker writes to: 0 for the call-type button, 1 for the defence-type
	 * button. The picker's confirm callback reads it.
	 */
	private int pickerTarget = 0;

	/**
	 * Despite the name, it is filled below with the eight defence-type labels and shown by the
	 * defence-type button's picker.
	 */
	private List<String> callTypeOptions = new ArrayList<String>();

	/**
	 * Filled below with the seven call-type labels and shown by the call-type button's picker.
	 */
	private List<String> defTypeOptions = new ArrayList<String>();

	private String zoneName;

	private int position;

	AppDatabase database = new AppDatabase(this);

	private String hostNum = null;

	private String password = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.g19_set_defence);

		String defTypes[] = { getResources().getString(R.string.ordinary),
				getResources().getString(R.string.left_behind),
				getResources().getString(R.string.intelligence),
				getResources().getString(R.string.emergency),
				getResources().getString(R.string.close),
				getResources().getString(R.string.doorbell),
				getResources().getString(R.string.usher),
				getResources().getString(R.string.old_man) };
		for (int index = 0; index < defTypes.length; index++) {
			callTypeOptions.add(defTypes[index]);
		}

		String callTypes[] = { getResources().getString(R.string.robbery_alarm),
				getResources().getString(R.string.silent),
				getResources().getString(R.string.thief_alarm),
				getResources().getString(R.string.perimeter),
				getResources().getString(R.string.gas),
				getResources().getString(R.string.medical_care),
				getResources().getString(R.string.fire_alarm) };
		for (int index = 0; index < callTypes.length; index++) {
			defTypeOptions.add(callTypes[index]);
		}

		callTypeButton = (Button) this.findViewById(R.id.callTypeButton);
		defTypeButton = (Button) this.findViewById(R.id.defTypeButton);
		callImageButton = (ImageButton) this.findViewById(R.id.isCallImg);
		modeGroup = (RadioGroup) this.findViewById(R.id.nomeans);
		noRadio = (RadioButton) this.findViewById(R.id.no);
		ncRadio = (RadioButton) this.findViewById(R.id.nc);

		Button defenceSearch = (Button) this.findViewById(R.id.defenceSearch);
		Button defenceSure = (Button) this.findViewById(R.id.defenceSure);
		ImageButton numberBack = (ImageButton) this.findViewById(R.id.numberBack);
		TextView titleTextView = (TextView) this.findViewById(R.id.setdefencetitle);
		RelativeLayout mRelativeLayout = (RelativeLayout)this.findViewById(R.id.nonorelative);
		callStatusText = (TextView) this.findViewById(R.id.defenceiscall);

		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		position = bundle.getInt("position");
		zoneName = bundle.getString("name");
		hostNum = bundle.getString("hostnum");
		password = bundle.getString("password");
		// One-based zone number used for the title, the 51/52 checks and every SMS; position
		// itself stays zero-based for the database calls.
		int temp = position + 1;

		titleTextView.setText(temp + getResources().getString(R.string.area_attribute));

		// When this is null, the buttons keep their layout text and the siren flag keeps its
		// default of true.
		Defence defence = database.queryDefence(position, zoneName);

		if (null != defence) {

			// Call-type codes "1" to "7" map to labels in a different order from the picker list;
			// for example, "1" is medical care while the list starts with robbery alarm. Any other
			// code leaves the button text unchanged.
			if (defence.getCallType().equals("1")) {
				callTypeButton.setText(getResources().getString(R.string.medical_care));
			} else if (defence.getCallType().equals("2")) {
				callTypeButton.setText(getResources().getString(R.string.fire_alarm));
			} else if (defence.getCallType().equals("3")) {
				callTypeButton.setText(getResources().getString(R.string.robbery_alarm));
			} else if (defence.getCallType().equals("4")) {
				callTypeButton.setText(getResources().getString(R.string.silent));
			} else if (defence.getCallType().equals("5")) {
				callTypeButton.setText(getResources().getString(R.string.thief_alarm));
			} else if (defence.getCallType().equals("6")) {
				callTypeButton.setText(getResources().getString(R.string.perimeter));
			} else if (defence.getCallType().equals("7")) {
				callTypeButton.setText(getResources().getString(R.string.gas));
			}

			if (defence.getDefenceType().equals("1")) {
				// Defence-type labels get a space and the defence_area word appended. The picker
				// callback writes the same form, and the confirm handler compares against it.
				defTypeButton.setText(getResources().getString(R.string.ordinary) + " " + getResources().getString(R.string.defence_area));
			} else if (defence.getDefenceType().equals("2")) {
				defTypeButton.setText(getResources().getString(R.string.left_behind) + " " + getResources().getString(R.string.defence_area));
			} else if (defence.getDefenceType().equals("3")) {
				defTypeButton.setText(getResources().getString(R.string.intelligence) + " " + getResources().getString(R.string.defence_area));
			} else if (defence.getDefenceType().equals("4")) {
				defTypeButton.setText(getResources().getString(R.string.emergency) + " " + getResources().getString(R.string.defence_area));
			} else if (defence.getDefenceType().equals("5")) {
				defTypeButton.setText(getResources().getString(R.string.close) + " " + getResources().getString(R.string.defence_area));
			} else if (defence.getDefenceType().equals("6")) {
				defTypeButton.setText(getResources().getString(R.string.doorbell) + " " + getResources().getString(R.string.defence_area));
			} else if (defence.getDefenceType().equals("7")) {
				defTypeButton.setText(getResources().getString(R.string.usher) + " " + getResources().getString(R.string.defence_area));
			} else if (defence.getDefenceType().equals("8")) {
				defTypeButton.setText(getResources().getString(R.string.old_man) + " " + getResources().getString(R.string.defence_area));
			}

			// With a code other than "0" or "1", neither radio button is checked here.
			if (defence.getNonc().equals("0")) {
				noRadio.setChecked(true);
			}
			if (defence.getNonc().equals("1")) {
				ncRadio.setChecked(true);
			}

			// Sound code "0" shows the pressed image and turns the flag off, and "1" does the
			// reverse, matching the two states of the image button toggle.
			if (defence.getSound().equals("0")) {
				callImageButton.setBackgroundResource(R.drawable.g19_area_isarm_press);
				callStatusText.setText(getResources().getString(R.string.disdefencesound));
				isIscall = false;
			}

			if (defence.getSound().equals("1")) {
				callImageButton.setBackgroundResource(R.drawable.g19_area_isarm);
				callStatusText.setText(getResources().getString(R.string.defencesound));
				isIscall = true;
			}
		}

		// The NO/NC choice only applies to zones 51 and 52
		if ((temp != 51 && temp != 52)) {
			// The row is only hidden, so a checked radio button still sets mode, and mode is saved
			// to the database for every zone.
			mRelativeLayout.setVisibility(View.GONE);
		}

		callTypeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickerTarget = 0;
				// Type 5 makes showPicker load an option list; the empty string is passed as the
				// current value.
				showPicker("", 5, pickerTarget);
			}
		});

		defTypeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pickerTarget = 1;
				showPicker("", 5, pickerTarget);
			}
		});

		callImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isIscall) {
					callImageButton.setBackgroundResource(R.drawable.g19_area_isarm_press);
					callStatusText.setText(getResources().getString(R.string.disdefencesound));
					isIscall = false;
				} else {
					callImageButton.setBackgroundResource(R.drawable.g19_area_isarm);
					callStatusText.setText(getResources().getString(R.string.defencesound));
					isIscall = true;
				}
			}
		});

		defenceSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: position 4 gives zone 5 and the text "P1205" for password P, while
				// position 50 gives zone 51 and "P1251". Zones below 10 are padded to two digits
				// with a 0.
				int zone = position + 1;
				if (zone < 10) {
					SmsSender.sendSms("" + password + "120" + zone, hostNum);
				} else {
					SmsSender.sendSms("" + password + "12" + zone, hostNum);
				}
				// Closes at once after the send call, without waiting for a reply.
				SetDefence.this.finish();
			}
		});

		defenceSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String isCall = "0";
				String discription = "";
				String mode = "";
				// Spaces are removed from the call-type text before it is compared with the label
				// resources below.
				String callType = callTypeButton.getText().toString().replaceAll(" ", "");
				String defenceType = defTypeButton.getText().toString();
				String checkBoxStatus = "1";
				String defType = "";
				String mCallType = "";
				
				// Each check compares against the label plus a space plus defence_area. Text that
				// matches none leaves defType empty, and the empty value is then saved and sent as
				// is.
				if (defenceType.equals(getResources().getString(R.string.ordinary)
						+ " " + getResources().getString(R.string.defence_area))) {
					defType = "1";
				}
				if (defenceType.equals(getResources().getString(R.string.left_behind)
						+ " " + getResources().getString(R.string.defence_area))) {
					defType = "2";
				}
				if (defenceType.equals(getResources().getString(R.string.intelligence)
						+ " " + getResources().getString(R.string.defence_area))) {
					defType = "3";
				}
				if (defenceType.equals(getResources().getString(R.string.emergency)
						+ " " + getResources().getString(R.string.defence_area))) {
					defType = "4";
				}
				if (defenceType.equals(getResources().getString(R.string.close)
						+ " " + getResources().getString(R.string.defence_area))) {
					defType = "5";
				}
				if (defenceType.equals(getResources().getString(R.string.doorbell)
						+ " " + getResources().getString(R.string.defence_area))) {
					defType = "6";
				}
				if (defenceType.equals(getResources().getString(R.string.usher)
						+ " " + getResources().getString(R.string.defence_area))) {
					defType = "7";
				}
				if (defenceType.equals(getResources().getString(R.string.old_man)
						+ " " + getResources().getString(R.string.defence_area))) {
					defType = "8";
				}

				// These codes match the label mapping in onCreate, so a saved code reloads as the
				// same label.
				if (callType.equals(getResources().getString(R.string.medical_care))) {
					mCallType = "1";
				}
				if (callType.equals(getResources().getString(R.string.fire_alarm))) {
					mCallType = "2";
				}
				if (callType.equals(getResources().getString(R.string.robbery_alarm))) {
					mCallType = "3";
				}
				if (callType.equals(getResources().getString(R.string.silent))) {
					mCallType = "4";
				}
				if (callType.equals(getResources().getString(R.string.thief_alarm))) {
					mCallType = "5";
				}
				if (callType.equals(getResources().getString(R.string.perimeter))) {
					mCallType = "6";
				}
				if (callType.equals(getResources().getString(R.string.gas))) {
					mCallType = "7";
				}

				// discription goes into the SMS (1 for NO, 2 for NC), while mode goes to the
				// database (0 for NO, 1 for NC). With no radio button checked, both stay empty.
				if (modeGroup.getCheckedRadioButtonId() == noRadio.getId()) {
					discription = "1";
					mode = "0";
				}

				if (modeGroup.getCheckedRadioButtonId() == ncRadio.getId()) {
					discription = "2";
					mode = "1";
				}

				// The siren flag is written as "1"/"0" to the database and as "1"/"2" in the SMS.
				if (isIscall) {
					isCall = "1";
					checkBoxStatus = "1";
				}

				if (!isIscall) {
					isCall = "0";
					checkBoxStatus = "2";
				}

				int temp = position + 1;

				// Only zones 51 and 52 send the wiring digit; the mode passed to the database is
				// not cleared.
				if (temp != 51 && temp != 52) {
					discription = "";
				}
				
				database.updateDefence(position, zoneName, defType, mCallType, mode, isCall);
				
				// Example: with password P, zone 5, siren on, defence type "1" and call type "2",
				// the text is "P"+"120"+"5"+"1"+"1"+"2" = "P1205112". Zone 51 with NC gives
				// "P12511122".
				if (temp > 9) {
					SmsSender.sendSms("" + password
							+ "12" + temp + checkBoxStatus + defType + mCallType + discription, hostNum);
				}
				if (temp < 10) {
					SmsSender.sendSms("" + password + "120"
							+ temp + checkBoxStatus + defType + mCallType + discription, hostNum);
				}

				// Sent after the database update and the SMS, just before this screen closes.
				Intent intent = new Intent ("setdefence.action");
				sendBroadcast(intent);
				SetDefence.this.finish();
			}
		});
		
		numberBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SetDefence.this.finish();
			}
		});

	}

	/**
	 * Builds a new picker on each call and binds its confirm listener. For type 5 only, it loads a
	 * list: target 1 gets callTypeOptions (the defence-type labels), and target 0 gets
	 * defTypeOptions (the call-type labels). Any other target gets no items.
	 */
	private void showPicker(String curDate, int type, int picker_target_id) {
		picker = new DateTimePicker(this, curDate, type);
		picker.setTitle("");
		bindPickerListener();
		if (type == 5) {
			if (picker_target_id == 1) {
				picker.setItems(callTypeOptions);
			} else if (picker_target_id == 0) {
				picker.setItems(defTypeOptions);
			}
		}
		picker.show(curDate);
	}

	private void bindPickerListener() {
		// The callback reads the pickerTarget field at confirm time, not the argument given to
		// showPicker, which is why each click handler sets the field before opening the picker.
		picker.setOnDateSetListener(new DateTimePicker.DateSetListener() {

			@Override
			public void onConfirm(String dateTime) {
				if (pickerTarget == 0) {
					callTypeButton.setText(dateTime);
				}
				if (pickerTarget == 1) {
					// Appends the same suffix used in onCreate, so the confirm handler can match
					// the label.
					defTypeButton.setText(dateTime + " "
							+ getResources().getString(R.string.defence_area));
				}
			}

			@Override
			public void onCancel(String dateTime) {
			}
		});
	}
}
