/*
 * Runs a tap-to-open popup built from views already in the hosting activity's layout: a
 * background, a round thumbnail, play and more buttons, and two labels. show(td) stores the item,
 * fills in its name, thumbnail and button states, and scales the buttons in from their centres. A
 * tap on the thumbnail, play, more or the background hides the popup and then hands the stored
 * item and a state code to the registered listener. The lock flags are set while an animation runs
 * so that show or hide does not restart it. If looking up the views fails, getViewFailed turns
 * show, hide, doUp and doReset into no-ops.
 */
package com.alnora.scqcs.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.image.RoundedImageView;

import java.io.File;

public class NewMapClick {
    private LinearLayout ll_main_bg;

    private RoundedImageView btn_main;
    private Button btn_play,btn_more;
    /**
     * Public and optional; while it is null, a click only hides the popup.
     */
    public OnMapClickStateChangedListener mOnMapClickStateChangedListener = null;
    private Activity activity;
    /**
     * Set only when init throws; from then on every view-touching method except isVisible returns
     * without acting.
     */
    private boolean getViewFailed = false;

    private TextView txt_enter,txt_name;
    /**
     * The item from the last show call; hide does not clear it, so each click reports this item.
     */
    ITourData td = null;

    /**
     * State codes sent to the listener: the thumbnail sends Enter, play sends Play, more sends
     * Detail, and the background sends Close.
     */
    public static final int MapClickState_Play = 1;
    public static final int MapClickState_Enter = 2;
    public static final int MapClickState_Detail = 3;
    public static final int MapClickState_Close = 4;

    public NewMapClick(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * The views must already be in the activity's content view when the constructor runs. A view
     * of the wrong type throws ClassCastException, and a missing one leaves null, so
     * setOnClickListener throws NullPointerException; either is caught below.
     */
    private void init() {
        try {
            ll_main_bg = (LinearLayout) activity.findViewById(R.id.ll_main_bg);
            btn_main = (RoundedImageView) activity.findViewById(R.id.btn_main);
            btn_play = (Button) activity.findViewById(R.id.btn_play);
            btn_more = (Button) activity.findViewById(R.id.btn_more);
            txt_enter = (TextView) activity.findViewById(R.id.txt_enter);
            txt_name = (TextView) activity.findViewById(R.id.txt_name);

            // Every click handler hides the popup before notifying, so the listener sees the hide
            // already under way.
            btn_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null)
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Enter);
                }
            });
            btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null)
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Play);
                }
            });
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null)
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Detail);
                }
            });
            ll_main_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (mOnMapClickStateChangedListener != null)
                        mOnMapClickStateChangedListener.onMapClickStateChanged(td, MapClickState_Close);
                }
            });

            // Grows from 0 to full size in both axes around the view's own centre (pivot 0.5, 0.5)
            // over 500 ms.
            showAction = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f );
            showAction.setDuration(500);
            showAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Blocks show from restarting the grow animation until it ends.
                    showAnmiLock = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the grow ends, all four views are forced visible whatever their state
                    // before.
                    ll_main_bg.setVisibility(View.VISIBLE);
                    btn_main.setVisibility(View.VISIBLE);
                    btn_play.setVisibility(View.VISIBLE);
                    btn_more.setVisibility(View.VISIBLE);
                    showAnmiLock = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hideAction = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f );
            hideAction.setDuration(500);
            hideAction.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Blocks hide from restarting the shrink animation until it ends.
                    hideAnmiLock = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The background goes GONE only when the shrink ends, about 500 ms after hide
                    // is called.
                    ll_main_bg.setVisibility(View.GONE);
                    btn_main.setVisibility(View.GONE);
                    btn_play.setVisibility(View.GONE);
                    btn_more.setVisibility(View.GONE);
                    hideAnmiLock = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Starts hidden: the end of the shrink sets all four views GONE.
            hide();
        } catch (Exception e) {
            e.printStackTrace();
            getViewFailed = true;
        }
    }

    ScaleAnimation showAction;
    ScaleAnimation hideAction;
    boolean showAnmiLock = false;
    boolean hideAnmiLock = false;

    /**
     * td and the name are updated even when the views failed or a grow animation is running, so
     * later clicks report the new item.
     */
    public void show(ITourData td) {
        this.td = td;
        if (txt_name != null && td != null) {
            txt_name.setText(td.getTourName());
        }
        // Writes both gate flags to markerClick.log on every call.
        MyApp.saveLogAbsolute("getViewFailed = " + getViewFailed, "markerClick.log");
        MyApp.saveLogAbsolute("showAnmiLock = " + showAnmiLock, "markerClick.log");
        if (!getViewFailed && !showAnmiLock) {
            // Clears the old image first, so the thumbnail stays blank when the new file is
            // missing or the cache returns null.
            btn_main.setImageBitmap(null);
            // The background appears at once, while the buttons and name scale in; txt_enter is
            // not animated.
            ll_main_bg.setVisibility(View.VISIBLE);
            btn_main.startAnimation(showAction);
            btn_play.startAnimation(showAction);
            btn_more.startAnimation(showAction);
            txt_name.startAnimation(showAction);
            if (td != null) {
                // 设置图片
                String path = td.getThumbPath();
                // A thumbnail is drawn only when the file at getThumbPath exists and the shared
                // downloader's cache returns a bitmap for that path.
                if (new File(path).exists()) {
                    Bitmap bitmap = ImageDownLoader.getShareImageDownLoader()
                            .showCacheBitmap(path);
                    if(bitmap != null) {
                        btn_main.setImageBitmap(bitmap);
                    }
                }

                // Only scenes and cities can be entered: they get the label and an enabled
                // thumbnail, and every other item gets an empty label and a disabled thumbnail.
                if(td instanceof SceneObject || td instanceof CityObject) {
                    txt_enter.setText("进入");
                    btn_main.setEnabled(true);
                } else {
                    txt_enter.setText("");
                    if (td instanceof SpotPlace) {
                        SpotPlace sp = (SpotPlace) td;
                        // Types above 105 disable more and use the alternate background: type 106
                        // is disabled and 105 is enabled. Items that are neither SpotPlace nor
                        // scene or city keep whatever state more had before.
                        if (sp.getType() > 105) {
                            btn_more.setEnabled(false);
                            btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
                        } else {
                            btn_more.setEnabled(true);
                            btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more);
                        }
                    }
                    btn_main.setEnabled(false);
                }

                // 设置播放按钮
                if(td.isPlay()) {
                    // Play is enabled only when the item reports isPlay; the two backgrounds are
                    // the same pair that more uses.
                    btn_play.setEnabled(true);
                    btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more);
                } else {
                    btn_play.setEnabled(false);
                    btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
                }

            }
        }
    }

    /**
     * The labels clear at once, but the buttons shrink and only then go GONE. txt_name is not
     * animated here, and td is kept.
     */
    public void hide() {
        if (!getViewFailed && !hideAnmiLock) {
            btn_main.startAnimation(hideAction);
            btn_play.startAnimation(hideAction);
            btn_more.startAnimation(hideAction);
            txt_enter.setText("");
            txt_name.setText("");
        }
    }

    /**
     * Reads the background view, which show makes VISIBLE at once and hide makes GONE only after
     * the shrink, so this stays true for the 500 ms the shrink takes.
     */
    public boolean isVisible() {
        return ll_main_bg.getVisibility() == View.VISIBLE;
    }

    /**
     * Makes doUp act once until doReset clears it.
     */
    private boolean isUp = false;

    public void doUp(View v) {
        if (!getViewFailed && !isUp && v != null) {
            // 48 dp in pixels, e.g. 96 at density 2.0.
            int pX = dp2Px(activity, 48);
            move(pX);
            isUp = true;
        }
    }

    public void doReset() {
        if (!getViewFailed) {
            move(0);
            isUp = false;
        }
    }

    /**
     * Rounds to the nearest pixel: 48 dp at density 1.5 gives 48 * 1.5 + 0.5 = 72.5, cast to 72.
     */
    private int dp2Px(Context c, float dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void move(int move) {
    }

    public interface OnMapClickStateChangedListener {
        void onMapClickStateChanged(ITourData td, int state);
    }
}
