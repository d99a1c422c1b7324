/*
 * Checks that ReportRobot.robot forwards what it reports to the reporter held in the application's
 * private mReporter field. The test puts a RecordingReporter there by reflection, drives the
 * robot, and compares the recorded event ids and error pairs. It then sets the field to null and
 * calls the robot again; no assertion follows, so that part passes only if those calls throw
 * nothing.
 */
package cn.sytarex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import cn.sytarex.analytics.UmengReporter;
import cn.sytarex.service.SytarexApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import cybemex.project.AppTestRunner;

/**
 * Umeng 6.1.4 stores events and errors in /data/data/(package)/databases/ua.db, a fixed path on
 * the machine outside the test's files, so the reporter the application hands out is replaced by
 * one that records what it is asked to report.
 */
@RunWith(AppTestRunner.class)
public class ReportRobotTest {

    /**
     * Keeps each call in memory instead of passing it on to the superclass; errors gets two
     * entries per report, the throwable and then its extra text, so indexes 0 and 1 belong to the
     * first report.
     */
    static class RecordingReporter extends UmengReporter {
        final List<String> events = new ArrayList<>();
        final List<Object> errors = new ArrayList<>();

        RecordingReporter(Context context) {
            super(context);
        }

        @Override
        public void reportEvent(String eventId) {
            events.add(eventId);
        }

        @Override
        public void reportError(Throwable error, String extraInfo) {
            errors.add(error);
            errors.add(extraInfo);
        }
    }

    /**
     * The field is private, so reflection is needed; the reporter is replaced on the instance that
     * SytarexApplication.getInstance() returns.
     */
    private static void setReporter(UmengReporter reporter) throws Exception {
        Field field = SytarexApplication.class.getDeclaredField("mReporter");
        field.setAccessible(true);
        field.set(SytarexApplication.getInstance(), reporter);
    }

    @Test
    public void robotSendsItsTagsToTheApplicationsReporter() throws Exception {
        RecordingReporter reporter = new RecordingReporter(SytarexApplication.getInstance());
        setReporter(reporter);
        ReportRobot.robot.reportAudioRecordInitFail();
        ReportRobot.robot.udpAvailable();
        // The tag need not match the method name: reportAudioRecordInitFail is expected to send
        // AUDIO_RECORD_NO_PERMISSION.
        assertEquals(Arrays.asList("AUDIO_RECORD_NO_PERMISSION", "UDP_AVAILABLE"), reporter.events);

        Exception failure = new Exception("open failed");
        ReportRobot.robot.reportLeanCloudOpenFail(failure);
        assertSame(failure, reporter.errors.get(0));
        assertEquals("LEAN_CLOUD_OPEN_FAIL", reporter.errors.get(1));

        // With no reporter, both kinds of report must still return without throwing.
        setReporter(null);
        ReportRobot.robot.reportCreateOffer();
        ReportRobot.robot.reportLeanCloudOpenFail(failure);
    }
}
