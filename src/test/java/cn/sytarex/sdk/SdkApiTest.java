package cn.sytarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sytarex.sdk.model.LoginResult;
import cn.sytarex.standin.BackendStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import cybemex.project.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SdkApiTest {

    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.forSdk();
    }

    @Test
    public void touristLoginKeepsTheTokenForLaterCalls() throws Exception {
        ShadowSystemProperties.override("sytarex.host", backend.hostAndPort());
        backend.answer("/api/v1/tourist/login", "{\"code\":1000,\"data\":{\"access_token\":\"tok1\",\"uid\":\"u1\"}}");
        SytarexApi api = new SytarexApi(RuntimeEnvironment.getApplication());
        LoginResult result = api.v1TouristLogin("device-1");
        assertEquals("tok1", result.data.getApiToken());
        assertTrue(backend.last("/api/v1/tourist/login").body.contains("cid=device-1"));
    }
}
