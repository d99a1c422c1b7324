/*
 * Fetches the list of available mini-games with one request that carries the user's token. It
 * reports one outcome to the callback: either a parsed MiniGamesListResult with a null error, or a
 * null result with an exception.
 */
package cybemex.project.minigame;

import cn.sytarex.support.JsonUtils;

import com.toolkit.callback.ResultCallback;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import cybemex.project.common.exception.NetWorkException;
import cybemex.project.minigame.model.MiniGamesListResult;

public class MiniGameListApi {

    public static void requestGameList(ResultCallback<MiniGamesListResult> callback) {
        // Sent as a non-GET request to /game/list, with the token read from the global user state
        // at call time.
        RequestTask.builder()
                .setUseGet(false)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPath("/game/list")
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        MiniGamesListResult result = JsonUtils.getGson().fromJson(response, MiniGamesListResult.class);
                        // A null parse result, which Gson returns for an empty body, is reported
                        // the same way as a transport error. Every branch checks the callback for
                        // null, so passing null just fires the request.
                        if (result != null) {
                            if (callback != null) {
                                callback.onResult(result, null);
                            }
                        } else if (callback != null) {
                            callback.onResult(null, new NetWorkException());
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // Only the server message is passed on, wrapped in a plain Exception; the
                        // numeric code is dropped.
                        if (callback != null) {
                            callback.onResult(null, new Exception(message));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(null, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }
}
