/*
 * Lists the twelve month names of the default locale. A tap returns the month as an int extra
 * named month with RESULT_OK: 1 for the first row through 12 for the last. Back or the toolbar
 * arrow finishes without a result, so the caller receives RESULT_CANCELED.
 */
package com.alnora.scqcs.total.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择月份: 列出 12 个月, 点选后以 "month" (1-12) 返回给 MoreActivity; 返回键不带结果。
 */
public class MonthSelectActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_select);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.month));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 当前语言的月份名称, 第 i 行为 i+1 月
        String[] months = new DateFormatSymbols().getMonths();
        List<String> monthList = new ArrayList<String>();
        // DateFormatSymbols.getMonths returns 13 entries, the last for a possible thirteenth
        // month, so only the first 12 are listed.
        for (int i = 0; i < 12; i++) {
            monthList.add(months[i]);
        }
        ListView lv_month = (ListView) findViewById(R.id.lv_month);
        lv_month.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, monthList));
        lv_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Example: tapping the third row (position 2) returns 3.
                intent.putExtra("month", position + 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
