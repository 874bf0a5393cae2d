/*
 * Shared number and date formatters, plus small helpers that build size-mixed spans and convert or
 * clean punctuation in strings. Callers use the formatter instances directly. The static block
 * makes the money and rate formats truncate toward negative infinity instead of using
 * DecimalFormat's default half-even rounding. The span builders join their parts and put a
 * RelativeSizeSpan over the parts to shrink.
 */
package com.android.jalnoren.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtil {


	/**
	 * Matches exactly eleven ASCII digits when used with String.matches, which anchors the pattern
	 * to the whole input.
	 */
	public static final String PHONE_PATTERN = "[0-9]{11}";


	/**
	 * Groups thousands and always shows two decimals. With the FLOOR mode set below, 1234.567
	 * formats as 1,234.56 and -1.001 as -1.01.
	 */
	public static final DecimalFormat FORMAT_MONEY_COMMON = new DecimalFormat(",###,##0.00");
	public static final DecimalFormat FORMAT_RATE_COMMON = new DecimalFormat("###0.00");
	public static final DecimalFormat FORMAT_INT_MONEY = new DecimalFormat(",###,##0");
	public static final DecimalFormat FORMAT_GOODS = new DecimalFormat("0.0");
	public static final DecimalFormat FORMAT_NUM_COMMON = new DecimalFormat(",###,###");
	/**
	 * Pads to at least six integer digits with grouping, so 42 formats as 000,042.
	 */
	public static final DecimalFormat FORMAT_NUM_SIX_COMMON = new DecimalFormat(",000,000");

	public static final SimpleDateFormat FORMAT_DAY_DOT = new SimpleDateFormat("yyyy.MM.dd");
	public static final SimpleDateFormat FORMAT_DAY_ACROSS = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat FORMAT_DAY_TEXT = new SimpleDateFormat("yyyy年MM月dd日");
	public static final SimpleDateFormat FORMAT_MONTH_ACROSS = new SimpleDateFormat("MM-dd");
	public static final SimpleDateFormat FORMAT_PK_TIME = new SimpleDateFormat("MM-dd HH:mm");
	public static final SimpleDateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat FORMAT_SECOND = new SimpleDateFormat("HH:mm:ss");
	public static final SimpleDateFormat FORMAT_YEAR_HOUR = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	static {
		FORMAT_MONEY_COMMON.setRoundingMode(RoundingMode.FLOOR);
		FORMAT_RATE_COMMON.setRoundingMode(RoundingMode.FLOOR);
	}

	private FormatUtil() {
	}

	/**
	 * 创建一个文字大小不一样的SpannableString
	 *
	 * @param text1 正常大小的文字
	 * @param text2 按比例缩放的文字
	 * @param rate  第二段文字的相对大小
	 * @return 拼接后的SpannableString
	 */
	public static SpannableString createBigSmallSpan(String text1, String text2, double rate) {
		// The scaled span starts where text1 ends. For "100" and ".00" at rate 0.5 it covers
		// indices 3 to 6.
		int start = text1.length();
		String finalString = text1 + text2;
		SpannableString ss = new SpannableString(finalString);
		RelativeSizeSpan rss = new RelativeSizeSpan((float) rate);

		ss.setSpan(rss, start, finalString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static SpannableString createBigSmallSpan(String f1, String f2, String s1, String s2) {
		StringBuilder finalString = new StringBuilder();
		finalString.append(f1);
		// Offsets are read between appends so each span covers exactly one part. For "5", ".00",
		// "/", "7" the halved ranges are 1 to 4 and 5 to 6.
		int fs = finalString.length();
		finalString.append(f2);
		int fe = finalString.length();
		finalString.append(s1);
		int sStart = finalString.length();
		finalString.append(s2);
		int se = finalString.length();
		// f2 和 s2 显示为一半大小
		RelativeSizeSpan rss1 = new RelativeSizeSpan((float) 0.5);
		RelativeSizeSpan rss2 = new RelativeSizeSpan((float) 0.5);
		SpannableString ss = new SpannableString(finalString.toString());
		ss.setSpan(rss1, fs, fe, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(rss2, sStart, se, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 半角字符转全角字符，空格转为全角空格
	 *
	 * @param input String.
	 * @return 全角字符串
	 */
	public static String ToSBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 32 is the ASCII space. It maps to the full-width space 12288 instead of being
			// shifted.
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			// Every other char below 127, control chars included, is shifted by 65248, so 'A' (65)
			// becomes 65313. Chars at 127 and above are left unchanged.
			if (c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 分享内容全角转半角
	 */
	public static String stringFilter(String str) {
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!")
				.replaceAll("：", ":");// 替换中文标号
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// Trim runs after the removal, so spaces left at either end once the corner brackets are
		// gone are also dropped.
		return m.replaceAll("").trim();
	}


}
