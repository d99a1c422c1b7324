/*
 * Drives the app's lobby bridge through AppStart.Run, which accepts text commands through call,
 * records what the app sends back in host.getRecords and keeps the backend requests in backend.
 * The location test seeds Robolectric's location manager before the run starts, then reads the
 * body of the server request. The resizer test writes two PNG files and queues three resize calls.
 * It then gathers the replies through answers, which keeps only the resizer's records.
 */
package cybemex.project.common.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.ScreenSteps;

/** The lobby's calls into the app, from the start: location and the image resizer. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LobbyCallsTest {

    @Test
    public void locationGrantedToTheLobbyIsSentWhenAServerIsAskedFor() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Seeds the shadow location manager before the run starts, so the fix is already there
        // when the app reads the location after applyPermission.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        try (AppStart.Run run = new AppStart.Run()) {
            run.call("applyPermission");
            run.call("rnEnterRoom '' simple ''");
            // The lc field joins latitude and longitude with a comma, in that order: 31.25 and
            // 121.5 give "31.25,121.5".
            assertEquals("31.25,121.5", new JSONObject(run.backend.last("/server/get").body).getString("lc"));
        }
    }

    @Test
    public void resizerAnswersEachCompressedImageAndAnEmptyUriFails() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            for (String name : new String[]{"a.png", "b.png"}) {
                File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
                try (FileOutputStream out = new FileOutputStream(image)) {
                    // A 400 by 300 PNG at quality 100 gives the resizer a real image to shrink to
                    // 200 by 150.
                    Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                run.call("ImageResizerAndroid.createResizedImage file://" + image + " 200 150 JPEG 80 0 ''");
            }
            // An empty URI cannot be opened, so this third call is the one expected to fail.
            run.call("ImageResizerAndroid.createResizedImage '' 200 150 JPEG 80 0 ''");
            // Replies arrive asynchronously, so the test waits until all three calls, two files
            // and the empty URI, have recorded one.
            ScreenSteps.waitFor(() -> answers(run).size() == 3);

            List<String> answers = answers(run);
            for (String answer : answers.subList(0, 2)) {
                assertTrue(answer, answer.startsWith("createResizedImage callback 7 [file:"));
                // The path sits between "[file:" and the closing bracket: for "createResizedImage
                // callback 7 [file:/d/x.jpg]" the substring starts 6 characters past the marker
                // and drops the last character, giving "/d/x.jpg", which must exist as a file.
                assertTrue(answer, new File(answer.substring(answer.indexOf("[file:") + 6, answer.length() - 1)).isFile());
            }
            // Different replies show that each source image got its own output.
            assertTrue(!answers.get(0).equals(answers.get(1)));
            // The failure goes to callback 8 with an error text, not to callback 7.
            assertEquals("createResizedImage callback 8 [resize image error]", answers.get(2));
        }
    }

    /**
     * Keeps the records that start with "ImageResizerAndroid." and strips that prefix, preserving
     * record order; the test relies on that order matching the call order, so indexes 0 and 1 are
     * the files and index 2 is the empty URI.
     */
    private static List<String> answers(AppStart.Run run) {
        List<String> answers = new ArrayList<>();
        for (String record : run.host.getRecords()) {
            if (record.startsWith("ImageResizerAndroid.")) {
                answers.add(record.substring("ImageResizerAndroid.".length()));
            }
        }
        return answers;
    }
}
