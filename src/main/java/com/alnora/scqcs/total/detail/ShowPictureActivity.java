/*
 * Shows a list of images full screen in a swipeable pager, starting at a given index, with a
 * toolbar laid over the top and an index counter at the bottom right. The intent bundle supplies
 * the start position, an optional title and the image list; onCreate builds the layout in code and
 * then the pager. Each page is a PictureFragment whose taps call onClick, which hides or shows the
 * toolbar. While the toolbar is hidden, back brings it back instead of leaving. Page changes
 * update nowPosition and the counter.
 */
package com.alnora.scqcs.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.fragment.PictureFragment;
import com.alnora.scqcs.total.widget.HackyViewPager;

import java.util.List;

public class ShowPictureActivity extends MyActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private HackyViewPager viewPager;
    private TextView textView;

    private String title;
    private List<String> imgList;
    /**
     * Zero-based index of the page shown; the counter displays it plus one.
     */
    private int nowPosition=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        if (isFinishing())
            return;
        initView();
        initViewPager();
    }

    private void getData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        nowPosition=bundle.getInt("position",0);
        // A null title falls back to the city_pic string when the toolbar is set up.
        title=bundle.getString("title",null);
        imgList = (List<String>) bundle.getSerializable("list");
        // Only a position greater than the size finishes. A position equal to the size passes the
        // check but is out of range for the pager. onCreate stops after getData when the screen
        // is finishing.
        if (imgList==null || nowPosition>imgList.size()){
            finish();
        }
    }

    //初始化view
    private void initView() {
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //主布局
        RelativeLayout main_rl = new RelativeLayout(this);
        main_rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        main_rl.setBackgroundColor(getResources().getColor(android.R.color.black));

        //初始化toolbar
        toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        toolbar.setLayoutParams(lp);

        //viewPager
        viewPager = new HackyViewPager(this);
        RelativeLayout.LayoutParams pager_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(pager_lp);
        // The pager needs a view id because FragmentPagerAdapter attaches its page fragments to
        // the container by that id.
        viewPager.setId(4096);
        main_rl.addView(viewPager);
        // Added after the pager so the toolbar is drawn on top of the images.
        main_rl.addView(toolbar);

        //textView
        textView=new TextView(this);
        RelativeLayout.LayoutParams tv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Margins of 16 dp from the right and bottom edges, converted to pixels.
        tv_lp.rightMargin=dp2Px(16);
        tv_lp.bottomMargin=dp2Px(16);
        textView.setLayoutParams(tv_lp);
        textView.setTextColor(getResources().getColor(android.R.color.white));
        textView.setTextSize(14);

        main_rl.addView(textView);

        setContentView(main_rl);
        //设置返回
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        if (title != null)
            toolbar.setTitle(title);
        else {
            toolbar.setTitle(getString(R.string.city_pic));
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Shows the counter for the start page before the pager is set up.
        updateCurrentNUM();
    }

    private void updateCurrentNUM(){
        String s="%d/%d";
        // For example, nowPosition 0 in a five-image list gives 1/5.
        s=String.format(s,nowPosition+1,imgList.size());
        textView.setText(s);
    }
    //初始化viewPager
    private void initViewPager() {
        ImagePageAdapter imagePageAdapter = new ImagePageAdapter(getSupportFragmentManager(), imgList);
        viewPager.setAdapter(imagePageAdapter);
        // Jumps to the start page; onPageSelected then keeps nowPosition in step with swipes.
        viewPager.setCurrentItem(nowPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                nowPosition=position;
                updateCurrentNUM();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    //在点击图片的时候
    @Override
    public void onClick(View v) {
        // Each image tap flips the toolbar between visible and gone.
        if (toolbar != null) {
            if (toolbar.getVisibility()==View.VISIBLE){
                toolbar.setVisibility(View.GONE);
            }else{
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    //点击返回按钮的时候
    @Override
    public void onBackPressed(){
        // With no toolbar, back does nothing.
        if (toolbar!=null){
            // Back leaves only while the toolbar is showing; otherwise the first press just
            // restores it.
            if (toolbar.getVisibility()==View.VISIBLE){
                super.onBackPressed();
            }else{
                toolbar.setVisibility(View.VISIBLE);
            }
        }

    }

    public class ImagePageAdapter extends FragmentPagerAdapter {
        private List<String> imgs;

        public ImagePageAdapter(FragmentManager fm, List<String> imgs) {
            super(fm);
            this.imgs = imgs;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments by this id, so a position whose fragment already
            // exists in the manager reuses it instead of calling getItem.
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are fragments, not Views: the base class detaches them.
            if (object instanceof View) {
                container.removeView((View) object);
            } else {
                super.destroyItem(container, position, object);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment keeps its image string in its arguments; the click listener is set
            // here, and a fragment that the system recreates falls back to this activity.
            PictureFragment fragment = new PictureFragment(imgs.get(position));
            fragment.setOnClickListener(ShowPictureActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }
    }
}
