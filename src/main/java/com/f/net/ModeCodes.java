/*
 * Maps three-character mode codes from "000" to "111" to localized names and drawable icons, and
 * maps names back to codes. getModeName and getModeCode undo each other while the eight string
 * resources are distinct. getZoneAttr builds attribute names for zones 1 to 8.
 */
package com.f.net;

import android.content.Context;

import com.selbenix.gplay.w2.R;

public class ModeCodes {

	/**
	 * 获取布防模式名称
	 * @return
	 */
	public static String getModeName(String modeCode, Context context) {
		// Unknown or null codes fall through every branch and return null; calling equals on the
		// literal keeps a null code from throwing.
		String modeName = null;
		// 000:普通布防
		if("000".equals(modeCode)) {
			modeName = context.getResources().getString(R.string.ordinary);
		// 001:留守模式
		} else if("001".equals(modeCode)) {
			modeName = context.getResources().getString(R.string.left_behind);
		// 010:智能模式
		} else if("010".equals(modeCode)) {
			modeName = context.getResources().getString(R.string.intelligence);
		// 011:应急布防
		} else if("011".equals(modeCode)) {
			modeName = context.getResources().getString(R.string.emergency);
		// 100:关闭模式
		} else if("100".equals(modeCode)) {
			modeName = context.getResources().getString(R.string.guanbi);
		// 101:门铃模式
		} else if("101".equals(modeCode)) {
			modeName = context.getResources().getString(R.string.doorbell);
		// 110:迎宾模式
		} else if("110".equals(modeCode)) {
			modeName = context.getResources().getString(R.string.usher);
		// 111:关爱模式
		} else if("111".equals(modeCode)) {
			modeName = context.getResources().getString(R.string.old_man);
		}
		return modeName;
	}
	
	/**
	 * 获取布防模式编码
	 * @return
	 */
	public static String getModeCode(String modeName, Context context) {
		// Names are compared with the current locale's strings, so a name saved under another
		// language returns null; a null modeName throws NullPointerException at the first equals.
		String modeCode = null;
		// 000:普通布防
		if(modeName.equals(context.getResources().getString(R.string.ordinary))) {
			modeCode = "000";
		// 001:留守模式
		} else if(modeName.equals(context.getResources().getString(R.string.left_behind))) {
			modeCode = "001";
		// 010:智能模式
		} else if(modeName.equals(context.getResources().getString(R.string.intelligence))) {
			modeCode = "010";
		// 011:应急布防
		} else if(modeName.equals(context.getResources().getString(R.string.emergency))) {
			modeCode = "011";
		// 100:关闭模式
		} else if(modeName.equals(context.getResources().getString(R.string.guanbi))) {
			modeCode = "100";
		// 101:门铃模式
		} else if(modeName.equals(context.getResources().getString(R.string.doorbell))) {
			modeCode = "101";
		// 110:迎宾模式
		} else if(modeName.equals(context.getResources().getString(R.string.usher))) {
			modeCode = "110";
		// 111:关爱模式
		} else if(modeName.equals(context.getResources().getString(R.string.old_man))) {
			modeCode = "111";
		}
		return modeCode;
	}

	/**
	 * 获取模式图标
	 * @return
	 */
	public static int getModeIcon(String modeCode) {
		// Unknown codes return 0, which is not a valid resource id, so callers need to check it
		// before use.
		int res = 0;
		// 000:普通布防
		if("000".equals(modeCode)) {
			res = R.drawable.ordinary;
		// 001:留守模式
		} else if("001".equals(modeCode)) {
			res = R.drawable.left_behind;
		// 010:智能模式
		} else if("010".equals(modeCode)) {
			res = R.drawable.intelligence;
		// 011:应急布防
		} else if("011".equals(modeCode)) {
			res = R.drawable.emergency;
		// 100:关闭模式
		} else if("100".equals(modeCode)) {
			res = R.drawable.guanbi;
		// 101:门铃模式
		} else if("101".equals(modeCode)) {
			res = R.drawable.doorbell;
		// 110:迎宾模式
		} else if("110".equals(modeCode)) {
			res = R.drawable.usher;
		// 111:关爱模式
		} else if("111".equals(modeCode)) {
			res = R.drawable.old_man;
		}
		return res;
	} 
	
	/**
	 * 获取第n个防区属性名称
	 * @param zone
	 * @return
	 */
	public static String getZoneAttr(int zone) {
		// Zones outside 1 to 8 give null; the rest follow "Zone" + n + "Attr", so zone 3 gives
		// "Zone3Attr".
		String zoneName = null;
		switch (zone) {
		case 1:
			zoneName = "Zone1Attr";
			break;
		case 2:
			zoneName = "Zone2Attr";
			break;
		case 3:
			zoneName = "Zone3Attr";
			break;
		case 4:
			zoneName = "Zone4Attr";
			break;
		case 5:
			zoneName = "Zone5Attr";
			break;
		case 6:
			zoneName = "Zone6Attr";
			break;
		case 7:
			zoneName = "Zone7Attr";
			break;
		case 8:
			zoneName = "Zone8Attr";
			break;
		default:
			break;
		}
		return zoneName;
	}
}
