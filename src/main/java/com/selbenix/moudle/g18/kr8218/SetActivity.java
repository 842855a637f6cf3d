/*
 * Shows a settings screen as an expandable list whose rows come from parallel lists built in
 * onCreate: group titles, child titles per group and child icon resource ids per group, all
 * indexed by the same positions. Tapping a child does one of three things: it opens a dialog given
 * the stored user name, password and host number, starts another activity, or sends an SMS made of
 * the password plus a suffix to the host number. Those three values are read from the
 * "user_message" preferences at creation. A broadcast receiver re-reads the password and host
 * number when a password or host-number change is broadcast, so later taps use the new values.
 * Expanding a group collapses any other open group.
 */
package com.selbenix.moudle.g18.kr8218;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.SmsSender;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.g18.dialog.ChangeHostNumDialog;
import com.selbenix.moudle.g18.dialog.CidDialog;
import com.selbenix.moudle.g18.dialog.DelayArmTimeDialog;
import com.selbenix.moudle.g18.dialog.DelayCallTimeDialog;
import com.selbenix.moudle.g18.dialog.PasswordDialog;
import com.selbenix.moudle.g18.dialog.SysTimeDialog;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends Activity {

	private ExpandableListView expandableList;
	private List<String> groupNames;
	/**
	 * Outer index is the group position and inner index the child position; the shape must match
	 * childIcons so getChildView finds an icon for each title.
	 */
	private List<List<String>> childNames;
	/**
	 * Drawable resource ids laid out entry for entry like childNames.
	 */
	private List<List<Integer>> childIcons;
	private String userName;
	/**
	 * Kept current by the receiver; used as the prefix of each SMS command and passed to the
	 * dialogs.
	 */
	private String password;
	private String hostNum;
	SharedPreferences prefs;

	private boolean pending = false;

	/**
	 * Built at field initialisation with this activity as context; it reads groupNames, childNames
	 * and childIcons from the outer instance, so those lists must be filled before setAdapter
	 * runs.
	 */
	ExpandableAdapter adapter = new ExpandableAdapter(SetActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_g18);

		// Missing keys come back as an empty string, so with nothing saved the dialogs and SMS
		// commands get empty values.
		prefs = getSharedPreferences("user_message",
				MODE_PRIVATE);
		userName = prefs.getString("name", "");
		password = prefs.getString("password", "");
		hostNum = prefs.getString("hostnum", "");

		// The order of these adds fixes the groupPosition values tested in the child click
		// listener, so reordering here changes which action a row triggers.
		groupNames = new ArrayList<>();
		groupNames.add(getResources().getString(R.string.numset));
		groupNames.add(getResources().getString(R.string.timeset));
		groupNames.add(getResources().getString(R.string.areaset));
		groupNames.add(getResources().getString(R.string.messset));

		childNames = new ArrayList<>();
		List<String> child = new ArrayList<>();
		child.add(getResources().getString(R.string.machine_password));
		child.add(getResources().getString(R.string.netcenternum));
		child.add(getResources().getString(R.string.CID));
		childNames.add(child);
		child = new ArrayList<>();
		child.add(getResources().getString(R.string.systime));
		child.add(getResources().getString(R.string.delayarmtime));
		child.add(getResources().getString(R.string.delaycalltime));
		child.add(getResources().getString(R.string.armdisarm_time));
		childNames.add(child);
		child = new ArrayList<>();
		child.add(getResources().getString(R.string.area_g18));
		child.add(getResources().getString(R.string.areamess));
		child.add(getResources().getString(R.string.areanetnum));
		childNames.add(child);
		child = new ArrayList<>();
		child.add(getResources().getString(R.string.socket_on));
		child.add(getResources().getString(R.string.socket_off));
		childNames.add(child);
		child = new ArrayList<>();
		child.add(getResources().getString(R.string.illegal_arm));
		childNames.add(child);

		// Mirrors childNames row for row; for example the second group has four titles and four
		// icons, so child 3 there maps to the arm/disarm time icon.
		childIcons = new ArrayList<>();
		List<Integer> childIcon = new ArrayList<>();
		childIcon.add(R.drawable.expend_pass_g18);
		childIcon.add(R.drawable.expend_netcenternum_g18);
		childIcon.add(R.drawable.expend_cid_g18);
		childIcons.add(childIcon);
		childIcon = new ArrayList<>();
		childIcon.add(R.drawable.expend_time_g18);
		childIcon.add(R.drawable.expend_delaytime_g18);
		childIcon.add(R.drawable.expend_delaycalltime_g18);
		childIcon.add(R.drawable.expend_armdisarmtime_g18);
		childIcons.add(childIcon);
		childIcon = new ArrayList<>();
		childIcon.add(R.drawable.expend_area_g18);
		childIcon.add(R.drawable.expend_areamess_g18);
		childIcon.add(R.drawable.expend_areanetnum_g18);
		childIcons.add(childIcon);
		childIcon = new ArrayList<>();
		childIcon.add(R.drawable.expend_socket_on_g18);
		childIcon.add(R.drawable.expend_socket_off_g18);
		childIcons.add(childIcon);
		childIcon = new ArrayList<>();
		childIcon.add(R.drawable.expend_areamess_g18);
		childIcons.add(childIcon);

		expandableList = findViewById(R.id.expendlist);
		expandableList.setAdapter(adapter);
		expandableList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, final int groupPosition,
							final int childPosition, long id) {
						// Each group has its own if and switch; a child position not listed in its
						// switch does nothing.
						if (groupPosition == 0) {
							switch (childPosition) {
							case 0:
								new PasswordDialog().show10(SetActivity.this,
										password, userName, hostNum);
								break;
							case 1:
								Intent it = new Intent(SetActivity.this,
										NetCenterNumActivity.class);
								startActivity(it);
								break;
							case 2:
								new CidDialog().show(SetActivity.this,
										userName, password, hostNum);
								break;
							}
						}
						if (groupPosition == 1) {
							switch (childPosition) {
							case 0:
								new SysTimeDialog().show11(SetActivity.this,
										password, hostNum);
								break;
							case 1:
								new DelayArmTimeDialog().show8(
										SetActivity.this, userName, password,
										hostNum);
								break;
							case 2:
								new DelayCallTimeDialog().show9(SetActivity.this, userName, password, hostNum);
								break;
							case 3:
								Intent intent = new Intent(SetActivity.this,
										ArmDisarmActivity.class);
								startActivity(intent);
								break;
							}
						}
						if (groupPosition == 2) {
							switch (childPosition) {
							case 0:
								Intent it = new Intent(SetActivity.this,
										AreaActivity.class);
								startActivity(it);
								break;
							case 1:
								Intent intent1 = new Intent(SetActivity.this,
										AreaMessActivity.class);
								startActivity(intent1);
								break;
							case 2:
								Intent intent2 = new Intent(SetActivity.this,
										AreaNetNumActivity.class);
								startActivity(intent2);
								break;
							}
						}
						if (groupPosition == 3) {
							switch (childPosition) {
								case 0:
									// The command is the current password with "3#" appended, so a
									// password "1234" sends "12343#" to hostNum; the toast is
									// shown after the send call returns.
									SmsSender.sendSms(password + "3#",
											hostNum);
									Toast.makeText(
											getApplication(),
											getResources()
													.getString(
															R.string.sending),
											Toast.LENGTH_SHORT).show();
									break;
								case 1:
									// Same as the case above but with "4#" appended, for example
									// "1234" becomes "12344#".
									SmsSender.sendSms(password + "4#",
											hostNum);
									Toast.makeText(
											getApplication(),
											getResources()
													.getString(
															R.string.sending),
											Toast.LENGTH_SHORT).show();
									break;
							}
						}
						if (groupPosition == 4 && childPosition == 0) {
							Intent intent = new Intent(SetActivity.this, IllegalActivity.class);
							startActivity(intent);
						}
						// Returning false tells the list the click was not consumed, so its
						// default child-click handling still runs.
						return false;
					}
				});

		expandableList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					public void onGroupExpand(int groupPosition) {
						// Walks every group and collapses each expanded one other than the group
						// just opened.
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							if (i != groupPosition) {
								if (expandableList.isGroupExpanded(i)) {
									expandableList.collapseGroup(i);
								}
							}
						}
					}
				});
		
		// The same receiver is registered under two filters, so either broadcast triggers the
		// reload; one unregisterReceiver call in onDestroy removes both registrations.
		IntentFilter filter = new IntentFilter(PasswordDialog.passwordAction);
		registerReceiver(receiver,filter);
		IntentFilter filter3 = new IntentFilter(ChangeHostNumDialog.action);
		registerReceiver(receiver, filter3);
	}

	/** Reloads the stored password and host number after they change. */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Values come from preferences, not from the intent, so the sender must have saved
			// them before broadcasting; the user name is not re-read.
			prefs = getSharedPreferences("user_message",
					MODE_PRIVATE);
			password = prefs.getString("password", "");
			hostNum = prefs.getString("hostnum", "");
		}
	};
	/**
	 * Holders are stored in each row view's tag so a recycled row reuses its found views instead
	 * of calling findViewById again.
	 */
	class ChildViewHolder {
		public TextView title;
		public ImageView icon;
	}

	class GroupViewHolder {
		public ImageView icon;
		public TextView title;
	}

	public class ExpandableAdapter extends BaseExpandableListAdapter {

		private Context context;

		public ExpandableAdapter(Context context) {
			this.context = context;
		}

		public int getGroupCount() {
			return groupNames.size();
		}

		public int getChildrenCount(int groupPosition) {
			return childNames.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groupNames.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childNames.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * The child id is only the child position, so children in different groups share ids.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder = null;
			// Inflates and caches a holder only for a new row; a recycled convertView already
			// carries its holder in its tag.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expendlist_group_g18, null);
				viewHolder = new GroupViewHolder();
				viewHolder.title = convertView.findViewById(R.id.txt);
				viewHolder.icon = convertView.findViewById(R.id.group_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(groupNames.get(groupPosition));
			// The group icon switches between the pressed and normal drawable according to whether
			// the group is expanded.
			if (isExpanded)
				viewHolder.icon.setImageResource(R.drawable.expend_pressed_g18);
			else
				viewHolder.icon.setImageResource(R.drawable.expend_g18);
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder viewHolder = null;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expendlist_item_g18, null);
				viewHolder = new ChildViewHolder();
				viewHolder.title = convertView.findViewById(R.id.txt);
				viewHolder.icon = convertView.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(childNames.get(groupPosition).get(
					childPosition));
			// The icon is set as the view's background, not its image source.
			viewHolder.icon.setBackgroundResource((Integer) childIcons.get(
					groupPosition).get(childPosition).intValue());
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	protected void onDestroy() {
		// Any exception from unregistering is swallowed so super.onDestroy still runs.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
