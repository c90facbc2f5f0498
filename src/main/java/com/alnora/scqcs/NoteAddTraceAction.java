/*
 * Takes one note, shows a toast and stays open when the trimmed text is empty, and otherwise
 * returns it wrapped in a TraceAction. The submit button lives in the action bar, and this
 * activity handles its clicks.
 */
package com.alnora.scqcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.scqcs.trace.TraceAction;

/**
 * 写一条文字足迹. 提交后以结果码 2000 返回, "action" 为文字类的 TraceAction (类型 2, 时间戳为现在),
 * 导览地图把它加到今天的足迹上.
 */
public class NoteAddTraceAction extends BaseFragmentActivity implements View.OnClickListener {

	private EditText et_note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button btn_submit = initActionBar(R.layout.actionbar_submit, getString(R.string.foot_print_label));
		btn_submit.setText(getString(R.string.btn_ok));
		btn_submit.setOnClickListener(this);
		setContentView(R.layout.activity_note_add_trace_action);
		et_note = (EditText) findViewById(R.id.et_note);
	}

	@Override
	public void onClick(View v) {
		// String concatenation turns the Editable into a String, and trimming makes input of only
		// spaces count as empty.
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
		// putExtra only accepts an object here because TraceAction is Serializable or Parcelable.
		intent.putExtra("action", action);
		// Leaving with back instead gives RESULT_CANCELED and no data, so the caller must check
		// for 2000.
		setResult(2000, intent);
		finish();
	}
}
