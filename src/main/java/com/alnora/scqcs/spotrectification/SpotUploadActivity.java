package com.alnora.scqcs.spotrectification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.upload.HttpMultipartPost;

import java.util.List;

/**
 * The upload of the added report screens, as SpotLocationErrorActivity does it: the saved files are
 * posted when online, and the upload's close event (Upload_Broadcast 259) shows the success toast
 * and ends the screen.
 */
abstract class SpotUploadActivity extends BaseFragmentActivity {
	private BroadcastReceiver bReceiver;

	void initButtonReceiver() {
		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("Upload_Event_Type", 0) == 259) {
					Toast.makeText(SpotUploadActivity.this, getString(R.string.txt_submit_success), Toast.LENGTH_SHORT).show();
					finish();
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
		if (networkStatus == 1 || networkStatus == 2) {
			new HttpMultipartPost(this, list).execute();
			return true;
		}
		finish();
		return false;
	}

	@Override
	protected void onDestroy() {
		if (bReceiver != null)
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onDestroy();
	}
}
