/*
 * Collects static helpers used across the app: the screen position and sizing of views, grids and
 * lists, JSON message envelopes, time formatting, window and status bar setup, finding the current
 * player in a room's member map, mapping roles to drawables, checks on strings and numbers, and
 * getters and setters for preference stores reached through PreferenceHelper. The class keeps no
 * state of its own. Only a few helpers call each other: GetViewLocationPointInScreen builds on
 * GetViewLocationInScreen, targetListIsNull builds on targetIsNull, and
 * executeAsyncPayDataReportAll wraps its task in runSafely. Each getter pairs with a saver that
 * uses the same store name and key, so both sides must change together.
 */
package cybemex.project.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytarex.support.PreferenceHelper;

import com.garteria.ThreadUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import com.datasource.GlobalUserState;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.pay.google.GooglePayRetryTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Returns {x, y} of the view's top-left corner in screen pixels, as filled in by
     * View.getLocationOnScreen.
     */
    public static int[] GetViewLocationInScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Gives the same position as GetViewLocationInScreen, converted to floats for a PointF.
     */
    public static PointF GetViewLocationPointInScreen(View view) {
        int[] location = GetViewLocationInScreen(view);
        return new PointF(location[0], location[1]);
    }

    /**
     * Formats the time as year年month月day日 followed by a 24-hour time, in the default time zone. A
     * new formatter is built for each call because SimpleDateFormat instances must not be shared
     * across threads without locking.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * The id is the current epoch time in milliseconds as text, so two ids made within the same
     * millisecond are equal.
     */
    public static String createMsgId() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Wraps data in an envelope with the keys type, payload and msg_id. JSONObject.put removes a
     * key whose value is null, so a null data or msg_id leaves that key out. A JSONException is
     * only printed, and the keys put before it are still returned.
     */
    public static String createSendMessageFromJsonToString(String type, JSONObject data, String msg_id) {
        JSONObject sendMessage = new JSONObject();
        try {
            sendMessage.put("type", type);
            sendMessage.put("payload", data);
            sendMessage.put("msg_id", msg_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessage.toString();
    }

    /**
     * Translucent bar flags are cleared before the other flags are set. The window may then show
     * over the lock screen, turn on and keep the screen on, hide the status bar through
     * FLAG_FULLSCREEN, and use sticky immersive mode on the decor view.
     */
    public static void fullScreenWindow(final Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setFormat(PixelFormat.TRANSLUCENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sizes the grid for fixed cells, with rows equal to the item count divided by columns,
     * rounded up. Example: 7 items in 3 columns give 3 rows, a width of 3×columnWidth +
     * 2×horizontalSpacing + left and right padding, and a height of 3×columnHeight +
     * 4×verticalSpacing + top and bottom padding. The height counts one spacing above, between and
     * below the rows. columns must be above zero, and the grid must already have an adapter.
     */
    public static void customGridViewHeightAndWidth(GridView gridView, int columns, int columnWidth, int columnHeight) {
        gridView.setNumColumns(columns);
        ListAdapter listAdapter = gridView.getAdapter();
        int h;
        int totalWidth = 0;
        int totalHeight = 0;
        int horizontalSpacing = gridView.getHorizontalSpacing();
        int verticalSpacing = gridView.getVerticalSpacing();
        int line = 0;
        int more = (listAdapter.getCount() % columns) == 0 ? 0 : 1;
        line = (listAdapter.getCount() / columns);
        line = line + more;
        h = columnHeight;
        // With no items the grid keeps its current layout size.
        if (listAdapter.getCount() > 0) {
            totalWidth = (columnWidth * columns) + (horizontalSpacing * (columns - 1)) + gridView.getPaddingLeft() + gridView.getPaddingRight();
            totalHeight = (h * line) + verticalSpacing * (line + 1) + gridView.getPaddingBottom() + gridView.getPaddingTop();
            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            layoutParams.height = totalHeight;
            layoutParams.width = totalWidth;
            gridView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Replaces the view's params with plain ViewGroup.LayoutParams, so any margins or gravity from
     * a parent-specific params type are dropped.
     */
    public static void changeViewHeightAndWidth(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.width = width;
        layoutParams1.height = height;
        view.setLayoutParams(layoutParams1);
    }

    /**
     * Sizes the grid the same way as customGridViewHeightAndWidth, but returns early when there is
     * no adapter. It also first gives each item view from getView(i, null, gridView) params of
     * columnWidth by columnHeight.
     */
    public static void customGridViewAndChildHeightAndWidth(GridView gridView, int columns, int columnWidth, int columnHeight) {
        gridView.setNumColumns(columns);
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int h;
        int totalWidth = 0;
        int totalHeight = 0;
        int horizontalSpacing = gridView.getHorizontalSpacing();
        int verticalSpacing = gridView.getVerticalSpacing();
        int line = 0;
        int more = (listAdapter.getCount() % columns) == 0 ? 0 : 1;
        line = (listAdapter.getCount() / columns);
        line = line + more;
        h = columnHeight;
        if (listAdapter.getCount() > 0) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View childView = listAdapter.getView(i, null, gridView);

                if (childView != null) {
                    // GridView children take AbsListView.LayoutParams, which is why this type is
                    // used rather than ViewGroup.LayoutParams.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = columnWidth;
                    layoutParams.height = columnHeight;
                    childView.setLayoutParams(layoutParams);
                }
            }

            totalWidth = (columnWidth * columns) + (horizontalSpacing * (columns - 1)) + gridView.getPaddingLeft() + gridView.getPaddingRight();
            totalHeight = (h * line) + verticalSpacing * (line + 1) + gridView.getPaddingBottom() + gridView.getPaddingTop();
            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            layoutParams.height = totalHeight;
            layoutParams.width = totalWidth;
            gridView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Derives a square cell size from the item views and sizes the grid with it. Each item is
     * measured with no limits. A zero width or height falls back to width, the larger of the two
     * sides is kept, and that side is scaled by zoom. The grid then uses _w, the size of the last
     * non-null item.
     */
    public static void setGridViewHeightAndWidthBasedOnChildren(GridView gridView, int columns, int width, float zoom) {
        gridView.setNumColumns(columns);
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int horizontalSpacing = gridView.getHorizontalSpacing();
        int verticalSpacing = gridView.getVerticalSpacing();
        int line = 0;
        // more adds one partial last row. Unlike in the other grid helpers, line here counts only
        // the full rows.
        int more = (listAdapter.getCount() % columns) == 0 ? 0 : 1;
        line = (listAdapter.getCount() / columns);
        int h = 0;
        int w = 0;
        int _w = 0;
        if (listAdapter.getCount() > 0) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, gridView);
                if (listItem != null) {
                    // A spec of 0 means UNSPECIFIED with size 0, so each item reports its natural
                    // size.
                    listItem.measure(0, 0);
                    if (listItem.getMeasuredWidth() == 0) {
                        w = width;
                    } else {
                        w = listItem.getMeasuredWidth();
                    }

                    if (listItem.getMeasuredHeight() == 0) {
                        h = width;
                    } else {
                        h = listItem.getMeasuredHeight();
                    }

                    if (w < h) {
                        w = h;

                    }
                    // children are laid out as squares of the zoomed size
                    w = (int) (w * zoom);
                    _w = w;
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = w;
                    layoutParams.height = w;
                    listItem.setLayoutParams(layoutParams);
                }
            }

            ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
            layoutParams.height = (_w * more) + (_w * line) + line * verticalSpacing;
            layoutParams.width = _w * columns + (horizontalSpacing * (columns - 1));
            gridView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns a random version-4 UUID in its 36-character text form.
     */
    public static String createUUID() {
        return UUID.randomUUID().toString();
    }


    /**
     * Returns the level of the member whose id equals the current user's id from GlobalUserState,
     * or -1 when no member matches. Null entries are skipped, but a non-null member with a null id
     * throws.
     */
    public static int getMyselfLevelInGame(Map<Integer, EnterRoomResult.EnterRoomUserItem> members) {
        int level = -1;
        String myId = GlobalUserState.getGlobalState().getUserId();
        for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> items : members.entrySet()) {
            int position = items.getKey() + 1;
            EnterRoomResult.EnterRoomUserItem item = items.getValue();
            if (item == null) {
                continue;
            }
            if (item.id.equals(myId)) {
                level = item.level;
                break;
            }
        }
        return level;
    }

    /**
     * Returns the matching member's map key plus one, so key 0 gives 1; returns -1 when no member
     * matches. When two members share an id, the first in the map's iteration order wins.
     */
    public static int getMyselfPositionInGame(PersonalData myInfo, Map<Integer, EnterRoomResult.EnterRoomUserItem> members) {
        int myPosition = -1;
        String myId = myInfo.getUserId();
        for (Map.Entry<Integer, EnterRoomResult.EnterRoomUserItem> items : members.entrySet()) {
            int position = items.getKey() + 1;
            EnterRoomResult.EnterRoomUserItem item = items.getValue();
            if (item == null) {
                continue;
            }
            if (item.id.equals(myId)) {
                myPosition = position;
                break;
            }
        }
        return myPosition;
    }

    /**
     * setTextSize reads its float as sp, and here it receives the result of dpToPxSimple(11).
     */
    public static TextView createTextView(Context context, int time) {
        TextView mWolfKillTime = new TextView(context);
        mWolfKillTime.setText(time + "");
        mWolfKillTime.setTextSize(ScreenUtils.dpToPxSimple(11));
        mWolfKillTime.setTextColor(context.getResources().getColor(android.R.color.white));
        return mWolfKillTime;
    }

    /**
     * Appends a comma and the number: ("1,2", 3) gives "1,2,3", an empty total gives ",3", and a
     * null total throws.
     */
    public static String addNumber(String total, int number) {
        StringBuilder sb = new StringBuilder(total);
        sb.append(",");
        sb.append(number);
        return sb.toString();

    }

    /**
     * Builds a bold, centred, white label 14 dp wide and as tall as its LinearLayout parent. The
     * right margin of 2 is in raw pixels, not dp.
     */
    public static TextView createWolfSelectTextView(int number, Context context) {
        TextView mWolfSelect = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = ScreenUtils.dpToPx(14);
        layoutParams.rightMargin = 2;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWolfSelect.setLayoutParams(layoutParams);
        mWolfSelect.setGravity(Gravity.CENTER);
        mWolfSelect.setTextSize(ScreenUtils.dpToPxSimple(4));
        mWolfSelect.getPaint().setFakeBoldText(true);
        mWolfSelect.setText(number + "");
        mWolfSelect.setTextColor(context.getResources().getColor(android.R.color.white));
        mWolfSelect.setBackgroundResource(R.drawable.wolf_team_background);
        return mWolfSelect;
    }

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        try {
            // setStatusBarColor exists from API 21 and only takes effect once
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set. Any exception, such as an unknown colour
            // id, is printed and then ignored.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                int colorValue = activity.getResources().getColor(colorResId);
                window.setStatusBarColor(colorValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current time as yyyy-MM-dd HH:mm:ss in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurTime() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Matches role names exactly and case-sensitively. An unknown role returns -1, and a null role
     * throws.
     */
    public static int getRoleBgResource(String role) {
        int bgResource = -1;
        if (role.equals("seer")) {
            bgResource = R.drawable.role_seek;
        } else if (role.equals("people")) {
            bgResource = R.drawable.role_people;
        } else if (role.equals("witch")) {
            bgResource = R.drawable.role_witch;
        } else if (role.equals("hunter")) {
            bgResource = R.drawable.role_hunter;
        } else if (role.equals("werewolf")) {
            bgResource = R.drawable.role_wolf;
        } else if (role.equals("cupid")) {
            bgResource = R.drawable.role_cupid;
        } else if (role.equals("guard")) {
            bgResource = R.drawable.role_guard;
        } else if (role.equals("werewolf_king")) {
            bgResource = R.drawable.role_wolf_king;
        }
        return bgResource;
    }

    /**
     * Uses the same pattern as getCurTime for a given epoch time. Going through Calendar yields
     * the same Date as new Date(timeInMillis).
     */
    public static String formatTimeInMillis(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        Date date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Any id that parses as a long, such as "12345", counts as a tourist. Ids with letters, empty
     * or null ids, and values beyond the long range all give false.
     */
    public static boolean checkUserIdIsTourist(String userId) {
        boolean isTourist = false;
        try {
            Long.parseLong(userId);
            isTourist = true;
        } catch (Exception e) {
            isTourist = false;
        }
        return isTourist;
    }

    /**
     * Kills the app's own process instead of finishing its activities, so code after this call is
     * not meant to run.
     */
    public static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Reads the node key from the store that also holds the server api and rtm values, passing
     * "cn" as the fallback. saveLeanCloudNode writes the same key.
     */
    public static String getLeanCloudNode(Context context) {
        return PreferenceHelper.getStringOrEmpty(
                "LEANCLOUD_NODE",
                context,
                "LEANCLOUD_NODE_CONFIG",
                "cn");
    }

    public static void saveLeanCloudNode(Context context, String node) {
        PreferenceHelper.saveString(
                "LEANCLOUD_NODE",
                context,
                "LEANCLOUD_NODE_CONFIG",
                node);
    }


    /**
     * A null or empty api is stored as an empty string, so this saver never writes null. The
     * matching getter passes "None" as its default.
     */
    public static void saveLeanCloudServerApi(Context context, String api) {
        PreferenceHelper.saveString(
                "LEANCLOUD_NODE",
                context,
                "LEANCLOUD_SERVER_API",
                TextUtils.isEmpty(api) ? "" : api);
    }


    public static String getLeanCloudServerApi(Context context) {
        return PreferenceHelper.getStringOrDefault(
                "LEANCLOUD_NODE",
                context,
                "LEANCLOUD_SERVER_API",
                "None");
    }

    /**
     * Applies the same empty-string rule as the api saver, for the rtm key that
     * getLeanCloudServerRtm reads.
     */
    public static void saveLeanCloudServerRtm(Context context, String rtm) {
        PreferenceHelper.saveString(
                "LEANCLOUD_NODE",
                context,
                "LEANCLOUD_SERVER_RTM",
                TextUtils.isEmpty(rtm) ? "" : rtm);
    }

    public static String getLeanCloudServerRtm(Context context) {
        return PreferenceHelper.getStringOrDefault(
                "LEANCLOUD_NODE",
                context,
                "LEANCLOUD_SERVER_RTM",
                "None");
    }

    /**
     * The key is spelled "premission_key" as written, and the reader and the saver must keep that
     * exact spelling.
     */
    public static boolean getApplyPermissionStatus(Context context) {
        return PreferenceHelper.getBooleanOrDefault(
                "config_data",
                context,
                "premission_key",
                false);
    }

    public static void saveApplyPermissionStatus(Context context, boolean status) {
        PreferenceHelper.saveBoolean(
                "config_data",
                context,
                "premission_key",
                status);
    }

    /**
     * The ad status and fail-count getters pass no default, so what a key that was never saved
     * returns depends on PreferenceHelper.
     */
    public static String getShowAdvStatus(Context context) {
        return PreferenceHelper.getString(
                "config_data",
                context,
                "adv_status"
        );
    }

    public static void saveAdvStatus(Context context, String status) {
        PreferenceHelper.saveString(
                "config_data",
                context,
                "adv_status",
                status
        );
    }

    public static int getAdvFailCount(Context context) {
        return PreferenceHelper.getInt(
                "config_data",
                context,
                "adv_fail_count"
        );
    }

    /**
     * Writes adv_fail_count in config_data, the same key getAdvFailCount reads.
     */
    public static void saveFailCount(Context context, int num) {
        PreferenceHelper.saveInt(
                "config_data",
                context,
                "adv_fail_count",
                num
        );
    }


    /**
     * Runs the task on the calling thread and prints any Exception instead of rethrowing it.
     * Errors are not caught and still propagate.
     */
    public static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //动态权限检查是是否有某项权限
    @SuppressLint("MissingPermission")
    public static boolean havePhonePermission(Context context, String permission) {
        // Before API 23 every requested permission counts as granted, so true is returned. From
        // API 23 the result comes from ContextCompat.checkSelfPermission. A null context or any
        // exception yields false.
        boolean have = false;
        if (context != null) {
            try {
                Log.i(TAG, "HavePhonePermission buildVersion = " + android.os.Build.VERSION.SDK_INT);
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    //M 以上
                    int result = ContextCompat.checkSelfPermission(context, permission);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Log.i(TAG, permission + "---> No permission");
                        have = false;
                    } else {
                        Log.i(TAG, permission + "---> Have permission");
                        have = true;
                    }
                } else {
                    have = true;
                }
            } catch (Exception e) {
                have = false;
                e.printStackTrace();
            }
        } else {
            have = false;
        }
        return have;
    }

    /**
     * Hands the work to ThreadUtils.executeRx. Inside, runSafely prints any Exception from
     * GooglePayRetryTask.run so it does not escape the executor. The lambda holds on to the
     * context until the task runs.
     */
    public static void executeAsyncPayDataReportAll(Context context) {
       ThreadUtils.executeRx(()->{
           runSafely(()->{
               GooglePayRetryTask task = new GooglePayRetryTask(context);
               task.run();
           });
       });
    }

    public static boolean isURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return URLUtil.isNetworkUrl(url);
    }

    public static boolean targetIsNull(Object target) {
        return target == null;
    }

    public static boolean targetIsNotNull(Object target) {
        return target != null;
    }

    /**
     * Null and empty lists both return true.
     */
    public static boolean targetListIsNull(List target) {
        if (targetIsNull(target)){
            return true;
        }
        return target.isEmpty();
    }

    /**
     * "07" equals 7. Null, empty, non-numeric or out-of-range text returns false instead of
     * throwing.
     */
    public static boolean intEqualString(String src,int nums){
        boolean isEqual = false;
        try {
            int number = Integer.parseInt(src);
            if (number == nums){
                isEqual = true;
            }
        }catch (Exception e){
            isEqual = false;
        }
        return isEqual;
    }

    /**
     * Example: "9" gives "10". Text that does not parse comes back unchanged, and "2147483647"
     * wraps around to "-2147483648".
     */
    public static String intStringAdd(String src){
        String endString = src;
        try {
            int number = Integer.parseInt(src);
            number = number + 1;
            endString = Integer.toString(number);
        }catch (Exception e){
        }
        return endString;
    }

    /**
     * Names longer than maxLength are cut to maxLength - 2 characters plus "...": ("abcdefgh", 5)
     * gives "abc...". Null or empty names give "". For a longer name, maxLength must be at least
     * 2, or substring throws.
     */
    public static String filterUserName(String userName,int maxLength){
        String finalString;
        if (TextUtils.isEmpty(userName)){
            finalString = "";
        }else {
            String suffix = "";
            if (userName.length() > maxLength){
                suffix = userName.substring(0,maxLength-2);
            }
            if (!TextUtils.isEmpty(suffix)){
                finalString = suffix + "...";
            }else {
                finalString = userName;
            }
        }
        return finalString;
    }

    /**
     * Sums the unconstrained heights of all items, each built fresh by getView. The list height is
     * then set to that sum plus one divider between each pair: 3 items of 50 px with a 2 px
     * divider give 154. The returned value leaves out the dividers, so it is 150 here. Without an
     * adapter nothing changes and 0 is returned.
     */
    public static int getTotalHeightOfListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        int     totalHeight = 0;
        if(mAdapter!=null){
            for (int i = 0, len = mAdapter.getCount(); i < len; i++) {
                View listItem = mAdapter.getView(i, null, listView);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + listView.getDividerHeight() * Math.max(0, mAdapter.getCount() - 1);
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
        return totalHeight;
    }

}
