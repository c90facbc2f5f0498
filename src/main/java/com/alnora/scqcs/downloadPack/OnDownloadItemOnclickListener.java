/*
 * Callback for a row button tap, receiving position, entry and holder.
 */
package com.alnora.scqcs.downloadPack;

public interface OnDownloadItemOnclickListener {
	public void onDownloadItemClick(int position, DownloadSceneObject object, DownloadAdapter.ViewHolder viewHolder);
}
