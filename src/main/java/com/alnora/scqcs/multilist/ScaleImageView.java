/*
 * An ImageView whose measured height follows a given image aspect ratio once an image width is
 * set; the setters re-run layout, and the last bitmap passed to setImageBitmap is kept for
 * getBitmap.
 */
package com.alnora.scqcs.multilist;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 按给定图片宽高比例显示的 ImageView: 宽度随布局, 高度 = 宽度 * imageHeight / imageWidth
 */
public class ScaleImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;
	private Bitmap bitmap;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		requestLayout();
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
		requestLayout();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
	}

	// 最后一次 setImageBitmap 设置的图片
	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no image width set, normal ImageView measuring applies. For example, an exact width
		// of 600 with an 800 by 600 image gives 600 * 600 / 800 = 450 in integer math; an
		// unspecified width uses the image width itself.
		if (imageWidth > 0) {
			int width = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
					? imageWidth : View.MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
