/*
 * Lists the days of a route's schedule, passed in as the "line" extra, and returns the tapped day
 * to the caller. initData reads the list before initView builds the ScheduleAdapter around it, and
 * each row shows a day number and the day's title. A row tap goes from the view holder's click
 * listener to this activity's onRecyclerOnClick, which puts the tapped index under "position" in a
 * RESULT_OK intent and finishes.
 */
package com.alnora.scqcs.total.RouteLine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.model.LineParamObject;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.List;

public class ScheduleListActivity extends MyActivity implements OnRecyclerOnClickListener {

    private List<LineParamObject> lineParamObjectList;
    private RecyclerView rv_main;
    private ScheduleAdapter scheduleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_schedulelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_schedule));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rv_main = (RecyclerView) findViewById(R.id.rv_main);
        rv_main.setHasFixedSize(true);
        rv_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // lineParamObjectList comes from initData, which onCreate runs first.
        scheduleAdapter = new ScheduleAdapter(lineParamObjectList);
        rv_main.setAdapter(scheduleAdapter);
        // Holders capture the listener when they are created, so it must be set before the list
        // first lays out its rows.
        scheduleAdapter.setOnRecyclerOnClickListener(this);
    }


    /**
     * Closes the activity when there are no extras or no "line" entry. The cast below is
     * unchecked, so a list with the wrong element type fails only when an item is read.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            Serializable serializable = bundle.getSerializable("line");
            if (serializable != null) {
                lineParamObjectList = (List<LineParamObject>) serializable;
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRecyclerOnClick(int position, Object... object) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {

        private List<LineParamObject> list;
        public OnRecyclerOnClickListener listener;

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener listener) {
            this.listener = listener;
        }

        public ScheduleAdapter(List<LineParamObject> line) {
            this.list = line;
        }

        public class ScheduleViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_day_time, tv_day_title;

            public ScheduleViewHolder(View itemView, final OnRecyclerOnClickListener listener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                ll_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // getLayoutPosition supplies both the returned index and the item, so
                            // the two always refer to the same row.
                            listener.onRecyclerOnClick(getLayoutPosition(), list.get(getLayoutPosition()));
                        }
                    }
                });
                tv_day_time = (TextView) itemView.findViewById(R.id.tv_day_time);
                tv_day_title = (TextView) itemView.findViewById(R.id.tv_day_title);

            }
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_schedule_view, null);
            ScheduleViewHolder vh = new ScheduleViewHolder(view, listener);
            return vh;
        }

        @Override
        public void onBindViewHolder(ScheduleViewHolder holder, int position) {
            //设置订点宽度
            ViewGroup.LayoutParams lp = holder.ll_main.getLayoutParams();
            // The row is the screen width less dp2Px(16) on each side.
            lp.width = screenWidth() - dp2Px(16) * 2;
            holder.ll_main.setLayoutParams(lp);
            LineParamObject lineParamObject = list.get(position);
            // Day numbers start at 1: position 0 shows day 1.
            holder.tv_day_time.setText(getString(R.string.title_day) + (position + 1));

            holder.tv_day_title.setText(lineParamObject.getDay_title());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


    }
}
