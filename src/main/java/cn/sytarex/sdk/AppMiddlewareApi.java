/*
 * Wraps each server endpoint the app calls in one blocking method that takes plain Java values and
 * returns a parsed result object. Every URI is assembled once from ServerConfig.HOST and the path
 * constants. Each method builds a SytarexHttpRequest as a GET with query parameters or a POST with
 * form fields, sometimes with a file part. The work is then handed to the inherited exec and
 * assertResult methods. Login and phone registration also call setToken with the token from the
 * response, so requests made later through the shared base class can use it.
 */
package cn.sytarex.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.sytarex.multipart.DownloadCallback;
import cn.sytarex.multipart.FileBody;
import cn.sytarex.sdk.SytarexHttpRequest.HttpMethod;
import cn.sytarex.sdk.model.AppUpgradeInfo;
import cn.sytarex.sdk.model.ConferenceInfoResult;
import cn.sytarex.sdk.model.ConferenceResult;
import cn.sytarex.sdk.model.ContactResult;
import cn.sytarex.sdk.model.FileDownloadInfoResult;
import cn.sytarex.sdk.model.FileListResult;
import cn.sytarex.sdk.model.ImageAvaterResult;
import cn.sytarex.sdk.model.LiveListenerInfoResult;
import cn.sytarex.sdk.model.LoginResult;
import cn.sytarex.sdk.model.PhoneContactResult;
import cn.sytarex.sdk.model.ResponseResult;
import cn.sytarex.sdk.model.RoomInfoResult;
import cn.sytarex.sdk.model.RoomTypeResult;
import cn.sytarex.sdk.model.SyncPhoneContactInfo;
import cn.sytarex.sdk.model.UpdateTimeResult;
import cn.sytarex.sdk.model.UploadPhotoResult;
import cn.sytarex.sdk.model.UploadStatusResult;
import cn.sytarex.sdk.model.UserInfoResult;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the app's HTTP API. Nearly every method follows one pattern: build one
 * SytarexHttpRequest, run it through exec with the result class the response is parsed into, pass
 * the result to assertResult, then return it. getUploadStatus is the one method that skips
 * assertResult.
 */
public class AppMiddlewareApi extends SytarexApiDefines implements AppApi {
    /**
     * Path segments that the URI constants below combine with the host; several URIs use literal
     * paths instead, so changing one of these segments does not move every related endpoint.
     */
    protected static final String PATH_V1_USER = "/v1/user";
    protected static final String PATH_USER = "/user";
    protected static final String PATH_ROOM = "/room";
    protected static final String PATH_DOCUMENT = "/document";
    protected static final String PATH_CONTACTS = "/contacts";
    protected static final String PATH_USERS = "/users";
    protected static final String PATH_MESSAGE = "/message";
    protected static final String PATH_MEETING = "/meeting";
    protected static final String PATH_PHONE_CONTACTS = "/mobile/contact";

    /**
     * Scheme prefix placed in front of every URI constant in this class.
     */
    public static final String HTTPS = "https://";
    public static final String HTTP = "http://";
    /**
     * These pass ServerConfig settings through this class so callers can read host and mode
     * without referring to ServerConfig.
     */
    public static final String SHARE_HOST = ServerConfig.WEB_HOST;
    public static final boolean REQUEST_INTERNAL = ServerConfig.INTERNAL_MODE;
    public static final String API_HOST = ServerConfig.HOST;
    protected static final String URI_FILE_LIST = HTTPS + ServerConfig.HOST
        + PATH_DOCUMENT + "/paging";
    protected static final String URI_FILE_INFO = HTTPS + ServerConfig.HOST
        + PATH_DOCUMENT + "/info";
    protected static final String URI_ROOM_TYPE = HTTPS + ServerConfig.HOST
        + PATH_ROOM + "/type";
    protected static final String URI_CHECK_AUTH = HTTPS + ServerConfig.HOST
        + PATH_ROOM + "/auth";
    protected static final String URI_DELETE_CONTACT_CONFERENCE = HTTPS + ServerConfig.HOST
        + "/call/delete";
    protected static final String URI_DELETE_CONFERENCE = HTTPS + ServerConfig.HOST
        + PATH_MEETING + "/delete";
    protected static final String URI_CONFERENCE_DETAIL = HTTPS + ServerConfig.HOST
        + PATH_MEETING + "/get";
    protected static final String URI_REPORT_ENTER = HTTPS + ServerConfig.HOST
        + PATH_MEETING + "/statistic/cache";
    protected static final String URI_CREATE_CONFERENCE = HTTPS + ServerConfig.HOST
        + PATH_MEETING + "/create";
    protected static final String URI_UPDATE_CONFERENCE = HTTPS + ServerConfig.HOST
        + PATH_MEETING + "/updatestatus";
    protected static final String URI_GET_CONFERENCE_LIST = HTTPS + ServerConfig.HOST
        + PATH_MEETING + "/list/page";
    protected static final String URI_LIVE_LISTENER = HTTPS + ServerConfig.HOST
        + "/wxlive/pc/listener";
    protected static final String URI_LIVE_STATUS = HTTPS + ServerConfig.HOST
        + "/wxlive/lss/isongoing";
    protected static final String URI_INVITE_PHONE_CONTACT = HTTPS + ServerConfig.HOST
        + PATH_PHONE_CONTACTS + "/invite";
    protected static final String URI_GET_VERIFY_CODE = HTTPS + ServerConfig.HOST
        + "/v1/sms/register/verifycode";
    protected static final String URI_GET_FORGET_PASSWORD_VERIFY_CODE = HTTPS
        + ServerConfig.HOST + "/v1/sms/password/forget";

    protected static final String URI_RESET_PASSWORD = HTTPS +
        ServerConfig.HOST + "/v1/password/mobile/forget";
    protected static final String URI_ROOM_INFO = HTTPS + ServerConfig.HOST
        + PATH_ROOM + "/info";

    /**
     * Login, signup and password change live under "/api/v1", while the SMS and reset endpoints
     * above use "/v1" with no "/api" prefix.
     */
    protected static final String URI_V1_LOGIN = HTTPS + ServerConfig.HOST
        + "/api/v1/login";
    protected static final String URI_REGISTE = HTTPS + ServerConfig.HOST
        + "/api/v1/signup";

    protected static final String URI_GET_CONTACTS = HTTPS + ServerConfig.HOST
        + PATH_CONTACTS + "/paging";

    protected static final String URI_PHONE_CONTACTS_CHANGE = HTTPS + ServerConfig.HOST
        + PATH_PHONE_CONTACTS + "/check/update";

    protected static final String URI_SEARCH_USER = HTTPS + ServerConfig.HOST
        + PATH_USERS + "/query";
    protected static final String URI_GET_MESSAGE_LIST = HTTPS + ServerConfig.HOST
        + "/message/list/page";

    protected static final String URI_GET_MEETING_LIST = HTTPS + ServerConfig.HOST
        + "/app/getmeetinglist";

    protected static final String URI_GET_MESSAGE_CALL_LIST = HTTPS + ServerConfig.HOST
        + "/message/list/call";

    protected static final String URI_ADD_CONTACT = HTTPS + ServerConfig.HOST
        + PATH_CONTACTS + "/add";

    protected static final String URI_V1_CHANGE_PASSWORD = HTTPS + ServerConfig.HOST
        + "/api/v1/password/update";

    protected static final String URI_DELETE_CONTACT = HTTPS + ServerConfig.HOST
        + PATH_CONTACTS + "/delete";

    protected static final String URI_SYNC_PHONE_CONTACTS = HTTPS + ServerConfig.HOST
        + PATH_PHONE_CONTACTS + "/sync";
    protected static final String URI_USER_UPDATE_AVATAR = HTTPS + ServerConfig.HOST
        + "/user/uploadHead";

    protected static final String URI_UPDATE_PROFILE = HTTPS + ServerConfig.HOST
        + "/v1/user/field/update";
    protected static final String URI_USER_DETAIL = HTTPS + ServerConfig.HOST
        + "/user/detail";

    protected static final String URI_GET_UPDATE_TIME = HTTPS + ServerConfig.HOST
        + "/user/updatetime/get";

    protected static final String URI_UPLOAD_PHOTO_STATUS = HTTPS + ServerConfig.HOST
        + PATH_ROOM + "/photo/detail";
    protected static final String URI_DO_UPLOAD_PHOTO = HTTPS + ServerConfig.HOST
        + PATH_ROOM + "/upload/photo";

    protected static final String URI_DO_UPLOAD_COVER = HTTPS + ServerConfig.HOST
        + "/live/cover/upload";

    protected static final String URI_DO_UPLOAD_DOCUMENT = HTTPS + ServerConfig.HOST
        + PATH_DOCUMENT + "/upload";

    protected static final String URI_PUSH = HTTPS + ServerConfig.HOST + "/push";
    protected static final String URI_APP_UPDATE = HTTPS + ServerConfig.HOST + "/app/version";

    /**
     * Parameter names shared by the paging and time-range methods, so every list endpoint receives
     * the same keys.
     */
    private static final String FROM_TIME_PARAM = "from_time";
    private static final String TO_TIME_PARAM = "to_time";
    private static final String LENGTH_PARAM = "length";
    private static final String PAGE_PARAM = "page";

    /**
     * The context goes straight to SytarexApiDefines, which owns exec, assertResult and setToken.
     */
    public AppMiddlewareApi(Context context) {
        super(context);
    }

    /**
     * Sends the file id as the form field "fid" and returns the parsed download info once
     * assertResult has accepted it.
     */
    public FileDownloadInfoResult getFileDownloadInfo(String fid) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_FILE_INFO);
        request.addFormParam(new BasicNameValuePair("fid", fid));
        FileDownloadInfoResult res = exec(request,
            FileDownloadInfoResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Looks up a room's type by name, sent as the "room_name" query parameter.
     */
    public RoomTypeResult getRoomType(String roomName) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET, URI_ROOM_TYPE);
        request.addQueryParam("room_name", roomName);
        RoomTypeResult res = exec(request, RoomTypeResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Sends only the first id as "target_id" and ignores any others. An empty list throws
     * IndexOutOfBoundsException before any request is made.
     */
    public ResponseResult deleteContactConference(ArrayList<String> sessionIds) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_DELETE_CONTACT_CONFERENCE);
        request.addFormParam(new BasicNameValuePair("target_id", sessionIds.get(0)));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Unlike deleteContactConference, this sends every id, encoded together as one JSON array
     * string in the "interview_ids" form field.
     */
    public ResponseResult deleteConference(ArrayList<String> sessionIds) throws Exception {
        JSONArray jsonArray = new JSONArray();
        // ["a","b"] becomes the text ["a","b"]; an empty list becomes "[]", and a null list throws
        // NullPointerException here.
        for (String sessionId : sessionIds) {
            jsonArray.put(sessionId);
        }
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_DELETE_CONFERENCE);
        request.addFormParam(new BasicNameValuePair("interview_ids", jsonArray.toString()));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Posts the room name to the statistics cache endpoint to record that the user entered the
     * room.
     */
    public ResponseResult reportEnterRoom(String roomName) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_REPORT_ENTER);
        request.addFormParam(new BasicNameValuePair("room_name", roomName));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Fetches a single meeting, passing its id as the "interview_id" query parameter.
     */
    public ConferenceInfoResult getConferenceDetail(String id) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET, URI_CONFERENCE_DETAIL);
        request.addQueryParam("interview_id", id);
        ConferenceInfoResult res = exec(request, ConferenceInfoResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Reads listener info for a live session in the named room.
     */
    public LiveListenerInfoResult getLiveListener(String roomName) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET, URI_LIVE_LISTENER);
        request.addQueryParam("room_name", roomName);
        LiveListenerInfoResult res = exec(request, LiveListenerInfoResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Asks whether a live stream is ongoing in the room; the answer comes back in a generic
     * ResponseResult.
     */
    public ResponseResult getLiveStatus(String roomName) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET, URI_LIVE_STATUS);
        request.addQueryParam("room_name", roomName);
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Sends the inviting user's id along with the phone numbers, encoded as one JSON array string
     * in the "phone" form field.
     */
    public ResponseResult invitePhoneContact(String uid,
            ArrayList<String> phones) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_INVITE_PHONE_CONTACT);
        request.addFormParam(new BasicNameValuePair("uid", uid));
        JSONArray jsonArray = new JSONArray();
        // A null or empty list is not an error here: the field is still sent, with the value "[]".
        if (phones != null && phones.size() > 0) {
            for (String phone : phones) {
                jsonArray.put(phone);
            }
        }
        request.addFormParam(new BasicNameValuePair("phone", jsonArray.toString()));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Requests an SMS registration code for a phone number and its country code.
     */
    public ResponseResult getMobileVerifyCode(String phone, String countryCode) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_GET_VERIFY_CODE);
        request.addFormParam(new BasicNameValuePair("phone", phone));
        request.addFormParam(new BasicNameValuePair("country_code", countryCode));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Same form fields as getMobileVerifyCode but a different endpoint, so the code issued is the
     * one resetPassword expects.
     */
    public ResponseResult getResetPasswordVerifyCode(String phone, String countryCode) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_GET_FORGET_PASSWORD_VERIFY_CODE);
        request.addFormParam(new BasicNameValuePair("phone", phone));
        request.addFormParam(new BasicNameValuePair("country_code", countryCode));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * The argument names do not match the field names: sessionId is sent as "room_name" and extras
     * as "user_id", while status is sent as its decimal text.
     */
    public ResponseResult updateStatus(String sessionId,
            int status, String extras) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_UPDATE_CONFERENCE);
        request.addFormParam(new BasicNameValuePair("room_name", sessionId));
        request.addFormParam(new BasicNameValuePair("user_id", extras));
        request.addFormParam(new BasicNameValuePair("status", String.valueOf(status)));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }


    /**
     * Completes a phone-based reset with the code from getResetPasswordVerifyCode. The language
     * int is sent as decimal text in "language_id".
     */
    public ResponseResult resetPassword(String phone, String password, String verifyCode, int language,
            String countryCode, String timezoneId) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_RESET_PASSWORD);
        request.addFormParam(new BasicNameValuePair("phone",
            phone));
        request.addFormParam(new BasicNameValuePair("password", password));
        request.addFormParam(new BasicNameValuePair("verify_code", verifyCode));
        request.addFormParam(new BasicNameValuePair("language_id", Integer.toString(language)));
        request.addFormParam(new BasicNameValuePair("country_code", countryCode));
        request.addFormParam(new BasicNameValuePair("timezone_id", timezoneId));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Fetches room details by name, sent as the "room_name" query parameter.
     */
    public RoomInfoResult getRoomInfo(String roomName) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET, URI_ROOM_INFO);
        request.addQueryParam("room_name", roomName);
        RoomInfoResult res = exec(request, RoomInfoResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Logs in and stores the returned API token through setToken, so later calls on this instance
     * carry it.
     */
    public LoginResult v1Login(String username, String password, String clientId, String countryCode)
            throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_V1_LOGIN);
        request.addFormParam(new BasicNameValuePair("user_name", username));
        request.addFormParam(new BasicNameValuePair("password", password));
        request.addFormParam(new BasicNameValuePair("cid", clientId));
        request.addFormParam(new BasicNameValuePair("country_code", countryCode));
        LoginResult res = exec(request, LoginResult.class);
        assertResult(res);
        // Runs only once assertResult has returned. A null data object in the parsed result throws
        // NullPointerException here, and then no token is stored.
        setToken(res.data.getApiToken());
        return res;
    }

    /**
     * Posts to URI_REGISTER_EMAIL, which is declared in a supertype rather than here. Unlike
     * registe, it does not store a token.
     */
    public ResponseResult registerByEmail(String phone, String password, String verifyCode,
            String inviteCode, String cid, String sex, String name, int languageId, String countryCode, String language, String email)
            throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_REGISTER_EMAIL);
        // The field mapping differs from the argument names: phone is sent as "email", language as
        // "timezone_id" and email as "img"; inviteCode and countryCode are not sent.
        request.addFormParam(new BasicNameValuePair("email", phone));
        request.addFormParam(new BasicNameValuePair("password", password));
        request.addFormParam(new BasicNameValuePair("verify_code", verifyCode));
        request.addFormParam(new BasicNameValuePair("cid", cid));
        request.addFormParam(new BasicNameValuePair("sex", sex));
        request.addFormParam(new BasicNameValuePair("name", name));
        request.addFormParam(new BasicNameValuePair("language_id", Integer.toString(languageId)));
        request.addFormParam(new BasicNameValuePair("timezone_id", language));
        request.addFormParam(new BasicNameValuePair("img", email));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Sends the single argument as "user_name" to start an email password reset.
     */
    public ResponseResult resetPwdByEmail(String phone) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_RESET_PWD_BY_EMAIL);
        request.addFormParam(new BasicNameValuePair("user_name", phone));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Phone registration. On success it stores the API token just as v1Login does, leaving the
     * user logged in. inviteCode is accepted but not sent.
     */
    public LoginResult registe(String phone, String password, String verifyCode,
            String inviteCode, String cid, String sex, String name, int languageId, String countryCode, String language)
            throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_REGISTE);
        request.addFormParam(new BasicNameValuePair("phone", phone));
        request.addFormParam(new BasicNameValuePair("password", password));
        request.addFormParam(new BasicNameValuePair("verify_code", verifyCode));
        request.addFormParam(new BasicNameValuePair("cid", cid));
        request.addFormParam(new BasicNameValuePair("sex", sex));
        request.addFormParam(new BasicNameValuePair("name", name));
        request.addFormParam(new BasicNameValuePair("language_id", Integer.toString(languageId)));
        request.addFormParam(new BasicNameValuePair("country_code", countryCode));
        request.addFormParam(new BasicNameValuePair("timezone_id", language));
        LoginResult res = exec(request, LoginResult.class);
        assertResult(res);
        // Same ordering rule as in v1Login: the token is stored only once assertResult returns,
        // and a null data object throws.
        setToken(res.data.getApiToken());
        return res;
    }

    /**
     * Pages through contacts. The two filters are exclusive: a non-empty search sends "search",
     * otherwise orderBy is sent as "status".
     */
    public ContactResult getContacts(int page, int length, String search, String orderBy) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET,
            URI_GET_CONTACTS);
        request.addQueryParam(PAGE_PARAM, String.valueOf(page));
        request.addQueryParam(LENGTH_PARAM, String.valueOf(length));
        // TextUtils.isEmpty treats null and "" alike, so both fall through to the "status" branch.
        // A null orderBy is sent there as the text "null".
        if (!TextUtils.isEmpty(search)) {
            request.addQueryParam("search", String.valueOf(search));
        } else {
            request.addQueryParam("status", String.valueOf(orderBy));
        }
        ContactResult res = exec(request, ContactResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Asks whether the server's copy of the phone contacts changed since lastUpdateTime,
     * identified by client id and user id.
     */
    public PhoneContactResult checkPhoneContactsChanged(String clientId, String uid, String lastUpdateTime) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET,
            URI_PHONE_CONTACTS_CHANGE);
        request.addQueryParam("cid", clientId);
        request.addQueryParam("uid", uid);
        request.addQueryParam("update_time", lastUpdateTime);
        PhoneContactResult res = exec(request, PhoneContactResult.class);
        assertResult(res);
        return res;
    }

    /**
     * A POST with form fields, unlike getContacts, which uses GET and query parameters.
     */
    public ContactResult searchUser(int page, int length, String search) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_SEARCH_USER);
        request.addFormParam(new BasicNameValuePair(PAGE_PARAM, String.valueOf(page)));
        request.addFormParam(new BasicNameValuePair(LENGTH_PARAM, String.valueOf(length)));
        // String.valueOf on a null search yields the four-character text "null", which is sent as
        // the search term.
        request.addFormParam(new BasicNameValuePair("search", String.valueOf(search)));
        ContactResult res = exec(request, ContactResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Uploads a batch of phone contact changes, each one reduced to its phone key and operation.
     */
    public PhoneContactResult syncPhoneContacts(String clientId, String uid, String country, String countryCode,
            ArrayList<SyncPhoneContactInfo> keyMap) throws Exception {
        JSONArray jsonArray = new JSONArray();
        if (keyMap != null && keyMap.size() > 0) {
            // Each entry becomes {"phone_key":...,"opt":...}; other fields of SyncPhoneContactInfo
            // are not sent. A null or empty list yields "[]".
            for (SyncPhoneContactInfo content : keyMap) {
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put can throw JSONException, which leaves this method through its
                // throws clause before any request is made.
                jsonObject.put("phone_key", content.phone_key);
                jsonObject.put("opt", content.opt);
                jsonArray.put(jsonObject);
            }
        }
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_SYNC_PHONE_CONTACTS);
        // Although the method is POST, every value, including the whole JSON array, goes in the
        // query string. country is sent as "cname" and countryCode as "type".
        request.addQueryParam("cid", clientId);
        request.addQueryParam("uid", uid);
        request.addQueryParam("cname", country);
        request.addQueryParam("type", countryCode);
        request.addQueryParam("phone_array", jsonArray.toString());
        PhoneContactResult res = exec(request, PhoneContactResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Pages the message list, filtered by the type string the caller passes.
     */
    public ConferenceResult getConference(int page, int length, String type)
            throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET,
            URI_GET_MESSAGE_LIST);
        request.addQueryParam(PAGE_PARAM, String.valueOf(page));
        request.addQueryParam(LENGTH_PARAM, String.valueOf(length));
        request.addQueryParam("type", type);
        ConferenceResult res = exec(request, ConferenceResult.class);
        assertResult(res);
        return res;
    }

    /**
     * The argument order (length before page) differs from getConference, so callers must pass
     * them in that order. Both times are sent as decimal text of the long values.
     */
    public ConferenceResult getDifferentialConference(long fromTime, long toTime, int length, int page) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET,
            URI_GET_MEETING_LIST);
        request.addQueryParam(FROM_TIME_PARAM, String.valueOf(fromTime));
        request.addQueryParam(TO_TIME_PARAM, String.valueOf(toTime));
        request.addQueryParam(PAGE_PARAM, String.valueOf(page));
        request.addQueryParam(LENGTH_PARAM, String.valueOf(length));
        ConferenceResult res = exec(request, ConferenceResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Shares its endpoint with getCallConference and differs only by the added "caller" filter.
     */
    public ConferenceResult getContactDetailConference(String caller, int page, int length, String type) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET,
            URI_GET_MESSAGE_CALL_LIST);
        request.addQueryParam("caller", caller);
        request.addQueryParam(PAGE_PARAM, String.valueOf(page));
        request.addQueryParam(LENGTH_PARAM, String.valueOf(length));
        request.addQueryParam("type", type);
        ConferenceResult res = exec(request, ConferenceResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Pages the call list without a caller filter.
     */
    public ConferenceResult getCallConference(int page, int length, String type) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET,
            URI_GET_MESSAGE_CALL_LIST);
        request.addQueryParam(PAGE_PARAM, String.valueOf(page));
        request.addQueryParam(LENGTH_PARAM, String.valueOf(length));
        request.addQueryParam("type", type);
        ConferenceResult res = exec(request, ConferenceResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Adds a user to the contacts, sending the id as "user_id".
     */
    public ResponseResult addContact(String uid) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_ADD_CONTACT);
        request.addFormParam(new BasicNameValuePair("user_id", uid));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }


    /**
     * Changes the password, sending the old one as "old_password" and the new one as
     * "new_password".
     */
    public ResponseResult changePassword(String oldPassword, String newPassword) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_V1_CHANGE_PASSWORD);
        request.addFormParam(new BasicNameValuePair("old_password", oldPassword));
        request.addFormParam(new BasicNameValuePair("new_password", newPassword));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }


    /**
     * Sends all contact ids as one JSON array string in "contact_ids". An empty list sends "[]",
     * and a null list throws NullPointerException.
     */
    public ResponseResult deleteContact(ArrayList<String> uids) throws Exception {
        JSONArray jsonArray = new JSONArray();
        for (String uid : uids) {
            jsonArray.put(uid);
        }
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_DELETE_CONTACT);
        request.addFormParam(new BasicNameValuePair(
            "contact_ids", jsonArray.toString()));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Multipart upload of the image at the given path. isUser picks the "prefix" field:
     * "user_head" when true, "company_logo" when false.
     */
    public ResponseResult uploadAvatar(String file, boolean isUser) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_USER_UPDATE_AVATAR);
        request.addFilePart(new FileBody("myuploadfile", new File(file)));
        request.addFormParam(new BasicNameValuePair("prefix", isUser ? "user_head" : "company_logo"));
        // The response is parsed as FileListResult but returned as ResponseResult, which compiles
        // only because FileListResult is a subtype of it.
        FileListResult res = exec(request, FileListResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Same request as uploadAvatar, but the response is parsed into ImageAvaterResult so callers
     * get the image-specific fields.
     */
    public ImageAvaterResult uploadAvaterWithResult(String file, boolean isUser) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_USER_UPDATE_AVATAR);
        request.addFilePart(new FileBody("myuploadfile", new File(file)));
        request.addFormParam(new BasicNameValuePair("prefix", isUser ? "user_head" : "company_logo"));
        ImageAvaterResult res = exec(request, ImageAvaterResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Sends only the fields that are non-empty, so passing null or "" leaves that field out rather
     * than clearing it. With all four empty, the request carries no form fields.
     */
    public ResponseResult updateProfile(String name, String sex, String email, String introduction) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_UPDATE_PROFILE);
        if (!TextUtils.isEmpty(sex)) {
            request.addFormParam(new BasicNameValuePair("sex", sex));
        }
        if (!TextUtils.isEmpty(name)) {
            request.addFormParam(new BasicNameValuePair("name", name));
        }
        if (!TextUtils.isEmpty(introduction)) {
            request.addFormParam(new BasicNameValuePair("introduction", introduction));
        }
        if (!TextUtils.isEmpty(email)) {
            request.addFormParam(new BasicNameValuePair("email", email));
        }
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Pages the user's documents, using the shared page and length parameter names.
     */
    public FileListResult getFileList(int page, int length) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET,
            URI_FILE_LIST);
        request.addQueryParam(PAGE_PARAM, String.valueOf(page));
        request.addQueryParam(LENGTH_PARAM, String.valueOf(length));
        FileListResult res = exec(request, FileListResult.class);
        assertResult(res);
        return res;
    }

    /**
     * No parameters are added; the server identifies the user from the request alone.
     */
    public UserInfoResult getUserInfo() throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET, URI_USER_DETAIL);
        UserInfoResult res = exec(request, UserInfoResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Asks for the last update time of the data category named by type.
     */
    public UpdateTimeResult getLastUpdateTime(String type) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET, URI_GET_UPDATE_TIME);
        request.addQueryParam("type", type);
        UpdateTimeResult res = exec(request, UpdateTimeResult.class);
        assertResult(res);
        return res;
    }

    /**
     * The one method that returns exec's result without calling assertResult, so callers must
     * inspect its status themselves. passkey is sent as "document_id".
     */
    public UploadStatusResult getUploadStatus(String passkey) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.GET, URI_UPLOAD_PHOTO_STATUS);
        request.addQueryParam("document_id", passkey);
        return exec(request, UploadStatusResult.class);
    }

    /**
     * Uploads one page image in a numbered sequence. passkey goes as "room_name", fileId as "key",
     * count as "png_count" and index as "current_num".
     */
    public UploadPhotoResult uploadPhoto(String passkey, String fileId, String file, int index, int count,
            DownloadCallback mCallback) throws Exception {
        // This constructor form takes the callback, which the request receives along with the file
        // part.
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_DO_UPLOAD_PHOTO, mCallback);
        request.addFormParam(new BasicNameValuePair("room_name", passkey));
        request.addFormParam(new BasicNameValuePair("key", fileId));
        request.addFormParam(new BasicNameValuePair("png_count", String.valueOf(count)));
        request.addFormParam(new BasicNameValuePair("current_num", String.valueOf(index)));
        request.addFilePart(new FileBody("upload_file", new File(file)));
        UploadPhotoResult res = exec(request, UploadPhotoResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Uploads a cover image under the part name "upload_file", with no other form fields.
     */
    public UploadPhotoResult uploadCover(String file, DownloadCallback mCallback)
            throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_DO_UPLOAD_COVER, mCallback);
        request.addFilePart(new FileBody("upload_file", new File(file)));
        UploadPhotoResult res = exec(request, UploadPhotoResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Same shape as uploadCover, but the part name is "myuploadfile", matching the avatar uploads.
     */
    public UploadPhotoResult uploadDocument(String file, DownloadCallback mCallback)
            throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST, URI_DO_UPLOAD_DOCUMENT, mCallback);
        request.addFilePart(new FileBody("myuploadfile", new File(file)));
        UploadPhotoResult res = exec(request, UploadPhotoResult.class);
        assertResult(res);
        return res;
    }

    /**
     * fids becomes a JSON array string in "peers", cmd is sent as "payload" and message as
     * "description". A null fids throws NullPointerException before the request is built.
     */
    public ResponseResult pushMsg(String cmd, String type,
            String message, String sound, ArrayList<String> fids)
            throws Exception {
        JSONArray peersJson = new JSONArray();
        for (String content : fids) {
            peersJson.put(content);
        }
        String peers = peersJson.toString();
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_PUSH);
        request.addFormParam(new BasicNameValuePair("type", type));
        request.addFormParam(new BasicNameValuePair("peers", peers));
        request.addFormParam(new BasicNameValuePair("payload", cmd));
        request.addFormParam(new BasicNameValuePair("description", message));
        request.addFormParam(new BasicNameValuePair("sound", sound));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Checks room access by sending the room name, type and password as form fields.
     */
    public ResponseResult checkAuth(
            String roomName,
            String roomType,
            String roomPassword)
            throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_CHECK_AUTH);
        request.addFormParam(new BasicNameValuePair("room_name", roomName));
        request.addFormParam(new BasicNameValuePair("room_type", roomType));
        request.addFormParam(new BasicNameValuePair("room_password", roomPassword));
        ResponseResult res = exec(request, ResponseResult.class);
        assertResult(res);
        return res;
    }

    /**
     * Sends the current version and channel. The platform field is always the fixed text
     * "Android".
     */
    public AppUpgradeInfo checkAppUpgrade(String version, String channel) throws Exception {
        SytarexHttpRequest request = new SytarexHttpRequest(HttpMethod.POST,
            URI_APP_UPDATE);
        request.addFormParam(new BasicNameValuePair("version_code", version));
        request.addFormParam(new BasicNameValuePair("system", "Android"));
        request.addFormParam(new BasicNameValuePair("channel", channel));
        AppUpgradeInfo res = exec(request, AppUpgradeInfo.class);
        assertResult(res);
        return res;
    }
}
