/*
 * A TextView that draws its own text at a horizontal offset driven by a Handler message loop.
 * setText measures the text, centers it when it fits the given width, and starts the loop after 2
 * s. Wider text then moves left 1 px every 50 ms and wraps back to 0. Text that fits is
 * re-centered every 2 s. Attaching to the window restarts the loop, and detaching stops it through
 * mStopMarquee and the removal of pending messages.
 */
package com.alnora.scqcs.curtain;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnora.scqcs.happytour.utils.GenUtil;

/**
 * 这是一个可以从右向左移动的跑马灯TextView,不然字体时会一闪而过
 */
public class MoveTextView extends TextView
{
    private String TAG = "MoveTextView";
    private float mCoordinateX;
    private float mTextWidth;
	private String mText;
	private float containvidth;

	public boolean mStopMarquee;

	public MoveTextView(Context context)
	{
		super(context);
	}

	public MoveTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setText(String text,int wid,int dis_tops)
	{
		mText = text;
		GenUtil.print(TAG, "mText:" + mText);
		GenUtil.print(TAG, "dis_top:" + dis_top);
		dis_top  = dis_tops;
		// The width is measured with this view's paint, so text size must be set before setText
		// for the centering and scroll range to be right.
		mTextWidth = getPaint().measureText(mText);
		containvidth =  wid;
		//默认第一次显示居中
		if(containvidth > mTextWidth){
			mCoordinateX = (containvidth - mTextWidth)/2f;
		}else{
			mCoordinateX  = 0;
		}
		invalidate();
		// Any pending tick is cleared first so that only one loop runs and the new text keeps its
		// 2 s pause.
		if(mHandler.hasMessages(0))
		{
			mHandler.removeMessages(0);
		}
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}
	int dis_top;
	@Override
	protected void onAttachedToWindow()
	{
		mStopMarquee = false;
		if(!isEmpty(mText)){
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		mStopMarquee = true;
		if(mHandler.hasMessages(0))
		{
			mHandler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so the ticks
	 * and invalidate() run on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 0:
				// The +2 tolerance treats text up to 2 px wider than the container as fitting. For
				// width 301 in a container of 300, x becomes -0.5 and the text stays centered.
				if(containvidth + 2 >= mTextWidth){//缩短2个误差
					mCoordinateX = (containvidth - mTextWidth)/2f;
					invalidate();
					if(!mStopMarquee)
						mHandler.sendEmptyMessageDelayed(0, 2000);//文字不超出宽度时居中显示，每2s检查一次
				}else{
					mCoordinateX -= 1;// 左移的偏移量
					// Example: text 500 in a container of 300 scrolls x from 0 to -200 and then
					// resets to 0, so one pass is 200 ticks of 50 ms, about 10 s.
					if (Math.abs(mCoordinateX) >= mTextWidth - containvidth)
					{
						mCoordinateX = 0;
					}
					invalidate();
					if (!mStopMarquee)
					{
						mHandler.sendEmptyMessageDelayed(0, 50); // 重绘时间间隔
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!isEmpty(mText))
		{
			// dis_top is the baseline y passed to setText, not the top of the glyphs.
			canvas.drawText(mText, mCoordinateX,dis_top, getPaint()); // dis_top为文字在界面的高度
		}
	}

	private boolean isEmpty(String string)
	{
		boolean flag = false;
		if (string == null)
			flag = true;
		else
		{
			if (string.isEmpty())
				flag = true;
		}
		return flag;
	}
	
}
