/*
 * Draws a horizontal player bar and turns taps on it into listener calls. The bar has a square
 * button at the left, a progress fill sized by percent, and the spot name as text. onDraw paints
 * the background, then the progress, the button and the text, each over the one before. drawButton
 * computes buttonWidth during drawing, and the other draw steps, checkWhoTouch and setNowSpotName
 * read it. So buttonWidth is 0 until the first draw, and the other steps use the value from the
 * previous frame. A tap in the button area calls onStopPress; a tap anywhere else calls
 * onProgressPress.
 */
package com.alnora.scqcs.spotreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PlayView extends View {
	private OnPressListener mListener;
	private Paint paint;
	private Paint bgPaint;
	private Paint bgStrokePaint;
	private Paint buttonPaint;
	private Paint buttonUpPaint;
	private Paint textPaint;
	private int buttonWidth;
	private String nowSpotName = "";
	/**
	 * Text size in sp. strokeWidth below is in dp.
	 */
	private int textSize = 14;
	private int strokeWidth = 2;
	/**
	 * Fraction of the bar to fill, set by isPlay.
	 */
	private float percent;

	@SuppressLint("NewApi")
	public PlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void setOnPressListener(OnPressListener onPressListener) {
		// A null listener is ignored, so the previous one stays set.
		if (onPressListener != null) {
			mListener = onPressListener;
		}
	}

	public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#2c92e0"));

		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setColor(Color.parseColor("#ffffff"));

		bgStrokePaint = new Paint();
		bgStrokePaint.setAntiAlias(true);
		// strokeWidth / 2 is integer division, so the stroke is 1dp wide.
		bgStrokePaint.setStrokeWidth(dp2Px(getContext(), strokeWidth / 2));
		bgStrokePaint.setStyle(Paint.Style.STROKE);
		bgStrokePaint.setColor(Color.parseColor("#c8c8c8"));

		buttonPaint = new Paint();
		buttonPaint.setAntiAlias(true);
		buttonPaint.setColor(Color.parseColor("#249cd5"));

		buttonUpPaint = new Paint();
		buttonUpPaint.setAntiAlias(true);
		buttonUpPaint.setColor(Color.parseColor("#ffffff"));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(sp2px(getContext(), textSize));
		textPaint.setColor(Color.parseColor("#000000"));
		textPaint.setTextAlign(Paint.Align.LEFT);

		invalidate();
	}

	public void setNowSpotName(String name) {
		nowSpotName = name;
		Log.e("test_name", name);
		// Width is estimated as one text-size per character. For example, 14sp at scaledDensity 2
		// is 28px, so a 5-character name gives 140px. Then buttonWidth and 8dp of padding are
		// added. Layout params must already exist, and name must not be null.
		int textLengh = (sp2px(getContext(), textSize) * nowSpotName.length());// 取得文字長度
		int small = buttonWidth + textLengh + dp2Px(getContext(), strokeWidth * 4);// 取得與背景比較最小設定值
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = small;
		setLayoutParams(lp);
		invalidate();
	}

	public void isPlay(int nowTime, int allTime) {
		Log.e("isPlay", "" + nowTime + "," + allTime);
		// The float cast keeps 30/120 from becoming 0 through integer division; it gives 0.25.
		percent = (nowTime / (float) allTime);
		Log.e("percent", "" + percent);
		invalidate();
	}

	private void drawSchedule(Canvas canvas) {
		// The fill spans only the space right of the button, minus the stroke. With a 288px width,
		// density 2 and buttonWidth 92, mWidth is 288 - 4 - 92 = 192, so percent 0.25 fills 48px.
		int mWidth = getMeasuredWidth() - dp2Px(getContext(), strokeWidth) - buttonWidth;
		int mHeight = getMeasuredHeight() - dp2Px(getContext(), strokeWidth);
		int rectWidth = (int) (percent * (mWidth));
		RectF schedulRect = new RectF(buttonWidth, dp2Px(getContext(), strokeWidth), buttonWidth + rectWidth, mHeight);
		canvas.drawRoundRect(schedulRect, dp2Px(getContext(), strokeWidth), dp2Px(getContext(), strokeWidth), paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBg(canvas);
		drawSchedule(canvas);
		drawButton(canvas);
		drawText(canvas);
	}

	private void drawButton(Canvas canvas) {

		int offset = dp2Px(getContext(), strokeWidth);
		// For a 48dp view at density 2, offset is 4 and height is 96 - 8 = 88, so buttonWidth
		// becomes 4 + 88 = 92.
		int height = (getMeasuredHeight() - (offset * 2));
		int width = (getMeasuredHeight() - (offset * 2));

		// The rounded rect gives the button its curved left edge. The plain rect drawn after it
		// extends the button to its full width with square corners.
		RectF rectF = new RectF(offset, offset, (offset * 3) + offset, height + offset);
		canvas.drawRoundRect(rectF, offset, offset, buttonPaint);
		canvas.drawRect((offset * 2) + offset, offset, (offset / 2) + width, height + offset, buttonPaint);
		buttonWidth = offset + height;
		int step = height / 6;
		// step is height / 6, so the stop square covers the middle third of the button. With
		// height 88, step is 14 and the square runs from 32 to 60.
		RectF noPlayRectf = new RectF(offset + (step * 2), offset + (step * 2), offset + (step * 4), offset + (step * 4));
		canvas.drawRect(noPlayRectf.left, noPlayRectf.top, noPlayRectf.right, noPlayRectf.bottom, buttonUpPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.e("test", "按下");
				checkWhoTouch(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				Log.e("test", "取消");
				break;
		}
		// Consuming every event keeps the rest of the gesture delivered to this view after
		// ACTION_DOWN.
		return true;
	}

	private void checkWhoTouch(float x, float y) {
		if (mListener != null) {
			// The button's hit area is the left buttonWidth pixels across the full height.
			if (x <= buttonWidth && y <= getMeasuredHeight()) {
				Log.e("test", "按钮点击");
				mListener.onStopPress();
			} else {
				Log.e("test", "其他地方点击");
				mListener.onProgressPress(this);
			}
		}
	}

	private void drawBg(Canvas canvas) {
		int textLengh = (sp2px(getContext(), textSize) * nowSpotName.length());// 取得文字長度
		Log.e("test", "textLength" + textLengh);
		int small = buttonWidth + textLengh + dp2Px(getContext(), strokeWidth * 4);// 取得與背景比較最小設定值
		// When the view is narrower than the name needs, the layout params are widened and a
		// redraw is requested. This pass still draws at the old measured width.
		if (this.getMeasuredWidth() < small) {

			ViewGroup.LayoutParams lp = this.getLayoutParams();
			lp.width = small;
			setLayoutParams(lp);
			invalidate();
		}
		RectF bgRectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(bgRectF, dp2Px(getContext(), strokeWidth + 2), dp2Px(getContext(), strokeWidth + 2), bgPaint);
		// The 1dp stroke is drawn centered on its path, so insetting the path by 1dp keeps the
		// whole line inside the view.
		int start = dp2Px(getContext(), strokeWidth) / 2;
		RectF bgStrokeRectF = new RectF(start, start, getMeasuredWidth() - start, getMeasuredHeight() - start);
		canvas.drawRoundRect(bgStrokeRectF, dp2Px(getContext(), strokeWidth), dp2Px(getContext(), strokeWidth), bgStrokePaint);
	}

	private void drawText(Canvas canvas) {
		int x = buttonWidth + dp2Px(getContext(), strokeWidth) * 2;
		// The baseline sits half a text size below the vertical center, which roughly centers the
		// glyphs.
		int y = getMeasuredHeight() / 2 + sp2px(getContext(), textSize) / 2;
		if (nowSpotName != null) {
			canvas.drawText(nowSpotName, x, y, textPaint);
		}
	}

	private int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5, which truncates to 5.
		return (int) (dp * scale + 0.5f);
	}

	private int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public interface OnPressListener {
		void onStopPress();

		void onProgressPress(View playView);
	}
}
