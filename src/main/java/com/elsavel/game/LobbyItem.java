package com.elsavel.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elsavel.R;

/**
 * A skin of the lobby: its picture with a lock over it.
 */
public class LobbyItem extends Fragment {
    private final int mSkin;
    private final View.OnClickListener mListener;
    private boolean mLocked = true;
    private ImageView mLock;

    public LobbyItem(int skin, View.OnClickListener listener) {
        mSkin = skin;
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lobby_item, container, false);
        ((ImageView) view.findViewById(R.id.skin)).setImageResource(mSkin == 1 ? R.drawable.bg1 : R.drawable.bg2);
        mLock = (ImageView) view.findViewById(R.id.lock);
        setLocked(mLocked);
        view.setOnClickListener(mListener);
        return view;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        if (mLock != null) {
            mLock.setVisibility(locked ? View.VISIBLE : View.GONE);
        }
    }

    public void showClosedAnim() {
        if (mLock != null) {
            mLock.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wobble_animation));
        }
    }
}
