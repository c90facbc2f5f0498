/*
 * A custom view that draws a grey bar with evenly spaced ticks and two round thumbs joined by a
 * coloured line. Size settings are given in dp and turned into pixels with the density read once
 * in the constructor. A touch picks the nearer thumb, which follows the finger and on release
 * snaps to the nearest tick without passing the other thumb; any index change, by touch or by
 * setThumbIndices, reaches the listener through setIndices.
 */
package com.alnora.scqcs.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带刻度的双滑块选择条: tickCount 个刻度 (下标 0 到 tickCount-1), 左右两个滑块停在刻度上,
 * 滑块下标改变时回调 OnRangeBarChangeListener。
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	private static final float DEFAULT_THUMB_RADIUS_DP = 12;
	private static final int DEFAULT_CONNECTING_LINE_COLOR = 0xff33b5e5;

	private final float density;
	/**
	 * At least 2, so the tickCount - 1 divisor in tickX and nearestIndex is never zero.
	 */
	private int tickCount = 2;
	private float tickHeight;
	private float barWeight;
	private float connectingLineWeight;
	private float thumbRadius;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int leftIndex = 0;
	private int rightIndex = 1;
	// 正在拖动的滑块: 0 无, 1 左, 2 右
	private int dragging = 0;
	/**
	 * Finger x, already clamped to the bar, while a thumb is dragged; onDraw uses it in place of
	 * that thumb's tick position.
	 */
	private float dragX;
	private OnRangeBarChangeListener listener;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		tickHeight = 4 * density;
		barWeight = 2 * density;
		connectingLineWeight = 4 * density;
		thumbRadius = DEFAULT_THUMB_RADIUS_DP * density;
		barPaint.setColor(Color.LTGRAY);
		barPaint.setStrokeWidth(barWeight);
		linePaint.setColor(DEFAULT_CONNECTING_LINE_COLOR);
		linePaint.setStrokeWidth(connectingLineWeight);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		thumbPaint.setColor(DEFAULT_CONNECTING_LINE_COLOR);
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	// 刻度数 (至少 2)
	public void setTickCount(int tickCount) {
		this.tickCount = Math.max(2, tickCount);
		// Indices are clamped to the new range without calling the listener.
		leftIndex = Math.min(leftIndex, this.tickCount - 1);
		rightIndex = Math.min(rightIndex, this.tickCount - 1);
		invalidate();
	}

	// 刻度线高度, dp
	public void setTickHeight(float tickHeight) {
		this.tickHeight = tickHeight * density;
		invalidate();
	}

	// 底条粗细, dp
	public void setBarWeight(float barWeight) {
		this.barWeight = barWeight * density;
		barPaint.setStrokeWidth(this.barWeight);
		invalidate();
	}

	// 两滑块间连线粗细, dp
	public void setConnectingLineWeight(float connectingLineWeight) {
		this.connectingLineWeight = connectingLineWeight * density;
		linePaint.setStrokeWidth(this.connectingLineWeight);
		invalidate();
	}

	// 滑块半径, dp; 负数为默认大小
	public void setThumbRadius(float thumbRadius) {
		this.thumbRadius = (thumbRadius < 0 ? DEFAULT_THUMB_RADIUS_DP : thumbRadius) * density;
		// Height depends on the radius, so the view is measured again.
		requestLayout();
		invalidate();
	}

	public void setBarColor(int barColor) {
		barPaint.setColor(barColor);
		invalidate();
	}

	// 设置两个滑块的刻度下标 (超出范围的值取到边界), 改变时回调监听
	public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
		// Each index is clamped on its own to 0..tickCount-1; with 5 ticks, 7 becomes 4 and -1
		// becomes 0.
		setIndices(clamp(leftThumbIndex), clamp(rightThumbIndex));
	}

	private int clamp(int index) {
		return Math.max(0, Math.min(tickCount - 1, index));
	}

	private void setIndices(int left, int right) {
		// Computed before the fields change, so the listener runs only when an index really moves,
		// while the redraw always happens.
		boolean changed = left != leftIndex || right != rightIndex;
		leftIndex = left;
		rightIndex = right;
		invalidate();
		if (changed && listener != null) {
			listener.onIndexChangeListener(this, leftIndex, rightIndex);
		}
	}

	private float barLeft() {
		// The bar is inset by the thumb radius so thumbs at the end ticks are drawn fully inside
		// the view.
		return getPaddingLeft() + thumbRadius;
	}

	private float barRight() {
		return getWidth() - getPaddingRight() - thumbRadius;
	}

	private float tickX(int index) {
		// Example: width 400 px, no padding and radius 24 px give a bar from 24 to 376; with 5
		// ticks, index 2 sits at 24 + 352 * 2 / 4 = 200.
		return barLeft() + (barRight() - barLeft()) * index / (tickCount - 1);
	}

	private int nearestIndex(float x) {
		float step = (barRight() - barLeft()) / (tickCount - 1);
		// With the same bar the step is 88, so x = 250 gives round(226 / 88) = round(2.57) = 3.
		return clamp(Math.round((x - barLeft()) / step));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the thumb diameter plus vertical padding; width takes the default size from
		// the spec.
		int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
		for (int i = 0; i < tickCount; i++) {
			float x = tickX(i);
			canvas.drawLine(x, y - tickHeight / 2, x, y + tickHeight / 2, barPaint);
		}
		float leftX = dragging == 1 ? dragX : tickX(leftIndex);
		float rightX = dragging == 2 ? dragX : tickX(rightIndex);
		canvas.drawLine(leftX, y, rightX, y, linePaint);
		canvas.drawCircle(leftX, y, thumbRadius, thumbPaint);
		canvas.drawCircle(rightX, y, thumbRadius, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = Math.max(barLeft(), Math.min(barRight(), event.getX()));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 按下离哪个滑块近就拖哪个
				float dl = Math.abs(x - tickX(leftIndex));
				float dr = Math.abs(x - tickX(rightIndex));
				// When both thumbs share a tick the distances tie and the touch side decides: left
				// of the tick drags the left thumb, otherwise the right one.
				if (dl < dr || (dl == dr && x < tickX(leftIndex))) {
					dragging = 1;
				} else {
					dragging = 2;
				}
				dragX = x;
				// Keeps a scrolling parent from taking the gesture while a thumb is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging != 0) {
					dragX = x;
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging != 0) {
					int index = nearestIndex(x);
					int left = leftIndex;
					int right = rightIndex;
					if (dragging == 1) {
						// A thumb stops at the other one: the left thumb dragged to 4 with the
						// right thumb at 2 ends at 2.
						left = Math.min(index, rightIndex);
					} else {
						right = Math.max(index, leftIndex);
					}
					// Cleared before setIndices so the redraw and the listener see both thumbs on
					// ticks.
					dragging = 0;
					getParent().requestDisallowInterceptTouchEvent(false);
					setIndices(left, right);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
