/*
 * Robolectric tests that follow one alert from an incoming SMS through AlarmJobService, plus
 * helpers that AlarmServiceTest also uses. startFromSms writes settings with one saved number, two
 * rounds and a 0-minute interval, sends an SMS from that number and builds the alarm service
 * SmsService starts. fireRingtone then waits for the next AlarmManager alarm, fires it and runs
 * the RingtonePlayingService it starts. notification and openCancel read the posted alert and open
 * its AlertCancelActivity. All helpers share the test's Robolectric application, whose started and
 * stopped service queues are popped in order, so each call consumes what earlier steps left.
 */
package com.example.hs_bell_app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.example.hs_bell_app.MainActivityTest.className;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobServiceTest {

    /**
     * Polls up to 1000 times, 10 ms apart (about ten seconds in all), because the services under
     * test work on other threads; the first check runs before any sleep, so a condition that
     * already holds returns at once, and one still false after the last try fails the test through
     * assertTrue.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** The services stopped since the last call, by class name. */
    static List<String> stoppedServices() {
        List<String> names = new ArrayList<>();
        // getNextStoppedService removes the oldest entry, so this drains the queue: a second call
        // right after returns an empty list, and stops drained by one poll inside await are gone
        // for the next poll.
        for (Intent stopped; (stopped = shadowOf(SmsServiceTest.app()).getNextStoppedService()) != null; ) {
            names.add(className(stopped));
        }
        return names;
    }

    /**
     * Read from the shared application so that its shadow sees the alarms the services schedule
     * there.
     */
    static AlarmManager alarmManager() {
        return (AlarmManager) SmsServiceTest.app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * An SMS from a saved number, with two rounds 0 minutes apart, starts the alarm service that
     * SmsService picks for the device: AlarmService before Oreo.
     */
    static <T extends android.app.Service> T startFromSms(Class<T> service) throws Exception {
        // Launching MainActivity writes default settings when no file exists, so the settings
        // written next must come after this call or they would be overwritten.
        SmsServiceTest.startSmsService();
        // In SysFile.write order: bell on, two rounds, 0-minute interval, sound on, vibration on,
        // and one number in the first slot; the other nine slots are blank.
        SysFile.write("1", "2", "0", "1", "1", "0121112222");
        // The real level is kept so the finally block restores it even if receive throws; a
        // lowered level left in place would carry into the rest of the test.
        int sdk = Build.VERSION.SDK_INT;
        // Only AlarmService needs the lowered level; for AlarmJobService the SMS is received at
        // the level Robolectric runs with.
        if (service == AlarmService.class) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        }
        Intent start;
        try {
            start = SmsServiceTest.receive("0121112222", "불이 났어요");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The started service must be the requested class; otherwise SmsService picked the other
        // variant for the SDK level.
        assertEquals(service.getName(), className(start));
        // Discarding this entry keeps it out of later stoppedServices results, so those show only
        // stops that the alert itself causes.
        shadowOf(SmsServiceTest.app()).getNextStoppedService(); // SmsService stops it before starting it
        // Registered before the service is built, so the RingtonePlayingService started later can
        // play the sound.
        RingtonePlayingServiceTest.registerSound();
        // startCommand(0, 1) passes no flags and start id 1, as for a first start from the system.
        return Robolectric.buildService(service, start).create().startCommand(0, 1).get();
    }

    /** Waits for the round's ringtone alarm, fires it and runs the RingtonePlayingService it starts. */
    static RingtonePlayingService fireRingtone() throws Exception {
        // The ringtone alarm is set from the service's worker, so the test waits for it instead of
        // peeking once.
        await(() -> shadowOf(alarmManager()).peekNextScheduledAlarm() != null);
        // Firing delivers the alarm's PendingIntent, which queues the RingtonePlayingService start
        // that is read next.
        shadowOf(alarmManager()).fireAlarm(shadowOf(alarmManager()).peekNextScheduledAlarm());
        Intent ring = shadowOf(SmsServiceTest.app()).getNextStartedService();
        assertEquals(RingtonePlayingService.class.getName(), className(ring));
        return Robolectric.buildService(RingtonePlayingService.class, ring).create().startCommand(0, 1).get();
    }

    /**
     * Returns the first notification posted through NotificationManager; it throws
     * IndexOutOfBoundsException if none has been posted.
     */
    static Notification notification() {
        NotificationManager nm = (NotificationManager) SmsServiceTest.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    static AlertCancelActivity openCancel(Notification notification) {
        // getSavedIntent returns the Intent the content PendingIntent wraps, so the activity opens
        // with the same extras a tap would deliver.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(AlertCancelActivity.class, open).setup().get();
    }

    /**
     * Over two rounds, each fires the ringtone, checks the notification and the extras passed to
     * AlertCancelActivity, then ends the ringing early; after the second round the job must stop
     * itself and leave no alarm.
     */
    @Test
    public void eachRoundNotifiesRingsAndStopsThenServiceEnds() throws Exception {
        AlarmJobService job = startFromSms(AlarmJobService.class);

        for (int round = 1; round <= 2; round++) {
            RingtonePlayingService ring = fireRingtone();
            assertTrue(ring.mediaPlayer.isPlaying());
            Notification notification = notification();
            assertEquals("메시지 수신 알림 종료", notification.extras.getString(Notification.EXTRA_TITLE));
            // The remaining count is 2 - round, so 1 after the first round and 0 after the second;
            // the interval shows the 0 written into the settings.
            assertEquals("남은 횟수: " + (2 - round) + ", 울리는 간격: 0분",
                    notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1].toString());
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(AlertCancelActivity.class.getName(), className(open));
            assertEquals("0121112222", open.getStringExtra("num"));
            assertEquals("불이 났어요", open.getStringExtra("msg"));
            assertEquals(2, open.getIntExtra("bellcount", -1));
            // numcount equals the round, 1 and then 2, while bellcount stays at the total of 2.
            assertEquals(round, open.getIntExtra("numcount", -1));
            assertEquals(0, open.getIntExtra("bellinte", -1));

            job.stopAlarmThread(); // the minute of ringing, cut short
            // Each round must see its RingtonePlayingService stopped before the loop fires the
            // next round's alarm.
            await(() -> stoppedServices().contains(RingtonePlayingService.class.getName()));
        }

        // After the last round the job stops itself, clears isRunning and leaves no scheduled
        // alarm.
        await(() -> shadowOf(job).isStoppedBySelf());
        assertFalse(job.isRunning);
        assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
    }

    /**
     * The first round's replay button only ends that round's ringing and the second round still
     * fires; the last round has no replay, and its ok button ends the job.
     */
    @Test
    public void alertCancelReplayEndsTheRingingAndOkEndsEveryRound() throws Exception {
        AlarmJobService job = startFromSms(AlarmJobService.class);

        fireRingtone();
        AlertCancelActivity first = openCancel(notification());
        assertEquals("0121112222", ((TextView) first.findViewById(R.id.a_num)).getText().toString());
        assertEquals("불이 났어요", ((TextView) first.findViewById(R.id.a_msg)).getText().toString());
        // This screen writes the counts with spaced colons and no unit, unlike the notification
        // line checked in the other test.
        assertEquals("남은 횟수 : 1, 울리는 간격 : 0", ((TextView) first.findViewById(R.id.a_repeat)).getText().toString());
        // Replay shows while rounds remain; the last round's screen hides it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.replay).getVisibility());
        first.findViewById(R.id.replay).performClick();
        // The activity's own stop request is read from its shadow, apart from the application
        // queue that stoppedServices drains.
        assertEquals(RingtonePlayingService.class.getName(), className(shadowOf(first).getNextStoppedService()));
        await(() -> stoppedServices().contains(RingtonePlayingService.class.getName())); // and the worker's

        fireRingtone(); // the next round still comes
        AlertCancelActivity last = openCancel(notification());
        assertEquals(View.GONE, last.findViewById(R.id.replay).getVisibility());
        last.findViewById(R.id.ok).performClick();
        await(() -> shadowOf(job).isStoppedBySelf());
        assertFalse(job.isRunning);
        // Expected are three stops: AlarmJobService once and RingtonePlayingService twice.
        List<String> stopped = stoppedServices(); // the activity's and the worker's, in either order
        // sort(null) uses natural String order, which puts the AlarmJobService name before both
        // RingtonePlayingService names.
        stopped.sort(null);
        assertEquals(Arrays.asList(AlarmJobService.class.getName(), RingtonePlayingService.class.getName(),
                RingtonePlayingService.class.getName()), stopped);
    }
}
