package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selbenix.gplay.w2.R;

/**
 * The countries a phone number can be registered in; the one tapped goes to the registration by
 * the broadcast ACTION_COUNTRY_CHOOSE ("info": its name and calling code).
 */
public class SearchListActivity extends BaseActivity {
	private String[] countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		countries = getResources().getStringArray(R.array.country_codes);
		String[] names = new String[countries.length];
		for (int i = 0; i < countries.length; i++) {
			names[i] = countries[i].split(":")[0] + "  +" + countries[i].split(":")[1];
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent("com.selbenix.gplay.w2.ACTION_COUNTRY_CHOOSE");
				intent.setPackage(getPackageName());
				intent.putExtra("info", countries[position].split(":"));
				sendBroadcast(intent);
				finish();
			}
		});
		setContentView(list);
	}

	/** The name of the country with the calling code, or "" for none listed. */
	public static String getNameByCode(Context context, int code) {
		for (String country : context.getResources().getStringArray(R.array.country_codes)) {
			if (country.endsWith(":" + code)) {
				return country.split(":")[0];
			}
		}
		return "";
	}

	/**
	 * Id 65 identifies this screen to BaseActivity.
	 */
	@Override
	public int getActivityId() {
		return 65;
	}
}
