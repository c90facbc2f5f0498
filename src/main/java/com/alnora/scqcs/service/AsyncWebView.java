/*
 * A RelativeLayout that covers a WebView with an image and a centred loading animation until the
 * page finishes. addSubView inserts the caller's WebView beneath those overlays. It also installs
 * a WebViewClient whose onPageFinished calls webviewLoadFinish and then passes the URL to the
 * getUrlListener. webviewLoadFinish notifies the end listener and fades both overlays out, hiding
 * them when the fade ends. setUrl loads nothing unless addSubView has attached a WebView first.
 */
package com.alnora.scqcs.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.scqcs.R;
import com.alnora.scqcs.animal.LoadAnimationView;

public class AsyncWebView extends RelativeLayout{
    protected WebView mWebView;
    protected ImageView mImageView;
    protected Context mContext;
    /**
     * Fade-out duration in milliseconds; 1000 gives a one-second fade.
     */
    protected int loadHideAnimTimer = 1000;
    LoadAnimationView mLoadAnimationView;
    private getUrlListener mListener;
    private OnWebViewLoadEndListener mend = null;
    private String TAG = AsyncWebView.class.getSimpleName();
    
  
    
    
	public AsyncWebView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}
	
	public AsyncWebView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();
	}

	public void setOnWebViewLoadEndListener(OnWebViewLoadEndListener end)
	{
		mend = end;
	}

	protected void init() 
	{
        mImageView = new ImageView(mContext);
        LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	mImageView.setLayoutParams(params);
    	// Full-size opaque cover that hides the WebView while it loads.
    	mImageView.setBackgroundColor(getResources().getColor(R.color.endsurebackbg));
    	addView(mImageView);
    	
    	//添加加载动画
    	mLoadAnimationView = new LoadAnimationView(mContext);
    	LayoutParams params2 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	// Centres the animation over the cover image.
    	params2.addRule(CENTER_IN_PARENT);
    	mLoadAnimationView.setLayoutParams(params2);
    	addView(mLoadAnimationView);
	}
	
	public void clear()
	{
	    mContext = null;
	    
	}
	
	public void webviewLoadFinish() 
	{	 
		if (mend != null)
		{
			mend.OnEnd();
		}
		// One AlphaAnimation is shared by both views so they fade in step; setFillAfter(true)
		// keeps them transparent once it finishes.
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(loadHideAnimTimer);
		alpha.setFillAfter(true);
		mImageView.startAnimation(alpha);
		
		mLoadAnimationView.startAnimation(alpha);
		
		alpha.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			// At the end both overlays become GONE and their animations are cleared, so they stop
			// drawing and no longer take touches.
			@Override
			public void onAnimationEnd(Animation arg0) {
				mImageView.setVisibility(View.GONE);
				mImageView.clearAnimation();
				mLoadAnimationView.stopAnim();
				mLoadAnimationView.setVisibility(View.GONE);
				mLoadAnimationView.clearAnimation();
			}
		});
		
	}
	
	public void addSubView(WebView webview) 
	{
		if (webview != null)
		{
			webview.setLayoutParams(new RelativeLayout.LayoutParams(
	                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			webview.setWebViewClient(new WebViewClient() {
	            @Override
	            public void onPageFinished (WebView view, String url)
	            {
					webviewLoadFinish();
					if(mListener != null){
						mListener.getUrl(url);
					}
	            }
	        });
			
				try
				{		
					mWebView = webview;
					// Index 0 places the WebView under the overlays added in init, so they draw on
					// top of it.
					addView(webview, 0);
				}catch(Exception e)
				{
					e.printStackTrace();			
				}
			
		}
	}

	
	public void startAnim() {
		if (mLoadAnimationView != null) {
			mLoadAnimationView.setVisibility(View.VISIBLE);
			mLoadAnimationView.startAnim();
		}
	}
	/**
	 * With hasstartimage false the loading animation is hidden and the cover image keeps its
	 * current visibility; the URL loads only if a WebView was attached.
	 */
	public void setUrl(String url, boolean hasstartimage) {
		if (mLoadAnimationView != null) {
			mLoadAnimationView.setVisibility(View.VISIBLE);
		}
		if (hasstartimage) {
			if (mImageView != null)
				mImageView.setVisibility(View.VISIBLE);
		} else {
			mLoadAnimationView.stopAnim();
			mLoadAnimationView.setVisibility(View.GONE);
		}

		if (mWebView != null) {
			mWebView.loadUrl(url);
			mLoadAnimationView.startAnim();
		}
	}
	
	/**
	 * Runs the finish sequence without a page load, dismissing the overlays on demand.
	 */
	public void setnull()
	{
		webviewLoadFinish();
	}
	public interface getUrlListener
	{
		void getUrl(String urlString);
	}
	public interface  OnWebViewLoadEndListener
	{
		public void OnEnd();
	}
	
	public void setGetUrlListener(getUrlListener mListener) {
		this.mListener = mListener;
	}
}
