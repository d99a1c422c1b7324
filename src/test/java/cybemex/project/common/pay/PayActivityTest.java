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
import cn.sytarex.support.PreferenceHelper;

import com.R;
import com.datasource.GlobalUserState;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import cybemex.project.AppTestRunner;
import cybemex.project.MainApplication;

/** PAY1: buying over the billing stand-in, which never pays. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayActivityTest {

    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void googlePurchaseIsRefusedWhenBillingIsUnavailableAndNothingIsReported() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
        app.onCreate();
        GlobalUserState.getGlobalState().setToken("tok-1");
        backend.answer("/pay/googlePay", "{\"code\":1000,\"data\":{\"purchase\":[{\"op_result\":0}]}}");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayActivity.start(host, "diamonds_60");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser instanceof PayDialog && chooser.isShowing());

        // confirm with nothing chosen: the chooser stays
        chooser.findViewById(R.id.pay_confirm).performClick();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.google_pay).performClick();
        chooser.findViewById(R.id.pay_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof PayResultDialog && result.isShowing());
        assertEquals(pay.getString(R.string.pay_state_fail), ((TextView) result.findViewById(R.id.pay_state_title)).getText().toString());
        assertEquals(pay.getString(R.string.pay_google_service_connect_failed),
                ((TextView) result.findViewById(R.id.pay_state_fail_reason)).getText().toString());
        assertTrue(!pay.isFinishing());

        // retry asks billing again and is refused again; cancel closes the screen
        result.findViewById(R.id.pay_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isShowing());
        result.findViewById(R.id.pay_cancel).performClick();
        assertTrue(pay.isFinishing());
        Thread.sleep(200);
        assertNull(backend.last("/pay/googlePay"));
    }
}
