/*
 * Lists the stored users by name and offers three actions: tap a user to open the device main
 * page, long-press one to delete it and all its saved data, or tap the add button to go to
 * registration. Names come from AppDatabase.listUsers. A tapped name is looked up again with
 * queryUser to get its password and host number, which travel in a Bundle under the extra "bd".
 * Each way out, including Back, starts the next activity and then finishes this one, so this list
 * does not stay on the back stack.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.f.net.LoginTypeResolver;
import com.selbenix.account.LoginActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g19.adapter.LoginListAdapter;
import com.selbenix.moudle.g19.controller.AppDatabase;
import com.selbenix.moudle.g19.model.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class loginActivity extends Activity{
	
	/**
	 * Reused by the item and add-user click handlers; each one builds a new Intent before starting
	 * it.
	 */
	private Intent intent;
	
	private ListView userListView;
	private	LoginListAdapter mAdapter;
	
	private AppDatabase database;
	private boolean isFinished = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.g19_login);
		database = new AppDatabase(this);
		
		ImageButton addUser = (ImageButton)findViewById(R.id.chooseuser);
		userListView = (ListView)findViewById(R.id.userloginlist);
		// The adapter is filled once here; later deletions remove rows through the adapter instead
		// of reloading from the database.
		mAdapter = new LoginListAdapter(loginActivity.this, loadDatabaseData());
		
		userListView.setAdapter(mAdapter);
		userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				String userName = (String) userListView.getItemAtPosition(position);
				confirmDelete(userName);
				// Returning true consumes the long press, so the plain item click that opens the
				// user does not also fire.
				return true;
			}});
		
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long lon) {
				String userName = (String) userListView.getItemAtPosition(position);
				UserSettings userHost = new UserSettings(userName);
				// Only the name is set on the lookup object; the stored password and host number
				// come back from queryUser.
				UserSettings user = database.queryUser(userHost);
				intent = new Intent(loginActivity.this,MainPageActivity.class);
				Bundle bd = new Bundle();
				bd.putString("name", userName);
				bd.putString("password", user.getPassword());
				bd.putString("hostnum", user.getHostNum());
				intent.putExtra("bd", bd);
				startActivity(intent);
				// Finishing here means Back from the main page does not return to this list.
				finish();
			}			
		});
		
		addUser.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				intent = new Intent(loginActivity.this,RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	/**
	 * Keeps the database order; an empty user table gives an empty list.
	 */
	private List<String> loadDatabaseData(){
		List<String> listAdapter = new ArrayList<String>();
		List<UserSettings> deviceList = new ArrayList<UserSettings>();
		deviceList = database.listUsers();
		for(UserSettings user : deviceList){
			String userName = user.getUser();
			listAdapter.add(userName);
		}
		return listAdapter;
	}
	
	protected void confirmDelete(final String userName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.delete_ensure)+userName+"?");
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setPositiveButton(getResources().getString(R.string.confirm_g19),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	UserSettings user = new UserSettings(userName);
						// Every table tied to the user is cleared, some keyed by the UserSettings
						// object and some by the plain name. The row leaves the list only after
						// all of these deletes have run.
						database.deleteUser(user);
						database.deleteSockets(user);
						database.deleteTelephones(user);
						database.deleteDefenceMess(user);
						database.deleteRfidMess(user);
						database.deleteRfids(user);
						database.deleteTelecontrollers(user);
						database.deleteAllDisarmTimings(user);
						database.deleteTimingsByUser(userName);
						database.deleteDefences(user);
						database.deleteNetworkConfig(userName);
						mAdapter.removeSelectedItem();
						dialog.dismiss();
                    }
                });
		
        builder.setNegativeButton(getResources().getString(R.string.cancel_g19), 
        		new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                                dialog.dismiss();
		                            }
		                        });
		AlertDialog alert = builder.create();
		alert.show();
	}
	@Override
	public void onBackPressed() {
		// A login type above zero sends Back to MainActivity with NeedLogin set. Zero or less
		// opens the account-package LoginActivity, which is a different class from this one.
		if(LoginTypeResolver.getLoginType(loginActivity.this)>0){
			Intent intent = new Intent(loginActivity.this,
					MainActivity.class);
			intent.putExtra("NeedLogin", true);
			startActivity(intent);
		}else{
			Intent intent = new Intent(loginActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
