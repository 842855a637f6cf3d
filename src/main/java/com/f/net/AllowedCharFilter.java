/*
 * Input filter for username-style fields that accepts only characters found in the given string.
 */
package com.f.net;

import android.text.LoginFilter;

/**
 * 只允许指定的字符
 * 
 *
 */
public class AllowedCharFilter extends LoginFilter.UsernameFilterGeneric {
	private String allowedChars;

	public AllowedCharFilter(String chars) {
		super();
		allowedChars = chars;
	}

	@Override
	public boolean isAllowed(char c) {
		return allowedChars.indexOf(c) != -1;
	}
}
