/*
 * Collects user feedback from three text fields and sends it from a background thread. An empty
 * form (all three fields blank) only shows a one-button alert. Otherwise, when the network status
 * is nonzero, the send button is relabelled and disabled while a worker builds a JSON body and
 * hands it to ShareClient.SetIndex. The worker reports the outcome as a message code to a Handler,
 * which shows a toast and either closes the screen or restores the button. Tapping the toolbar
 * more than ten times calls MyApp.shiftToMyLocation.
 */
package com.alnora.scqcs;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.scqcs.dialog.CustomAlertDialog;
import com.alnora.scqcs.forshare.ShareClient;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.trace.DateUtil;

import org.json.JSONObject;

public class UserBackActivity extends BaseAppCompatActivity {


    /**
     * Message codes sent through the handler: success, no network, and failed or unrecognised
     * response.
     */
    public static final int sendend = 1001;
    public static final int sendfale = 1002;
    public static final int senderror = 1003;
    private static String TAG = "UserBackActivity";
    /**
     * Counts toolbar taps for the hidden shiftToMyLocation trigger.
     */
    int clickNum = 0;
    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the activity; the worker thread's results are handled there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The worker can finish after the user has left, so results for a finishing activity
            // are dropped.
            if (!UserBackActivity.this.isFinishing()) {
                switch (msg.what) {
                    case sendend:
                        Toast.makeText(UserBackActivity.this, getResources().getString(R.string.thanksforback), Toast.LENGTH_SHORT).show();
                        finish();
                        exitActivityAnimation();
                        break;
                    case sendfale:
                        Toast.makeText(UserBackActivity.this, getResources().getString(R.string.txt_network_status_info), Toast.LENGTH_SHORT).show();
                        break;
                    case senderror:
                        // Restores the label saved before sending and re-enables the button so the
                        // user can retry.
                        send.setText(sendText);
                        send.setClickable(true);
                        Toast.makeText(UserBackActivity.this, getResources().getString(R.string.errorback), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
    private EditText ev_title;
    private EditText ev_connect;
    private EditText ev_context;
    private Button send;
    /**
     * Holds the original button label while it shows the sending text.
     */
    private CharSequence sendText;
    private CustomAlertDialog mInfoDialog;
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.send:
                    // The alert appears only when all three fields are empty; any single filled
                    // field lets the send proceed.
                    if (ev_title.getText().toString().length() <= 0 && ev_connect.getText().toString().length() <= 0 && ev_context.getText().toString().length() <= 0) {
                        dismissInfoDialog();
                        mInfoDialog = new CustomAlertDialog(UserBackActivity.this);
                        String t1 = getResources().getString(R.string.contentempty);
                        Log.v("test", "t1 " + t1);
                        mInfoDialog.setIcon(R.drawable.icon);
                        mInfoDialog.setMessage(t1);
                        mInfoDialog.setPositiveName(R.string.btn_ok);
                        mInfoDialog.setNegativeButtonGone();
                        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                mInfoDialog.cancel();
                            }
                        });

                        // Skips showing the dialog on a finishing activity, where a window could
                        // not be attached.
                        if (!UserBackActivity.this.isFinishing()) {
                            mInfoDialog.show();
                        }
                    } else {

                        if (MyApp.checkNetworkStatus(MyApp.getInstance()) != 0) {
                            sendText = send.getText();
                            send.setText(getResources().getString(R.string.sending));
                            // Disabling the button keeps repeated taps from starting more worker
                            // threads while one is running.
                            send.setClickable(false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    String title = ev_title.getText().toString();
                                    String connect = ev_connect.getText().toString();
                                    String context = ev_context.getText().toString();
                                    String model = android.os.Build.MODEL;
                                    String versionName = "";
                                    // If the package lookup fails, the version field is sent as an
                                    // empty string.
                                    try {
                                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    String time = DateUtil.gettimetake();
                                    GenUtil.print(TAG, time);
                                    // The three user fields go through escapeJson so quotes and
                                    // backslashes stay inside their string literals. For example,
                                    // a title of say "hi" is embedded as say \"hi\".
                                    String json = "{\"time\":\"" + time + "\",\"model\":\"" + model + "\",\"version\":\"" + versionName + "\",\"title\":\"" + escapeJson(title) + "\",\"connect\":\"" + escapeJson(connect)
                                            + "\",\"context\":\"" + escapeJson(context) + "\"}";
                                    // The query carries an id from DateUtil.gettime and the app's
                                    // package name, appended to the share base URL.
                                    String setusrurl = DefinitionAdv.getShareUrl() + "userback?id=" + DateUtil.gettime() + "&packname=" + MyApp.getInstance().getPackageName();
                                    System.out.println("json:" + json + "===" + ShareClient.isUTF8(json.getBytes()));
                                    String responsedata = ShareClient.SetIndex(setusrurl, json);

                                    // An empty response, or one not containing "success" anywhere,
                                    // is reported as senderror; any response containing "success"
                                    // counts as sent.
                                    if (!responsedata.equals("")) {
                                        if (responsedata.indexOf("success") != -1) {
                                            sendMessage(sendend);
                                        } else {
                                            sendMessage(senderror);
                                        }
                                    } else {
                                        sendMessage(senderror);
                                    }
                                    GenUtil.print(TAG, "responsedata:" + responsedata);

                                }
                            }).start();
                        } else {
                            // The button was not disabled on this path, so the sendfale case has
                            // nothing to restore.
                            sendMessage(sendfale);

                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_back);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.userback));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickNum++;
                // With the counter starting at 0, the eleventh tap makes it 11, which triggers the
                // call and resets the count.
                if (clickNum > 10) {
                    clickNum = 0;
                    MyApp.getInstance().shiftToMyLocation(UserBackActivity.this);

                }
            }
        });

        ev_title = (EditText) findViewById(R.id.ev_title);
        ev_connect = (EditText) findViewById(R.id.ev_connect);
        ev_context = (EditText) findViewById(R.id.ev_context);
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(onclicklistener);

    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }


    private void sendMessage(int what) {
        // Takes a pooled Message, and Handler.sendMessage can be called from the worker thread.
        Message message = handler.obtainMessage();
        message.what = what;
        handler.sendMessage(message);
    }

    // Escapes user text for embedding inside a JSON string literal
    private static String escapeJson(String value) {
        // JSONObject.quote wraps the text in double quotes and escapes it; the substring drops
        // those outer quotes. For example, a"b becomes "a\"b" and then a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }


}
