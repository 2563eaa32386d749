/*
 * Robolectric test of the service that plays the bundled sound and vibrates according to its
 * b_sound and b_vibes extras. registerSound and ring are also used by the alarm tests. ring builds
 * and starts the service with both switches, and vibrating reads the shadow vibrator of the shared
 * application.
 */
package com.example.hs_bell_app;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtonePlayingServiceTest {

    /** Lets the host's MediaPlayer play res/raw/ouu. */
    static void registerSound() {
        // ShadowMediaPlayer only plays data sources that have registered media info; this one has
        // a 500 ms duration and no preparation delay, and the URI is built from the raw resource
        // id.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.example.hs_bell_app/" + R.raw.ouu),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    static boolean vibrating() {
        Context app = SmsServiceTest.app();
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * The extras are the Strings "1" and "0", as stored in the settings file.
     */
    static ServiceController<RingtonePlayingService> ring(String sound, String vibes) {
        Intent intent = new Intent(SmsServiceTest.app(), RingtonePlayingService.class);
        intent.putExtra("b_sound", sound);
        intent.putExtra("b_vibes", vibes);
        return Robolectric.buildService(RingtonePlayingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void playsAndVibratesAsSetUntilStopped() {
        registerSound();
        ServiceController<RingtonePlayingService> both = ring("1", "1");
        assertTrue(both.get().mediaPlayer.isPlaying());
        assertTrue(vibrating());

        // Destroying the service must stop both playback and vibration.
        both.destroy();
        assertFalse(both.get().mediaPlayer.isPlaying());
        assertFalse(vibrating());

        // With both switches off, the player exists but does not play, and nothing vibrates.
        RingtonePlayingService neither = ring("0", "0").get();
        assertFalse(neither.mediaPlayer.isPlaying());
        assertFalse(vibrating());
    }
}
