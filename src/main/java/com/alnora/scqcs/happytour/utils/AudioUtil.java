package com.alnora.scqcs.happytour.utils;

import android.media.MediaMetadataRetriever;

/**
 * Audio file length and its display.
 */
public class AudioUtil {

	/** Length of the audio file in whole seconds, or 0 when it cannot be read. */
	public static int getAudioDuration(String audioPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(audioPath);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Whole seconds, truncated: 1999 ms gives 1. A missing duration tag gives 0.
			return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			// release() always runs, and its own exceptions are swallowed so they cannot replace
			// the returned value.
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/** Seconds as zero-padded "mm:ss", or "hh:mm:ss" from one hour: 65 gives "01:05". */
	public static String getDurationFormat(int iDuration) {
		return OtherUtil.FormatDuration_re(iDuration);
	}
}
