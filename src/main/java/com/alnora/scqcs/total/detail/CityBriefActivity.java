/*
 * Shows a text passed in as the "data" extra under a toolbar titled by the "title" extra, or by
 * the city-abstract string when no title is given. The back arrow behaves like the system back
 * key.
 */
package com.alnora.scqcs.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;

/**
 * 显示一段城市文字: "data" 为正文, "title" 为标题 (DetailActivity 的城市简介不带标题, 用默认标题)。
 */
public class CityBriefActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_brief);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String data = intent.getStringExtra("data");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The city-abstract string is used only when the extra is missing; an empty title string
        // is shown as it is.
        toolbar.setTitle(title != null ? title : getString(R.string.city_abstract));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tv_brief = (TextView) findViewById(R.id.tv_brief);
        // If the "data" extra is missing, the text view is given null and shows nothing.
        tv_brief.setText(data);
    }
}
