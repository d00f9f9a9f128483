/*
 * Keeps one process-wide SoundPool and a map from the three raw resource ids below to the sample
 * ids the pool returns when loading them. initSounds must run first (playSound runs it if no pool
 * exists yet); it loads all three samples and signals the context, cast to SoundPoolInterface,
 * once every sample has loaded. playSound then turns a resource id into a sample id through the
 * map, and stopSound takes the stream id that play returned.
 */
package com.elsavel.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.elsavel.R;
import com.elsavel.interfaces.SoundPoolInterface;

import java.util.HashMap;

public class SoundPoolManager {
    public static final int PAYLINE_SELECT_SOUND = R.raw.payline;
    public static final int SPIN_SELECT = R.raw.spinsound;
    public static final int WIN_SOUND = R.raw.sswin;
    // SoundPool
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> soundPoolMap = new HashMap<>(3);
    private static boolean mIsSoundEnabled = true;
    static SoundPoolInterface listener;

    public static void setSoundEnabled(boolean enabled) {
        mIsSoundEnabled = enabled;
    }

    public static void initSounds(final Context context) {
        //noinspection deprecation
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        // The context must implement SoundPoolInterface or this cast throws ClassCastException.
        listener = (SoundPoolInterface) context;
        soundPoolMap.put(PAYLINE_SELECT_SOUND, soundPool.load(context, R.raw.payline, 1));
        soundPoolMap.put(WIN_SOUND, soundPool.load(context, R.raw.sswin, 2));
        soundPoolMap.put(SPIN_SELECT, soundPool.load(context, R.raw.spinsound, 3));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            private int loaded;

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the load succeeded; only successes are counted, so the callback
                // fires only after all three samples have loaded successfully.
                if (status == 0 && ++loaded == soundPoolMap.size())
                    listener.onSoundLoadedListener();
            }
        });
    }

    public static int playSound(Context context, int index) {
        if ((soundPool == null) || (soundPoolMap == null)) {
            initSounds(context);
        }
        // Index must be one of the three constants above; returns the stream id, or -1 while sound
        // is disabled.
        if (mIsSoundEnabled)
            return soundPool.play(soundPoolMap.get(index), 1, 1, 1, 0, 1f);
        else
            return -1;
    }

    public static int playSound(Context context, int index, int loops) {
        if ((soundPool == null) || (soundPoolMap == null)) {
            initSounds(context);
        }
        if (mIsSoundEnabled)
            return soundPool.play(soundPoolMap.get(index), 1.0f, 1.0f, 1, loops, 1.0f);
        else
            return -1;
    }

    public static void stopSound(int index) {
        soundPool.stop(index);
    }


}
