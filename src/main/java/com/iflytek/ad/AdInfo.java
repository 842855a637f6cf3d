/*
 * Models one entry, which is either a remote ad with an expiry date, a use counter and a package,
 * or an error hint with a title and a list of error codes. The isAd flag picks which kind and is
 * kept in remote. toJsonString uses remote to write back exactly the fields the JSON constructor
 * reads, so AdCache can round-trip entries. The valid counter works with consume and isAvailable:
 * -1 means unlimited, and otherwise each use decrements it until it reaches 0.
 */
package com.iflytek.ad;

import com.iflytek.speech.SpeechError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo
{
	/**
	 * One static formatter is shared by all instances; the pattern is year.month.day.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

	private String id = null;
	private String expire = null;
	private int valid = -1;
	private String pkg = "";
	private String url = null;
	private String title = null;
	ArrayList<Integer> codes = null;
	boolean remote = false;
	
	public AdInfo(String url, String title, int id) {
		this.url = url;
		this.title = title;
		// The int id becomes a string, so -1 is stored as "-1", which isValid rejects.
		this.id = "" + id;
	}

	public AdInfo(JSONObject json, boolean isAd)
	{
		try
		{
			// remote is set before any key is read, so a missing key still leaves the kind and the
			// fields parsed so far.
			remote = isAd;
			id = json.getString("id");
			url = json.getString("url");
			
			if (isAd) {
				expire = json.getString("expire");
				valid = json.getInt("valid");
				pkg = json.getString("pkg");
			} else {
				title = json.getString("title");
				String codeStr = json.getString("code");
				codes = parseCodes(codeStr);
			}
		}
		catch (JSONException e)
		{

		}
	}

	// duplicate AdInfo and update url (errorcode) to ad
	public AdInfo copyWithError(int errorCode, boolean lc) {
		if (lc == false) {
			// Without lc the same instance comes back, not a copy.
			return this;
		}

		AdInfo ad = new AdInfo(url, title, -1);
		ad.id = id;
		// Only the copy's url gets the error code through SpeechError.appendErrorCodeDes, so the
		// cached entry stays unchanged.
		ad.url = SpeechError.appendErrorCodeDes(url, errorCode);
		return ad;
	}

	public String codesToString(ArrayList<Integer> codes) {

		String codeList = "";
		// For example [10114, 20001] becomes "10114,20001", and an empty list becomes "".
		for (int i = 0; i < codes.size(); i++) {

			if (i != 0) {
				codeList += ",";
			}
			codeList += String.valueOf(codes.get(i));
		}
		return codeList;
	}

	//将配置文件的错误码提取出来
	public ArrayList<Integer> parseCodes(String codeList) {
		ArrayList<Integer> codes = new ArrayList<Integer>();
		try {
			// Spaces around entries are trimmed, so " 1, 2 ,3" gives [1, 2, 3]. A non-numeric
			// entry stops parsing but keeps the earlier values, and an empty string gives an empty
			// list.
			String[] codeArray = codeList.trim().split(",");
			for (int i = 0; i < codeArray.length; i++) {
				String code = codeArray[i].trim();
				codes.add(Integer.parseInt(code));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return codes;
	}

	//是不是有效的
	public boolean isValid() {
		if (id.equals("-1")) return false;
		if (valid < 0) return false;
		return true;
	}

	//存在于错误码列表中
	public boolean containsCode(int code) {
		if (codes == null) return false;
		for (int i = 0; i < codes.size(); i++) {
			// code is boxed to Integer, so values are compared rather than references.
			if (codes.get(i).equals(code)) {
				return true;
			}
		}
		return false;
	}

	public String getTitle() { return title; }
	public String getUrl() { return url; }
	public String getId() { return id; }

	//获取到期时间
	public long getExpireTime()
	{
		// The current time is the default, so an unparseable expire string yields "now".
		Date date = new Date(System.currentTimeMillis());

		try
		{
			// The result is midnight at the start of that date in the default time zone, so the ad
			// stops being available once that day begins.
			date = DATE_FORMAT.parse(expire);
		}
		catch (ParseException e)
		{

		}

		return date.getTime();
	}

	//判断现在可不可用
	public boolean isAvailable()
	{
		if (!remote) return true;
		// This check comes before the date check, so an unlimited ad is never dropped for being
		// past its expiry.
		if (valid == -1) return true;
		if (getExpireTime() < System.currentTimeMillis()) return false;
		if (valid == 0) return false;

		return true;
	}

	public void consume() {
		// An unlimited counter stays -1; a counter of 1 drops to 0, after which isAvailable
		// returns false.
		if (valid == -1) return;
		valid --;
	}
	
	public String toJsonString() {
		JSONObject json = new JSONObject();

		try {
			json.put("id", id);
			json.put("url", url);

			if (remote) {
				json.put("expire", expire);
				// valid is written as a string; JSONObject.getInt in the constructor converts it
				// back.
				json.put("valid", String.valueOf(valid));
				json.put("pkg", pkg);
			} else {
				json.put("title", title);
				json.put("code", codesToString(codes));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
