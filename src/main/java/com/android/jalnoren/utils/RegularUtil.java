/*
 * Checks that a password holds only ASCII letters and digits.
 */
package com.android.jalnoren.utils;

import java.util.regex.Pattern;

public class RegularUtil {

	private static final Pattern PSW_FORMAT = Pattern.compile("[0-9a-zA-Z]+");

	/**
	 * 密码只可由数字和字母组成；长度由调用方另行检查
	 */
	public static boolean isPswFormat(String psw) {
		// Null and the empty string both fail, since + needs at least one character and matches
		// tests the whole string.
		return psw != null && PSW_FORMAT.matcher(psw).matches();
	}

}
