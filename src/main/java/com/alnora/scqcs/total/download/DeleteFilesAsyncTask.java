/*
 * Deletes a list of paths, given relative to the audio tour storage path from MyApp, on a
 * background thread. Meanwhile a progress dialog that the user cannot dismiss counts the entries
 * done. When the loop ends, OnDeleteFileFinish.onFinish runs and the dialog is closed.
 */
package com.alnora.scqcs.total.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;

import java.io.File;
import java.util.List;

public class DeleteFilesAsyncTask extends AsyncTask<Void, Integer, Void> {

    private ProgressDialog progressDialog;
    private List<String> fileList;
    private String filePrefix;

    private OnDeleteFileFinish onDeleteFileFinish;

    public DeleteFilesAsyncTask(Context context, List<String> fileList, OnDeleteFileFinish onDeleteFileFinish) {
        this.fileList = fileList;
        this.onDeleteFileFinish=onDeleteFileFinish;
        this.progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum equals the entry count, matching the i + 1 values published per entry. An
        // empty list gives a maximum of 0 and skips the loop, but onFinish is still called.
        progressDialog.setMax(fileList.size());
        progressDialog.setProgress(0);
        progressDialog.setMessage(context.getString(R.string.delete_data_now));
        filePrefix = MyApp.getInstance().getStorageAudioTourPathString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

        if (!isCancelled() && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                // The prefix and entry are joined with no separator added, so one of them must
                // supply it.
                String filePath = filePrefix + fileList.get(i);
                File file = new File(filePath);
                String path = file.getParent();
                // Entries whose parent directory name ends with one of these four suffixes are
                // treated as single files. For any other parent, the parent directory itself is
                // deleted, which File.delete does only when the directory is empty.
                if (path.endsWith("audio") || path.endsWith("thumb") || path.endsWith("image") || path.endsWith("sm")) {
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                } else {
                    File newFile = new File(path);
                    if (newFile.exists() && newFile.isDirectory()) {
                        newFile.delete();
                    }
                }
                // This second check removes the file in either branch if it is still there.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                // Reports entries processed, not files removed: with three entries the dialog
                // shows 1, 2, 3 whatever each delete returned.
                publishProgress(i + 1);
            }

        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Integer value = values[0];
        if (value != null) {
            progressDialog.setProgress(value);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (onDeleteFileFinish != null) {
            onDeleteFileFinish.onFinish();
        }
        // The listener runs before the dialog is dismissed.
        progressDialog.dismiss();
    }

    public interface OnDeleteFileFinish {
        void onFinish();
    }
}
