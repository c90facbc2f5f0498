/*
 * Opens the user feedback screen when the network check reports a usable connection, and otherwise
 * shows a long toast with the network issue text.
 */
package com.alnora.scqcs.happytour.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.UserBackActivity;

public class feedBackUtil {
	
	private static final String TAG = "feedBackUtil";
	
	public static void gotoFeedback(Context contextTmp){
		
		Intent intent_data = null;
		String strTmp = "";
	
		int iNetworkStatus = MyApp.checkNetworkStatus();
		
		// Only statuses 1 and 2 from MyApp.checkNetworkStatus start UserBackActivity; every other
		// value shows the toast.
		if ((iNetworkStatus == 1)||(iNetworkStatus == 2)) {
			intent_data = new Intent(contextTmp,UserBackActivity.class); 
			contextTmp.startActivity(intent_data);
		} else {
			strTmp = contextTmp.getResources().getString(R.string.txt_network_issue);
			Toast.makeText(contextTmp, strTmp, Toast.LENGTH_LONG).show();
		}
	}
}
