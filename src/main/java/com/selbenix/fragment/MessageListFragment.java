/*
 * Shows the user's alarm message history in a pull-to-refresh list. Creating the view shows a
 * progress dialog, queues a JSON request on the app's shared request queue and arms a ten-second
 * failure timeout; a pull-down sends the same request again. The response listener turns each
 * record into a message line and a detail block, rewriting device numbers into names kept in
 * AppPreferences through localizeAlarmText. It then posts a success or failure code to a Handler,
 * which updates the adapter, the refresh layout and the dialog. The record list, initialLoad and
 * lastMessageTime are shared between the request callbacks, that Handler and onPause.
 */
package com.selbenix.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.f.net.DialogHelper;
import com.f.net.Logger;
import com.f.net.StringUtil;
import com.selbenix.MyApplication;
import com.selbenix.activity.MainActivity;
import com.selbenix.adapter.AlarmRecordAdapter;
import com.selbenix.common.AppPreferences;
import com.selbenix.entity.AlarmRecordEntity;
import com.selbenix.gplay.w2.R;
import com.selbenix.moudle.w1.widget.PullToRefreshLayout;
import com.selbenix.moudle.w1.widget.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the layout's refresh listener in onCreateView; only the pull-down callback
 * does work, because pull-up is turned off on the list.
 */
public class MessageListFragment extends Fragment implements PullToRefreshLayout.RefreshListener {

    /**
     * Filled from the latest response and handed to the adapter; the item click handler reads it
     * by the clicked position.
     */
    private ArrayList<AlarmRecordEntity> alarmRecords;

    /**
     * Message codes are Handler_key ordinals. The delayed GET_DATA_FAILED message acts as the
     * request timeout, so the success and parse-failure paths remove it before posting their own
     * code.
     */
    private Handler handler;

    private AppPreferences settings;

    private MainActivity activity;

    private AlarmRecordAdapter adapter;

    private PullToRefreshLayout refreshLayout;

    /**
     * True from onCreateView until the first pull-down; while true, a success skips refreshFinish
     * because no pull animation was started.
     */
    private boolean initialLoad;

    /**
     * Epoch value parsed from the first record of the latest response; it stays 0 until one is
     * parsed, and onPause then saves the current time instead.
     */
    private long lastMessageTime;

    /**
     * Local offset from UTC in milliseconds, set in onCreateView and added to every parsed alarm
     * time before it is formatted.
     */
    private long timeZoneOffsetMillis;

    /**
     * Sent as the skip query parameter; nothing in this class changes it, so every request asks
     * for the first page.
     */
    private int skip = 0;

    /**
     * Also the initial capacity of the record list.
     */
    private int limit = 100;//每页最多获取条数

    /**
     * Kept in fields so onDestroyView can dismiss both dialogs if they are still open.
     */
    private ProgressDialog loadingDialog;

    private Dialog alertDialog;

    public MessageListFragment() {

        alarmRecords = new ArrayList<>(limit);

        // Built with the no-argument constructor, so it delivers messages on the looper of the
        // thread that creates the fragment, where the views, adapter and toast are touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // values()[what] maps the ordinal back to the key, so only codes sent as
                // Handler_key ordinals may be posted here.
                Handler_key key = Handler_key.values()[msg.what];
                switch (key) {
                    case GET_DATA_SUCCESS:
                        DialogHelper.dismissDialogs(loadingDialog);
                        if (!initialLoad) {
                            refreshLayout.refreshFinish(0);
                        }
                        adapter.setRecords(alarmRecords);
                        break;
                    case GET_DATA_FAILED:
                        DialogHelper.dismissDialogs(loadingDialog);
                        // Also runs when the ten-second timeout posted in onCreateView fires, so
                        // the user sees the load-failure toast in that case too.
                        refreshLayout.refreshFinish(1);
                        Toast.makeText(activity, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters come from the container the
        // fragment manager places it in.
        View convertView = inflater.inflate(R.layout.fragment_alarm_record, null);
        activity = (MainActivity) getActivity();
        settings = new AppPreferences(activity);

        refreshLayout = (PullToRefreshLayout) convertView.findViewById(R.id.refresh_view);
        PullableListView listView = (PullableListView) convertView.findViewById(R.id.content_view);
        // Only pull-down refresh is used, which matches the empty onLoadMore.
        listView.setPullUpEnabled(false);
        adapter = new AlarmRecordAdapter(activity);
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the record's message line and its detail block (module text plus local
                // time) built in parseAlarms; the reference is stored so onDestroyView can dismiss
                // the dialog.
                alertDialog = DialogHelper.showContextConfirmDialog(
                        activity, null,
                        alarmRecords.get(position).getAlarmWholeMsg() + "\n" +
                                alarmRecords.get(position).getAlarmWholeModule(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                alertDialog.show();
            }
        });

        Date date = new Date();
        // getTimezoneOffset returns UTC minus local time in minutes, so it is negated and scaled:
        // at UTC+8 it returns -480, giving 480 × 60000 = 28,800,000 ms.
        timeZoneOffsetMillis = -1 * date.getTimezoneOffset() * 60000;
        initialLoad = true;

        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();

        // The request is queued before the timeout is posted; a response slower than ten seconds
        // arrives after the failure toast has already been shown.
        loadAlarmRecords();
        handler.sendEmptyMessageDelayed(Handler_key.GET_DATA_FAILED.ordinal(), 10000);

        return convertView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first record's alarm time as the last read time, or the current time if no
        // record has been parsed yet.
        settings.setLastReadTime(lastMessageTime == 0 ? System.currentTimeMillis() : lastMessageTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogHelper.dismissDialogs(loadingDialog, alertDialog);
        // Removes the pending timeout so it cannot touch the views after they are gone.
        handler.removeMessages(Handler_key.GET_DATA_FAILED.ordinal());
        // The tag must match the one used in addToRequestQueue, or the pending request is not
        // cancelled.
        MyApplication.requestQueue.cancelPendingRequests("AlarmLogActivity");
    }

    private void loadAlarmRecords() {
        // Query type is fixed at 2; limit and skip come from the fields above.
        String url = "https://" + settings.getOpenApiDomain() +
                "/app/messages?type=2&limit=" + limit + "&skip=" + skip;
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    // Any exception from parsing or date parsing is printed, the records parsed so
                    // far are shown, and a failure is reported in place of the success message.
                    parseAlarms((JSONObject) response);
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.setRecords(alarmRecords);
                    // Drops the pending timeout so the failure is reported once, from here.
                    handler.removeMessages(Handler_key.GET_DATA_FAILED.ordinal());
                    handler.sendEmptyMessage(Handler_key.GET_DATA_FAILED.ordinal());
                }
            }

            private void parseAlarms(JSONObject response) throws Exception {
                // Cleared first, so each response replaces the list rather than extending it.
                alarmRecords.clear();
                JSONArray records = response.getJSONArray("objects");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    // Each record's content field is itself a JSON string; its own content field
                    // holds the alarm text.
                    JSONObject body = new JSONObject(record.getString("content"));
                    String content = body.getString("content");//报警信息
                    AlarmRecordEntity alarmRecord = new AlarmRecordEntity();
                    StringBuilder strBuf = new StringBuilder(content);
                    // Example: "Alarm!\nModel: W10 (AB12)" gives firstBang 5 and the bracket pair
                    // around "AB12".
                    int firstBang = strBuf.indexOf("!");
                    int leftBracket = strBuf.lastIndexOf("(");
                    int rightBracket = strBuf.lastIndexOf(")");
                    // Only texts with a bracketed part become records; others are skipped and not
                    // added. The text inside the last brackets is the device key for every name
                    // lookup.
                    if (leftBracket != -1 && rightBracket != -1 && rightBracket >= leftBracket) {
                        String mac = strBuf.substring(leftBracket + 1, rightBracket);
                        String module;
                        String msg;
                        String model;
                        // With no "!", the text is split at its first newline. If there is no
                        // newline either, substring(0, -1) throws, and onResponse reports the
                        // whole response as failed.
                        if (firstBang == -1) {
                            firstBang = strBuf.indexOf("\n");
                            msg = strBuf.substring(0, firstBang);
                            module = strBuf.substring(firstBang + 1);
                            model = strBuf.substring(firstBang + 1, leftBracket);
                        } else {
                            msg = strBuf.substring(0, firstBang + 1);
                            module = "";
                            if (firstBang + 1 < strBuf.length()) {
                                module = strBuf.substring(firstBang + 2);
                            }
                            model = strBuf.substring(firstBang + 1, leftBracket);
                        }
                        // Only the first label form found is replaced by the localized model
                        // label.
                        if (module.contains("Model")) {//设备型号
                            module = module.replace("Model", getString(R.string.alarm_log_model));
                        } else if (module.contains("机型")) {
                            module = module.replace("机型", getString(R.string.alarm_log_model));
                        }
                        module = new StringBuilder().append(module).toString();

                        // Names are substituted first, and "!" is appended afterwards only when
                        // the result has none.
                        msg = localizeAlarmText(mac, model, msg);
                        if(!msg.contains("!")){
                            msg += "!";
                        }
                        alarmRecord.setAlarmWholeMsg(msg);


                        String alarmTimeUtc = record.getString("created_at");
                        // The pattern has a literal 'Z', so parsing uses the device's default
                        // zone. At UTC+8, a stamp of 00:00:00Z parses as 00:00 local time; adding
                        // the 8-hour offset makes the formatted text read 08:00, which is the
                        // local time of that UTC instant.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        long alarmTime = formatter.parse(alarmTimeUtc).getTime();

                        long localTime = alarmTime + timeZoneOffsetMillis;
                        // "E" adds the abbreviated day name, in English because of Locale.US.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd E HH:mm:ss", Locale.US);
                        String alarmTime2Str = sdf.format(localTime);

                        // Detail block layout: module text, a newline, then the localized time
                        // label and the formatted local time.
                        alarmRecord.setAlarmWholeModule(new StringBuilder(module).append("\n")
                                .append(getString(R.string.time)).append(" ").append(alarmTime2Str).toString());
                        alarmRecords.add(alarmRecord);

                        // Set only when the first array element had a bracketed part; otherwise
                        // the previous value is kept.
                        if (i == 0) {//获取最后一条报警消息的时间
                            lastMessageTime = alarmTime;
                        }
                    }
                }
                // Reached only when every record parsed, so the success code is posted once and
                // the timeout is cancelled.
                handler.removeMessages(Handler_key.GET_DATA_FAILED.ordinal());
                handler.sendEmptyMessage(Handler_key.GET_DATA_SUCCESS.ordinal());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The timeout is not removed on this path.
                Logger.info("TAG", "获取报警记录失败: " + error);
                handler.sendEmptyMessage(Handler_key.GET_DATA_FAILED.ordinal());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sent with every request: JSON content type, an application id and the user token
                // from AppPreferences.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("X-Gizwits-Application-Id", "YOUR_GIZWITS_APP_ID");
                headers.put("X-Gizwits-User-token", settings.getToken());
                return headers;
            }
        };
        // The same tag is used for cancellation in onDestroyView.
        MyApplication.requestQueue.addToRequestQueue(request, "AlarmLogActivity");
    }

    /**
     * Leaves initialLoad unchanged and shows no progress dialog or timeout; the result goes
     * through the same Handler codes.
     */
    public void reload() {
        loadAlarmRecords();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Cleared before loading so the success handler ends the pull animation with
        // refreshFinish(0).
        initialLoad = false;
        loadAlarmRecords();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    /**
     * Rewrites numbered zones, sensors, remotes, users and doors in an alarm text into
     * user-defined names. It looks only after the first colon, chooses a branch by the model
     * substring, and takes names from AppPreferences keyed by the device key. Any exception leaves
     * msg as it was before the failing step.
     */
    private String localizeAlarmText(String mac, String model, String msg) {
        int index;
        // An ASCII colon wins over the full-width one when both are present.
        if (msg.contains(":")) {
            index = msg.indexOf(":");
        } else {
            index = msg.indexOf("：");
        }

        if (index == -1) {
            return msg;
        }

        // The tail begins at the colon and is used only to decide which pattern applies; the index
        // arithmetic below works on the full msg.
        String tail = msg.substring(index);
        try {
            // Models are matched by substring, so the order matters. W10, W18 and W19 all contain
            // W1, so they are tested before the W1 branch; the W2 branch excludes W20 explicitly.
            if (model.contains("W10")) {
                StringBuilder strBuf = new StringBuilder(msg);
                // Single-digit numbers only. For "2防区3号探测器", z is "2" and s is "3". The sensor
                // span is the digit plus its four-character marker, and the zone span is the digit
                // plus its two-character marker.
                if (tail.contains("防区")
                        && tail.contains("号探测器")) {//防区1号探测器
                    int zone = msg.lastIndexOf("防区");
                    int sensor = msg.lastIndexOf("号探测器");
                    String z = msg.substring(zone - 1, zone);//防区号
                    String s = msg.substring(sensor - 1, sensor);
                    // The sensor, after the zone, is replaced first so the zone's positions still hold.
                    msg = strBuf.replace(sensor - 1, sensor + 4, settings.getSensorName(mac, Integer.parseInt(z), Integer.parseInt(s)))
                            .replace(zone - 1, zone + 2, settings.getZoneName(mac, Integer.parseInt(z)))
                            .toString();
                } else if (tail.contains("Zone ") && tail.contains("Sensor ")) {
                    // Example "Zone 2 Sensor 3": z is read at zone+5 and s at sensor+7. The spans
                    // replaced are "Sensor 3" (8 characters) and "Zone 2" (6 characters), sensor
                    // first.
                    int zone = msg.lastIndexOf("Zone");
                    int sensor = msg.lastIndexOf("Sensor");
                    String z = msg.substring(zone + 5, zone + 6);
                    String s = msg.substring(sensor + 7, sensor + 8);
                    msg = strBuf.replace(sensor, sensor + 8, settings.getSensorName(mac, Integer.parseInt(z), Integer.parseInt(s)))
                            .replace(zone, zone + 6, settings.getZoneName(mac, Integer.parseInt(z)))
                            .toString();
                }
            } else if (model.contains("W2") && !model.contains("W20")) {
                // "Alarming" is replaced everywhere in the text. The zone number is read from the
                // two characters after "Zone " and trimmed, so "Zone 7 " gives "7" and "Zone 12"
                // gives "12".
                String localized = msg;
                if (tail.contains("Alarming")) {//报警中
                    localized = msg.replace("Alarming", getString(R.string.push_msg_alarming));
                }
                // replace() substitutes every occurrence of "Zone N", not only the last one.
                if (tail.contains("Zone ")) {
                    int zone = localized.lastIndexOf("Zone");
                    String z = localized.substring(zone + 5, zone + 7).trim();
                    msg = localized.replace("Zone " + z, settings.getW2ZoneName(mac, Integer.parseInt(z)));
                }
            } else if (model.contains("K7")) {
                if (tail.contains("Zone ")) {
                    // Same two-character, trimmed zone read as the W2 branch, using the K7 name
                    // table.
                    int zone = msg.lastIndexOf("Zone");
                    String z = msg.substring(zone + 5, zone + 7).trim();
                    msg = msg.replace("Zone " + z, settings.getK7ZoneName(mac, Integer.parseInt(z)));
                }
            } else if (model.contains("W19")) {
                if (tail.contains("Zone ")) {
                    // Same pattern as K7, using the W19 name table.
                    int zone = msg.lastIndexOf("Zone");
                    String z = msg.substring(zone + 5, zone + 7).trim();
                    msg = msg.replace("Zone " + z, settings.getW19ZoneName(mac, Integer.parseInt(z)));
                }
            } else if (model.contains("W18")) {
                if (tail.contains("Zone NO.")) {
                    // "Zone NO." is 8 characters, so the number is read from the next two
                    // characters and trimmed.
                    int zone = msg.lastIndexOf("Zone NO.");
                    String z = msg.substring(zone + 8, zone + 10).trim();
                    msg = msg.replace("Zone NO." + z, settings.getW18ZoneName(mac, Integer.parseInt(z)));
                } else if (tail.contains("防区报警")) {
                    // The number is whatever lies between the colon and the last zone marker,
                    // trimmed; for ": 3防区报警" that is "3".
                    String z = msg.substring(index + 1, msg.lastIndexOf("防区")).trim();
                    msg = msg.replace(z + "防区", settings.getW18ZoneName(mac, Integer.parseInt(z)));
                }
            } else if (model.contains("W1")) {
                // A space comes between digit and marker here, so the digit is read two characters
                // before the marker, as in "5 防区".
                if (tail.contains(" 防区")) {
                    int zone = msg.lastIndexOf("防区");
                    String z = msg.substring(zone - 2, zone - 1);
                    msg = msg.replace(z + " 防区", settings.getZoneName(mac, Integer.parseInt(z)));
                } else if (tail.contains("防区")) {
                    int zone = msg.lastIndexOf("防区");
                    String z = msg.substring(zone - 1, zone);
                    // A digit 0 before the marker is taken to come from "100防区", which is replaced
                    // by fixed text rather than a stored name.
                    if (z.equals("0")) {
                        msg = msg.replace("100防区", "遥控器");
                    } else {
                        msg = msg.replace(z + "防区", settings.getZoneName(mac, Integer.parseInt(z)));
                    }
                } else if (tail.contains("NO.100")) {
                    msg = msg.replace("NO.100", "Remote Control");
                } else if (tail.contains("Zone NO.")) {
                    // The zone digit is the single character after the last '.'.
                    int zone = msg.lastIndexOf(".");
                    String z = msg.substring(zone + 1, zone + 2);
                    msg = msg.replace("Zone NO." + z, settings.getZoneName(mac, Integer.parseInt(z)));
                }
            } else if (model.contains("WP6")) {
                // Like the branches below, it skips the spaces after the colon so index lands on
                // the first non-space character; text ending in spaces makes charAt throw, and msg
                // is then left unchanged.
                StringBuilder strBuf = new StringBuilder(msg);
                // skip the spaces after the colon
                while (strBuf.charAt(++index) == ' ') {
                    continue;
                }
                if (tail.contains("号遥控器")) {
                    // One digit; the span replaced is that digit plus its four-character marker.
                    int r = Integer.parseInt(strBuf.substring(index, index + 1));
                    String remoteName = settings.getWp6Scene(mac, r);
                    // An empty stored name leaves the text as it is; this holds in every branch
                    // below.
                    if (!StringUtil.isEmpty(remoteName)) {
                        msg = strBuf.replace(index, index + 5, remoteName).toString();
                    }
                } else if (tail.contains("Remote")) {
                    // The number is the digit after the last '.'. The replaced span starts at
                    // index and is 11 characters long, for example "Remote NO.3", so the text
                    // after the colon must start with that label.
                    int p = strBuf.lastIndexOf(".");
                    int r = Integer.parseInt(strBuf.substring(p + 1, p + 2));
                    String remoteName = settings.getWp6Scene(mac, r);
                    if (!StringUtil.isEmpty(remoteName)) {
                        msg = strBuf.replace(index, index + 11, remoteName).toString();
                    }
                } else if (tail.contains("号探测器")) {
                    int s = Integer.parseInt(strBuf.substring(index, index + 1));
                    String sensorName = settings.getWp6Sensor(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(index, index + 5, sensorName).toString();
                    }
                } else if (tail.contains("Sensor")) {
                    int p = strBuf.lastIndexOf(".");
                    int s = Integer.parseInt(strBuf.substring(p + 1, p + 2));
                    String sensorName = settings.getWp6Sensor(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(index, index + 11, sensorName).toString();
                    }
                }
            } else if (model.contains("WP7")) {
                // Same remote and space handling as WP6, including the WP6 scene names; custom
                // zones are added.
                StringBuilder strBuf = new StringBuilder(msg);
                while (strBuf.charAt(++index) == ' ') {
                    continue;
                }

                if (tail.contains("号遥控器")) {
                    int r = Integer.parseInt(strBuf.substring(index, index + 1));//号遥控器
                    String remoteName = settings.getWp6Scene(mac, r);
                    if (!StringUtil.isEmpty(remoteName)) {
                        msg = strBuf.replace(index, index + 5, remoteName).toString();
                    }
                } else if (tail.contains("Remote")) {
                    int p = strBuf.lastIndexOf(".");
                    int r = Integer.parseInt(strBuf.substring(p + 1, p + 2));
                    String remoteName = settings.getWp6Scene(mac, r);
                    if (!StringUtil.isEmpty(remoteName)) {
                        msg = strBuf.replace(index, index + 11, remoteName).toString();
                    }
                } else if (tail.contains("自定义")) {
                    // For "自定义1 已触发", the digit is three characters after the marker, and the five
                    // replaced characters are the marker, the digit and the next character.
                    int p = strBuf.lastIndexOf("自定义");//防区自定义1 已触发延时报警
                    int s = Integer.parseInt(strBuf.substring(p + 3, p + 4));
                    String sensorName = settings.getWp6Sensor(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p, p + 5, sensorName).toString();
                    }
                } else if (tail.contains("Custom Zone No.")) {
                    // 16 characters from index matches a label such as "Custom Zone No.5".
                    int p = strBuf.lastIndexOf(".");
                    int s = Integer.parseInt(strBuf.substring(p + 1, p + 2));
                    String sensorName = settings.getWp6Sensor(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(index, index + 16, sensorName).toString();
                    }
                }
            } else if (model.contains("K5")) {
                // Each replace edits strBuf in place, so the zone and remote steps below run on
                // text that may already have its user replaced; msg ends up as the result of the
                // last successful replacement.
                StringBuilder strBuf = new StringBuilder(msg);
                while (strBuf.charAt(++index) == ' ') {
                    continue;
                }

                int s;
                String sensorName;

                // For "1号用户", the digit is at index and four characters are replaced.
                if (tail.contains("号用户")) {//1号用户
                    s = Integer.parseInt(strBuf.substring(index, index + 1));
                    sensorName = settings.getK5UserName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(index, index + 4, sensorName).toString();
                    }
                } else if (tail.contains("User")) {//User 1 Added
                    // For "User 1 Added", the digit is at index+5 and the six characters "User 1"
                    // are replaced.
                    int sp = index + 5;
                    int ep = sp + 1;
                    s = Integer.parseInt(strBuf.substring(sp, ep));
                    sensorName = settings.getK5UserName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(index, index + 6, sensorName).toString();
                    }
                }

                // Texts that mention the 10-99 range are left alone.
                if (tail.contains("防区") && !tail.contains("10-99防区")) {
                    int p = strBuf.lastIndexOf("防区");
                    boolean newType = false;
                    // With the extra 号 character, p is moved back onto it, so the digits are
                    // counted before it and one more character is replaced.
                    if (tail.contains("号防区")) {//延时1号防区报警！
                        newType = true;
                        p = p - 1;
                    }
                    s = 0;
                    // Counts digits backwards. For "延时12号防区报警", s becomes 2 and "12号防区" is
                    // replaced; without 号, "12防区" would be replaced.
                    while (strBuf.charAt(p - 1 - s) >= '0' && strBuf.charAt(p - 1 - s) <= '9') {
                        s++;
                    }
                    int sp = p - s;
                    int ep = sp + s;
                    String zoneNum = strBuf.substring(sp, ep).trim();
                    s = Integer.parseInt(zoneNum);
                    sensorName = settings.getK5ZoneName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep + 2 + (newType ? 1 : 0), sensorName).toString();
                    }
                } else if ((tail.contains("Zone No.") && !tail.contains("Zone No.10-99"))
                        || (tail.contains("Zone NO.") && !tail.contains("Zone NO.10-99"))) {//Zone No.5
                    // Counts digits after the last '.', then replaces from p-7 (the 'Z' of "Zone
                    // No.") through them. For example, "Zone No.15" gives zone 15.
                    int p = strBuf.lastIndexOf(".");
                    s = 0;
                    while (strBuf.charAt((p + 1) + s) >= '0' && strBuf.charAt((p + 1) + s) <= '9') {
                        s++;
                    }
                    int sp = p + 1;
                    int ep = sp + s;
                    String zoneNum = strBuf.substring(sp, ep).trim();
                    s = Integer.parseInt(zoneNum);
                    sensorName = settings.getK5ZoneName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 7, ep, sensorName).toString();
                    }
                }

                if (tail.contains("号遥控器")) {
                    // s1 counts spaces before the marker and s2 the characters before those, up to
                    // a space, a colon or the start of the text. For ": 3号遥控器", r = 3 and "3号遥控器"
                    // is replaced.
                    int p = strBuf.lastIndexOf("号遥控器");
                    int s1 = 0;
                    while (strBuf.charAt(p - s1 - 1) == ' ') {
                        s1++;
                    }
                    int s2 = 0;
                    while (true) {
                        if (p - s1 - s2 - 1 < 0) {
                            break;
                        }
                        char c = strBuf.charAt(p - s1 - s2 - 1);
                        if (c != ' ' && c != ':' && c != '：') {
                            s2++;
                        } else {
                            break;
                        }
                    }
                    int sp = p - s1 - s2;
                    int r = Integer.parseInt(strBuf.substring(sp, p));
                    String remoteName = settings.getK5RemoteName(mac, r);
                    if (!StringUtil.isEmpty(remoteName)) {
                        msg = strBuf.replace(sp, p + 4, remoteName).toString();
                    }
                } else if (tail.contains("Remote No.") || tail.contains("Remote NO.")) {
                    // For "Remote No.4 low", s1 = 0 and s2 = 1, so the number is "4" and the span
                    // from p-9 (the 'R') to ep is replaced. The number must be followed by a
                    // space, or charAt runs past the end and msg stays unchanged.
                    int p = strBuf.lastIndexOf(".");
                    int s1 = 0;
                    while (strBuf.charAt(p + 1 + s1) == ' ') {
                        s1++;
                    }
                    int s2 = 0;
                    while (strBuf.charAt(p + s1 + s2 + 1) != ' ') {
                        s2++;
                    }
                    int sp = p + s1;
                    int ep = sp + s2 + 1;
                    int r = Integer.parseInt(strBuf.substring(sp + 1, ep));
                    String remoteName = settings.getK5RemoteName(mac, r);
                    if (!StringUtil.isEmpty(remoteName)) {
                        msg = strBuf.replace(p - 9, ep, remoteName).toString();
                    }
                }
            } else if (model.contains("WM7")) {
                // Skips the spaces after the colon, as in the WP6 branch.
                StringBuilder strBuf = new StringBuilder(msg);
                while (strBuf.charAt(++index) == ' ') {
                    continue;
                }
                String sensorName;
                int s;
                int sp;
                int ep;
                if (tail.contains("号遥控器")) {
                    // The remote digit is one character after index, and it is replaced together
                    // with the four-character marker.
                    sp = index + 1;
                    ep = sp + 1;
                    s = Integer.parseInt(strBuf.substring(sp, ep));
                    sensorName = settings.getWm7RemoteName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep + 4, sensorName).toString();
                    }
                } else if (tail.contains("Remote")) {
                    // The digit follows the last '.', and the replaced span starts nine characters
                    // before it, at the start of the "Remote" label.
                    sp = strBuf.lastIndexOf(".");
                    ep = sp + 2;
                    s = Integer.parseInt(strBuf.substring(sp + 1, ep));
                    sensorName = settings.getWm7RemoteName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp - 9, ep, sensorName).toString();
                    }
                } else if (tail.contains("区探测器") || tail.contains("区有人")) {
                    // The digit at index and the character after it are replaced; for "1区有人", "1区"
                    // is replaced and "有人" is kept.
                    sp = index;
                    ep = sp + 1;
                    s = Integer.parseInt(strBuf.substring(sp, ep));
                    sensorName = settings.getWm7DoorBellName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep + 1, sensorName).toString();
                    }
                } else if (tail.contains("Sensor")) {//Sensor 1
                    // For "Sensor 1", the digit is at index+7 and "Sensor 1" is replaced.
                    sp = index + 7;
                    ep = sp + 1;
                    s = Integer.parseInt(strBuf.substring(sp, ep));
                    sensorName = settings.getWm7DoorBellName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(index, ep, sensorName).toString();
                    }
                } else if (tail.contains("Zone")) {//Zone 1
                    // For "Zone 1", the digit is at index+5 and "Zone 1" is replaced.
                    sp = index + 5;
                    ep = sp + 1;
                    s = Integer.parseInt(strBuf.substring(sp, ep));
                    sensorName = settings.getWm7DoorBellName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(index, ep, sensorName).toString();
                    }
                }
            } else if (model.contains("WM522")) {
                // There is no space skipping here. The Chinese markers expect a single digit
                // directly before them, and each branch replaces that digit plus the marker.
                StringBuilder strBuf = new StringBuilder(msg);
                String sensorName;
                int s;
                int p;
                int sp;
                int ep;
                if (tail.contains("号遥控器")) {//8号遥控器
                    p = strBuf.lastIndexOf("号遥控器");
                    sp = p - 1;
                    ep = p + 4;
                    s = Integer.parseInt(strBuf.substring(sp, p));
                    sensorName = settings.getWm522RemoteName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep, sensorName).toString();
                    }
                } else if (tail.contains("号探测器")) {//1号探测器
                    p = strBuf.lastIndexOf("号探测器");
                    sp = p - 1;
                    ep = p + 4;
                    s = Integer.parseInt(strBuf.substring(sp, p));
                    sensorName = settings.getWm522SensorName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep, sensorName).toString();
                    }
                } else if (tail.contains("自定义1区") || tail.contains("自定义2区") || tail.contains("自定义3区")) {
                    p = strBuf.lastIndexOf("自定义");
                    s = Integer.parseInt(strBuf.substring(p + 3, p + 4));
                    sensorName = settings.getCustomZoneName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p, p + 5, sensorName).toString();
                    }
                } else if (tail.contains("号门")) {//2号门
                    p = strBuf.lastIndexOf("号门");
                    sp = p - 1;
                    ep = p + 2;
                    s = Integer.parseInt(strBuf.substring(sp, p));
                    sensorName = settings.getWm522DoorName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep, sensorName).toString();
                    }
                } else if (tail.contains("区门磁")) {//门磁1区门磁
                    p = strBuf.lastIndexOf("区门磁");
                    sp = p - 1;
                    ep = p + 3;
                    s = Integer.parseInt(strBuf.substring(sp, p));
                    sensorName = settings.getWm522DoorName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep, sensorName).toString();
                    }
                } else if (Pattern.compile(".*红外[1-4]区有人.*").matcher(tail).matches()) {//报警!红外1区有人、
                    p = strBuf.lastIndexOf("区有人");
                    s = Integer.parseInt(strBuf.substring(p - 1, p));
                    sensorName = settings.getWm522PirName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 3, p + 1, sensorName).toString();
                    }
                } else if (tail.contains("区有人")) {//1区有人、
                    // Replaces only the digit and "区", so "1区有人" keeps "有人".
                    p = strBuf.lastIndexOf("区有人");
                    sp = p - 1;
                    ep = p + 1;
                    s = Integer.parseInt(strBuf.substring(sp, p));
                    sensorName = settings.getWm522PirName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep, sensorName).toString();
                    }
                } else if (tail.contains("区红外")) {//1区红外!
                    p = strBuf.lastIndexOf("区红外");
                    sp = p - 1;
                    ep = p + 3;
                    s = Integer.parseInt(strBuf.substring(sp, p));
                    sensorName = settings.getWm522PirName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(sp, ep, sensorName).toString();
                    }
                } else if (tail.contains("Remote NO.")) {
                    // In the English "NO." branches, the number is the single digit after the last
                    // '.'. The replaced span runs from the start of the label through that digit:
                    // 9 characters back from '.' for Remote and Sensor, 14 for Custom Zone and
                    // Door Sensor, 6 for PIR, and 7 for Zone and Door.
                    p = strBuf.lastIndexOf(".");
                    sp = p + 2;
                    ep = p + 1;
                    s = Integer.parseInt(strBuf.substring(ep, sp));//NO.6 低电量报警!
                    sensorName = settings.getWm522RemoteName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 9, sp, sensorName).toString();
                    }
                } else if (tail.contains("Sensor NO.") && !tail.contains("Door Sensor NO.")) {//NO.4 正在报警!
                    // Door-sensor texts are excluded so that they reach their own branch, whose
                    // label is 14 characters long.
                    p = strBuf.lastIndexOf(".");
                    sp = p + 2;
                    ep = p + 1;
                    s = Integer.parseInt(strBuf.substring(ep, sp));
                    sensorName = settings.getWm522SensorName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 9, sp, sensorName).toString();
                    }
                } else if (tail.contains("Custom Zone NO.")) {
                    // Tested before "Zone NO.", because every "Custom Zone NO." text also contains
                    // "Zone NO.".
                    p = strBuf.lastIndexOf(".");
                    sp = p + 2;
                    ep = p + 1;
                    s = Integer.parseInt(strBuf.substring(ep, sp));
                    sensorName = settings.getCustomZoneName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 14, sp, sensorName).toString();
                    }
                } else if (tail.contains("PIR NO.")) {//报警!PIR NO.3
                    p = strBuf.lastIndexOf(".");
                    sp = p + 2;
                    ep = p + 1;
                    s = Integer.parseInt(strBuf.substring(ep, sp));
                    sensorName = settings.getWm522PirName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 6, sp, sensorName).toString();
                    }
                } else if (tail.contains("Zone NO.")) {//Zone NO.1 正在报警
                    p = strBuf.lastIndexOf(".");
                    sp = p + 2;
                    ep = p + 1;
                    s = Integer.parseInt(strBuf.substring(ep, sp));
                    // Zone numbers in this branch are looked up in the PIR name table.
                    sensorName = settings.getWm522PirName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 7, sp, sensorName).toString();
                    }
                } else if (tail.contains("Door NO.")) {//报警!Door NO.3
                    p = strBuf.lastIndexOf(".");
                    sp = p + 2;
                    ep = p + 1;
                    s = Integer.parseInt(strBuf.substring(ep, sp));
                    sensorName = settings.getWm522DoorName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 7, sp, sensorName).toString();
                    }
                } else if (tail.contains("Door sensor NO.") || tail.contains("Door Sensor NO.")) {
                    p = strBuf.lastIndexOf(".");
                    sp = p + 2;
                    ep = p + 1;
                    s = Integer.parseInt(strBuf.substring(ep, sp));//NO.4 正在报警
                    sensorName = settings.getWm522DoorName(mac, s);
                    if (!StringUtil.isEmpty(sensorName)) {
                        msg = strBuf.replace(p - 14, sp, sensorName).toString();
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or index error stops the rewriting, and the text is returned as it was
            // before the failing step.
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * The constants' ordinals are the Message.what codes; the Handler decodes them with values().
     */
    private enum Handler_key {
        GET_DATA_SUCCESS, GET_DATA_FAILED
    }
}
