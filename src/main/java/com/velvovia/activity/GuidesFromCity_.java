package com.velvovia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.velvovia.R;

public final class GuidesFromCity_
    extends GuidesFromCity
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guides_from_city);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        guidesFromCityList = ((ListView) findViewById(R.id.guidesFromCityList));
        {
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.guidesFromCityList));
            if (view!= null) {
                view.setOnItemClickListener(new OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GuidesFromCity_.this.guidesFromCityList(position);
                    }

                }
                );
            }
        }
        showCurrentCity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

}
