/*
 * Shows one lobby skin as a fragment, with a lock image over the skin's picture. The skin number
 * is kept in the arguments bundle, so it survives the system recreating the fragment. The listener
 * and the lock state are plain fields. setLocked and showClosedAnim may be called before the view
 * exists: the stored lock state is applied once onCreateView runs, and the animation is then
 * skipped.
 */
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
    private static final String KEY_SKIN = "skin";
    private View.OnClickListener mListener;
    private boolean mLocked = true;
    private ImageView mLock;

    // the system recreates a lobby's skins with this one, and the lobby is their listener
    public LobbyItem() {
    }

    public LobbyItem(int skin, View.OnClickListener listener) {
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_SKIN, skin);
        setArguments(arguments);
        mListener = listener;
    }

    public int getSkin() {
        return getArguments().getInt(KEY_SKIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lobby_item, container, false);
        ((ImageView) view.findViewById(R.id.skin)).setImageResource(getSkin() == 1 ? R.drawable.bg1 : R.drawable.bg2);
        mLock = (ImageView) view.findViewById(R.id.lock);
        setLocked(mLocked);
        // After recreation mListener is null, so the hosting activity must implement
        // View.OnClickListener or this cast throws.
        view.setOnClickListener(mListener != null ? mListener : (View.OnClickListener) getActivity());
        return view;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        if (mLock != null) {
            // GONE rather than INVISIBLE, so an unlocked skin's lock takes no space in the layout.
            mLock.setVisibility(locked ? View.VISIBLE : View.GONE);
        }
    }

    public void showClosedAnim() {
        if (mLock != null) {
            mLock.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.wobble_animation));
        }
    }
}
