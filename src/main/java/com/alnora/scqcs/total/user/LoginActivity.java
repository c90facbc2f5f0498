/*
 * Login screen that checks the phone number and password lengths, hashes the phone number joined
 * with the password, and sends them with a device id to the server through an inner AsyncTask. Its
 * callback reads a JSON status from the reply. On 130 it builds a UserObject from the returned
 * fields, saves it in the app and closes the screen; otherwise it shows an error on the matching
 * field or in a Snackbar. The screen also opens registration with a shared-element transition and
 * closes itself when registration returns RESULT_OK, and it opens the forgot-password screen.
 */
package com.alnora.scqcs.total.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends MyActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private LinearLayout ll_forget_pwd;
    private LinearLayout ll_register;
    private Button btn_login;
    private TextInputLayout til_mobile;
    private TextInputLayout til_pwd;
    private ProgressDialog loginProgressDialog;
    private CardView cardView;
    /**
     * Request code that onActivityResult checks to tell that the registration screen has returned.
     */
    public static final int TO_REGISTER_ACTIVITY_CODE = 1234;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The layout must be set before any findViewById call below, or they return null.
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //卡片视图
        cardView = (CardView) findViewById(R.id.cardView);
        //获取手机号
        til_mobile = (TextInputLayout) findViewById(R.id.til_mobile);
        //获取密码
        til_pwd = (TextInputLayout) findViewById(R.id.til_pwd);
        //获取登陆按钮
        btn_login = (Button) findViewById(R.id.btn_login);
        //设置监听
        btn_login.setOnClickListener(this);
        //获取注册按钮
        ll_register = (LinearLayout) findViewById(R.id.ll_register);
        //设置监听
        ll_register.setOnClickListener(this);
        //限制手机号EditText的输入长度
        til_mobile.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_mobile_lengh)});
        //限制密码EditText的输入长度
        til_pwd.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.max_pwd_length)});
        //设置当这两个EditText获取焦点的时候将它们的错误信息去掉
        til_mobile.getEditText().setOnFocusChangeListener(this);
        // Both fields share onFocusChange, which clears the errors on both.
        til_pwd.getEditText().setOnFocusChangeListener(this);
        //进度条
        loginProgressDialog = getProgressBar(getString(R.string.login_progress));
        //忘记密码
        ll_forget_pwd = (LinearLayout) findViewById(R.id.ll_forget_pwd);
        ll_forget_pwd.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登陆
                useMobileLogin();
                break;
            case R.id.ll_register://注册
                toRegister();
                break;
            case R.id.ll_forget_pwd:
                forgetPWD();
                break;
        }
    }

    /**
     * 忘记密码
     */
    private void forgetPWD() {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    /**
     * 使用手机号登陆
     */
    private void useMobileLogin() {
        // The length filter above caps the phone field at min_mobile_lengh, so together with the
        // check below only an input of exactly that length gets through; with a value of 11, 10
        // digits are rejected.
        final String name = til_mobile.getEditText().getText().toString().trim();
        String pwd = til_pwd.getEditText().getText().toString().trim();
        if (name.length() < RegisterActivity.min_mobile_lengh) {
            til_mobile.getEditText().requestFocus();
            til_mobile.setError(getString(R.string.press_valid_phone));
        } else {
            boolean isPwdOK = false;
            // Both bounds are inclusive; the input filter already stops typing past
            // max_pwd_length.
            boolean b1 = pwd.length() >= RegisterActivity.min_pwd_length;
            boolean b2 = pwd.length() <= RegisterActivity.max_pwd_length;
            if (b1 && b2) {
                isPwdOK = true;
            }
            if (!isPwdOK) {
                til_pwd.getEditText().requestFocus();
                til_pwd.setError(getString(R.string.press_vaild_pwd));
            } else {
                // The hash covers the phone number followed by the trimmed password, so the same
                // password gives different hashes for different numbers; this hash, not the raw
                // password, is what goes into the saved UserObject.
                final String pw = MD5Util.getStringMd5(name + pwd);
                final String device = MyApp.getInstance().getDeviceId_2();
                // Each tap creates a new task, because an AsyncTask can only be executed once.
                UseMobileLoginAsyncTask useMobileLoginAsyncTask = new UseMobileLoginAsyncTask(name, pw, device, new ServerConnectionReturn() {
                    @Override
                    public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                        // This 111 is the connection-level status; the JSON status field parsed
                        // below is a separate code in which 111 means an unregistered number.
                        if (ioStatusObject.getStatus() == 111) {
                            String raw = ioStatusObject.getRaw();
                            // The split lines are only logged and have no effect on the outcome.
                            String[] raws = raw.split("\r\n");
                            for (String s : raws) {
                                Log.e("test", s);
                            }
                            int status = -1;
                            JSONObject jsonObject = null;
                            try {
                                // If the reply is not JSON or has no status, status stays -1 and
                                // the final else shows login_failed.
                                jsonObject = new JSONObject(raw);
                                status = jsonObject.getInt("status");
                            } catch (JSONException e) {

                            }
                            if (status == 130) {//登陆成功
                                String user_name = null;
                                String user_address = null;
                                String user_email = null;
                                int country_code = -1;
                                String user_phone = null;
                                String head = null;
                                int user_id = -1;
                                try {
                                    // An exception on any field stops the remaining reads, leaving
                                    // them null or -1 so the check below fails; a field holding
                                    // only "null" becomes "" and still passes as non-null.
                                    user_name = change(jsonObject.getString("user_name"));
                                    user_address = change(jsonObject.getString("user_address"));
                                    user_email = change(jsonObject.getString("user_email"));
                                    // country_code and user_id arrive as strings; a non-numeric
                                    // value throws NumberFormatException and leaves -1.
                                    country_code = Integer.parseInt(jsonObject.getString("country_code"));
                                    user_phone = change(jsonObject.getString("user_phone"));
                                    head = change(jsonObject.getString("head"));
                                    user_id = Integer.parseInt(jsonObject.getString("user_id"));
                                } catch (JSONException e) {
                                } catch (NumberFormatException e) {
                                }
                                if (user_name != null && user_address != null && user_email != null && country_code != -1
                                        && user_phone != null && head != null && user_id != -1) {
                                    UserObject userObject = new UserObject(user_name, user_address, user_email, country_code, user_phone, head,
                                            user_id, pw);
                                    MyApp.getInstance().saveUserObject(userObject);
                                    // The user is saved before the screen closes, so the screen
                                    // returned to can already read the login.
                                    finish();
                                } else {
                                    Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                                }
                            } else if (status == 131) {//登陆失败
                                Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                            } else if (status == 111) {//手机号未注册
                                til_mobile.getEditText().requestFocus();
                                til_mobile.setError(getString(R.string.login_mobile_not_registered));
                            } else {
                                Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            // With a connection the failure is shown as login_failed, and without
                            // one as server_error.
                            if (MyApp.getInstance().checkNetWorkConnected()) {
                                Snackbar.make(cardView, getString(R.string.login_failed), Snackbar.LENGTH_LONG).show();
                            } else {
                                Snackbar.make(cardView, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                }, loginProgressDialog);
                useMobileLoginAsyncTask.execute();
            }
        }
    }


    /**
     * 去注册活动
     */
    @SuppressLint("NewApi")
    private void toRegister() {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        // The strings are the transition names under which the card and the login button are
        // shared with the next screen.
        Pair<View, String> pair1 = Pair.create((View) cardView, "cardView");
        Pair<View, String> pair2 = Pair.create((View) btn_login, "button");
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair1, pair2);
        // The transition bundle is passed only above KITKAT; older devices start registration with
        // no shared-element animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            startActivityForResult(intent, TO_REGISTER_ACTIVITY_CODE, options.toBundle());
        } else {
            startActivityForResult(intent, TO_REGISTER_ACTIVITY_CODE);
        }
    }

    /**
     * Replaces every occurrence, including inside words: "null" becomes "" and "nullable" becomes
     * "able".
     */
    private String change(String string) {
        return string.replace("null", "");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful registration closes the login screen as well; any other result goes to the
        // default handling.
        if (requestCode == TO_REGISTER_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus on either field and clears both errors.
        til_mobile.setError(null);
        til_pwd.setError(null);
    }

    /**
     * 异步任务登陆
     */
    public class UseMobileLoginAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private String name, pw, device;
        private ServerConnectionReturn serverConnectionReturn;
        /**
         * Set on the worker thread and read in onPostExecute, which AsyncTask runs on the UI
         * thread once doInBackground has finished.
         */
        private IOStatusObject ioStatusObject;
        private ProgressDialog progressDialog;

        public UseMobileLoginAsyncTask(String name, String pw, String device, ServerConnectionReturn serverConnectionReturn, ProgressDialog progressDialog) {
            this.name = name;
            this.pw = pw;
            this.device = device;
            this.serverConnectionReturn = serverConnectionReturn;
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled()) {
                if (progressDialog != null) {
                    // onPreExecute runs on the UI thread, so the dialog can be shown here.
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // Blocking server request, kept off the UI thread.
                ioStatusObject = new ConnectServerObject().useMobileLogin(name, pw, device);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                if (progressDialog != null) {
                    // The dialog is dismissed before the callback runs, so any Snackbar or finish
                    // comes after it has gone.
                    progressDialog.dismiss();
                }
                // Runs on the UI thread, which lets the callback update views and show Snackbars
                // directly.
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}
