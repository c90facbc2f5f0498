/*
 * Shows one sub-scene: its picture, its note, and a tappable row for each of its spots. The scene
 * is looked up by the sub_scene_id extra, and the screen closes if it is missing. Spot rows are
 * inflated straight into a LinearLayout. Each row's click handler sends the whole spot list and
 * the row index to DetailSpotTestActivity.
 */
package com.alnora.scqcs.spotview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.DetailSpotTestActivity;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.image.ImageDownLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 子景区详情: 图片、介绍与其中的景点; 点景点打开景点详情.
 * 输入: sub_scene_id (景区 id).
 */
public class SubSceneActivity extends BaseFragmentActivity {

	private SceneObject so;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			so = MyApp.getInstance().getSceneObject(bundle.getInt("sub_scene_id", -1));
		}
		if (so == null) {
			finish();
			return;
		}
		initActionBar(R.layout.actionbar_normal, so.getScene_name());
		setContentView(R.layout.activity_sub_scene);

		ImageView iv_scene = (ImageView) findViewById(R.id.iv_scene);
		Bitmap bmp = null;
		// The cache loader is asked for the thumbnail only when its file exists on disk.
		if (new File(so.getThumbPath()).exists()) {
			bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(so.getThumbPath());
		}
		if (bmp != null) {
			iv_scene.setImageBitmap(bmp);
		} else {
			// The image view is hidden when the file is missing or no bitmap came back, so no
			// empty frame is shown.
			iv_scene.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tv_note)).setText(so.getScene_note());

		// The spots are copied into an ArrayList, which the bundle can carry as a Serializable;
		// every row's handler shares this one copy.
		final ArrayList<SpotPlace> spots = new ArrayList<SpotPlace>(so.getSpotList());
		LinearLayout ll_spots = (LinearLayout) findViewById(R.id.ll_spots);
		for (int i = 0; i < spots.size(); i++) {
			TextView tv = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, ll_spots, false);
			tv.setText(spots.get(i).getName());
			// A final copy of the loop index lets each click handler carry its own row index.
			final int position = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("spinnerindex", 0);
					// The row index matches the spot's index in the list sent with it, since both
					// come from the same copy.
					b.putInt("listposi", position);
					b.putBoolean("forguid", true);
					b.putBoolean("forsearch", false);
					b.putSerializable("list", spots);
					Intent intent = new Intent(SubSceneActivity.this, DetailSpotTestActivity.class);
					intent.putExtras(b);
					startActivity(intent);
					startActivityAnimation();
				}
			});
			ll_spots.addView(tv);
		}
	}
}
