package com.alnora.scqcs.total.network;

/**
 * 每次 /tour/* 请求的结果: status 111 成功 (raw 为返回内容), 222 连接失败, 333 其他 HTTP 返回码
 */
public class IOStatusObject {
	private int status;
	/**
	 * Null until setRaw. Readers only use it when status is 111.
	 */
	private String raw;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRaw() {
		return raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}
}
