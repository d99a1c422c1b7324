package cybemex.project.common.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.sytarex.standin.BackendStandIn;


import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import cybemex.project.common.notification.UpgradeAppNotificationReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import cybemex.project.AppTestRunner;
import cybemex.project.Screens;
import cybemex.project.common.activity.UpgradeActivity;
import cybemex.project.common.utils.IntentDataHelper;

/** U1: the upgrade check, the prompt, and the APK download with its MD5 check. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UpgradeServiceTest {

    static BackendStandIn files;

    @BeforeClass
    public static void startFiles() throws Exception {
        files = new BackendStandIn();
    }

    @AfterClass
    public static void stopFiles() {
        files.close();
    }

    /**
     * Builds an explicit intent for the service, with the command chosen by the upgrade type
     * extra.
     */
    private static Intent intent(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeService.class);
        IntentDataHelper.setUpgradeType(intent, type);
        return intent;
    }

    @Test
    public void foundUpgradeOpensThePromptAndTheCheckedApkIsHandedToTheInstaller() throws Exception {
        BackendStandIn backend = Screens.backend();
        String apk = "PK-not-really-an-apk";
        // %032x pads the digest to 32 lowercase hex digits with leading zeros, and BigInteger(1,
        // ...) reads the bytes as a positive number, so no minus sign can appear.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk.getBytes(StandardCharsets.UTF_8))));
        // The MD5 is sent uppercase with a trailing space, so the download check passes only if it
        // ignores case and surrounding whitespace.
        backend.answer("/upgrade", "{\"code\":1000,\"data\":{\"version_name\":\"2.0\",\"update_level\":1,\"md5\":\"" + md5.toUpperCase() + " \"}}");
        files.answer("/app.apk", apk);

        // the lobby's checkUpgrade(true): a newer version opens the upgrade prompt
        Intent check = intent("check_upgrade");
        IntentDataHelper.setCheckType(check, true);
        // Start id 1 goes to the check, and the download later reuses this controller with start
        // id 2, so both commands reach one service object.
        ServiceController<UpgradeService> service = Robolectric.buildService(UpgradeService.class, check).create().startCommand(0, 1);
        Application shadowed = RuntimeEnvironment.getApplication();
        Intent[] prompt = new Intent[1];
        // The one-element array lets the polling lambda keep the intent it took, since
        // getNextStartedActivity removes it from the queue.
        Screens.waitFor(() -> (prompt[0] = shadowOf(shadowed).getNextStartedActivity()) != null);
        assertEquals(UpgradeActivity.class.getName(), prompt[0].getComponent().getClassName());
        Robolectric.buildActivity(UpgradeActivity.class, prompt[0]).setup();
        Screens.assertUsable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(backend.last("/upgrade").body.contains("\"system\":\"android\""));
        // sent to the app's own receiver, as a manifest receiver takes no implicit broadcast (API 26+)
        assertEquals(UpgradeAppNotificationReceiver.class.getName(),
                shadowOf(shadowed).getBroadcastIntents().get(0).getComponent().getClassName());

        // the download, checked against the MD5 the check answered, ends in the installer
        Intent download = intent("download_apk");
        IntentDataHelper.setDownloadApkUrl(download, files.baseUrl() + "/app.apk");
        // withIntent swaps in the download command while keeping the same created service.
        service.withIntent(download).startCommand(0, 2);
        Intent[] install = new Intent[1];
        Screens.waitFor(() -> (install[0] = shadowOf(shadowed).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer's data URI points at a file whose bytes equal exactly the served content.
        assertEquals(apk, new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), StandardCharsets.UTF_8));
    }
}
