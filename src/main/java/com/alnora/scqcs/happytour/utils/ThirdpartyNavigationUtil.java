/*
 * Attaches a navigation prompt for a target coordinate to a view, a menu item or both.
 * initThirdpartyNavi converts the target with GeoCoordinate.autoConvertCoord, reads the last known
 * position from GlobalParam, and wires each of the button and menu item that is set. Each gets a
 * confirmation dialog that is built in advance and shown on click. Confirming sends a geo: intent
 * to an installed map app, and opens a Google Maps web page instead if that launch throws.
 */
package com.alnora.scqcs.happytour.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;

import java.net.URLEncoder;

public class ThirdpartyNavigationUtil {
	private MenuItem menuItem;
	private View button;
	private Activity activity;

	public ThirdpartyNavigationUtil(Activity setActivity, View setButton) {
		this.activity = setActivity;
		this.button = setButton;
	}

	public ThirdpartyNavigationUtil(Activity setActivity) {
		this.activity = setActivity;
	}

	public void setButton(View setButton) {
		this.button = setButton;
	}

	public void setMenuItem(MenuItem setMenuItem) {
		this.menuItem = setMenuItem;
	}

	/**
	 * setButton or setMenuItem must be called before this, because only non-null targets are
	 * wired.
	 */
	public void initThirdpartyNavi(double targetLat, double targetLng,
			String poiName) {
		GeoCoordinate coord = GeoCoordinate.autoConvertCoord(targetLat,
				targetLng);

		double lastLat = GlobalParam.getInstance().getLastLat();
		double lastLng = GlobalParam.getInstance().getLastLng();

		if (button != null) {
			checkNaviButton(lastLat, lastLng, coord.getLatitude(),
					coord.getLongitude(), poiName);
		}

		if (menuItem != null) {

			checkNaviMenuItem(lastLat, lastLng, coord.getLatitude(),
					coord.getLongitude(), poiName);
		}

	}

	/**
	 * A latitude or longitude of exactly zero counts as no location. The menu item is then left as
	 * it was, while the button variant hides its view.
	 */
	private void checkNaviMenuItem(double fromLatitude, double fromLongitude,
			final double targetLatitude, final double targetLongitude,
			final String title) {
		if (targetLatitude == 0.0 || targetLongitude == 0.0)
			return;
		final AlertDialog alertDialog = createEnterDialog(fromLatitude,
				fromLongitude, targetLatitude, targetLongitude, title, true);
		menuItem.setVisible(true);
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				MyApp.saveLogAbsolute("被点过了", "lognavi.txt");
				alertDialog.show();

				return true;
			}
		});
	}

	private void checkNaviButton(double fromLatitude, double fromLongitude,
			final double targetLatitude, final double targetLongitude,
			final String title) {
		// Hidden first, so a button left from an earlier target disappears when the new target has
		// no coordinates.
		button.setVisibility(View.INVISIBLE);
		if (targetLatitude == 0.0 || targetLongitude == 0.0)
			return;
		button.setVisibility(View.VISIBLE);

		final AlertDialog alertDialog = createEnterDialog(fromLatitude,
				fromLongitude, targetLatitude, targetLongitude, title, false);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApp.saveLogAbsolute("被点过了", "lognavi.txt");
				alertDialog.show();

			}
		});

	}

	private AlertDialog createEnterDialog(double fromLatitude,
			double fromLongitude, final double targetLatitude,
			final double targetLongitude, final String title, boolean isMenu) {

		final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					// For 30.5, 104.0 and the title Park, this builds geo:0,0?q=30.5,104.0(Park).
					Uri mUri = Uri.parse("geo:0,0?q=" + targetLatitude + ","
							+ targetLongitude + "(" + title + ")");
					Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);

					try {
						// If no installed app accepts the geo intent, startActivity throws and the
						// web map is opened instead.
						activity.startActivity(mIntent);
					} catch (Exception e) {
						startWebMap(targetLatitude, targetLongitude);
					}
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		// Dialogs opened from the menu use a different theme from those opened by the button.
		int id = R.style.dialog_material_design;
		if (isMenu) {
			id = R.style.total_material_design_alert_dialog;
		}

		final AlertDialog alertDialog = new AlertDialog.Builder(activity, id) //
				.setTitle(activity.getString(R.string.txt_dialog_title)) //
				.setMessage(activity.getString(R.string.thirdparty_navi_enter_text)) //
				.setPositiveButton(activity.getString(R.string.btn_confirm), onClickListener) //
				.setNegativeButton(activity.getString(R.string.download_delete_cancel), onClickListener) //
				.create();

		return alertDialog;
	}

	/**
	 * 用网页形式打开地图
	 * 
	 */
	private void startWebMap(double targetLatitude, double targetLongitude) {
		String latitudeURI = URLEncoder.encode(String.valueOf(targetLatitude));
		String longtitudeURI = URLEncoder.encode(String
				.valueOf(targetLongitude));
		String param = "http://www.google.cn/maps/place/%s+%s/@%s,%s,17z?hl=zh";

		Uri uri = Uri.parse(String.format(param, //
				latitudeURI, longtitudeURI, //
				latitudeURI, longtitudeURI));

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (Exception ex) {
			// do nothing
		}
	}
}
