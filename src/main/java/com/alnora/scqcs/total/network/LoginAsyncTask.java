/*
 * Logs a user in off the UI thread and reports the outcome through LoginInterface on the UI
 * thread. doInBackground first stores the transport status. When that status is 111, it overwrites
 * it with the server's own "status" field and builds a UserObject only when that value is 130 and
 * every field parses. onPostExecute reports success when userObject exists, a network error for
 * 222 or 333, and a login failure for anything else. setLoginInterface must be called before the
 * task finishes, or no callback fires.
 */
package com.alnora.scqcs.total.network;

import android.os.AsyncTask;
import android.util.Log;

import com.alnora.scqcs.total.model.UserObject;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private int u_type;
    private String name;
    private String pw;
    private String device;
    private LoginInterface loginInterface;
    private UserObject userObject;
    /**
     * Holds the transport status, then the server's status once parsed. For example, transport 111
     * with server "130" but no "head" key throws JSONException after status became 130, so
     * onPostExecute calls loginFailed(130).
     */
    private int status;

    public static interface LoginInterface {
        void loginSuccess(UserObject userObject);

        void loginFailed(int status);

        void netWorkError(int status);
    }

    public void setLoginInterface(LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    public LoginAsyncTask(int u_type, String name, String pw, String device) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.device = device;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            IOStatusObject ioStatusObject = new ConnectServerObject().login(u_type, name, pw, device);
            status = ioStatusObject.getStatus();
            if (status == 111) {
                String raw = ioStatusObject.getRaw();
                Log.e("LoginAsyncTask",status+","+raw);
                try {
                    JSONObject jsonObject = new JSONObject(raw);
                    // A non-numeric "status" throws NumberFormatException, which this catch also
                    // handles.
                    status = Integer.parseInt(jsonObject.getString("status"));
                    if(status==130){
                        String user_name=change(jsonObject.getString("user_name"));
                        String user_address=change(jsonObject.getString("user_address"));
                        String user_email=change(jsonObject.getString("user_email"));
                        int country_code=Integer.parseInt(jsonObject.getString("country_code"));
                        String user_phone=change(jsonObject.getString("user_phone"));
                        String head=change(jsonObject.getString("head"));
                        int user_id=Integer.parseInt(jsonObject.getString("user_id"));
                        if(user_name==null||user_address==null||user_email==null||country_code==-1||user_phone==null||head==null||user_id==-1){
                            //数据错误
                        }else{
                            //说明获取数据成功
                            userObject=new UserObject(user_name,user_address,user_email,country_code,user_phone,head,user_id,pw);
                            // u_type is not a UserObject constructor argument, so it is set
                            // separately.
                            userObject.setU_type(u_type);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (loginInterface != null) {
            if (userObject != null) {
                loginInterface.loginSuccess(userObject);
            } else {
                // Reached only when no UserObject was built, including a parse failure after
                // status 111.
                if (status == 222 || status == 333) {
                    loginInterface.netWorkError(status);
                } else {
                    loginInterface.loginFailed(status);
                }
            }
        }
    }
    /**
     * Removes every occurrence of the substring "null". A JSON null read by getString becomes ""
     * this way, but "nullable" would also become "able".
     */
    private String change(String str){
        return str.replace("null","");
    }
}
