/*
 * Formats a byte count as B, or as KB or MB with one decimal, stepping by 1024.
 */
package com.alnora.scqcs.total.common;

import java.text.DecimalFormat;

public class StringProcesser {
	//文件大小处理
	public static String processByte(Long bytesize) {
		String finish = null;
		DecimalFormat decimalFormat = null;
		// Unboxing here throws NullPointerException when the argument is null.
		long byteSize = bytesize;
		if (byteSize < 1024) {
			finish = byteSize + "B";
		} else {
			double kb = byteSize / (double) 1024;
			decimalFormat = new DecimalFormat("0.0");
			// 1536 gives kb 1.5, so 1.5KB; 1048576 gives kb of exactly 1024, so it falls through
			// to 1.0MB.
			if (kb < 1024) {
				finish = decimalFormat.format(kb) + "KB";
			} else {
				double mb = byteSize / (double) (1024 * 1024);
				finish = decimalFormat.format(mb) + "MB";
			}
		}
		return finish;
	}
}
