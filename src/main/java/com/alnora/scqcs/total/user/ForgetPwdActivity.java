/*
 * Runs the password-reset flow on the shared phone, code and password form from PhoneCodeActivity.
 * getCode checks the phone and asks the server whether the number exists. It records codePhone
 * only when the number is already registered. submit then needs the current phone to equal
 * codePhone, a non-empty code and a password of 6 to 16 characters before it starts
 * ResetPwdAsyncTask. That task calls ConnectServerObject.resetPw off the main thread. On reply
 * status 170 it shows a toast and closes the screen.
 */
package com.alnora.scqcs.total.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

/**
 * 忘记密码: 已注册的手机号取验证码 (/tour/verify), 再以验证码设置新密码 (/tour/reset_pw)。
 */
public class ForgetPwdActivity extends PhoneCodeActivity {
    // /tour/reset_pw 的 status: 密码已重置
    private static final int RESET_PW_OK = 170;

    // 已为这个手机号取得验证码
    private String codePhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_forget_pwd, R.string.forget_pwd, R.id.btn_reset);
    }

    /**
     * PhoneCodeActivity.onClick calls this for the get-code button. It returns early when getPhone
     * has already shown an invalid-phone error.
     */
    void getCode() {
        final String phone = getPhone();
        if (phone == null) {
            return;
        }
        // The button is disabled while the request is in flight, so repeated taps don't send
        // several code requests.
        btn_get_code.setEnabled(false);
        new CheckPhoneIsRegisteredAsyncTask(RegisterActivity.ZONE, phone, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // The button is re-enabled before any branch runs, so the user can ask again after
                // success, an unregistered number or a server error.
                btn_get_code.setEnabled(true);
                // getServerStatus yields -1 for a failed connection or an unreadable body, and -1
                // falls through to the server-error branch.
                int status = RegisterActivity.getServerStatus(ioStatusObject);
                if (status == RegisterActivity.PHONE_REGISTERED) {
                    // Records which number the code went to. If the user edits the phone
                    // afterwards, submit rejects the form until a new code is requested for the
                    // new number.
                    codePhone = phone;
                    Snackbar.make(cardView, getString(R.string.code_sent), Snackbar.LENGTH_LONG).show();
                } else if (status == RegisterActivity.PHONE_NOT_REGISTERED) {
                    // For a reset, an unregistered number is an error on the phone field, the
                    // opposite of the register screen.
                    til_mobile.getEditText().requestFocus();
                    til_mobile.setError(getString(R.string.login_mobile_not_registered));
                } else {
                    Snackbar.make(cardView, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                }
            }
        }, btn_get_code.isEnabled()).execute();
    }

    /**
     * Checks run in order and only the first failure is shown. They are: phone length, code
     * requested for this phone, non-empty code, then password length.
     */
    void submit() {
        final String phone = getPhone();
        if (phone == null) {
            return;
        }
        String code = til_code.getEditText().getText().toString().trim();
        String pwd = til_pwd.getEditText().getText().toString().trim();
        // codePhone is null until a code has been sent. So this equals check fails both when no
        // code was requested and when the phone changed after the request; phone itself is
        // non-null here.
        if (!phone.equals(codePhone)) {
            til_code.getEditText().requestFocus();
            til_code.setError(getString(R.string.press_get_code));
        } else if (code.length() == 0) {
            til_code.getEditText().requestFocus();
            til_code.setError(getString(R.string.press_valid_code));
        } else if (pwd.length() < RegisterActivity.min_pwd_length || pwd.length() > RegisterActivity.max_pwd_length) {
            // Bounds are inclusive and apply to the trimmed text. With 5 characters the form fails
            // and with 6 or 16 it passes. The field's input filter already caps typing at 16.
            til_pwd.getEditText().requestFocus();
            til_pwd.setError(getString(R.string.press_vaild_pwd));
        } else {
            // 与登录相同: pw = MD5(手机号 + 密码)
            new ResetPwdAsyncTask(phone, MD5Util.getStringMd5(phone + pwd), code).execute();
        }
    }

    /**
     * Keeps the request arguments and the reply between doInBackground and onPostExecute. The
     * Integer result is always null, so the outcome travels in ioStatusObject.
     */
    public class ResetPwdAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private String phone, pw, code;
        private IOStatusObject ioStatusObject;

        public ResetPwdAsyncTask(String phone, String pw, String code) {
            this.phone = phone;
            this.pw = pw;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the main thread before the network call starts, and
            // onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // The network request runs on the background thread. The reply is stored in the
                // field for onPostExecute to read.
                ioStatusObject = new ConnectServerObject().resetPw(phone, RegisterActivity.ZONE, pw, code);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressDialog.dismiss();
            // The dialog is dismissed before the cancel check, so a cancelled task doesn't leave
            // it on screen.
            if (isCancelled()) {
                return;
            }
            // 111 is transport-level success. 222 (connection failed) and 333 (other HTTP code)
            // both show the generic server error.
            if (ioStatusObject.getStatus() != 111) {
                Snackbar.make(cardView, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
            } else if (RegisterActivity.getServerStatus(ioStatusObject) == RESET_PW_OK) {
                // Only reply status 170 means the password was reset. Any other status, including
                // -1 for an unreadable body, shows the reset-failed message.
                Toast.makeText(ForgetPwdActivity.this, getString(R.string.reset_pwd_success), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Snackbar.make(cardView, getString(R.string.reset_pwd_failed), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
