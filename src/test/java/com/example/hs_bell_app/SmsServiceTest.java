/*
 * Robolectric tests of SmsService, which runs in the foreground and acts on incoming SMS according
 * to the settings file. startSmsService builds the service from the intent MainActivity queues at
 * launch. sms builds a raw SMS-DELIVER PDU, and receive broadcasts it, runs the main looper and
 * returns whatever service was started. An SMS from a saved number with the bell on must start
 * AlarmJobService with the settings as extras, while another sender, the bell off or no file must
 * start nothing. A destroyed SmsService must be started again through RestartService's alarm.
 */
package com.example.hs_bell_app;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsServiceTest {

    /**
     * The Robolectric application for the current test; every helper here and in the other test
     * classes shares it.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The SmsService that MainActivity starts, created and started as the system does. */
    static ServiceController<SmsService> startSmsService() {
        MainActivityTest.launch();
        // Uses and consumes the SmsService start that MainActivity queued, so the service gets the
        // intent the system would deliver.
        Intent started = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(SmsService.class, started).create().startCommand(0, 1);
    }

    /** What the device broadcasts for an incoming SMS: one GSM SMS-DELIVER PDU, the text in UCS2. */
    static Intent sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                     // no SMSC address
        pdu.write(0x04);                     // SMS-DELIVER, no more messages
        // The address length counts digits, not bytes: 10 for "0121112222".
        pdu.write(from.length());
        pdu.write(0x81);                     // unknown type of number, ISDN plan
        // Digits are packed two per byte, so an odd-length number is padded with F.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // The second digit of each pair goes in the high nibble: for "0121112222" the pairs
            // 01, 21, 11, 22, 22 become 0x10, 0x12, 0x11, 0x22, 0x22.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                     // protocol identifier
        pdu.write(0x08);                     // UCS2
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00}); // 26-12-17 12:34:00
        // UCS2 is written as big-endian UTF-16, two bytes per character here, so the six-character
        // test message gives a length of 12; write(int) keeps only the low eight bits of that
        // length.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra holds an Object array of byte arrays, one per message part; here there is
        // a single part.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        return intent;
    }

    /** Broadcasts the SMS and returns the service it started, or null. */
    static Intent receive(String from, String text) {
        app().sendBroadcast(sms(from, text));
        // Idling runs the receiver on the main looper; getNextStartedService returns null when the
        // queue is empty.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService();
    }

    @Test
    public void smsFromSavedNumberWithBellOnStartsAlarmJobService() throws Exception {
        SmsService service = startSmsService().get();
        // Once started, the service is in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Written after startSmsService, whose launch writes defaults; the sender is the second
        // saved number.
        SysFile.write("1", "5", "2", "1", "0", "0121112222", "0123334444");

        Intent alarm = receive("0123334444", "불이 났어요");

        assertEquals(AlarmJobService.class.getName(), MainActivityTest.className(alarm));
        assertEquals("0123334444", alarm.getStringExtra("num"));
        assertEquals("불이 났어요", alarm.getStringExtra("msg"));
        // The round count and interval come as int extras, while sound and vibration stay as the
        // file's Strings.
        assertEquals(5, alarm.getIntExtra("bellcount", -1));
        assertEquals(2, alarm.getIntExtra("bellinte", -1));
        assertEquals("1", alarm.getStringExtra("b_sound"));
        assertEquals("0", alarm.getStringExtra("b_vibes"));
    }

    @Test
    public void otherSenderOrBellOffStartsNothing() throws Exception {
        startSmsService();
        SysFile.write("1", "5", "2", "1", "1", "0121112222");
        // The sender is not among the saved numbers.
        assertNull(receive("0125556666", "hello"));

        // Same sender, but the bell is off.
        SysFile.write("0", "5", "2", "1", "1", "0121112222");
        assertNull(receive("0121112222", "hello"));

        SysFile.file().delete(); // no settings file yet
        assertNull(receive("0121112222", "hello"));
    }

    @Test
    public void destroyedSmsServiceIsRestartedByRestartService() {
        // Checks that the manifest registers RestartService for the restart action within this
        // package.
        Intent restart = new Intent("ACTION.RESTART.PersistentService").setPackage(app().getPackageName());
        assertEquals(RestartService.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(restart, 0).get(0).activityInfo.name);
        // Destroying the service schedules the restart alarm.
        startSmsService().destroy();
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);

        // Firing sends the restart broadcast, and idling runs RestartService.onReceive, which
        // queues the SmsService start.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent restarted = shadowOf(app()).getNextStartedService();
        assertEquals(SmsService.class.getName(), MainActivityTest.className(restarted));
        // Creating the restarted service must cancel the alarm, so none is scheduled afterwards.
        Robolectric.buildService(SmsService.class, restarted).create();
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }
}
