/*
 * Lists saved accounts from AreaStore and lets the user pick, delete or add one. Picking writes
 * the account's name, password and host number into the "user_message" preferences and opens
 * TabMainActivity. A long press asks to confirm deletion. The register button opens
 * RegistActivity, and its broadcast action rebuilds the list through a receiver kept from onCreate
 * to onDestroy. Back leaves for one of two screens, chosen by LoginTypeResolver.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.f.net.LoginTypeResolver;
import com.selbenix.activity.MainActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.database.AreaStore;
import com.selbenix.moudle.g18.bean.BaseSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity {

	private ListView listView;
	private Button registerButton;
	private SimpleAdapter adapter;
	private List<Map<String, Object>> accounts;
	private boolean checked = false;

	/**
	 * loadAccounts returns a new list each time, so a fresh SimpleAdapter is built and attached
	 * instead of notifying the old one, which still holds the previous list.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			accounts = loadAccounts();
			adapter = new SimpleAdapter(LoginActivity.this, accounts,
					R.layout.login_item_g18, new String[] { "username" },
					new int[] { R.id.login_name }) {
			};
			listView.setAdapter(adapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_g18);
		registerButton = (Button) findViewById(R.id.login_ok);
		listView = (ListView) findViewById(R.id.login_list);
		accounts = loadAccounts();
		adapter = new SimpleAdapter(this, accounts, R.layout.login_item_g18,
				new String[] { "username" }, new int[] { R.id.login_name }) {
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These keys are the ones the account screens read. commit writes synchronously,
				// so the values are saved before the next screen starts.
				SharedPreferences.Editor editor = getSharedPreferences(
						"user_message", Context.MODE_PRIVATE).edit();
				editor.putString("name", (String) accounts.get(position).get(
						"username"));
				editor.putString("password", (String) accounts.get(position)
						.get("password"));
				editor.putString("hostnum", (String) accounts.get(position)
						.get("hostnum"));
				editor.commit();
				Intent intent = new Intent(LoginActivity.this,
						TabMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final String name = (String) accounts.get(position).get(
						"username");
				confirmDelete(name);
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		registerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegistActivity.class);
				startActivity(intent);
			}
		});
		IntentFilter filter = new IntentFilter(RegistActivity.action);
		registerReceiver(refreshReceiver, filter);

	}

	/**
	 * Each base set becomes a map keyed "username", "password" (taken from the host password) and
	 * "hostnum". A null result from the store gives an empty list.
	 */
	private List<Map<String, Object>> loadAccounts() {
		List<BaseSet> messages = AreaStore.getInstance(this).getBaseSets();
		List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
		if (messages != null) {
			for (BaseSet sets : messages) {
				Map<String, Object> entrie = new HashMap<String, Object>();
				entrie.put("username", sets.getUsername());
				entrie.put("password", sets.getHostpass());
				entrie.put("hostnum", sets.getHostnum());
				accounts.add(entrie);
			}
		}
		return accounts;
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	protected void confirmDelete(final String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources()
				.getString(R.string.delete_sure)
				+ name + "?");

		builder.setTitle(getResources().getString(R.string.prompt));
		builder.setPositiveButton(
				getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AreaStore.getInstance(LoginActivity.this).deleteBaseSet(
								name);
						accounts = loadAccounts();
						// The deleted account must vanish from view, so the list is reloaded and a
						// new adapter is bound, as in the receiver.
						adapter = new SimpleAdapter(LoginActivity.this,
								accounts, R.layout.login_item_g18,
								new String[] { "username" },
								new int[] { R.id.login_name }) {
						};
						listView.setAdapter(adapter);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

    @Override
    public void onBackPressed() {
        // A positive login type opens MainActivity with the "NeedLogin" flag; zero or negative
        // opens the other package's LoginActivity. Either way this screen finishes.
        if (LoginTypeResolver.getLoginType(this) > 0) {
            Intent login = new Intent(this, MainActivity.class);
            login.putExtra("NeedLogin", true);
            startActivity(login);
        } else {
            startActivity(new Intent(this, com.selbenix.account.LoginActivity.class));
        }
        finish();
    }
}
