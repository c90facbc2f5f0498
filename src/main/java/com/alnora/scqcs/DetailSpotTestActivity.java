/*
 * Shows one spot from a serialized list, taken at index listposi, and swaps in the in-memory
 * SpotPlace from MyApp when one is registered under the same tour id. The image is the thumbnail,
 * or the spot icon when that is missing, loaded through the shared image cache. The distance is
 * shown only when getToDistNew is not negative. The play button starts from the current player
 * state for this tour, and each click toggles it and calls spotAudioPlayNew.
 */
package com.alnora.scqcs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.TourWebAppInterface;
import com.alnora.scqcs.tts.TtsServcie;

import java.io.File;
import java.util.ArrayList;

/**
 * 景点详情: 图片、名称、离我的距离和讲解文字, 可播放/暂停讲解.
 * 输入: list (ArrayList&lt;SpotPlace&gt;) 与 listposi (显示其中第几个).
 */
public class DetailSpotTestActivity extends BaseFragmentActivity implements View.OnClickListener {

	private SpotPlace sp;
	private ImageButton btn_play;
	private boolean bPlaying = false;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ArrayList<SpotPlace> list = (ArrayList<SpotPlace>) bundle.getSerializable("list");
			int listposi = bundle.getInt("listposi", 0);
			// A missing list or an index outside 0 to size minus 1 leaves sp null, and the screen
			// finishes.
			if (list != null && listposi >= 0 && listposi < list.size()) {
				sp = list.get(listposi);
			}
		}
		if (sp == null) {
			finish();
			return;
		}
		// 列表里的是序列化副本, 有在内存中的景点时用它 (播放状态与之同步)
		GeoCoordinate coord = MyApp.getSpotForTourId(sp.getTourId());
		if (coord != null && coord.getTag() instanceof SpotPlace) {
			sp = (SpotPlace) coord.getTag();
		}

		initActionBar(R.layout.actionbar_normal, getString(R.string.spot_info));
		setContentView(R.layout.activity_detail_spot_test);

		ImageView iv_spot = (ImageView) findViewById(R.id.iv_spot);
		String iconPath = sp.getThumbPath();
		// Falls back to the spot icon when the thumbnail path is null or the file does not exist;
		// when neither exists the image view is hidden.
		if (iconPath == null || !new File(iconPath).exists()) {
			iconPath = sp.getSpotIconPath();
		}
		Bitmap bmp = null;
		if (iconPath != null && new File(iconPath).exists()) {
			bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(iconPath);
		}
		if (bmp != null) {
			iv_spot.setImageBitmap(bmp);
		} else {
			iv_spot.setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.tv_name)).setText(sp.getName());
		int dist = sp.getToDistNew();
		TextView tv_distance = (TextView) findViewById(R.id.tv_distance);
		// A negative distance hides the distance line; 0 and above are formatted by OtherUtil.
		if (dist >= 0) {
			tv_distance.setText(OtherUtil.FormatDistanceNew(dist));
		} else {
			tv_distance.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tv_text)).setText(sp.getSpotContext());

		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_play.setOnClickListener(this);
		TtsServcie tts = MyApp.getInstance().getTtsServcie();
		ITourData td = tts.getTourData();
		// True only when the TTS service or the RingPlayer reports state 1 and the TTS tour data
		// belongs to this spot's tour id.
		bPlaying = (tts.getState() == 1 || RingPlayer.getShareRingPlayer().state() == 1)
				&& td != null && td.getTourId() == sp.getTourId();
		btn_play.setImageResource(bPlaying ? R.drawable.re_pause : R.drawable.re_play);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_play) {
			// The local flag is flipped without reading the players again, and the new state is
			// passed to spotAudioPlayNew with 0 as its third argument.
			bPlaying = !bPlaying;
			TourWebAppInterface.spotAudioPlayNew(sp, bPlaying, 0);
			btn_play.setImageResource(bPlaying ? R.drawable.re_pause : R.drawable.re_play);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit transition is set after super so that it applies to the finish.
		exitActivityAnimation();
	}
}
