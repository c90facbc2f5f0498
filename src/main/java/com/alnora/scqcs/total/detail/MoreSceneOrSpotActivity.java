/*
 * Lists the child scenes or spots of one city or scene in a two-column grid and opens
 * DetailActivity for the tapped item. onCreate loads the data from the intent's id and type,
 * builds the toolbar and grid in code, then attaches SubSceneOrSpotAdapter with this activity as
 * its click listener. A tap reaches onRecyclerOnClick with the tapped ITourData as the first
 * argument. press turns that item into a model object and puts it in the intent under the key
 * object.
 */
package com.alnora.scqcs.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alnora.scqcs.R;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.total.DetailActivity;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;
import com.alnora.scqcs.total.model.SpotObject;

import java.util.List;

public class MoreSceneOrSpotActivity extends MyActivity implements OnRecyclerOnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private List<ITourData> iTourDatas;
    /**
     * Id and type from the intent; now_id is also passed as the parent id when a child scene is
     * opened.
     */
    private int now_id;
    private int now_type;

    private SubSceneOrSpotAdapter sceneOrSpotAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData may call finish, but onCreate does not check for it, so the view and adapter
        // are still built afterwards.
        initData();
        initView();
        initRecyclerView();
    }

    //初始化数据
    private void initData() {
        Intent intent = getIntent();
        // -1 marks a missing extra, and either one missing closes the screen.
        now_id = intent.getIntExtra("id", -1);
        now_type = intent.getIntExtra("type", -1);
        if (now_id != -1 && now_type != -1) {
            // Type 0 is a city and 2 a scene; any other type, including 3, closes the screen
            // because only these two are loaded here.
            if (now_type == 0) {
                CityObject cityObject = DataLoad.loadCityObject(now_id);
                iTourDatas = cityObject.getAllITourData();
            } else if (now_type == 2) {
                SceneObject sceneObject = DataLoad.loadSceneObject(now_id);
                iTourDatas = sceneObject.getAllITourData();
            } else {
                finish();
                return;
            }
            // A city or scene with no children has nothing to list, so the screen closes.
            if (iTourDatas.size() == 0) {
                finish();
            }
        } else {
            finish();
        }
    }

    //初始化view
    private void initView() {
        LinearLayout main_ll = new LinearLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main_ll.setOrientation(LinearLayout.VERTICAL);
        main_ll.setLayoutParams(layoutParams);
        //创建toolbar
        toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        toolbar.setTitle(getString(R.string.more));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The toolbar becomes the action bar first; the navigation listener set next sends the
        // back arrow to onBackPressed.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreSceneOrSpotActivity.this.onBackPressed();
            }
        });
        main_ll.addView(toolbar);

        //初始化recyclerView
        recyclerView=new RecyclerView(this);
        LinearLayout.LayoutParams recycler_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recycler_layoutParams);
        // Two items per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        main_ll.addView(recyclerView);

        setContentView(main_ll);
    }

    private void initRecyclerView(){
        sceneOrSpotAdapter=new SubSceneOrSpotAdapter(this,iTourDatas,null);
        recyclerView.setAdapter(sceneOrSpotAdapter);
        sceneOrSpotAdapter.SetOnRecyclerOnClickListener(this);
    }

    @Override
    public void onRecyclerOnClick(int position, Object... o) {
        // Expects the tapped ITourData as the first extra argument; any other type there throws
        // ClassCastException.
        ITourData iTourData = (ITourData) o[0];
        press(iTourData);
    }
    private void press(ITourData iTourData){
        //item的点击
        if (iTourData != null) {
            if (iTourData instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject) iTourData;
                Log.e("tourlog", "这是一个子景区");
                // The model SceneObject is fully qualified because the imported SceneObject is the
                // data class. It gets the name, this screen's id as parent, the child scene's id
                // and zeros for the remaining fields.
                com.alnora.scqcs.total.model.SceneObject object = new com.alnora.scqcs.total.model.SceneObject(iTourData.getTourName(), now_id, sceneObject.getId(), 0, 0, 0, 0);
                Intent intent = new Intent(this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", object);
                intent.putExtras(bundle);

                startActivity(intent);
            } else if (iTourData instanceof SpotPlace) {
                Log.e("tourlog", "这是一个子景点");
                SpotPlace spotPlace = (SpotPlace) iTourData;
                // Built from the spot's id, name, text, coordinates and data type, with zeros
                // elsewhere; the SpotPlace itself also goes into the bundle under spotPlace.
                SpotObject spotObject = new SpotObject(spotPlace.getId(), 0, 0, spotPlace.getTourName(), spotPlace.getSpotContext(), 0, spotPlace.getLat(), spotPlace.getLon(), spotPlace.getTourDataType());
                Intent intent = new Intent(this,DetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("object",spotObject);
                bundle.putSerializable("spotPlace",spotPlace);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
}
