package com.velvovia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.velvovia.R;
import com.velvovia.adapter.guideinfo.GuideInfoAdapter_;

public final class GuideInfo_
    extends GuideInfo
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_info);
    }

    private void init_(Bundle savedInstanceState) {
        guideInfoAdapter = GuideInfoAdapter_.getInstance_(this);
    }

    private void afterSetContentView_() {
        guideInfoList = ((ListView) findViewById(R.id.guideInfoList));
        {
            AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.guideInfoList));
            if (view!= null) {
                view.setOnItemClickListener(new OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GuideInfo_.this.guideInfoListItemClicked(position);
                    }

                }
                );
            }
        }
        ((GuideInfoAdapter_) guideInfoAdapter).afterSetContentView_();
        showGuideInfo();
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
