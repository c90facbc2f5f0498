/*
 * Lets a signed-in user change their alias and head image, or log out, and reports the outcome of
 * each change. Saving first sends the alias change if the name was edited, and that request's
 * callback then runs the image step. The image step uploads the cropped picture if one is pending,
 * and one toast then sums up what worked and what failed. A picture is chosen from the camera or
 * gallery and passed to a crop activity that writes into the shared tmp_File. That file is then
 * decoded into prepareToUploadHeadImage, which marks an upload as pending. Logging out sends a
 * request without waiting for its result, then clears the stored user data and closes the screen.
 */
package com.alnora.scqcs.total.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles view clicks for the head image and logout row, and dialog clicks for the logout
 * confirmation only; the picture dialog has its own listener.
 */
public class ModifyInfomationActivity extends MyActivity implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Result set only after a successful head upload, just before the activity finishes.
     */
    public static final int RESULT_MODIFY_IMAGE_OK = 2321;
        /**
         * Request codes that onActivityResult uses to tell the camera, gallery and crop results
         * apart.
         */
        public static final int OPEN_GALLERY = 11111;
        public static final int OPEN_CAMERA = 11112;
        public static final int CROP_PICTURE = 11113;
        /**
         * File name, inside the app's external cache directory, of the cropped image.
         */
        public static final String pic_name = "tmp_pic";
    private Drawable defaultDrawable;
    private String orgName;
    private UserObject userObject;
    private EditText et_user_name;
    private ProgressDialog uploadProgressDialog;
    private ProgressDialog modifyAliasProgressDialog;
    private ImageView iv_head_image;
    private AlertDialog logoutAlertDialog;
    private AlertDialog selectPictureAlertDialog;
    /**
     * Crop output target and upload source, shared by startPhotoZoom, onActivityResult and
     * UploadImageAsyncTask; it is deleted after a successful upload.
     */
    private File tmp_File;
    private Uri uriImageData;

    /**
     * Non-null only after a crop was decoded; confirm2 uses it as the flag for whether to upload,
     * while the bytes sent come from tmp_File.
     */
    private Bitmap prepareToUploadHeadImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData writes into et_user_name and iv_head_image.
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_modifyinfomation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.user_info));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_head_image = (ImageView) findViewById(R.id.iv_head_image);
        iv_head_image.setOnClickListener(this);
        // Shown when the head image download fails.
        defaultDrawable = getResources().getDrawable(R.drawable.btn_user_userdefault);

        et_user_name = (EditText) findViewById(R.id.et_user_name);

        LinearLayout ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        ll_logout.setOnClickListener(this);

        // The positive button, labelled cancel, only dismisses the dialog; the negative button,
        // labelled exit, triggers logout in onClick(DialogInterface, int).
        logoutAlertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setTitle(getString(R.string.hint)).setMessage(getString(R.string.logout_hint)).setPositiveButton(getString(R.string.cancel), this).setNegativeButton(getString(R.string.exit), this).create();
        tmp_File = new File(MyApp.getInstance().getExternalCacheDir() + "/" + pic_name);

        uploadProgressDialog = getProgressBar(getString(R.string.upload_image_wait));

        modifyAliasProgressDialog = getProgressBar(getString(R.string.modify_alias_wait));

        selectPictureAlertDialog = initSelectPictureDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuItem menuItem = menu.add(0, 0, 0, getString(R.string.ok));
        menuItem.setIcon(R.drawable.btn_confirm);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the single item added above runs confirm; any other item is left to default
                // handling.
                if (item.equals(menuItem)) {
                    confirm();
                    return true;
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void confirm() {
        // The alias step runs only if the trimmed text is non-empty and differs from the stored
        // name. For example, "  Tom " against a stored "Tom" trims to an equal value, so it goes
        // straight to confirm2(false, false).
        final String newAlias = et_user_name.getText().toString().trim();
        if (!newAlias.isEmpty() && !(newAlias.equals(userObject.getUser_name()))) {

            if (MyApp.getInstance().checkNetWorkConnected()) {
                // The phone number is passed as the login name, and 1 is passed as the type
                // argument.
                ModifyAliasAsyncTask modifyAliasAsyncTask = new ModifyAliasAsyncTask(1, userObject.getUser_phone(), userObject.getPw(), newAlias, modifyAliasProgressDialog, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        boolean isModifyOK = false;
                        // 111 is the only IO status treated as a server reply. The body's own
                        // status then decides the outcome, and a body that fails to parse leaves
                        // -1, which counts as failure.
                        if (ioStatusObject.getStatus() == 111) {
                            String raw = ioStatusObject.getRaw();
                            int status = -1;
                            try {
                                status = new JSONObject(raw).getInt("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only 160 counts as success; the new name is then stored on
                            // userObject and persisted.
                            if (status == 160) {
                                isModifyOK = true;
                                userObject.setUser_name(newAlias);
                                MyApp.getInstance().saveUserObject(userObject);
                            } else {
                                Toast.makeText(ModifyInfomationActivity.this, getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ModifyInfomationActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                        }
                        // The image step runs after the alias reply whether it succeeded or not,
                        // so the two requests never overlap.
                        confirm2(true, isModifyOK);
                    }
                });
                modifyAliasAsyncTask.execute();
            } else {
                // With no network neither step runs; confirm2 is not called and no summary toast
                // appears.
                Toast.makeText(ModifyInfomationActivity.this, getString(R.string.modify_network_disconnected), Toast.LENGTH_SHORT).show();
            }
        } else {
            confirm2(false, false);
        }
    }

    private void confirm2(final boolean isModifyAlias, final boolean isModifySuccess) {
        // With no pending crop, only the alias result is reported.
        if (prepareToUploadHeadImage != null) {
            Log.e("test", "需要上传图片");
            Log.e("test", "" + userObject.getUser_id());
            UploadImageAsyncTask uploadImageAsyncTask = new UploadImageAsyncTask(1, userObject.getUser_phone(), userObject.getPw(), tmp_File, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    boolean isModifyImageOk = false;
                    if (ioStatusObject.getStatus() == 111) {
                        String raw = ioStatusObject.getRaw();
                        int status = -1;
                        try {
                            status = new JSONObject(raw).getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Of the statuses 105, 1000 and 1001, only 1000 counts as success; every
                        // other value shows a connection-error toast.
                        if (status == 105) {
                            Log.e("test", "参数错误");
                        } else if (status == 1000) {
                            isModifyImageOk = true;
                            // On success the pending bitmap is cleared, the temp file and cached
                            // old head are deleted, and the activity finishes with
                            // RESULT_MODIFY_IMAGE_OK.
                            prepareToUploadHeadImage = null;
                            Log.e("test", "上传成功");
                            tmp_File.delete();
                            deleteOldFile();
                            setResult(RESULT_MODIFY_IMAGE_OK);
                            finish();
                        } else if (status == 1001) {
                            Log.e("etst", "上传失败");
                            Toast.makeText(ModifyInfomationActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ModifyInfomationActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ModifyInfomationActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after the branch above, so the summary toast is shown even on the
                    // success path that has called finish.
                    successToast(isModifyAlias, isModifySuccess, true, isModifyImageOk);
                }
            }, uploadProgressDialog);
            uploadImageAsyncTask.execute();
        } else {
            successToast(isModifyAlias, isModifySuccess, false, false);
        }
    }

    /**
     * Builds, from the user's head image URL, both the disk path and the in-memory map key used by
     * the image downloader, then recycles the cached bitmap and deletes the cached file.
     */
    private void deleteOldFile() {
        /**
         *  删除旧文件 异步任务结束后，上传图片成功后
         */
        String url = "http://www.audioguide.example/tour/user/%d/head.jpg";
        // The %d placeholder is replaced by the user id.
        url = String.format(url, userObject.getUser_id());
        String name = url;

        // Turns the URL into a flat file name: slashes become underscores and dots become "#p#",
        // so "a/b.jpg" becomes "a_b#p#jpg".
        url = url.replace("/", "_").replace(".", "#p#");

        final File file = new File(ImageDownloaderClass.FileBasePath + "/" + ImageDownloaderClass.MidPicturePathName + "/" + url);
        // The memory key uses the unmodified URL plus "_" and the mid suffix, unlike the file
        // name.
        Bitmap bmp = ImageDownloaderAsyncTask.inited_fileMap.get(name + "_" + ImageDownloaderClass.mid);
        // A bitmap already recycled is not recycled again.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }

        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Builds one message from up to two results. For example, alias ok and image failed gives
     * successText formatted with the alias label, then "、", then failedText formatted with the
     * head image label.
     */
    private void successToast(boolean isModifyAlias, boolean isModifySuccess, boolean isModifyImage, final boolean isModifyImageOk) {
        String successText = getString(R.string.modify_xx_success);
        String failedText = getString(R.string.modify_xx_failed);

        StringBuilder successSB = new StringBuilder();
        StringBuilder faliedSB = new StringBuilder();

        Log.e("test", isModifyAlias + "," + isModifySuccess + "," + isModifyImage + "," + isModifyImageOk);

        if (isModifyAlias) {
            if (isModifySuccess) {
                successSB.append(getString(R.string.alias));
            } else {
                faliedSB.append(getString(R.string.alias));
            }
        }

        if (isModifyImage) {
            if (isModifyImageOk) {
                // "、" separates items only when the list already has one.
                if (!(successSB.toString().isEmpty())) {
                    successSB.append("、");
                }
                successSB.append(getString(R.string.headimage));
            } else {
                if (!(faliedSB.toString().isEmpty())) {
                    faliedSB.append("、");
                }
                faliedSB.append(getString(R.string.headimage));
            }
        }

        // Every attempted step adds to one of the two lists, so when the toast below is shown, all
        // is never null.
        String all = null;
        String fail = faliedSB.toString();
        String success = successSB.toString();
        if (!success.isEmpty()) {
            all = String.format(successText, success);
        }
        if (!fail.isEmpty()) {
            // A message with only failures starts from an empty string instead of null.
            if (all == null) {
                all = "";
            } else if (!all.isEmpty()) {
                all += "、";
            }
            all += String.format(failedText, fail);
        }

        // When neither step was attempted, no toast is shown.
        if (isModifyAlias || isModifyImage) {
            Toast.makeText(ModifyInfomationActivity.this, all, Toast.LENGTH_SHORT).show();
        }
    }

    private void initData() {
        // With no stored user the screen closes; the else branch keeps the rest of setup from
        // running.
        userObject = MyApp.getInstance().getUserObject();
        if (userObject == null) {
            finish();
        } else {
            // No ImageView is passed, so both callbacks write straight into iv_head_image: a
            // rounded image on success, the default drawable on failure.
            MyApp.getInstance().downloadHeadImage(userObject.getUser_id(), null, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv) {
                    Drawable drawable = MyApp.getInstance().getRoundedDrawable(bmp);
                    iv_head_image.setImageDrawable(drawable);
                }

                @Override
                public void onFailed() {
                    iv_head_image.setImageDrawable(defaultDrawable);
                }
            });

            orgName = userObject.getUser_name();
            et_user_name.setText(orgName);

            try {
                // Puts the cursor at the end of the name; the empty catch ignores any failure
                // here, such as a null name.
                et_user_name.setSelection(orgName.length());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_image:
                // Tapping the head image offers camera or album; tapping the logout row asks for
                // confirmation.
                selectPictureAlertDialog.show();
                break;
            case R.id.ll_logout:
                logoutAlertDialog.show();
                break;
        }
    }

    private void openAlbum() {
        // Picks one image from external media storage; the chosen URI comes back to
        // onActivityResult under OPEN_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, OPEN_GALLERY);
    }

    private void openCamera() {
        // No EXTRA_OUTPUT is given, so the camera returns only a thumbnail bitmap in the "data"
        // extra.
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, OPEN_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From the camera, the returned URI is used if present. Otherwise the thumbnail is
        // inserted into MediaStore to get a URI the crop activity can read; if that fails, a
        // storage toast is shown.
        if (requestCode == OPEN_CAMERA && resultCode == RESULT_OK) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");

            if (data.getData() != null) {
                uriImageData = data.getData();
            } else {
                try {
                    uriImageData = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_read_extra_storage), Toast.LENGTH_LONG).show();
                }
            }
            if (uriImageData != null) {
                startPhotoZoom(uriImageData);
            }
        } else if (requestCode == OPEN_GALLERY && resultCode == RESULT_OK) {
            // From the gallery, the picked URI goes straight to cropping.
            uriImageData = data.getData();
            if (uriImageData != null) {
                startPhotoZoom(uriImageData);
            }
        } else if (requestCode == CROP_PICTURE && resultCode == RESULT_OK) {
            // The crop activity wrote its output to tmp_File via EXTRA_OUTPUT; a file that cannot
            // be decoded leaves nothing new to show.
            if (tmp_File.exists() && tmp_File.isFile()) {
                prepareToUploadHeadImage = BitmapFactory.decodeFile(tmp_File.toString());
                if (prepareToUploadHeadImage != null) {
                    showHeadImage(prepareToUploadHeadImage);
                }
            }
        }
        // The superclass is called after all three cases are handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showHeadImage(Bitmap prepareToUploadHeadImage) {
        iv_head_image.setImageDrawable(MyApp.getInstance().getRoundedDrawable(prepareToUploadHeadImage));
        // Logs the field, which onActivityResult has just set to the same bitmap as the parameter.
        Log.e("test", this.prepareToUploadHeadImage.toString());
    }

    /**
     * 截取裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks a crop activity for a square 400 by 400 JPEG written to tmp_File, and returns under
        // CROP_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例,这里设置的是正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        // This output location is the file that onActivityResult and the upload task both read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp_File));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 图片格式
        startActivityForResult(intent, CROP_PICTURE);
    }

    private void logout() {
        try {
            // The server logout runs in the background and its result is never checked; any
            // exception while creating or starting the task is swallowed.
            LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask(userObject.getUser_phone(), userObject.getPw(), MyApp.getInstance().getDeviceId_2());
            logoutAsyncTask.execute();
        } catch (Exception e) {

        }

        /** 清除全局变量以及文件 */
        MyApp.getInstance().deleteUserData();
        // Local user data is cleared and the screen closed right away, without waiting for the
        // server.
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button acts; any other button just falls through to dismiss.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                logout();
                break;
        }
        dialog.dismiss();
    }

    /**
     * Sends the logout request off the UI thread; it returns null and has no callback, and any
     * exception is only printed.
     */
    public class LogoutAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private String name;
        private String pw;
        private String deviceid;

        public LogoutAsyncTask(String name, String pw, String deviceid) {
            this.name = name;
            this.pw = pw;
            this.deviceid = deviceid;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                new ConnectServerObject().useMobileLogout(name, pw, deviceid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Shows the given dialog on the UI thread, runs modifyAlias in the background, then dismisses
     * the dialog and passes the result to the callback. If cancelled, the callback is not called.
     */
    public class ModifyAliasAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private int type;
        private String name;
        private String pw;
        private String newAlias;

        private IOStatusObject ioStatusObject;

        private ProgressDialog progressDialog;
        private ServerConnectionReturn serverConnectionReturn;

        public ModifyAliasAsyncTask(int type, String name, String pw, String newAlias, ProgressDialog progressDialog, ServerConnectionReturn serverConnectionReturn) {
            this.type = type;
            this.name = name;
            this.pw = pw;
            this.newAlias = newAlias;
            this.progressDialog = progressDialog;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if(!isCancelled()) {
                // ioStatusObject stays null if the task was cancelled before this runs.
                ioStatusObject =  new ConnectServerObject().modifyAlias(type, name, pw, newAlias);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(!isCancelled()){
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The callback in confirm calls getStatus on this object.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }

        }
    }

    /**
     * Works like ModifyAliasAsyncTask, but uploads tmp_File through head_upload.
     */
    public class UploadImageAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private int u_type;
        private String name;
        private String pw;
        private File tmp_File;
        private ProgressDialog progressDialog;

        private IOStatusObject ioStatusObject;
        private ServerConnectionReturn serverConnectionReturn;

        public UploadImageAsyncTask(int u_type, String name, String pw, File tmp_File, ServerConnectionReturn serverConnectionReturn, ProgressDialog progressDialog) {
            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
            this.tmp_File = tmp_File;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if(!isCancelled()) {
                ioStatusObject = new ConnectServerObject().head_upload(u_type, name, pw, tmp_File);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(!isCancelled()) {
                // The callback runs before the dialog is dismissed, and it may call finish on
                // success.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }
    }

    /**
     * List positions 0 and 1 map to camera and album, so the order of arr must match the switch
     * cases. The give-up button arrives as BUTTON_POSITIVE and does nothing beyond the dismiss
     * that every click gets first.
     */
    private AlertDialog initSelectPictureDialog() {
        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openAlbum();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:

                        break;
                }
            }
        };
        List<String> arr = new ArrayList<String>();
        arr.add(getString(R.string.capture));
        arr.add(getString(R.string.for_album));
        ListAdapter listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arr);
        return new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setTitle(getString(R.string.modify_head_image)).setAdapter(listAdapter, onclickListener).setPositiveButton((getString(R.string.give_up)), onclickListener).create();
    }
}
