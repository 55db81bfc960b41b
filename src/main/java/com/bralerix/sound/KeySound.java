package com.bralerix.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bralerix.application.AppContext;

/**
 * The key sound chosen for the keyboard, named by its sound name. A built-in sound plays the
 * app's raw resource named after the sound (lower case, other characters as '_'); where there is
 * none, as for "Default", the system key click plays. Subclasses take the sound from elsewhere by
 * overriding loadSound.
 */
public class KeySound {

    public final String name;

    private SoundPool soundPool;
    private final SparseIntArray soundIds = new SparseIntArray();
    private final SparseArray<Float> pendingVolumes = new SparseArray<>();

    public KeySound(String name) {
        this.name = name;
    }

    /**
     * Plays the sound for the key code at the volume (0 to 1).
     */
    public void play(int code, float volume) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    Float pending = pendingVolumes.get(sampleId);
                    pendingVolumes.remove(sampleId);
                    if (pending != null && status == 0) {
                        pool.play(sampleId, pending, pending, 1, 0, 1f);
                    }
                }
            });
        }
        int soundId;
        boolean loading = false;
        if (soundIds.indexOfKey(code) >= 0) {
            soundId = soundIds.get(code);
        } else {
            soundId = loadSound(context, soundPool, code);
            soundIds.put(code, soundId);
            loading = true;
        }
        if (soundId > 0) {
            if (soundPool.play(soundId, volume, volume, 1, 0, 1f) == 0 && loading) {
                pendingVolumes.put(soundId, volume);
            }
        } else if (soundId == 0) {
            playSystemClick((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), code, volume);
        }
    }

    /**
     * SoundPool id of the sound for the key code: 0 for the system click, -1 for silence.
     */
    protected int loadSound(Context context, SoundPool pool, int code) {
        return loadRawSound(context, pool, rawName(name));
    }

    /**
     * Loads the raw resource of the context's package; 0 when it has none of that name.
     */
    protected static int loadRawSound(Context context, SoundPool pool, String rawName) {
        int resId = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        return resId == 0 ? 0 : pool.load(context, resId, 1);
    }

    private static String rawName(String soundName) {
        if (soundName == null) {
            return "";
        }
        return soundName.toLowerCase().replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * Plays the system key click that fits the key code; nothing without an audio manager.
     */
    public static void playSystemClick(AudioManager audioManager, int code, float volume) {
        if (audioManager == null) {
            return;
        }
        int effect;
        switch (code) {
            case -5:
                effect = AudioManager.FX_KEYPRESS_DELETE;
                break;
            case 10:
                effect = AudioManager.FX_KEYPRESS_RETURN;
                break;
            case 32:
                effect = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            default:
                effect = AudioManager.FX_KEYPRESS_STANDARD;
                break;
        }
        audioManager.playSoundEffect(effect, volume);
    }
}
