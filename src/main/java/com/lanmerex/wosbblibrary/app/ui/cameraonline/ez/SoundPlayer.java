/*
 * Lazily creates one shared SoundPool-backed player and loads two sounds when it is built. The
 * shutter and record sounds are stored in a map, keyed by the SOUND_SHUTTER and SOUND_RECORD
 * constants, with the sound ids returned by SoundPool.load.
 */
package com.lanmerex.wosbblibrary.app.ui.cameraonline.ez;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lanmerex.wosbblibrary.R;

import java.util.HashMap;

public class SoundPlayer {
    public static int SOUND_SHUTTER = 1;
    public static int SOUND_RECORD = 2;
    private static SoundPlayer instance = null;
    private SoundPool soundPool = null;
    private boolean loaded = true;
    private int streamId = 0;
    private Context appContext = null;
    private HashMap<Integer, Integer> soundIds = null;

    private SoundPlayer(Application app) {
        appContext = app.getApplicationContext();
        soundIds = new HashMap<Integer, Integer>();
        // Allows up to 10 simultaneous streams on the music audio stream; 100 is the
        // source-quality argument.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        soundIds.put(SOUND_SHUTTER, soundPool.load(appContext, R.raw.paizhao, 0));
        soundIds.put(SOUND_RECORD, soundPool.load(appContext, R.raw.record, 0));

    }

    /**
     * The first call builds the instance and loads the sounds; later calls return the same
     * instance and ignore their argument.
     */
    public static SoundPlayer getInstance(Application app) {
        if (instance == null) {
            instance = new SoundPlayer(app);
        }
        return instance;
    }
}
