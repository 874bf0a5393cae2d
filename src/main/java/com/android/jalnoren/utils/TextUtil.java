/*
 * Masks part of an eleven-character mobile number with asterisks.
 */
package com.android.jalnoren.utils;

public class TextUtil {

	/**
	 * 将 11 位手机号中 start 到 end 之间的字符替换为星号，其他长度返回空字符串
	 */
	public static String getAsteriskMobile(String mobile, int start, int end) {
		String mMobile = "";
		if (mobile.length() == 11) {
			StringBuilder replace = new StringBuilder("");
			// Adds one asterisk per replaced index, so "13812345678" with 3 and 7 gives
			// "138****5678".
			for (int i = start; i < end; i++) {
				replace.append("*");
			}
			StringBuilder builder = new StringBuilder(mobile);
			builder.replace(start, end, replace.toString());
			mMobile = builder.toString();
		}
		return mMobile;
	}

}
