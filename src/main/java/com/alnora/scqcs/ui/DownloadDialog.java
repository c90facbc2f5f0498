/*
 * Shows a download prompt in two phases. show() first displays a ProgressDialog and starts an
 * AsyncTask. If the task finishes without being cancelled, it loads a picture from the app's
 * assets, closes the progress dialog and opens an AlertDialog with download, cancel and neutral
 * buttons. The alert's three buttons route through this object's onClick to the listener given to
 * setOnClickListener, and dismissing the progress dialog early cancels the task, so the alert is
 * not shown.
 */
package com.alnora.scqcs.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.scqcs.R;

import java.io.IOException;
import java.io.InputStream;

public class DownloadDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	private ProgressDialog wait;
	private Context context;
	private TextView tv_title;
	private TextView tv_message;
	private ImageView iv_picture;
	/**
	 * Also used as the asset file name of the picture shown in the alert.
	 */
	private String packageName;
	private DialogInterface.OnClickListener mOnClickListener;
	private DialogInterface.OnClickListener mClickListener;
	private AlertDialog alertDialog;
	private DownloadPictureAsyncTask downloadPictureAsyncTask;

	public DownloadDialog(Context context, String packageName) {
		this.context = context;
		this.packageName=packageName;
		initView();
	}

	public void setOnButtonClickListener(DialogInterface.OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	/**
	 * Builds both dialogs up front and binds the view fields, so the setters work right after
	 * construction, before show().
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		wait = new ProgressDialog(context);
		wait.setMessage(context.getString(R.string.txt_wait));
		wait.setOnDismissListener(this);
		
		View view=LayoutInflater.from(context).inflate(
				R.layout.view_downloaddialog, null);
		alertDialog = new AlertDialog.Builder(context,R.style.dialog_material_design)
				.setView(view)
				.setPositiveButton(
						context.getString(R.string.txt_download), this)
				.setNegativeButton(
						context.getString(R.string.dialogwarn_cancle), this)
				.setNeutralButton(
						context.getString(R.string.otherscenic), this).create();
		tv_title=(TextView) view.findViewById(R.id.tv_title);
		tv_message=(TextView) view.findViewById(R.id.tv_message);
		iv_picture=(ImageView) view.findViewById(R.id.iv_picture);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}

	public void setPicture(Drawable drawable) {
		iv_picture.setImageDrawable(drawable);
	}
	
	public void setOnClickListener(DialogInterface.OnClickListener mOnClickListener) {
		this.mOnClickListener=mOnClickListener;
	}

	/**
	 * With no listener set, a button click only closes the alert.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (null != mOnClickListener) {
			mOnClickListener.onClick(dialog, which);
		}
	}

	public void show() {

		wait.show();
		downloadPictureAsyncTask = new DownloadPictureAsyncTask();
		downloadPictureAsyncTask.execute();

	}

	/**
	 * Reacts only to the progress dialog; cancel(true) keeps onPostExecute from running, so the
	 * alert is not shown.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog.equals(wait) && downloadPictureAsyncTask != null) {
			downloadPictureAsyncTask.cancel(true);
		}
	}

	@SuppressWarnings("deprecation")
	private class DownloadPictureAsyncTask extends
			AsyncTask<Void, Integer, Integer> {

		private Bitmap bitmap;

		@Override
		protected Integer doInBackground(Void... params) {
			if (!isCancelled()) {
			}
			return 0;
		}
		
		// loads the title picture from the assets file with the given name
		private void setTitileImage(ImageView view, String fileName)
				throws IOException
		{
				// open throws IOException when the asset is missing; the caller catches it and
				// still shows the alert without the picture.
				InputStream is = context.getAssets().open(fileName);
				if (is != null)
				{
					Bitmap bmp1 = BitmapFactory.decodeStream(is);
					if (bmp1 != null)
					{
						view.setImageBitmap(bmp1);
					}
				}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				Drawable drawable = new BitmapDrawable(context.getResources(),
						bitmap);
				try {
					setTitileImage(iv_picture, packageName);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The progress dialog closes before the alert opens; this dismiss also reaches
				// onDismiss, where cancelling the finished task has no effect.
				wait.dismiss();
				alertDialog.show();
			}
		}
	}

}
