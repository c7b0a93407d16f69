package hu.calreno.ladiesdiary;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The five reminder sounds. A stored ringtone is the index into these lists, and a display name
 * (LD397 to LD401, the labels of the ringtone list) leads back to its res/raw sound.
 */
public class PlaySound {

    private static final int[] NAMES = {R.string.LD397, R.string.LD398, R.string.LD399, R.string.LD400, R.string.LD401};
    private static final int[] SOUNDS = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5};

    private static MediaPlayer player;

    /**
     * An index outside 0 to 4 throws, and the callers then fall back to their default.
     */
    public static String getSoundName(int ringtone, Context context) {
        return context.getString(NAMES[ringtone]);
    }

    /**
     * Returns the raw resource id of the sound shown under soundName. The id also works as the
     * last segment of an android.resource://package/raw/ URI. An unknown name throws.
     */
    public static int loadSoundResources(String soundName, Context context) {
        for (int i = 0; i < NAMES.length; i++) {
            if (context.getString(NAMES[i]).equals(soundName)) {
                return SOUNDS[i];
            }
        }
        throw new IllegalArgumentException("Unknown sound: " + soundName);
    }

    /**
     * Plays a preview. A preview still playing is stopped first, and the player is released when
     * it completes.
     */
    public static void play(Context context, int rawResId) {
        if (player != null) {
            player.release();
            player = null;
        }
        player = MediaPlayer.create(context, rawResId);
        if (player == null)
            return;
        player.setOnCompletionListener(mp -> {
            mp.release();
            if (player == mp)
                player = null;
        });
        player.start();
    }
}
