/*
 * Result of an HTTP fetch: one of the three codes below plus the body text; the code stays 0 until
 * set.
 */
package com.alnora.scqcs.downloadPack;

public class IOStatus {
	public static final int ERROR_NOT_200 = -1;
	public static final int ERROR_IO_EXCEPTION = -2;
	public static final int OK = 1;
	private int error ;
	private String raw;
	
	public IOStatus(){
		
	}

	public void setError(int error) {
		this.error = error;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public int getError() {
		return error;
	}

	public String getRaw() {
		return raw;
	}


}
