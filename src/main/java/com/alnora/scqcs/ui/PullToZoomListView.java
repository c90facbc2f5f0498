/*
 * Makes the list's header image grow while the list sits at its top and the user keeps dragging
 * down, then animates it back on release. init builds a FrameLayout header two thirds of the
 * screen width tall, with a centre-cropped image filling it, and the load methods stack extra bars
 * over that image by gravity. onTouchEvent keeps the previous finger Y in lastY and sets the
 * header's layout height between headerHeight and MAX_ZOOM times it. resetAnimator persists across
 * gestures, so a new press can cancel a shrink that is still running.
 */
package com.alnora.scqcs.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alnora.scqcs.R;

/**
 * 顶部带大图的列表: 列表在顶部时继续下拉, 头部图片随之放大, 松手后恢复。
 * 头部是一个 FrameLayout, 图片在底层; loadUserLayout / loadSpotInfoHeadLayout 在图片上叠加相应的界面。
 */
public class PullToZoomListView extends ListView {

	/**
	 * Upper bound of the header height as a multiple of headerHeight; with a 720 px resting header
	 * the header can reach 1440 px.
	 */
	private static final float MAX_ZOOM = 2f;

	private FrameLayout headerContainer;
	private ImageView headerImage;
	/**
	 * Resting header height in pixels, fixed at construction; drags never set the header below it
	 * and the release animation returns to it.
	 */
	private int headerHeight;
	/**
	 * Y of the previous touch event, or -1 when no gesture is being tracked.
	 */
	private float lastY = -1;
	private ValueAnimator resetAnimator;

	// 足迹界面: 底部的用户信息栏和顶部的按钮栏
	public View userHeadLayout;
	public View topLayout;
	// 景点界面: 顶部按钮栏和标准头部
	public RelativeLayout spot_info_top_layout;
	public View spot_info_head_layout;

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Integer arithmetic truncates: a 1080 px wide screen gives 720, and a 1081 px one also
		// gives 720.
		headerHeight = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
		headerContainer = new FrameLayout(context);
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		headerImage = new ImageView(context);
		headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		headerContainer.addView(headerImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added during construction, so this container is the list's position 0; onTouchEvent
		// relies on that when it checks getFirstVisiblePosition.
		addHeaderView(headerContainer);
	}

	public ImageView getHeaderView() {
		return headerImage;
	}

	public void loadUserLayout() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated against headerContainer without attaching, so the XML's layout attributes
		// become FrameLayout params that addToHeader then keeps.
		userHeadLayout = inflater.inflate(R.layout.pulltozoom_user_head, headerContainer, false);
		addToHeader(userHeadLayout, Gravity.BOTTOM);
		topLayout = inflater.inflate(R.layout.pulltozoom_top, headerContainer, false);
		addToHeader(topLayout, Gravity.TOP);
	}

	public void loadSpotInfoHeadLayout() {
		spot_info_head_layout = new FrameLayout(getContext());
		addToHeader(spot_info_head_layout, Gravity.BOTTOM);
		spot_info_top_layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.pulltozoom_spot_info_top, headerContainer, false);
		addToHeader(spot_info_top_layout, Gravity.TOP);
	}

	/**
	 * Keeps a view's existing params when they are FrameLayout ones, otherwise uses full width and
	 * wrapped height; only the gravity is overridden, which keeps the top and bottom bars pinned
	 * as the header grows.
	 */
	private void addToHeader(View view, int gravity) {
		FrameLayout.LayoutParams lp;
		if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
			lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		} else {
			lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.gravity = gravity;
		headerContainer.addView(view, lp);
	}

	/**
	 * Passing the modified params back through setLayoutParams is what requests a new layout;
	 * changing lp.height alone would not redraw the header.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		lp.height = height;
		headerContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (resetAnimator != null) {
					resetAnimator.cancel();
				}
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A move can arrive before any down has set lastY; that first move only records
				// its Y, so its delta is 0.
				if (lastY < 0) {
					lastY = ev.getY();
				}
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				// The block below runs for a downward move, or for any move while the header is
				// still enlarged, so an upward drag first shrinks the header before the list
				// scrolls.
				int current = headerContainer.getLayoutParams().height;
				// 只有列表在最顶部时才放大头部
				if (getFirstVisiblePosition() == 0 && headerContainer.getTop() >= 0
						&& (dy > 0 || current > headerHeight)) {
					// Half the finger travel is applied and then clamped: with header 720 and
					// current 760, dy 30 gives 775, while dy -100 gives max(720, 710), which is
					// 720.
					int height = (int) Math.max(headerHeight, Math.min(headerHeight * MAX_ZOOM, current + dy / 2));
					if (height != current) {
						setHeaderHeight(height);
					}
					// While the header is enlarged the move is consumed and ListView does not
					// scroll; once it is back at rest the event falls through to super.
					if (height > headerHeight) {
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing lastY makes the next gesture's first move start from a zero delta.
				lastY = -1;
				int from = headerContainer.getLayoutParams().height;
				// Only an enlarged header is animated back; when it is already at rest nothing is
				// started and resetAnimator keeps its previous instance.
				if (from > headerHeight) {
					resetAnimator = ValueAnimator.ofInt(from, headerHeight);
					// 200 ms from the release height down to headerHeight, and each frame applies
					// the value through setHeaderHeight.
					resetAnimator.setDuration(200);
					resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							setHeaderHeight((Integer) animation.getAnimatedValue());
						}
					});
					resetAnimator.start();
				}
				break;
		}
		// Reached for down, up and cancel, and for any move not consumed above, so normal list
		// scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}
}
