/*
 * Converts Chinese text to pinyin for matching spot names, either as full syllables or as each
 * syllable's first letter. Both public methods hand off to convert, which walks the string one
 * char at a time. Each char is looked up with a lowercase, toneless format that writes ü as "v".
 * Any char that yields no reading is copied through unchanged.
 */
package com.alnora.scqcs.search;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音 (pinyin4j), 供按拼音搜索景点: 非汉字原样保留
 */
public class PingYinUtil {

	private static HanyuPinyinOutputFormat getFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	/**
	 * 全拼, 例如 "颐和园" -> "yiheyuan"
	 */
	public static String getPingYin(String src) {
		return convert(src, false);
	}

	/**
	 * 每个字拼音的首字母, 例如 "颐和园" -> "yhy"
	 */
	public static String getPinYinHeadChar(String src) {
		return convert(src, true);
	}

	private static String convert(String src, boolean bHeadOnly) {
		StringBuilder sb = new StringBuilder();
		// A null source gives an empty string rather than an exception.
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = getFormat();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// A failed lookup leaves py null, so the character falls through to be copied as
				// it is.
				e.printStackTrace();
			}
			// 多音字取第一个读音
			if (py != null && py.length > 0 && py[0].length() > 0) {
				sb.append(bHeadOnly ? py[0].substring(0, 1) : py[0]);
			} else {
				// Non-Chinese characters keep their case, so "A颐和园" becomes "Ayiheyuan" in full
				// form and "Ayhy" in head form.
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
