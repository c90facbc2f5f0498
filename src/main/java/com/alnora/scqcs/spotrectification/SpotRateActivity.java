/*
 * Lets a user rate one spot with stars and an optional comment. If the spot id is unknown, the
 * screen closes at once. On submit, the rating is written as a JSON file in the spot's onsite
 * folder and handed to post. When online, the base class's upload receiver shows the success toast
 * and closes the screen. When offline, post closes the screen itself and this class shows the
 * toast.
 */
package com.alnora.scqcs.spotrectification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.service.GlobalParam;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 给景点打分 (1-5 星) 并写评语. 输入: spotId. 评分存为景点现场目录 (yhy_onsite) 下的
 * rate_&lt;时间&gt;.txt (JSON: id, name, score 0-100, comment, mobileid, time), 有网络时上传, 上传完关闭;
 * 没有网络时文件留待以后上传.
 */
public class SpotRateActivity extends SpotUploadActivity implements View.OnClickListener {
	private SpotPlace sp;
	private RatingBar rb_score;
	private EditText et_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a spotId extra the lookup uses -1.
		sp = GlobalParam.getInstance().getSpotPlaceForId(getIntent().getIntExtra("spotId", -1));
		if (sp == null) {
			finish();
			return;
		}
		Button btn_submit = initActionBar(R.layout.actionbar_submit, getString(R.string.txt_make_comment));
		btn_submit.setOnClickListener(this);
		setContentView(R.layout.activity_spot_rate);
		((TextView) findViewById(R.id.tv_spot_name)).setText(sp.getName());
		rb_score = (RatingBar) findViewById(R.id.rb_score);
		et_comment = (EditText) findViewById(R.id.et_comment);

		// The receiver must be registered here so that the upload's end event can close the
		// screen.
		initButtonReceiver();
	}

	@Override
	public void onClick(View v) {
		// Partial stars are truncated: a rating of 3.5 becomes 3 stars, which is stored as a score
		// of 60.
		int iStars = (int) rb_score.getRating();
		String strComment = ("" + et_comment.getText()).trim();
		// Either stars or a comment is enough to submit, and a comment with no stars is saved with
		// a score of 0.
		if (iStars == 0 && strComment.isEmpty()) {
			Toast.makeText(this, getString(R.string.comment_cannot_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		String strFolder = sp.getOnsitePath();
		FileUtil.createFolders(strFolder);
		long now = System.currentTimeMillis();
		// The millisecond timestamp in the file name keeps repeated ratings of the same spot in
		// separate files.
		String strSavePath = strFolder + "rate_" + now + ".txt";
		try {
			JSONObject json = new JSONObject();
			json.put("id", "" + sp.getFoldername());
			json.put("name", sp.getName());
			json.put("score", iStars * 20);
			json.put("comment", strComment);
			json.put("mobileid", MyApp.getInstance().getDeviceId_2());
			json.put("time", now);
			FileHandler.saveFile(strSavePath, json.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// post returns false only when it found no network and has already finished the screen; no
		// upload event will follow, so the toast is shown here.
		if (!post(Arrays.asList(strSavePath))) {
			Toast.makeText(this, getString(R.string.txt_submit_success), Toast.LENGTH_SHORT).show();
		}
	}
}
