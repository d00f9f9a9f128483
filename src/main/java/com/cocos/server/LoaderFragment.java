/*
 * Shows a loading screen with a progress bar and a hidden server-error image, and tells the host
 * activity, which must implement Globals.IFragmentAttachListener, when it attaches and when its
 * view exists. Progress is set through showProgress or simulated by startFakeProgress, whose timer
 * ticks every TIMER_DT ms on a background thread and posts each update to the UI thread. The timer
 * is stopped on detach.
 */
package com.cocos.server;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elsavel.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoaderFragment extends Fragment
{
    // orientation
    private int m_DesignOrientation = Configuration.ORIENTATION_PORTRAIT;

    private ImageView mServerErrorImg = null;

    private ProgressBar mProgressBar = null;

    // fake progress
    private static final int TIMER_DT = 100;
    /**
     * Non-null only while a fake progress run is active; stopFakeTimer resets it to null.
     */
    private Timer mFakeTimer = null;
    /**
     * Both values are in milliseconds: the target is the requested duration, and the value grows
     * by TIMER_DT per tick.
     */
    private int progressTarget = 0;
    private int progressValue = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.loader_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The view fields are assigned before the activity is notified, so calls it makes back
        // into this fragment find them set.
        mProgressBar = (ProgressBar) view.findViewById(R.id.loaderBar);
        mServerErrorImg = (ImageView) view.findViewById(R.id.server_error);
        try
        {
            ((Globals.IFragmentAttachListener) getActivity()).onViewCreated(Globals.FRAGMENTS.LOADING);
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must implement Globals.IFragmentAttachListener");
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            ((Globals.IFragmentAttachListener) context).onFragmentAttached(Globals.FRAGMENTS.LOADING);
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement Globals.IFragmentAttachListener");
        }
    }

    @Override
    public void onDetach()
    {
        // Cancelling here stops ticks that would otherwise call getActivity after the fragment has
        // left it.
        stopFakeTimer();
        super.onDetach();
    }

    /**
    *set up progress value
    *@param progress value
    */
    public void showProgress(int progress)
    {
        mProgressBar.setProgress(progress);
    }

    /**
    *show server error image
    */
    public void showServerError()
    {
        // The image may be shown from a thread other than the UI thread, so the visibility change
        // is posted to it.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mServerErrorImg.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        onOrientationChange(newConfig.orientation);
    }

    /**
    *change server error image according to orientation
    *@param orientation of landscape or portrait type (using Configuration._)
    */
    public void onOrientationChange(int orientation)
    {
        if(m_DesignOrientation == orientation)
            return;

        m_DesignOrientation = orientation;

        // The image must hold a BitmapDrawable; its bitmap is recycled before the replacement is
        // decoded.
        BitmapDrawable draw = (BitmapDrawable) mServerErrorImg.getDrawable();
        draw.getBitmap().recycle();

        if(m_DesignOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
             mServerErrorImg.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.server_error_landscape));
        }
        else
        {
             mServerErrorImg.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.server_error_portrait));
        }
    }

    /**
    * run fake progress bar for a certain time
    * @param time to run progress bar (in seconds)
    */
    public void startFakeProgress(int seconds)
    {
        // For example, 5 seconds gives a target of 5000 ms, which the value reaches after 50 ticks
        // of 100 ms, when the bar shows 100.
        progressTarget = seconds * 1000;
        progressValue = 0;

        mFakeTimer = new Timer();
        mFakeTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                timerTick();
            }
        }, 0, TIMER_DT);
    }

    /**
    * interrupt the timer for fake progress
    */
    protected void stopFakeTimer()
    {
        if (mFakeTimer != null)
        {
            mFakeTimer.cancel();
            mFakeTimer.purge();
            mFakeTimer = null;
        }
    }

    private void timerTick()
    {
        // This runs on the timer thread, so the update is posted to the UI thread, where the bar
        // and the progress fields are touched.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                updateFakeProgress();
            }
        });
    }

    private void updateFakeProgress()
    {
        // The timer stops on the first tick after the value has passed the target.
        if (progressValue > progressTarget)
        {
            stopFakeTimer();
        }
        else
        {
            progressValue += TIMER_DT;
            showProgress((int)(((float) progressValue / progressTarget) * 100));
        }
    }

}
