/*
 * Runs registration on the shared form. getCode asks /tour/verify and keeps the returned key only
 * for an unregistered phone. submit checks key, code and password, then starts RegisterAsyncTask.
 * That task verifies the SMS code and registers in one background pass. registerReturn turns the
 * combined result into a field error, a snackbar, or a saved UserObject followed by RESULT_OK.
 * ForgetPwdActivity and PhoneCodeActivity also use getServerStatus and the shared constants.
 */
package com.alnora.scqcs.total.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面: 手机号取验证码 (/tour/verify, 返回 key), 提交时先核对验证码 (/tour/sms_vervify), 再注册
 * (/tour/register)。注册成功即为登录 (返回与登录相同的用户数据), 以 RESULT_OK 返回 LoginActivity。
 */
public class RegisterActivity extends PhoneCodeActivity {
    // 手机号为 11 位 (LoginActivity 也用它限制输入长度)
    public static final int min_mobile_lengh = 11;
    /**
     * These are inclusive password bounds, checked in both submit methods. max_pwd_length also
     * sets the password field's input filter.
     */
    public static final int min_pwd_length = 6;
    public static final int max_pwd_length = 16;
    // 国家区号, 与 11 位手机号对应
    static final String ZONE = "86";

    // /tour/verify 的 status: 手机号未注册 / 已注册 (两种情况都下发验证码并返回 key)
    static final int PHONE_NOT_REGISTERED = 111;
    /**
     * Here this status means the number is already taken, while ForgetPwdActivity treats it as its
     * success case.
     */
    static final int PHONE_REGISTERED = 112;
    // /tour/sms_vervify 的 status: 验证码正确
    private static final int SMS_VERIFY_OK = 150;
    // /tour/register 的 status: 注册成功 (同登录成功)
    private static final int REGISTER_OK = 130;

    // 取验证码时服务器返回的 key, 注册时一起提交
    private String key;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_register, R.string.register, R.id.btn_register);
    }

    /**
     * Same entry point as the reset screen. The difference is what counts as success: here the
     * phone must not be registered yet.
     */
    void getCode() {
        String phone = getPhone();
        if (phone == null) {
            return;
        }
        // Disabled while the request runs; the callback re-enables it in every branch.
        btn_get_code.setEnabled(false);
        new CheckPhoneIsRegisteredAsyncTask(ZONE, phone, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                btn_get_code.setEnabled(true);
                int status = getServerStatus(ioStatusObject);
                // The key is parsed only for an unregistered phone. If the reply has no key,
                // getString throws, newKey stays null, and the reply is reported as a server error
                // rather than a sent code.
                String newKey = null;
                if (status == PHONE_NOT_REGISTERED) {
                    try {
                        newKey = new JSONObject(ioStatusObject.getRaw()).getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (status == PHONE_NOT_REGISTERED && newKey != null) {
                    // A later successful request replaces the key. A failed request keeps whatever
                    // key was stored before.
                    key = newKey;
                    Snackbar.make(cardView, getString(R.string.code_sent), Snackbar.LENGTH_LONG).show();
                } else if (status == PHONE_REGISTERED) {
                    til_mobile.getEditText().requestFocus();
                    til_mobile.setError(getString(R.string.phone_registered));
                } else {
                    Snackbar.make(cardView, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
                }
            }
        }, btn_get_code.isEnabled()).execute();
    }

    void submit() {
        final String phone = getPhone();
        if (phone == null) {
            return;
        }
        String code = til_code.getEditText().getText().toString().trim();
        String pwd = til_pwd.getEditText().getText().toString().trim();
        // Only the key's presence is checked; it is not tied to the phone it was requested for.
        if (key == null) {
            til_code.getEditText().requestFocus();
            til_code.setError(getString(R.string.press_get_code));
        } else if (code.length() == 0) {
            til_code.getEditText().requestFocus();
            til_code.setError(getString(R.string.press_valid_code));
        } else if (pwd.length() < min_pwd_length || pwd.length() > max_pwd_length) {
            til_pwd.getEditText().requestFocus();
            til_pwd.setError(getString(R.string.press_vaild_pwd));
        } else {
            // 与登录相同: pw = MD5(手机号 + 密码)
            new RegisterAsyncTask(phone, MD5Util.getStringMd5(phone + pwd), MyApp.getInstance().getDeviceId_2(), key, code).execute();
        }
    }

    /**
     * The server's own "status" from a reply body, or -1 when there is no usable reply.
     */
    static int getServerStatus(IOStatusObject ioStatusObject) {
        // Example: transport status 111 with raw {"status":150} returns 150. Transport status 222,
        // or a body with no integer status, returns -1.
        if (ioStatusObject != null && ioStatusObject.getStatus() == 111) {
            try {
                return new JSONObject(ioStatusObject.getRaw()).getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Runs on the main thread with the task's last reply. That is the sms_vervify reply when the
     * code was not accepted, and the register reply otherwise. pw is the hashed value that goes
     * into the UserObject.
     */
    private void registerReturn(boolean isCodeChecked, IOStatusObject ioStatusObject, String pw) {
        int status = getServerStatus(ioStatusObject);
        // Transport failure is checked before isCodeChecked, so a connection failure in either
        // request shows a server error instead of a wrong-code message.
        if (ioStatusObject.getStatus() != 111) {
            Snackbar.make(cardView, getString(R.string.server_error), Snackbar.LENGTH_LONG).show();
        } else if (!isCodeChecked) {
            // Reached when verification returned transport 111 but not status 150, so the code is
            // treated as wrong.
            til_code.getEditText().requestFocus();
            til_code.setError(getString(R.string.code_wrong));
        } else if (status == REGISTER_OK) {
            // Status 130 carries the user record. All seven fields must be present and
            // country_code and user_id must parse as integers. Otherwise userObject stays null and
            // registration is reported as failed.
            UserObject userObject = null;
            try {
                JSONObject jsonObject = new JSONObject(ioStatusObject.getRaw());
                // Each string passes through change, so a JSON null, which getString returns as
                // the text null, ends up empty.
                userObject = new UserObject(change(jsonObject.getString("user_name")), change(jsonObject.getString("user_address")),
                        change(jsonObject.getString("user_email")), Integer.parseInt(jsonObject.getString("country_code")),
                        change(jsonObject.getString("user_phone")), change(jsonObject.getString("head")),
                        Integer.parseInt(jsonObject.getString("user_id")), pw);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            if (userObject != null) {
                // The new user is saved before RESULT_OK tells the caller that registration also
                // logged the user in.
                MyApp.getInstance().saveUserObject(userObject);
                setResult(RESULT_OK);
                finish();
            } else {
                Snackbar.make(cardView, getString(R.string.register_failed), Snackbar.LENGTH_LONG).show();
            }
        } else if (status == PHONE_REGISTERED) {
            // The server can still reject the number at register time, even after the code check
            // succeeded.
            til_mobile.getEditText().requestFocus();
            til_mobile.setError(getString(R.string.phone_registered));
        } else {
            Snackbar.make(cardView, getString(R.string.register_failed), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Removes every occurrence of the text null. Example: "null" becomes "" and "a null b" becomes
     * "a  b".
     */
    private String change(String string) {
        return string.replace("null", "");
    }

    /**
     * Checks the code with /tour/sms_vervify and, only when it is right, registers.
     */
    public class RegisterAsyncTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * device comes from MyApp.getDeviceId_2 and is sent only with the register request.
         */
        private String phone, pw, device, key, code;
        private IOStatusObject ioStatusObject;
        /**
         * Written in doInBackground and read in onPostExecute. It tells registerReturn which
         * request's reply it is holding.
         */
        private boolean isCodeChecked = false;

        public RegisterAsyncTask(String phone, String pw, String device, String key, String code) {
            this.phone = phone;
            this.pw = pw;
            this.device = device;
            this.key = key;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                ConnectServerObject connectServerObject = new ConnectServerObject();
                // Both requests share one ConnectServerObject. Register runs only when the verify
                // reply status is 150, so a wrong code never reaches /tour/register.
                ioStatusObject = connectServerObject.smsVervify(phone, ZONE, key, code);
                if (getServerStatus(ioStatusObject) == SMS_VERIFY_OK) {
                    isCodeChecked = true;
                    // ioStatusObject is overwritten here. registerReturn therefore sees the
                    // register reply when the code was accepted, and the verify reply otherwise.
                    ioStatusObject = connectServerObject.register(phone, ZONE, pw, device, key, code);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressDialog.dismiss();
            if (!isCancelled()) {
                registerReturn(isCodeChecked, ioStatusObject, pw);
            }
        }
    }
}
