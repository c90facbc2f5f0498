/*
 * Shows one explore spot, chosen by the id extra from the list GlobalParam returns for the target
 * and object type, as a pull-to-zoom list. The header image is the spot's cached icon and the only
 * list content is the spot's text. onCreate must find the spot before initView runs, because
 * initView reads spotPlace throughout. Tapping the header opens AlbumView with the spot's images
 * after a network check. With no connection a toast is shown. With status 1, or a stored
 * wifiremind flag, the album opens straight away. Any other status first shows a confirmation
 * dialog whose checkbox can store that flag. The share row passes the spot id to
 * SpotLocationErrorActivity and closes this screen.
 */
package com.alnora.scqcs.spotrectification;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.AlbumView;
import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.ui.PullToZoomListView;
import com.alnora.scqcs.ui.SpotInfoAdapter;
import com.alnora.scqcs.ui.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

public class SpotExploreActivity extends BaseFragmentActivity {
    private SpotPlace spotPlace;
    private PullToZoomListView listView;
    ImageView img_top;
    private List<SpotPlace> exploreSpotPlaces;
    private TextView txt_title;
    private ImageButton menu_back;
    private AlertDialog mInfoDialog;
    /**
     * Read from the intent extras, with -1 when an extra is absent. Together with object_type_id
     * it selects which explore list GlobalParam returns.
     */
    private int target_id = 0;
    private int object_type_id = 0;
    private LinearLayout ll_share;
    private CheckBox cb_select;
    /**
     * Mirrors the dialog checkbox. It is read only when the positive button is pressed, to decide
     * whether true or false is stored under the "wifiremind" preference.
     */
    private boolean wifiremind=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // position is used only for the -1 check and the log; the spot itself is matched by id.
        int position = i.getIntExtra("position", -1);
        int id = i.getIntExtra("id", -1);
        target_id = i.getIntExtra("target_id", -1);
        object_type_id = i.getIntExtra("object_type_id", -1);
        if (position == -1 || id == -1) {
            finish();
        }
        // The list comes from shared global state, so the spot can be found only if GlobalParam
        // has already been filled for this target and object type.
        exploreSpotPlaces = GlobalParam.getInstance().getExploreSpotPlaces(target_id, object_type_id);
        Log.e("test", "position " + position + " id " + id);
        // Linear search by tour id. The first match wins, so any later entry with the same id is
        // never shown.
        for (int j = 0; j < exploreSpotPlaces.size(); j++) {
            if (exploreSpotPlaces.get(j).getTourId() == id) {
                spotPlace = exploreSpotPlaces.get(j);
                break;
            }
        }

        // An empty list or no matching id leaves nothing to display. Returning here stops initView
        // from dereferencing a null spotPlace.
        if (exploreSpotPlaces.size() <= 0 || spotPlace == null) {
            finish();
            return;
        }
        initView();
    }

    /**
     * Builds the head layout first, because spot_info_top_layout is read from the list view only
     * after loadSpotInfoHeadLayout has run.
     */
    private void initView() {
        StatusBarTint.fullTintActivity(this);
        setContentView(R.layout.layout_spotexploreactivity);
        listView = (PullToZoomListView) findViewById(R.id.listview);
        listView.loadSpotInfoHeadLayout();
        RelativeLayout spot_info_top_layout = listView.spot_info_top_layout;
        int statusBarHeight = getStatusBarHeight();
        // Pushes the top bar down by the status-bar height. When the lookup returned 0 the margins
        // are left unchanged. The cast assumes the bar's parent is a FrameLayout.
        if (spot_info_top_layout != null && statusBarHeight > 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) spot_info_top_layout.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            spot_info_top_layout.setLayoutParams(layoutParams);
        }

        img_top = listView.getHeaderView();

        img_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferencedata = getSharedPreferences("first_pref", MODE_PRIVATE);

                // checkNetworkStatus can be called twice here. A result of 0 shows the
                // disconnected message and nothing opens.
                if (MyApp.checkNetworkStatus() == 0) {
                    Toast.makeText(SpotExploreActivity.this, R.string.data_disconnect, Toast.LENGTH_LONG).show();
                } else if (MyApp.checkNetworkStatus() == 1 || preferencedata.getBoolean("wifiremind", false)) {
                    // A null or blank icon path makes the tap do nothing, even on a good
                    // connection.
                    if (spotPlace.getSpotIconPath() != null && !spotPlace.getSpotIconPath().trim().isEmpty())
                        forintent();
                } else {

                    // Reached with a status other than 0 or 1 and no stored preference, so the
                    // user confirms before any images load.
                    wifidialog();
                }
            }
        });

        txt_title = (TextView) spot_info_top_layout.findViewById(R.id.txt_title);
        menu_back = (ImageButton) spot_info_top_layout.findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ImageButton btn_spot_coord = (ImageButton) spot_info_top_layout.findViewById(R.id.btn_spot_coord);
        btn_spot_coord.setVisibility(View.INVISIBLE);
        // The adapter gets a single-element array holding the spot's description.
        SpotInfoAdapter spotInfoAdapter = new SpotInfoAdapter(this, new String[]{spotPlace.getSpotContext()});
        listView.setAdapter(spotInfoAdapter);

        Bitmap bmp = null;
        if (spotPlace != null) {
            // Only the image cache is consulted; nothing here starts a download. On a miss, the
            // default picture is shown.
            bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(spotPlace.getSpotIconPath());
        }
        if (bmp != null) {
            listView.getHeaderView().setImageBitmap(bmp);
        } else {
            listView.getHeaderView().setImageResource(R.drawable.defaultpicture);
        }

        listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);

        String strTmp = spotPlace.getName();
        txt_title.setText(strTmp);

        listView.spot_info_head_layout.setVisibility(View.INVISIBLE);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("spotId", spotPlace.getTourId());
                intent.putExtras(bundle);
                intent.setClass(SpotExploreActivity.this, SpotLocationErrorActivity.class);
                startActivity(intent);
                // This screen is closed once the correction screen starts, so pressing back there
                // does not return here.
                finish();
            }
        });
    }

    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * Dismisses any earlier dialog and builds a fresh one from view_wifidialog. Both buttons share
     * one listener, but only the positive button does anything. It writes the current checkbox
     * state to "wifiremind", then opens the album under the same blank-path rule as the header
     * tap. The negative button only closes the dialog.
     */
    private void wifidialog() {

        dismissInfoDialog();
        View view = LayoutInflater.from(this).inflate(R.layout.view_wifidialog, null);
        mInfoDialog = new AlertDialog.Builder(this, R.style.dialog_material_design).setView(view).create();
        TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        String t1 =getResources().getString(R.string.wifi_disconnect_online_warning);
        String t2 =getResources().getString(R.string.title_wifi_disconnect);
        mInfoDialog.setTitle(t2);
        mInfoDialog.setIcon(R.drawable.icon);
        tv_message.setText(t1);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (wifiremind == true) {
                        SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("first_pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("wifiremind", true);
                        editor.commit();
                    }else{
                        SharedPreferences preferences = MyApp.getInstance().getSharedPreferences("first_pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("wifiremind", false);
                        editor.commit();
                    }
                    if(spotPlace.getSpotIconPath()!=null && !spotPlace.getSpotIconPath().trim().isEmpty())
                        forintent();
                }
            }
        };
        mInfoDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok), onClickListener);
        mInfoDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.text_dialog_cancle), onClickListener);
        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                wifiremind = isChecked;
            }

        });

        mInfoDialog.show();

    }

    /**
     * Starts AlbumView at index 0 with the spot's image list. It also passes the local image
     * folder and the download root from getImageDownloadUrl with an empty name and 1. The tour id
     * goes under "cur_name" and the spot name under "titlename".
     */
    public void forintent() {
        Bundle localBundle;
        localBundle = new Bundle();
        localBundle.putInt("cur_index", 0);
        Intent intent = new Intent(this, AlbumView.class);

        ArrayList<String> list = spotPlace.getSpotImageList();

        localBundle.putString("cur_imgdir", DefinitionAdv.getImagePath());
        localBundle.putString("cur_imgroot", DefinitionAdv.getImageDownloadUrl("", 1));
        localBundle.putInt("cur_name", spotPlace.getTourId());
        localBundle.putStringArrayList("cur_list", list);
        localBundle.putString("titlename", spotPlace.getName());
        intent.putExtras(localBundle);
        startActivity(intent);
    }

    /**
     * Uses reflection to read the status_bar_height field from the platform's internal R$dimen
     * class, then converts that resource id to pixels. Any failure along the way is logged and 0
     * is returned, which initView treats as needing no margin.
     */
    private int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        int x;
        int sbar = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x); // status height
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.e("test", "statusbar_height" + sbar);
        return sbar;
    }
}
