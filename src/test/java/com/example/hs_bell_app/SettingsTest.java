/*
 * Robolectric tests of the two settings screens, which read and rewrite the settings file through
 * MainActivity. open launches MainActivity, presses the given button and builds the screen from
 * the intent it queued. On the bell screen, back leaves the file unchanged, while save rewrites
 * the five bell lines, stops AlarmService and returns to MainActivity. On the phone screen, a
 * number that does not start with 012 blocks the whole save with a toast; valid numbers are
 * written in place.
 */
package com.example.hs_bell_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts MainActivity, presses one of its buttons and opens the screen it starts. */
    static <T extends Activity> T open(Class<T> screen, int button) {
        // MainActivity reads the file at launch, so tests write it before calling open.
        MainActivity main = MainActivityTest.launch();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), MainActivityTest.className(intent));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void bellSettingShowsSavesAndBackDiscards() throws Exception {
        SysFile.write("1", "10", "5", "0", "1", "0121112222");
        // The written text is kept so that a discarded or rejected change can be compared against
        // it exactly.
        String saved = SysFile.read();

        BellSetting back = open(BellSetting.class, R.id.bell_set);
        ((Switch) back.findViewById(R.id.bell_onoff)).setChecked(false);
        // Back with a changed switch must leave the file as it was and return to MainActivity.
        back.onBackPressed();
        assertEquals(saved, SysFile.read());
        assertEquals(MainActivity.class.getName(), MainActivityTest.nextStarted(back));

        // A second open builds a new MainActivity and a new screen, which show the saved values
        // again.
        BellSetting bell = open(BellSetting.class, R.id.bell_set);
        Switch onoff = bell.findViewById(R.id.bell_onoff);
        Switch sound = bell.findViewById(R.id.bell_sound_onoff);
        Switch vibe = bell.findViewById(R.id.bell_vibe_onoff);
        Spinner count = bell.findViewById(R.id.spinner_bell_count);
        Spinner inte = bell.findViewById(R.id.spinner_bell_inte);
        assertTrue(onoff.isChecked());
        // A stored sound value of "0" shows as unchecked.
        assertFalse(sound.isChecked());
        assertTrue(vibe.isChecked());
        assertEquals("10", count.getSelectedItem());
        assertEquals("5", inte.getSelectedItem());

        onoff.setChecked(false);
        sound.setChecked(true);
        vibe.setChecked(false);
        // By the expected file below, position 4 of the count spinner is "30" and position 0 of
        // the interval spinner is "1".
        count.setSelection(4);
        inte.setSelection(0);
        // Idles the main looper so that anything the setSelection calls posted has run before save
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        bell.findViewById(R.id.bell_save).performClick();

        // Only the five bell lines change; the phone lines stay as written.
        assertEquals(saved.replace("bell.v=1\nbcount.v=10\nbinterval.v=5\nbsound.v=0\nbvibes.v=1",
                "bell.v=0\nbcount.v=30\nbinterval.v=1\nbsound.v=1\nbvibes.v=0"), SysFile.read());
        // Saving stops AlarmService before MainActivity starts again.
        assertEquals(AlarmService.class.getName(), MainActivityTest.className(shadowOf(bell).getNextStoppedService()));
        assertEquals(MainActivity.class.getName(), MainActivityTest.nextStarted(bell));
    }

    @Test
    public void phnSettingShowsAndSavesOnlyNumbersStartingWith012() throws Exception {
        SysFile.write("1", "3", "5", "1", "1", "0121112222");
        String saved = SysFile.read();

        // One invalid number in slot 3 is enough to reject the save; the file stays unchanged.
        PhnSetting wrong = open(PhnSetting.class, R.id.phn_set);
        assertEquals("0121112222", ((EditText) wrong.findViewById(R.id.phn01)).getText().toString());
        ((EditText) wrong.findViewById(R.id.phn03)).setText("0105556666");
        wrong.findViewById(R.id.phn_save).performClick();
        assertEquals("012로 시작되는 번호만 등록이 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, SysFile.read());

        // The blank slots on this screen pass the check, so only the two filled numbers are
        // validated.
        PhnSetting phn = open(PhnSetting.class, R.id.phn_set);
        ((EditText) phn.findViewById(R.id.phn01)).setText("0123334444");
        ((EditText) phn.findViewById(R.id.phn02)).setText("0125556666");
        phn.findViewById(R.id.phn_save).performClick();
        // Both numbers replace their lines in place and the other lines stay unchanged.
        assertEquals(saved.replace("phn01.v=0121112222\nphn02.v=", "phn01.v=0123334444\nphn02.v=0125556666"),
                SysFile.read());
        assertEquals(MainActivity.class.getName(), MainActivityTest.nextStarted(phn));
    }
}
