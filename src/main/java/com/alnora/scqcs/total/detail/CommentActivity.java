/*
 * Shows the comments for a city, scene or spot and lets a logged-in user post new ones. The target
 * arrives as a Serializable "object" extra plus a "type" extra. onCreate runs checkIntent to set
 * id and title, then initView, then changeView to switch between the login prompt and the compose
 * row, and finally loadData for the first page. nowPage counts the pages loaded so far: each
 * request asks for nowPage + 1, and nowPage only advances when that page returns comments.
 * updateAdapterView then either replaces the shared comments list (first page) or appends to it.
 * When a post succeeds, a local copy of the comment is inserted at the top, and returning from
 * LoginActivity refreshes the user and the visible controls.
 */
package com.alnora.scqcs.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.CommentObject;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.SpotObject;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;
import com.alnora.scqcs.total.user.LoginActivity;
import com.alnora.scqcs.total.widget.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends MyActivity implements View.OnClickListener, MyRecyclerView.onLoadMoreListener {

    /**
     * Request code for LoginActivity; onActivityResult acts only on this code.
     */
    private static final int LOGIN = 1;
    private AppCompatButton btn_send;
    private ProgressBar send_progressBar;
    private MyRecyclerView recyclerView;
    private ProgressBar load_progressBar;
    private int id = -1; //传入的ID
    /**
     * checkIntent handles 0 (city), 2 (scene) and 3 (spot); the same value is sent to both server
     * tasks.
     */
    private int type = -1;
    private LinearLayout ll_not_login;
    private LinearLayout ll_login;
    private AppCompatEditText et_edit;
    private UserObject userObject;
    private CommentAdapter commentAdapter;
    private List<CommentObject> comments;
    /**
     * Number of comment pages loaded; 0 before the first successful load.
     */
    private int nowPage = 0;
    private LinearLayout ll_load;

    private TextView tv_no_comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkIntent();
        userObject = MyApp.getInstance().getUserObject();
        initView();
        changeView();
        loadData(nowPage);
    }

    /**
     * Filled by checkIntent and read by initView for the toolbar title.
     */
    private String title;

    private void checkIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Serializable object = bundle.getSerializable("object");
        type = bundle.getInt("type", -1);
        if (object == null || type == -1)
            finish();
        if (type == 0) {
            // If the object is not of the class its type implies, the ClassCastException is caught
            // and id stays -1, so the check below closes the screen.
            try {
                CityObject cityObject = (CityObject) object;
                id = cityObject.getCity_id();
                title = cityObject.getName();
            } catch (Exception e) {
            }
        } else if (type == 2) {
            try {
                SceneObject sceneObject = (SceneObject) object;
                id = sceneObject.getScene_id();
                title = sceneObject.getName();
            } catch (Exception e) {
            }
        } else if (type == 3) {
            try {
                SpotObject spotObject = (SpotObject) object;
                id = spotObject.getComplex_id();
                title = spotObject.getName();
            } catch (Exception e) {
            }
        }
        if (id == -1)
            finish();
    }

    private void initView() {
        setContentView(R.layout.activity_comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_not_login = (LinearLayout) findViewById(R.id.ll_not_login);
        ll_not_login.setOnClickListener(this);
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        send_progressBar = (ProgressBar) findViewById(R.id.send_progressBar);
        send_progressBar.setVisibility(View.GONE);
        btn_send = (AppCompatButton) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        et_edit = (AppCompatEditText) findViewById(R.id.et_edit);
        load_progressBar = (ProgressBar) findViewById(R.id.load_progressBar);
        load_progressBar.setVisibility(View.GONE);
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLoadMoreListener(this);
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, comments);
        recyclerView.setAdapter(commentAdapter);
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        ll_load.setVisibility(View.GONE);
        tv_no_comment = (TextView) findViewById(R.id.tv_no_comment);
        // The empty-state text stays hidden until a first-page load fails to parse.
        hideNoComment();
    }

    private void showNoComment() {
        if (tv_no_comment.getVisibility() != View.VISIBLE) {
            tv_no_comment.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoComment() {
        if (tv_no_comment.getVisibility() != View.GONE) {
            tv_no_comment.setVisibility(View.GONE);
        }
    }

    private void changeView() {
        // Logged in shows the compose row and tells the adapter; logged out shows the row that
        // opens LoginActivity.
        boolean isLogin = MyApp.getInstance().isLogin();
        if (isLogin) {
            ll_not_login.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
            if (commentAdapter != null)
                commentAdapter.notifiISLogin();
        } else {
            ll_not_login.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
        }
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, LOGIN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_not_login:
                gotoLoginActivity();
                break;
            case R.id.btn_send:
                // Trimming makes a whitespace-only entry empty, so sendMessage rejects it.
                sendMessage(et_edit.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN) {
            // The user is re-read whatever resultCode is, so a cancelled login leaves the previous
            // state unchanged.
            userObject = MyApp.getInstance().getUserObject();
            changeView();
            Log.e("mira", "从登录回来");
        }
    }

    private void loadData(final int page) {
        // Server pages start at 1: with nowPage 0 page 1 is requested behind the full-screen
        // progress bar; with nowPage 2, page 3 is requested behind the ll_load footer.
        final int loadPage = page + 1;
        if (loadPage == 1) {
            load_progressBar.setVisibility(View.VISIBLE);
        } else {
            ll_load.setVisibility(View.VISIBLE);
        }
        GetCommentAsyncTask getCommentAsyncTask = new GetCommentAsyncTask(id, type, loadPage, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Only status 111 is parsed; any other status just hides the progress indicators
                // below.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("mira",raw);
                    List<CommentObject> commentObjects = new ArrayList<CommentObject>();
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int comment_id = Integer.parseInt(jsonObject.getString("comment_id"));
                            int user_id = Integer.parseInt(jsonObject.getString("user_id"));
                            String comment_desc = jsonObject.getString("comment_desc");
                            long time = Long.parseLong(jsonObject.getString("time"));
                            String image = jsonObject.getString("image");
                            String user_phone = jsonObject.getString("user_phone");
                            String user_name = jsonObject.getString("user_name");
                            // An entry is added only if none of its ids or its time equals -1.
                            if (comment_id != -1 && user_id != -1 && comment_desc != null && time != -1 && image != null && user_phone != null && user_name != null) {
                                CommentObject commentObject = new CommentObject(comment_id, user_id, comment_desc, time, image, user_phone, user_name);
                                commentObjects.add(commentObject);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("mira", "空");
                        if (page == 0) {
                            showNoComment();
                        }
                    }
                    Collections.sort(commentObjects, new Comparator<CommentObject>() {
                        @Override
                        public int compare(CommentObject lhs, CommentObject rhs) {
                            // Sorted ascending by comment_id and then reversed, so ids 5, 9, 7 end
                            // up as 9, 7, 5.
                            return (Integer.valueOf(lhs.getComment_id())).compareTo(rhs.getComment_id());
                        }
                    });
                    Collections.reverse(commentObjects);
                    // An empty page leaves nowPage unchanged, so the next loadMore asks for the
                    // same page again; the toast appears only if earlier pages were loaded.
                    if (commentObjects.size() > 0) {
                        nowPage++;
                        Log.e("mira", "有新的加载");
                        updateAdapterView(commentObjects);
                    } else {
                        Log.e("mira", "没有新的加载");
                        if (nowPage != 0) {
                            Toast.makeText(CommentActivity.this, "没有了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Both indicators are hidden after every response, whatever its status.
                if (load_progressBar.getVisibility() == View.VISIBLE) {
                    load_progressBar.setVisibility(View.GONE);
                }
                if (ll_load.getVisibility() == View.VISIBLE) {
                    ll_load.setVisibility(View.GONE);
                }
            }
        });
        getCommentAsyncTask.execute();
    }

    private void updateAdapterView(List<CommentObject> newCommentObject) {
        // nowPage has already been incremented, so 1 means the first page, which replaces the
        // list; for example, with 10 comments shown, 10 more are inserted at positions 10 to 19.
        if (nowPage == 1) {
            comments.clear();
            comments.addAll(newCommentObject);
            commentAdapter.notifyDataSetChanged();
        } else {
            int oldSize = comments.size();
            comments.addAll(newCommentObject);
            commentAdapter.notifyItemRangeInserted(oldSize, newCommentObject.size());
        }
        // After a later page, MyRecyclerView's loadFinish is called one second later through the
        // view's handler.
        if (nowPage > 1)
            recyclerView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.loadFinish(null);
                }
            }, 1000);
    }

    private void sendMessage(final String message) {
        // A blank message and a logged-out user get the same "cannot be empty" toast.
        if (message == null || message.isEmpty() || userObject == null) {
            Toast.makeText(this, getString(R.string.comment_cannot_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        SubmitCommentAsyncTask submitCommentAsyncTask = new SubmitCommentAsyncTask(id, type, userObject.getU_type(),
                userObject.getUser_phone(), userObject.getPw(), message, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    int status = -1;
                    try {
                        // If the reply has no readable "status", status stays -1 and the post is
                        // treated as failed.
                        status = (new JSONObject(raw)).getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Status 190 clears the input and sets RESULT_OK for the calling screen. A
                    // local comment is then inserted at position 0 with id Integer.MAX_VALUE and
                    // an empty image; as the largest possible id, it fits the descending order.
                    if (status == 190) {
                        et_edit.setText(null);
                        setResult(RESULT_OK);
                        //添加
                        CommentObject commentObject = new CommentObject(Integer.MAX_VALUE, userObject.getUser_id(),
                                message, System.currentTimeMillis(), "",
                                userObject.getUser_phone(), userObject.getUser_name());
                        comments.add(0, commentObject);
                        recyclerView.smoothScrollToPosition(0);
                        commentAdapter.notifyDataSetChanged();
                        hideNoComment();
                    } else {
                        sendCommentFail();
                    }
                } else {
                    sendCommentFail();
                }
                // The send button is shown again on every outcome, after it was hidden when the
                // request started.
                if (btn_send.getVisibility() != View.VISIBLE) {
                    btn_send.setVisibility(View.VISIBLE);
                }
            }
        }, send_progressBar);
        submitCommentAsyncTask.execute();
        // Hidden only after execute() so a second tap cannot start a duplicate post while this one
        // runs.
        btn_send.setVisibility(View.INVISIBLE);
    }

    private void sendCommentFail() {

        Toast.makeText(this, getString(R.string.comment_send_fail), Toast.LENGTH_SHORT).show();
        Log.e("mira", "发评论失败");
    }

    @Override
    public void loadMore() {
        Log.e("mira", "aaaa");
        loadData(nowPage);
    }
}
