/*
 * Test helper that writes and reads the settings text, one key=value line per setting, under
 * external storage. write builds the fifteen lines from the five bell values and up to ten
 * numbers; the other overload writes any raw text, such as a short file. read returns the whole
 * file as UTF-8 for exact comparison.
 */
package com.example.hs_bell_app;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The settings file hasom/sys_bell.txt, as the tests write and read it. */
class SysFile {
    static File file() {
        return new File(Environment.getExternalStorageDirectory(), "hasom/sys_bell.txt");
    }

    /** Writes the 15 lines with the given bell values and phone numbers. */
    static void write(String bell, String count, String interval, String sound, String vibes, String... phones) throws Exception {
        StringBuilder text = new StringBuilder("bell.v=" + bell + "\nbcount.v=" + count + "\nbinterval.v=" + interval
                + "\nbsound.v=" + sound + "\nbvibes.v=" + vibes);
        // There are always ten phone lines, phn01 to phn10: missing numbers stay blank, numbers
        // past the tenth are ignored, and the text has no trailing newline.
        for (int i = 0; i < 10; i++) {
            text.append(String.format("\nphn%02d.v=%s", i + 1, i < phones.length ? phones[i] : ""));
        }
        write(text.toString());
    }

    static void write(String text) throws Exception {
        // Creates the folder so that a write into an empty storage directory works; Files.write
        // then creates the file or replaces its contents.
        file().getParentFile().mkdirs();
        Files.write(file().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read() throws Exception {
        return new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8);
    }
}
