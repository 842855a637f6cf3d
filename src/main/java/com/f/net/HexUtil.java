/*
 * Converts between hex text, bytes, binary text and decimal text for display and parsing. Most
 * methods stand alone on strings. hexToBytes builds each byte with combineNibbles, hexToBinaryText
 * delegates to hexStringToBits, and binaryToHex looks up digits in HEX_DIGITS.
 */
package com.f.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HexUtil {
	
	/**
	 * Uppercase digits indexed by a 4-bit value, used by binaryToHex.
	 */
	public static String[] HEX_DIGITS = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};

	public static String[] splitIntoPairs(String hex) {
		// 16进制字符串分割成每2个字符一组的列表
		int listCount = 0;
		// An odd length gets one extra slot for the trailing single character, so "ABC" gives
		// {"AB","C"}.
		if(hex.length()%2 != 0) {
            listCount = hex.length()/2+1;
        } else {
            listCount = hex.length()/2;
        }
        String[] temp = new String[listCount];
        int j = 0;
        for (int i = 0; i < hex.length(); i++) {
            if(i%2 == 0) {
                temp[j] = hex.charAt(i)+"";
            } else {
                temp[j] = temp[j]+hex.charAt(i)+"";
                j++;
            }
        }
        return temp;
	}
	
	/**
	 * 16进制格式字符串转换成字节数组
	 */
	public static byte[] hexToBytes(String hex) {
		// One byte per two characters, and an odd trailing character is ignored, so "1A3" gives
		// {0x1A}.
		byte[] bytes = new byte[hex.length()/2];
		byte[] hex_bytes = hex.getBytes();
		int k = 0;
		for (int i = 0; i < bytes.length; i++) {
			byte l_byte = hex_bytes[k];
			k++;
			byte r_byte = hex_bytes[k];
			k++;
			byte b = combineNibbles(l_byte, r_byte);
			bytes[i] = b;
		}
		return bytes;
	}
	
	/**
	 * 两个16进制字符合成一个字节
	 * @param l_byte 高4位字符
	 * @param r_byte 低4位字符
	 * @return
	 */
	public static byte combineNibbles(byte l_byte, byte r_byte) {
		// 高4位的值左移4位
		byte b = Byte.decode("0x"+new String(new byte[]{l_byte})).byteValue();
		// Byte.decode gives 0 to 15 for one hex digit and throws NumberFormatException otherwise;
		// the shift moves it to the high nibble, so 'A' gives 0xA0, which is -96 as a byte.
		b = (byte)(b << 4);
		// 取低四位的值
		byte r = Byte.decode("0x"+new String(new byte[]{r_byte})).byteValue();
		// 取r（最低4位）与计算出来的高4位的值做异或运算
		b = (byte)(b ^ r);
		// The low nibble of b is zero, so the XOR acts as an OR: 'A' and '3' give 0xA3.
		return b;
	}
	
	/**
	 * 字节数组转换成以空格分隔的16进制格式字符串
	 * @param bytes
	 * @return
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps negative bytes to 0 to 255 first, so -1 gives "ff" rather
			// than "ffffffff".
			String hexString = Integer.toHexString((bytes[i] & 0xFF));
			if(hexString.length() == 1) {
				hexString = "0" + hexString;
			}
			hexString = hexString.toUpperCase();
			// Every pair is followed by a space, the last one included, so {0x0A, -1} gives "0A FF
			// ".
			builder.append(hexString).append(" ");
		}
		return builder.toString();
	}
	
	/**
	 * int转成16进制
	 * @param value
	 * @return
	 */
	public static String intToHex(int value) {
		// Output is lowercase and padded only from one digit to two: 5 gives "05", 255 gives "ff",
		// -1 gives "ffffffff".
		String hexString = Integer.toHexString(value);
		if(hexString.length() == 1) {
			hexString = "0" + hexString;
		}
		return hexString;
	}
	
	/**
	 * 16进制转10进制，输出字符串
	 * @param hex
	 * @return
	 */
	public static String hexToDecimalText(String hex) {
		// Values below 10 are padded to two digits: "5" gives "05", "0A" gives "10".
		int decimal = Integer.parseInt(hex, 16);
		if(decimal < 10) {
			return "0" + decimal;
		} else {
			return decimal + "";
		}
	}
	
	/**
	 * 16进制转2进制，输出字符串
	 * @param hex
	 * @return
	 */
	public static String hexToBinaryText(String hex) {
		return hexStringToBits(hex);
	}
	
	/**
	 * 16进制转2进制
	 * @param hex：16进制字符串
	 * @return
	 */
	public static String hexStringToBits(String hex) {
	    // 不为空且长度为偶数
	    boolean ishex = (hex != null) && ((hex.length() % 2) == 0);
	    // Null or odd-length input returns null instead of throwing.
	    if (!ishex) {
	        return null;
	    }
	    String bits = "";
	    for (int i = 0; i < hex.length(); i++) {
	        String fourBitsB = Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 1), 16));
	        String input = "0000" + fourBitsB;
	        // Each digit is prefixed with four zeros and only the last four characters are kept,
	        // so '5' gives "0101" and "A5" gives "10100101".
	        bits = bits + input.substring(input.length() - 4);
	    }
	    return bits;
	}
	
	/**
	 * 二进制转十六进制
	 * @param str:二进制字符串
	 * @return
	 */
	public static String binaryToHex(String str) {
        int length = str.length();

        // 补零
        int mod = length % 4;
        // Left-pads to a multiple of four bits, so "101" becomes "0101" and yields "5".
        if (mod != 0) {
            for (int i = 0; i < 4 - mod; i++) {
                str = "0" + str;
            }
        }
        length = str.length();
        int base = 4;
        StringBuilder stringBuilder = new StringBuilder();
        for (int j = 0; j < length / base; j++) {
            int bit = 0;
            for (int k = j * base; k < j * base + base; k++) {
                // Subtracting 0x30 turns '0' and '1' into 0 and 1, and the bits are shifted in
                // most significant first.
                bit = (bit << 1) | (str.charAt(k) - 0x30);
            }
            stringBuilder.append(HEX_DIGITS[bit]);
        }
        return stringBuilder.toString();
    }
	
	/**
	 * 十进制转二进制后输出8位二进制数
	 * @param number 输入十进制
	 * @return
	 */
	public static String toBinaryByte(int number) {
		// 先按从低位到高位的顺序收集各位
		String binaryStr = "";
		// Remainders are collected least significant first, so 6 gives "011"; zero skips the loop
		// entirely.
		while(number != 0) {
			int count = (number/2);
			// 取余
			int count2 = (number % 2);
			binaryStr += count2;
			number = count;
		}
		// 再倒序输出低8位，不足补0
		String result = "";
		// Walking from index 7 down reverses that order, pads with zeros and keeps only the low 8
		// bits: 6 gives "00000110", 300 gives "00101100", 0 gives "00000000".
		for (int j = 7; j >= 0; j--) {
			if(j > binaryStr.length()-1) {
				result += "0";
			} else {
				result += binaryStr.charAt(j);
			}
		}
		return result;
	}

	public static String hexToDecimal(String hexstr) {
		// For non-negative input this matches hexToDecimalText, padding to at least two digits.
		String decimal = String.valueOf(Integer.parseInt(hexstr, 16));
		if(decimal.length() == 1) {
			decimal = "0" + decimal;
		}
		return decimal;
	}
	
	/**
	 * 十六进制单个字符补0：比如1B只显示B，2A只显示A等
	 * @param hexStr
	 * @return
	 */
	public static String padHex(String hexStr) {
		// Only one-character input is padded; empty or longer strings are returned unchanged.
		if(hexStr.length() == 1) {
			return "0" + hexStr;
		} else {
			return hexStr;
		}
	}
	
	/**
	 * 判断是否是16进制
	 * @param content
	 * @return
	 */
	public static Boolean isHexString(String content) {
		Boolean isHex = false;
		// Underscores are also accepted, so "A_B" counts as hex; the + rejects the empty string.
		String regex = "^[0-9a-fA-F_]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        if(m.matches()) {
        	isHex = true;
        }
        return isHex;
	}
}
