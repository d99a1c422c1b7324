/*
 * Sends the app's family (group) requests to the server through RequestTask, each with the token
 * from GlobalUserState, and turns the replies into ResultCallback results. Most calls are GETs
 * with ids appended to the path; createDefaultFamily and updateFamily POST a JSON body. Callbacks
 * receive (value, null) on success. When the server reports failure they receive a null or a code
 * with ApiFailedException or a plain Exception, and on a transport error they receive
 * NetWorkException. Methods that check an id with TextUtils.isEmpty do nothing when it is empty,
 * so their callback never runs. A null callback is allowed in every method that takes one.
 */
package cybemex.project.common.family.b;

import android.net.Uri;
import android.text.TextUtils;

import cn.sytarex.support.JsonUtils;

import com.toolkit.callback.ResultCallback;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import cybemex.project.common.exception.ApiFailedException;
import cybemex.project.common.exception.NetWorkException;
import cybemex.project.common.family.model.FamilyInfoApiResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupApi {

    /**
     * 创建一个默认的家族
     */
    public static void createDefaultFamily() {
        // Every field in this payload is a literal, so nothing from the caller shapes the request.
        JSONObject object = new JSONObject();
        try {
            object.put("name", "这是一个很深很深的狼穴");
            object.put("short_name", "狼穴");
            object.put("desc", "这个是终极狼人杀的第一个家族,族长是一个很美很美很美的囧");
            object.put("image", "http://ac-APP_ID.clouddn.com/4323acd70c406bfe74b1?imageslim");
            object.put("lc_id", "59f185da8159ccabfcd51c4e");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No callback is set, so nothing in the app observes whether the create request succeeded.
        RequestTask.builder()
                .setUseGet(false)
                .setPath("/group/create")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setPayload(object)
                .build()
                .execute();
    }

    /**
     * 获取家族的信息
     */
    public static void getFamilyInfo(String id, final ResultCallback<FamilyInfoApiResult> callback) {
        // An empty or null id skips the request entirely and the callback is never called, so a
        // caller waiting for a reply gets none.
        if (!TextUtils.isEmpty(id)) {
            RequestTask.builder()
                    .setUseGet(true)
                    .setPath("/group/info/" + id + "?maxUser=30")
                    .setToken(GlobalUserState.getGlobalState().getToken())
                    .setCallback(new ResponseCallback() {
                        @Override
                        public void onSuccess(String data) {
                            // The whole response body is parsed with Gson into FamilyInfoApiResult
                            // and passed on with a null error.
                            FamilyInfoApiResult result = JsonUtils.getGson().fromJson(data, FamilyInfoApiResult.class);
                            if (callback != null) {
                                callback.onResult(result, null);
                            }
                        }

                        @Override
                        public void onFailed(int code, String error) {
                            if (callback != null) {
                                // The server's error text becomes the exception message, and the
                                // numeric code is not passed on here.
                                callback.onResult(null, new ApiFailedException(error));
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (callback != null) {
                                // The transport exception is replaced by a new NetWorkException,
                                // so its cause does not reach the caller.
                                callback.onResult(null, new NetWorkException());
                            }
                        }
                    })
                    .build()
                    .execute();
        }
    }

    /**
     * 移除一个家族成员
     *
     * @param id user id
     */
    public static void removeMember(String id, final ResultCallback<String> callback) {
        // Follows the same empty-id rule as getFamilyInfo. Success yields an empty string, and the
        // response body is not read.
        if (!TextUtils.isEmpty(id)) {
            RequestTask.builder()
                    .setUseGet(true)
                    .setPath("/group/member/remove/" + id)
                    .setToken(GlobalUserState.getGlobalState().getToken())
                    .setCallback(new ResponseCallback() {
                        @Override
                        public void onSuccess(String data) {
                            if (callback != null) {
                                callback.onResult("", null);
                            }
                        }

                        @Override
                        public void onFailed(int code, String error) {
                            if (callback != null) {
                                // Server failures arrive as a null value with ApiFailedException
                                // holding the server text. This pattern repeats in the member
                                // methods below.
                                callback.onResult(null, new ApiFailedException(error));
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

    /**
     * 家族改变主人
     *
     * @param id user id
     */
    public static void changeOwner(String id, final ResultCallback<String> callback) {
        // Has the same request shape and results as removeMember; only the path differs. An empty
        // id means no request and no callback.
        if (!TextUtils.isEmpty(id)) {
            RequestTask.builder()
                    .setUseGet(true)
                    .setPath("/group/member/change_own/" + id)
                    .setToken(GlobalUserState.getGlobalState().getToken())
                    .setCallback(new ResponseCallback() {
                        @Override
                        public void onSuccess(String data) {
                            if (callback != null) {
                                callback.onResult("", null);
                            }
                        }

                        @Override
                        public void onFailed(int code, String error) {
                            if (callback != null) {
                                callback.onResult(null, new ApiFailedException(error));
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

    /**
     * 同意某个人加入
     *
     * @param id user id
     */
    public static void acceptMember(String id, final ResultCallback<String> callback) {
        // Has the same request shape and results as removeMember, with the id placed after the
        // accept path. An empty id means no request and no callback.
        if (!TextUtils.isEmpty(id)) {
            RequestTask.builder()
                    .setUseGet(true)
                    .setPath("/group/member/accept/" + id)
                    .setToken(GlobalUserState.getGlobalState().getToken())
                    .setCallback(new ResponseCallback() {
                        @Override
                        public void onSuccess(String data) {
                            if (callback != null) {
                                callback.onResult("", null);
                            }
                        }

                        @Override
                        public void onFailed(int code, String error) {
                            if (callback != null) {
                                callback.onResult(null, new ApiFailedException(error));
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

    /**
     * 同意全部人加入
     */
    public static void acceptAllMembers(final ResultCallback<String> callback) {
        // Needs no id, so the request is always sent. Success yields an empty string and the body
        // is ignored.
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/group/member/accept_all")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            callback.onResult("", null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        if (callback != null) {
                            callback.onResult(null, new ApiFailedException(error));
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

    /**
     * 拒绝全部人加入
     */
    public static void rejectAllMembers(final ResultCallback<String> callback) {
        // Mirrors acceptAllMembers with the reject path. The request is always sent and the
        // results follow the same pattern.
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/group/member/reject_all")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            callback.onResult("", null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        if (callback != null) {
                            callback.onResult(null, new ApiFailedException(error));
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

    /**
     * 用户退出家族
     */
    public static void quitFamily(final ResultCallback<Integer> callback) {
        // Reports an Integer status instead of a string. It gives 0 on success, the server's code
        // with ApiFailedException on failure, and -1 with NetWorkException on a transport error.
        // Example: a server failure with code 3 reaches the callback as (3, ApiFailedException).
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/group/member/quit")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            callback.onResult(0, null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        if (callback != null) {
                            // Keeping the server code here lets the caller react to specific
                            // refusal codes, unlike the string-valued methods above.
                            callback.onResult(code, new ApiFailedException(error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(-1, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * 修改家族信息
     *
     * @param name     名字
     * @param short_nm 短名字
     * @param desc     描述
     */
    public static void updateFamily(String name, String short_nm, String desc, String imageUrl, String lcId, final ResultCallback<FamilyInfoApiResult> callback) {
        // All five arguments go into the payload as given. With org.json, putting a null value
        // removes the key, so any null argument is simply missing from the body.
        JSONObject object = new JSONObject();
        try {
            object.put("name", name);
            object.put("short_name", short_nm);
            object.put("desc", desc);
            object.put("image", imageUrl);
            // lcId is sent under the key image_id here, while the default-family payload uses the
            // key lc_id.
            object.put("image_id", lcId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is a POST with the JSON body and has no empty-value checks, so the request is
        // always sent.
        RequestTask.builder()
                .setUseGet(false)
                .setPath("/group/update")
                .setPayload(object)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // A Gson parse failure is caught and reported as NetWorkException, the
                        // same result as a transport error.
                        try {
                            FamilyInfoApiResult result = JsonUtils.getGson().fromJson(data, FamilyInfoApiResult.class);
                            if (callback != null) {
                                callback.onResult(result, null);
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onResult(null, new NetWorkException());
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        if (callback != null) {
                            callback.onResult(null, new ApiFailedException(error));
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

    /**
     * 通过lcId获得
     */
    public static void findFamilyByLcId(String lcId, final ResultCallback<FamilyInfoApiResult> callback) {
        // An empty lcId skips the request and the callback never runs. A non-empty lcId goes into
        // the path unencoded.
        if (!TextUtils.isEmpty(lcId)) {
            RequestTask.builder()
                    .setUseGet(true)
                    .setPath("/group/find/lc_id/" + lcId)
                    .setToken(GlobalUserState.getGlobalState().getToken())
                    .setCallback(new ResponseCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                FamilyInfoApiResult result = JsonUtils.getGson().fromJson(data, FamilyInfoApiResult.class);
                                if (callback != null) {
                                    callback.onResult(result, null);
                                }
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.onResult(null, new NetWorkException());
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code, String error) {
                            if (callback != null) {
                                callback.onResult(null, new ApiFailedException(error));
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


    /**
     * Records a family chat task on the server with a fixed type query. No callback is set, so the
     * result is not observed.
     */
    public static void doFamilyChatTask() {
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/task/do?type=family_chat")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .build()
                .execute();
    }

    /**
     * Same as doFamilyChatTask but with the family_invite type, and likewise has no callback.
     */
    public static void doFamilyInviteTask() {
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/task/do?type=family_invite")
                .setToken(GlobalUserState.getGlobalState().getToken())
                .build()
                .execute();
    }

    /**
     * uid goes into the path without encoding, while name is encoded as a single path segment.
     * Nothing checks for empty values here.
     */
    public static void changeMemberTitle(String uid, String name, final ResultCallback<Integer> callback) {
        // Success gives 0, a server failure gives the server code with a plain Exception holding
        // its text, and a transport error gives -1 with NetWorkException.
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/group/member/change_title/" + uid + "/" + Uri.encode(name))
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            callback.onResult(0, null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        if (callback != null) {
                            callback.onResult(code, new Exception(error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(-1, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * familyId is not checked, so a null id is concatenated as the text "null" into the path and
     * the request is still sent. Results are 0 on success, the server code with a plain Exception
     * on failure, and -1 with NetWorkException on a transport error.
     */
    public static void joinFamily(String familyId, final ResultCallback<Integer> callback) {
        RequestTask.builder()
                .setUseGet(true)
                .setPath("/group/member/join/" + familyId)
                .setToken(GlobalUserState.getGlobalState().getToken())
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (callback != null) {
                            callback.onResult(0, null);
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        if (callback != null) {
                            callback.onResult(code, new Exception(error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onResult(-1, new NetWorkException());
                        }
                    }
                })
                .build()
                .execute();
    }


}
