package com.alnora.scqcs.total.datadownloader;

/*
 * 数据下载连接器
 */
public interface OnDataDownloadReturn {
	//无数据
	public static final int STATUS_NODATA = 100;
	//失败
	public static final int STATUS_ERROR = 200;
	
	/**
	 * 下载失败
	 * @param status 状态
	 */
	public void OnDataDownloadFailed(int status);
	
	/**
	 * 下载成功
	 */
	public void OnDataDownloadSuccess();

}
