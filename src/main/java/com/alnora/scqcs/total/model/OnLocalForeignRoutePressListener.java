/*
 * Callback splitting a View press into local and foreign route handlers.
 */
package com.alnora.scqcs.total.model;

import android.view.View;

public interface OnLocalForeignRoutePressListener {
	void onLocalRoutePress(View v);
	void onForeignRoutePress(View v);
}
