package cybemex.project.common.bridge.channel;

import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import cybemex.project.MainApplication;

/**
 * Passes the WeChat app's answer (the Intent it sends back to WXEntryActivity) on to the React
 * Native page as the "WeChat_Resp" event, with the response type ("SendMessageToWX.Resp" for a
 * share) and its error code (0 = done); the page answers with NativeJSModule.weChatCallback.
 */
public class WeChatModule {

    public static final String EXTRA_TYPE = "_wxapi_resp_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    public static void handleIntent(Intent intent) {
        NativeJSModule module = MainApplication.getInstance().getNativeJSModule();
        if (intent == null || module == null) {
            return;
        }
        WritableMap resp = Arguments.createMap();
        resp.putString("type", intent.getStringExtra(EXTRA_TYPE));
        resp.putInt("errCode", intent.getIntExtra(EXTRA_ERR_CODE, 0));
        resp.putString("errStr", intent.getStringExtra(EXTRA_ERR_STR));
        module.sendEvent("WeChat_Resp", resp);
    }
}
