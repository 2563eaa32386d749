/*
 * Robolectric tests of the launch screen and of how it reads the settings file that SysFile
 * writes. launch starts MainActivity through the manifest's launcher intent. With no file,
 * MainActivity writes defaults, shows a toast and starts SmsService, and its two buttons open the
 * settings screens. A saved file loads into the activity's fields without a toast, and a file with
 * missing lines loads as far as it goes. className and nextStarted are shared with the other test
 * classes.
 */
package com.example.hs_bell_app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity through the launcher intent of the manifest. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the launcher intent also checks that the manifest names MainActivity as the
        // launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), className(launcher));
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Throws NullPointerException for a null intent or one without a component, for example when
     * nothing was started.
     */
    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Pops the oldest started activity, so repeated calls return the starts in order.
     */
    static String nextStarted(Activity activity) {
        return className(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstStartWritesDefaultsStartsSmsServiceAndOpensSettings() throws Exception {
        MainActivity main = launch();

        // Bell 1, count 3, interval 5, sound 1, vibration 1 and ten blank numbers, with no
        // trailing newline; SysFile.write("1", "3", "5", "1", "1") produces the same text.
        assertEquals("bell.v=1\nbcount.v=3\nbinterval.v=5\nbsound.v=1\nbvibes.v=1\nphn01.v=\nphn02.v=\nphn03.v=\n"
                + "phn04.v=\nphn05.v=\nphn06.v=\nphn07.v=\nphn08.v=\nphn09.v=\nphn10.v=", SysFile.read());
        assertEquals("파일이 없어 초기 파일을 생성합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(SmsService.class.getName(), className(shadowOf(main).getNextStartedService()));

        // Each button queues its screen, and nextStarted pops it before the next click.
        main.findViewById(R.id.bell_set).performClick();
        assertEquals(BellSetting.class.getName(), nextStarted(main));
        main.findViewById(R.id.phn_set).performClick();
        assertEquals(PhnSetting.class.getName(), nextStarted(main));
    }

    @Test
    public void laterStartReadsSavedValues() throws Exception {
        // Bell off, count 10, interval 2, sound on, vibration off, with numbers in slots 1 and 3
        // and slot 2 left blank.
        SysFile.write("0", "10", "2", "1", "0", "0121112222", "", "0123334444");

        MainActivity main = launch();

        // A file already exists, so no toast is shown.
        assertNull(ShadowToast.getLatestToast());
        assertArrayEquals(new String[] {"0", "10", "2", "1", "0"},
                new String[] {main.bell, main.b_count, main.b_interval, main.b_sound, main.b_vibes});
        // There are always ten slots: the blank second number stays blank, and so do the seven
        // slots the file leaves empty.
        assertArrayEquals(new String[] {"0121112222", "", "0123334444", "", "", "", "", "", "", ""}, main.phn);
    }

    @Test
    public void fileWithFewerLinesIsReadAsFarAsItGoes() throws Exception {
        // Only three lines are given; the third lands in phn[0] and not in b_interval, so lines
        // are matched by key, not by position.
        SysFile.write("bell.v=0\nbcount.v=10\nphn01.v=0121112222");

        // Goes through MainActivity, so both MainActivity and BellSetting load the short file.
        BellSetting bell = SettingsTest.open(BellSetting.class, R.id.bell_set);

        // Read through the static mContext, which the test treats as the launched MainActivity.
        MainActivity main = (MainActivity) MainActivity.mContext;
        assertArrayEquals(new String[] {"0", "10", ""}, new String[] {main.bell, main.b_count, main.b_interval});
        assertArrayEquals(new String[] {"0121112222", "", "", "", "", "", "", "", "", ""}, main.phn);
        // The count spinner selects the value from the short file.
        assertEquals("10", ((Spinner) bell.findViewById(R.id.spinner_bell_count)).getSelectedItem());
    }
}
