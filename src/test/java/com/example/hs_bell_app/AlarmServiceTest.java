/*
 * Robolectric test of the path where SmsService starts AlarmService, which opens an
 * AlertDialogActivity for each round instead of posting a notification. It uses
 * AlarmJobServiceTest's helpers to start the service from an SMS and to fire each ringtone alarm.
 * Then it opens the queued dialog intents one at a time to check their texts, the one-minute
 * timeout, the replay button and the ok button.
 */
package com.example.hs_bell_app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.example.hs_bell_app.AlarmJobServiceTest.await;
import static com.example.hs_bell_app.MainActivityTest.className;
import static com.example.hs_bell_app.AlarmJobServiceTest.fireRingtone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    /**
     * Checks that the intent targets AlertDialogActivity before building it; setup runs create,
     * start and resume, so the views can be read.
     */
    static AlertDialogActivity openDialog(Intent open) {
        assertEquals(AlertDialogActivity.class.getName(), className(open));
        return Robolectric.buildActivity(AlertDialogActivity.class, open).setup().get();
    }

    @Test
    public void eachRoundOpensADialogThatRingsForAMinute() throws Exception {
        AlarmService alarm = AlarmJobServiceTest.startFromSms(AlarmService.class);
        // With 0 minutes between rounds, both dialogs are opened at once and the service ends.
        await(() -> shadowOf(alarm).isStoppedBySelf());
        Intent lastRound = shadowOf(SmsServiceTest.app()).getNextStartedActivity(); // the newest first
        // Started activities come off newest first, so this second call gets the first round's
        // dialog.
        Intent firstRound = shadowOf(SmsServiceTest.app()).getNextStartedActivity();

        AlertDialogActivity first = openDialog(firstRound);
        assertEquals("0121112222", ((TextView) first.findViewById(R.id.a_num)).getText().toString());
        assertEquals("불이 났어요", ((TextView) first.findViewById(R.id.a_msg)).getText().toString());
        // The dialog shows the remaining rounds and the interval in a toast rather than in a view.
        assertEquals("남은 횟수: 1, 울리는 간격: 0분", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, first.findViewById(R.id.replay).getVisibility());
        RingtonePlayingService ring = fireRingtone();
        assertTrue(ring.mediaPlayer.isPlaying());
        // Moving the main looper on by one minute runs the dialog's delayed work, which must stop
        // RingtonePlayingService and finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(RingtonePlayingService.class.getName(), className(shadowOf(first).getNextStoppedService()));
        assertTrue(first.isFinishing());

        // The same saved intent opens a new dialog, so replay is tested apart from the timeout.
        AlertDialogActivity replayed = openDialog(firstRound);
        fireRingtone();
        replayed.findViewById(R.id.replay).performClick();
        assertEquals(RingtonePlayingService.class.getName(), className(shadowOf(replayed).getNextStoppedService()));
        assertTrue(replayed.isFinishing());

        AlertDialogActivity last = openDialog(lastRound);
        fireRingtone();
        assertEquals(View.GONE, last.findViewById(R.id.replay).getVisibility());
        // A stop of AlarmService is already recorded here, before ok is pressed.
        assertEquals(AlarmService.class.getName(), className(shadowOf(last).getNextStoppedService()));
        last.findViewById(R.id.ok).performClick();
        // Pressing ok records two more stops, the ringing first and then AlarmService again.
        assertEquals(RingtonePlayingService.class.getName(), className(shadowOf(last).getNextStoppedService()));
        assertEquals(AlarmService.class.getName(), className(shadowOf(last).getNextStoppedService()));
        assertFalse(alarm.isRunning);
        assertTrue(last.isFinishing());
    }
}
