package com.velvovia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvovia.R;
import com.velvovia.activity.fragment.StationListFragment;
import com.velvovia.activity.fragment.ToursMapFragment;

public final class StationPlayer_
    extends StationPlayer
{


    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_player);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Runs once the layout is set: the fragments declared in it exist by then, so they are
     * looked up here together with the views, and createAfterViewIsLoaded runs last.
     */
    private void afterSetContentView_() {
        playAudioButton = ((ImageView) findViewById(R.id.playAudioButton));
        seekBar = ((SeekBar) findViewById(R.id.seekBar));
        stationNameTextView = ((TextView) findViewById(R.id.stationNameTextView));
        playDGSButton = ((ImageButton) findViewById(R.id.playDGSButton));
        loadingAudioProgressbar = ((ProgressBar) findViewById(R.id.loadingAudioProgressbar));
        durationTextView = ((TextView) findViewById(R.id.durationTextView));
        progressTextView = ((TextView) findViewById(R.id.progressTextView));
        stationListFragment = ((StationListFragment) this.getSupportFragmentManager().findFragmentById(R.id.stationListFragment));
        tourMapFragment = ((ToursMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.tourMapFragment));
        {
            View view = findViewById(R.id.playAudioButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StationPlayer_.this.playAudioButton();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.playDGSButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        StationPlayer_.this.playDGSButton();
                    }

                }
                );
            }
        }
        createAfterViewIsLoaded();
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
