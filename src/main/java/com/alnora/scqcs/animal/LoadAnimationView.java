/*
 * Draws a 270-degree gray arc whose start angle comes from elapsed wall-clock time. The arc
 * therefore turns at one revolution per ROUND_TIME whatever the frame rate is. startAnim records
 * the start time and requests a draw. Each onDraw schedules the next frame while running is true.
 * stopAnim clears the flag, so the next draw paints nothing and the loop ends.
 */
package com.alnora.scqcs.animal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中动画: 居中旋转的圆弧。startAnim 开始, stopAnim 停止
 */
public class LoadAnimationView extends View {

	private static final long ROUND_TIME = 1000; // 转一圈的毫秒数
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private final float size;
	private boolean running = false;
	private long startTime;

	public LoadAnimationView(Context context) {
		this(context, null);
	}

	public LoadAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// A 40 dp box; at density 2 this is 80 px, with a 6 px stroke.
		size = 40 * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * density);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.GRAY);
	}

	public void startAnim() {
		// A second startAnim while running keeps the first startTime, so the arc does not jump
		// back.
		if (!running) {
			running = true;
			startTime = System.currentTimeMillis();
			invalidate();
		}
	}

	public void stopAnim() {
		running = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the 40 dp box plus padding; resolveSize lets an exact spec, or a smaller
		// at-most spec, override it.
		int pad = (int) size + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(pad, widthMeasureSpec),
				resolveSize((int) size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!running) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// At density 2, r = 40 - 6 = 34 px; taking off the stroke width keeps the rounded caps
		// inside the box.
		float r = size / 2f - paint.getStrokeWidth();
		arcRect.set(cx - r, cy - r, cx + r, cy + r);
		// Example: 2500 ms after start, 2500 % 1000 = 500, which gives a start angle of 180
		// degrees.
		float angle = 360f * ((System.currentTimeMillis() - startTime) % ROUND_TIME) / ROUND_TIME;
		canvas.drawArc(arcRect, angle, 270, false, paint);
		// Requests the next frame; the loop stops only when running is false and the early return
		// above skips this call.
		postInvalidateOnAnimation();
	}
}
