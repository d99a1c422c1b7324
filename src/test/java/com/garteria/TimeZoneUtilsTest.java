/*
 * Checks TimeZoneUtils' offset text and language type, and the folder that StorageUtils returns.
 * Tests change the JVM's default time zone, so restore() puts back the zone that was saved before
 * each test.
 */
package com.garteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import cybemex.project.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class TimeZoneUtilsTest {

    /**
     * Captured when JUnit creates the instance for each test, so it holds the zone as it was
     * before that test.
     */
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void offsetsAreSignedHoursAndMinutes() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // Offsets are signed, and the minutes of half-hour zones are kept: GMT+05:30 becomes
        // "+05:30" and GMT-03:30 becomes "-03:30".
        assertEquals("+05:30", TimeZoneUtils.getTimeZoneOffset());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        assertEquals("-03:30", TimeZoneUtils.getTimeZoneOffset());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseIsLanguageTypeOne() {
        // The zh qualifier sets the locale for this test, and Chinese is expected to give type 1.
        assertEquals(1, TimeZoneUtils.getLanguageType(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void storagePathIsTheAppsFolderOnMountedStorage() {
        String path = StorageUtils.getStoragePath(RuntimeEnvironment.getApplication(), "voice");
        assertTrue(path, path.endsWith(File.separator + "voice"));
        // After the call, a directory is expected to exist at the returned path.
        assertTrue(new File(path).isDirectory());
    }
}
