package com.alnora.scqcs.spotrectification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.upload.HttpMultipartPost;

import java.util.List;

/**
 * What the report screens share with SpotLocationErrorActivity: the guest name and contact
 * fields, the saved files posted when online, and the upload's close event (Upload_Broadcast 259)
 * that shows the success toast and ends the screen.
 */
abstract class SpotUploadActivity extends BaseFragmentActivity {
	private BroadcastReceiver bReceiver;
	private EditText et_nickname, et_email;
	// The guest name and contact that go into the update JSON.
	String[] strUserInfo = new String[2];

	/** The guest name and contact fields, filled with what was saved last when it isn't blank. */
	void initGuestInfo() {
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);
		// ReadGuestInfo must give two non-null entries, because both are trimmed below.
		strUserInfo = MyApp.ReadGuestInfo();
		if (!strUserInfo[0].trim().equals("")) {
			et_nickname.setText(strUserInfo[0]);
		}
		if (!strUserInfo[1].trim().equals("")) {
			et_email.setText(strUserInfo[1]);
		}
	}

	void saveGuestInfo() {
		// The values are saved as typed, without trimming.
		strUserInfo[0] = "" + et_nickname.getText();
		strUserInfo[1] = "" + et_email.getText();
		MyApp.SaveGuestInfo(strUserInfo);
	}

	void initButtonReceiver() {
		// Subclasses call this in onCreate. The receiver stays registered until onDestroy.
		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Other upload event types are ignored.
				if (intent.getIntExtra("Upload_Event_Type", 0) == 259) {
					Toast.makeText(SpotUploadActivity.this, getString(R.string.txt_submit_success), Toast.LENGTH_SHORT).show();
					finish();
					// onUploaded runs after finish() is requested, while the activity is still
					// alive.
					onUploaded();
				}
			}
		};
		registerReceiver(bReceiver, new IntentFilter("Upload_Broadcast"));
	}

	/** After the upload has ended and the screen is finishing. */
	void onUploaded() {
	}

	/**
	 * Posts the saved files when online (network 1 or 2) and returns true; without a network the
	 * screen closes and the files wait for the upload at the next start.
	 */
	boolean post(List<String> list) {
		int networkStatus = MyApp.checkNetworkStatus();
		// Network 1 and 2 count as online. The post runs asynchronously, and the screen stays open
		// until event 259.
		if (networkStatus == 1 || networkStatus == 2) {
			new HttpMultipartPost(this, list).execute();
			return true;
		}
		finish();
		return false;
	}

	@Override
	protected void onDestroy() {
		// bReceiver is null when initButtonReceiver never ran.
		if (bReceiver != null) {
			unregisterReceiver(bReceiver);
		}
		super.onDestroy();
	}
}
