/*
 * Escapes the JSON structural characters [, ], {, }, the double quote, carriage return and line
 * feed into marker strings, and turns the markers back into those characters. specialCharParse
 * undoes specialCharFilter. Text that already contains a marker such as #*#1 before filtering
 * comes back from the pair with that marker changed into its character.
 */
package com.alnora.scqcs.total.common;

//Json解析中的特别字符过滤处理和还原
public class JsonTextProcess {
	//特别字符的替换标记
	public static final String ES1 = "#*#1"; // [
	public static final String ES2 = "#*#2"; // ]
	public static final String ES3 = "#*#3"; // {
	public static final String ES4 = "#*#4"; // }
	public static final String ES5 = "#*#5"; // "
	public static final String ES6 = "#*#6"; // \r
	public static final String ES7 = "#*#7"; // \n

	public static final String S1 = "["; // [
	public static final String S2 = "]"; // ]
	public static final String S3 = "{"; // {
	public static final String S4 = "}"; // }
	public static final String S5 = "\""; // "
	public static final String S6 = "\r"; // \r
	public static final String S7 = "\n"; // \n

	/**
	 * 过滤特殊字符[、]、{、}、"、回车和换行
	 * 
	 * @param originalText
	 *            要过滤的Json文本
	 * @return 过滤后的文本
	 */
	public static String specialCharFilter(String originalText) {
		// Each character has its own marker, and no marker contains any of the seven characters,
		// so the order of replacement does not matter. For example {"a":1} becomes
		// #*#3#*#5a#*#5:1#*#4. A null argument throws NullPointerException.
		String filterText = originalText.replace(S1,
				ES1);
		filterText = filterText.replace(S2, ES2);
		filterText = filterText.replace(S3, ES3);
		filterText = filterText.replace(S4, ES4);
		filterText = filterText.replace(S5, ES5);
		filterText = filterText.replace(S6,
				ES6);
		filterText = filterText.replace(S7, ES7);
		return filterText;
	}

	/**
	 * 还原特殊字符[、]、{、}、"、回车和换行
	 * 
	 * @param filterText
	 *            要还原的Json文本
	 * @return 还原特殊字符后的文本
	 */
	public static String specialCharParse(String filterText) {
		// 还原特殊字符
		String parsedText = filterText.replace(ES1,
				S1);
		parsedText = parsedText.replace(ES2, S2);
		parsedText = parsedText.replace(ES3, S3);
		parsedText = parsedText.replace(ES4, S4);
		parsedText = parsedText.replace(ES5, S5);
		parsedText = parsedText.replace(ES6,
				S6);
		parsedText = parsedText.replace(ES7, S7);

		return parsedText;
	}
}
