/*
 * Shows a list of spot guides parsed from a local guide file, with the screen title taken from the
 * intent's "title" extra. The `list` field is filled once in initView and read by both the
 * activity and its inner GuideAdapter. Tapping a row either opens DetailGuideActivity directly or
 * first shows a reminder dialog. The dialog appears only when the network status check returns 2
 * and the "wifiremind" preference is unset; the dialog's checkbox writes that same preference.
 * Rows reuse inflated views through a ViewHolder kept in the view tag, and thumbnails come from
 * the shared ImageDownLoader cache.
 */
package com.alnora.scqcs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.dialog.CustomAlterDialogforcheck;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.SpotGuide;
import com.alnora.scqcs.image.ImageDownLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TravelGuideActivity extends BaseActivity {
    private static final String TAG = "TravelGuideActivity";

    private ListView lvGuide;
    private GuideAdapter adapter;
    /**
     * Raw list whose elements are cast to SpotGuide on read; stays null when parsing returns null,
     * and GuideAdapter guards every access against that.
     */
    private List list;
    private ImageButton menu_back;
    LinearLayout ifempty;
    /**
     * Kept so dismissInfoDialog can close the previous reminder before a new one replaces it.
     */
    private CustomAlterDialogforcheck mInfoDialog;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.spot_guide);

        Bundle bundle = getIntent().getExtras();
        String strBundle = "";
        // Without extras the title stays the empty string.
        if (bundle != null) {
            strBundle = bundle.getString("title");
        }

        TextView tvTitle = (TextView) findViewById(R.id.txt_title);
        tvTitle.setText(strBundle);
        ifempty = (LinearLayout) findViewById(R.id.ifempty);

        initView();
    }

    private void initView() {

        // The guide file is read from the report directory path joined with the guide file name.
        list = (List) FileHandler
                .parseGuidesInfo(DefinitionAdv.SUMMERPALACE_REPORT_PATH
                        + DefinitionAdv.SUMMERPALACE_GUIDE_FILE);
        System.out.println("list的大小：" + (list == null ? 0 : list.size()));
        // The empty-state view shows for both a null and an empty result, but an empty non-null
        // list still gets an adapter whose count is 0.
        if (list == null || list.size() == 0) {
            ifempty.setVisibility(View.VISIBLE);
        }
        // The list view, its row click handler and the back button are wired only when parsing
        // returned a list.
        if (list != null) {
            Log.i(TAG, "list.size=" + list.size());
            adapter = new GuideAdapter();
            lvGuide = (ListView) findViewById(R.id.lv_guides);
            lvGuide.setAdapter(adapter);
            lvGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Reads the same "first_pref" file and "wifiremind" key that the dialog's
                    // checkbox writes.
                    SharedPreferences preferencedata = TravelGuideActivity.this
                            .getSharedPreferences("first_pref",
                                    TravelGuideActivity.this.MODE_PRIVATE);

                    // Status 2 with wifiremind false shows the dialog. Status 2 with wifiremind
                    // true, or any other status, goes straight to forintent.
                    if (MyApp.checkNetworkStatus(MyApp.getInstance()) == 2
                            && !preferencedata.getBoolean("wifiremind", false)
                            ) {
                        wifidialog(position);
                    } else {
                        forintent(position);
                    }

                }
            });

            menu_back = (ImageButton) findViewById(R.id.menu_back);
            menu_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    exitActivityAnimation();
                }
            });
        }
    }

    private void forintent(int position) {
        // The bounds check means a stale or out-of-range position does nothing. A null item still
        // calls CallDetailGuide, but with empty name and file.
        if (list != null && position >= 0 && position < list.size()) {
            SpotGuide item = (SpotGuide) list.get(position);
            String strGuideName = "";
            if (item != null) {
                strGuideName = item.getName();
            }
            String strGuideFile = "";
            if (item != null) {
                strGuideFile = item.getFile();
            }
            CallDetailGuide(strGuideName, strGuideFile);
        }
    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }
    /**
     * position is final so the positive-button listener can pass it on to forintent later.
     */
    private void wifidialog(final int position) {

        dismissInfoDialog();
        mInfoDialog = new CustomAlterDialogforcheck(this);
        String t1 = getResources().getString(
                R.string.wifi_disconnect_online_warning);
        String t2 = getResources().getString(
                R.string.title_wifi_disconnect);


        mInfoDialog.setTitle(t2);
        GenUtil.print(TAG, "t1 " + t1);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
        // Each checkbox click stores the current checked state as "wifiremind", committing
        // synchronously. The box is passed to cancelclickable as false when checked and true when
        // unchecked.
        mInfoDialog.setCheckClickListener(new View.OnClickListener() {
            // 修改不在提醒
            @Override
            public void onClick(View v) {
                if (mInfoDialog.ischeck()) {
                    SharedPreferences preferences = MyApp.getInstance()
                            .getSharedPreferences("first_pref",
                                    MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("wifiremind", true);
                    editor.commit();
                    mInfoDialog.cancelclickable(false);
                } else {
                    SharedPreferences preferences = MyApp.getInstance()
                            .getSharedPreferences("first_pref",
                                    MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("wifiremind", false);
                    editor.commit();
                    mInfoDialog.cancelclickable(true);
                }
            }
        });
        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // forintent runs before the dialog closes, and CallDetailGuide still applies its
                // own network check.
                forintent(position);
                mInfoDialog.dismiss();
            }
        });
        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        mInfoDialog.show();
    }


    private void CallDetailGuide(String strGuideName, String strGuideFile) {
        // Any nonzero status from the no-argument check opens the detail screen; zero shows the
        // data_disconnect toast instead.
        if ((MyApp.checkNetworkStatus())
                != 0) {
            Bundle bundle = new Bundle();
            // DetailGuideActivity receives the guide under the keys "guide_name" and "guide_file".
            bundle.putString("guide_name", strGuideName);
            bundle.putString("guide_file", strGuideFile);
            Intent intent = new Intent(this, DetailGuideActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            startActivityAnimation();
        } else {
            Toast.makeText(this, getString(R.string.data_disconnect),
                    Toast.LENGTH_SHORT).show();
        }
    }

    class GuideAdapter extends BaseAdapter {

        public GuideAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside 0..size-1 yield null, and getView then leaves the row's bindings
            // untouched.
            if (list != null && position >= 0 && position < list.size()) {
                return list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated and its child views looked up only once; recycled rows fetch the
            // holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(TravelGuideActivity.this)
                        .inflate(R.layout.spot_item, null);

                /**
                 保存子控件的引用到item中，便于重用避免重复加载
                 */
                viewHolder.mimageView = (ImageView) convertView
                        .findViewById(R.id.iv_ico);
                viewHolder.simageView = (ImageView) convertView
                        .findViewById(R.id.main_player);
                // The player icon is hidden once at inflation and never shown again by this
                // adapter.
                viewHolder.simageView.setVisibility(View.GONE);
                viewHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_spot_tile);
                viewHolder.jieshao = (TextView) convertView
                        .findViewById(R.id.tv_spot_small_tile);
                viewHolder.tv_spot_author = (TextView) convertView
                        .findViewById(R.id.tv_spot_author);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind because a recycled row may carry whatever visibility it had
            // before.
            viewHolder.tv_spot_author.setVisibility(View.VISIBLE);
            SpotGuide guide = (SpotGuide) getItem(position);
            if (guide != null) {
                viewHolder.tvTitle.setText(guide.getName());
                viewHolder.tv_spot_author.setText(guide.getAuthor());
                GenUtil.print(TAG, "guide.getNote() " + guide.getNote());
                // Removes every CR-LF pair and every space, so "Old Gate\r\nNorth Hall" becomes
                // "OldGateNorthHall". A lone "\n" is kept.
                viewHolder.jieshao.setText(guide.getNote().replaceAll("\r\n", "")
                        .replaceAll(" ", ""));

                ImageDownLoader mImageDownLoader = ImageDownLoader
                        .getShareImageDownLoader();

                // The thumbnail path is the report directory plus "guide_icons/" plus the guide's
                // thumb name, requested at iConSize. A null result falls back to the default
                // picture.
                Bitmap bmp = mImageDownLoader.showCacheFromBigBitmap(
                        DefinitionAdv.SUMMERPALACE_REPORT_PATH + "guide_icons/"
                                + guide.getThumb(), DefinitionAdv.iConSize);
                if (bmp == null) {
                    viewHolder.mimageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.defaultpicture));
                } else {
                    viewHolder.mimageView.setImageBitmap(bmp);
                }
            }

            return convertView;
        }
    }

    /**
     * Holds the looked-up child views of one inflated row so getView skips repeated findViewById
     * calls.
     */
    private class ViewHolder {
        private TextView conttitle;
        private ImageView mimageView;
        private TextView tvTitle;
        private ImageView simageView;
        private TextView jieshao;
        private TextView tv_spot_author;
    }
}
