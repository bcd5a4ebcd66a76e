/*
 * Converts a fraction from 0 to 1 into a step of the music stream.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Applies a volume from 0 to 1 to the music stream.
 */
public final class VolumeHelper {
    private VolumeHelper() {
    }

    public static void applyVolume(Activity activity, float volume) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounds to the nearest step: 0.5 with a maximum of 15 gives 8. Flags 0 change the volume
        // without showing the volume panel.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max), 0);
    }
}
