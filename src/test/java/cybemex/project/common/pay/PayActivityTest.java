package cybemex.project.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cn.sytarex.standin.BackendStandIn;

import com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import cybemex.project.AppTestRunner;
import cybemex.project.Screens;

/** Buying over the billing stand-in, which never pays. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PayActivityTest {

    @Test
    public void googlePurchaseIsRefusedWhenBillingIsUnavailableAndNothingIsReported() throws Exception {
        BackendStandIn backend = Screens.backend();
        // The answer is only there so that a report, if one were posted, would be captured by
        // backend.last at the end.
        backend.answer("/pay/googlePay", "{\"code\":1000,\"data\":{\"purchase\":[{\"op_result\":0}]}}");

        Activity host = Screens.host();
        PayActivity.start(host, "diamonds_60");
        PayActivity pay = Screens.started(host, PayActivity.class);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof PayDialog && chooser.isShowing());
        Screens.assertUsable(chooser.getWindow().getDecorView());

        // confirm with nothing chosen: the chooser stays
        chooser.findViewById(R.id.pay_confirm).performClick();
        // A confirm with no method chosen must neither close the chooser nor start a purchase.
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.google_pay).performClick();
        chooser.findViewById(R.id.pay_confirm).performClick();
        // Idling the main looper runs the work the confirm click posted, so the result dialog
        // exists before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof PayResultDialog && result.isShowing());
        Screens.assertUsable(result.getWindow().getDecorView());
        assertEquals(pay.getString(R.string.pay_state_fail), ((TextView) result.findViewById(R.id.pay_state_title)).getText().toString());
        assertEquals(pay.getString(R.string.pay_google_service_connect_failed),
                ((TextView) result.findViewById(R.id.pay_state_fail_reason)).getText().toString());
        // A refused purchase keeps the pay screen open, so retry can run on the same activity.
        assertTrue(!pay.isFinishing());

        // retry asks billing again and is refused again; cancel closes the screen
        result.findViewById(R.id.pay_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The retry is refused again, so the same result dialog is still showing rather than being
        // replaced.
        assertTrue(result.isShowing());
        result.findViewById(R.id.pay_cancel).performClick();
        assertTrue(pay.isFinishing());
        Thread.sleep(200);
        assertNull(backend.last("/pay/googlePay"));
    }
}
