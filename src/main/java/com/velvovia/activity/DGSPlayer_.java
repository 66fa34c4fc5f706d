package com.velvovia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.velvovia.R;

import io.vov.vitamio.widget.VideoView;

public final class DGSPlayer_
    extends DGSPlayer
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
    }

    private void init_(Bundle savedInstanceState) {
    }

    private void afterSetContentView_() {
        videoView = ((VideoView) findViewById(R.id.videoView));
        runAfterViewAreLoaded();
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
