package com.alnora.scqcs;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.trace.TraceAction;
import com.alnora.scqcs.ui.StatusBarTint;

/**
 * 写一条文字足迹. 提交后以结果码 2000 返回, "action" 为文字类的 TraceAction (类型 2, 时间戳为现在),
 * 导览地图把它加到今天的足迹上.
 */
public class NoteAddTraceAction extends BaseFragmentActivity implements View.OnClickListener {

	private EditText et_note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_note_add_trace_action);
		et_note = (EditText) findViewById(R.id.et_note);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
		title.setText(getString(R.string.foot_print_label));
		ImageButton menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
		btn_submit.setText(getString(R.string.btn_ok));
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String strNote = ("" + et_note.getText()).trim();
		if (strNote.isEmpty()) {
			Toast.makeText(this, getString(R.string.contentempty), Toast.LENGTH_SHORT).show();
			return;
		}
		TraceAction action = new TraceAction();
		action.setType(2);
		action.setTimeStamp(System.currentTimeMillis());
		// 足迹文件的字段以半角逗号分隔, 文字里的逗号换成全角
		action.setActionNote(strNote.replace(",", "，"));
		Intent intent = new Intent();
		intent.putExtra("action", action);
		setResult(2000, intent);
		finish();
	}
}
