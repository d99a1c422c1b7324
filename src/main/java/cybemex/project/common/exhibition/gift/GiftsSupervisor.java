/*
 * Coordinates the gift manifest and the gift animations. The refresh entry points fetch the
 * manifest through ApiManager, compare its rev with the stored copy, have GiftLocalManifestManager
 * download missing images, and report 0 for success or -1 for failure to a ValueCallback. The
 * isRefreshAndCheck flag keeps a second refresh from starting while one is running. The lookup
 * methods read the cached manifest to list sendable gifts, names, popularity and images,
 * preferring resources bundled in the app over downloaded files. The animation methods pack
 * positions and timing into GiftAnimParams, build events through GiftNewAnimaionFactory and pass
 * them to RxHelper.cancel.
 */
package cybemex.project.common.exhibition.gift;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.sytarex.support.JsonUtils;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.RxHelper;
import com.garteria.ThreadUtils;
import com.toolkit.callback.ValueCallback;
import com.facebook.react.bridge.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cybemex.project.common.anim.AnimationEvents.AddAnimationEvent;
import cybemex.project.common.exhibition.GiftPriceTypes;
import cybemex.project.common.exhibition.card.CardHelper;
import cybemex.project.common.exhibition.gift.model.GiftAnimParams;
import cybemex.project.common.exhibition.gift.model.GiftInfoForReact;
import cybemex.project.common.exhibition.gift.model.GiftManifest;
import cybemex.project.common.exhibition.gift.model.GiftManifestItem;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ReportEventUtils;

/**
 * 礼物管理器
 */
public enum GiftsSupervisor {

    /**
     * The single constant holds the refresh flag. The public helpers are static and reach that
     * flag through this name.
     */
    aSupervisor;

    private static final String TAG = "GiftsSupervisor";

    /**
     * Set when a refresh starts and cleared when it finishes. While it is set, both refresh entry
     * points return at once without invoking their callback.
     */
    private boolean isRefreshAndCheck = false;

    public boolean isRefreshAndCheck() {
        Log.i(TAG, "isRefreshAndCheck: request [" + isRefreshAndCheck + "]");
        return isRefreshAndCheck;
    }

    public void setRefreshAndCheck(boolean refreshAndCheck) {
        isRefreshAndCheck = refreshAndCheck;
        Log.i(TAG, "setRefreshAndCheck: update Refresh And Check [" + isRefreshAndCheck + "]");
    }

    /**
     * Requests missing images first, then asks verifyGiftManifestData for the ids it cannot
     * support. A null set reports -1. An empty set saves the manifest and reports 0.
     */
    private void downloadAndVerifyManifest(GiftManifest manifest, boolean isApp, ValueCallback<Integer> callback) {
        //获取本地清单表,并把下载本地缺失图片
        // 本地有的就不要了
        GiftLocalManifestManager.aManager.downloadAndSaveGiftManifestImage(manifest.gifts, isApp);
        Set<String> unSupportedIds = GiftLocalManifestManager.aManager.verifyGiftManifestData(manifest.gifts);
        if (unSupportedIds != null) {
            if (unSupportedIds.size() > 0) {
                // For a non-empty first result, a second verification decides the outcome: an
                // empty set saves the manifest and reports 0, and anything else reports -1.
                Set<String> set = GiftLocalManifestManager.aManager.verifyGiftManifestData(manifest.gifts);
                if (set.size() > 0) {
                    if (callback != null) {
                        callback.func(-1);
                    }
                } else {
                    GiftLocalManifestManager.aManager.saveGiftManifest(manifest);
                    if (callback != null) {
                        callback.func(0);
                    }
                }
            } else {
                GiftLocalManifestManager.aManager.saveGiftManifest(manifest);
                if (callback != null) {
                    callback.func(0);
                }
            }
        } else {
            if (callback != null) {
                callback.func(-1);
            }
        }
    }

    private void diffCheckManifest(int version, GiftManifest manifest, ValueCallback<Integer> callback) {
        //怎么判断用服务端用那个呢，需要更新吗？？？？？？？
        String localManifest = GiftLocalManifestManager.aManager.getLocalManifestString();
        // With no stored manifest string, the server copy is saved straight away and then
        // verified. An exception in this branch is reported, but the callback is not called.
        if (TextUtils.isEmpty(localManifest)) {
            //处理本地没有记录的情况
            try {
                GiftLocalManifestManager.aManager.saveGiftManifest(manifest);
                downloadAndVerifyManifest(manifest, false, callback);
            } catch (Exception e) {
                e.printStackTrace();
                ReportEventUtils.reportError(e);
            }
        } else {
            try {
                GiftManifest temp = JsonUtils.getGson().fromJson(localManifest, GiftManifest.class);
                //需要比较服务器
                if (temp.rev == manifest.rev) {
                    if (callback != null) {
                        callback.func(0);
                    }
                } else {
                    downloadAndVerifyManifest(manifest, false, callback);
                }
            } catch (Exception e) {
                // A stored string that Gson cannot parse, or any exception during download and
                // verification, ends with -1 and leaves the manifest as it was.
                ReportEventUtils.reportError(e);
                //出错了，不更新了
                if (callback != null) {
                    callback.func(-1);
                }
            }
        }
    }


    /**
     * 将礼物模块表中的数据都同步将资源文件列表保存到本地
     */
    public static void RefreshAndCheckGiftForExhibition(ValueCallback<Integer> callback) {
        // Only the first caller proceeds. The flag is set before the server request, so
        // overlapping calls are dropped until it is cleared.
        if (!aSupervisor.isRefreshAndCheck()) {
            aSupervisor.setRefreshAndCheck(true);
            String localManifest = GiftLocalManifestManager.aManager.getLocalManifestString();
            // The server is contacted only when nothing is stored locally. If a manifest string
            // exists, the flag is cleared and the method returns without invoking callback.
            if (TextUtils.isEmpty(localManifest)) {
                Log.i(TAG, "RefreshAndCheckGiftForExhibition: we don't find Manifest");
                int version = GiftLocalManifestManager.aManager.getGiftsVersionFromCache();
                cybemex.project.common.api.ApiManager.getGiftManifest(version, manifest -> {
                    if (manifest != null) {
                        aSupervisor.diffCheckManifest(version, manifest, callback);
                    }
                    // Cleared whether or not a manifest arrived. A null manifest leaves callback
                    // uninvoked.
                    aSupervisor.setRefreshAndCheck(false);
                });
            } else {
                Log.i(TAG, "RefreshAndCheckGiftForExhibition: we find Manifest");
                aSupervisor.setRefreshAndCheck(false);
            }
        }
    }

    /**
     * 将礼物模块表中的数据都同步将资源文件列表保存到本地
     * 并将地址转换成实际的文件
     */
    public static void RefreshAndCheckGiftManifestData(ValueCallback<Integer> callback) {
        // Always asks the server, sending the cached version, and falls back to the stored
        // manifest when the response is null.
        if (!aSupervisor.isRefreshAndCheck()) {
            aSupervisor.setRefreshAndCheck(true);
            int version = GiftLocalManifestManager.aManager.getGiftsVersionFromCache();
            cybemex.project.common.api.ApiManager.getGiftManifest(version, manifest -> {
                if (manifest != null) {
                    aSupervisor.diffCheckManifest(version, manifest, callback);
                    // Cleared only after diffCheckManifest returns. A refresh started from inside
                    // its callback still sees the flag set and is ignored.
                    aSupervisor.setRefreshAndCheck(false);
                } else {
                    // 提取本地的进行校验
                    GiftManifest localManifest = GiftLocalManifestManager.aManager.getGiftManifestFromLocal();
                    if (localManifest != null) {
                        Set<String> unSupportedIds = GiftLocalManifestManager.aManager.verifyGiftManifestData(localManifest.gifts);
                        // An empty unsupported set means every listed gift is usable, so the cache
                        // is updated from the local manifest and 0 is reported.
                        if (unSupportedIds != null && unSupportedIds.size() == 0) {
                            GiftLocalManifestManager.aManager.updateCacheGiftManifestCache(localManifest);
                            if (callback != null) {
                                callback.func(0);
                            }
                        } else {
                            // Otherwise images are requested and the manifest is verified again.
                            // The result is 0 only for an empty set, and -1 for null or any
                            // remaining id.
                            GiftLocalManifestManager.aManager.downloadAndSaveGiftManifestImage(localManifest.gifts, false);
                            Set<String> set = GiftLocalManifestManager.aManager.verifyGiftManifestData(localManifest.gifts);
                            if (callback != null) {
                                callback.func(set != null && set.size() == 0 ? 0 : -1);
                            }
                        }
                        aSupervisor.setRefreshAndCheck(false);
                    } else {
                        // 再次同步
                        GiftLocalManifestManager.aManager.removeGiftsVersionFromCache();
                        GiftLocalManifestManager.aManager.removeManifestFromCache();
                        // The flag must be cleared before the retry, or the guard at the top would
                        // make the recursive call do nothing. The retry passes the original callback
                        // and runs only when clearing the cache changed the version.
                        aSupervisor.setRefreshAndCheck(false);
                        // For example, if the cached version was 12 and still reads 12 after
                        // removal, no retry is made and -1 is reported.
                        if (GiftLocalManifestManager.aManager.getGiftsVersionFromCache() != version) {
                            RefreshAndCheckGiftManifestData(callback);
                        } else if (callback != null) {
                            callback.func(-1);
                        }
                    }
                }
            });
        }
    }

    /**
     * 查询可以赠送的礼物数据
     */
    public static void QueryGiftList(final ValueCallback<List<GiftItem>> callback) {
        // The manifest is read and filtered inside the task handed to ThreadUtils.executeRx, and
        // callback is invoked from within that task.
        ThreadUtils.executeRx(() -> {
            GiftManifest manifest = GiftLocalManifestManager.aManager.getGiftManifestFromLocal();
            if (manifest != null) {
                try {
                    Set<String> unSupportedIds = GiftLocalManifestManager.aManager.verifyGiftManifestData(manifest.gifts);
                    // A null unsupported set requests images and then yields a null list. Null is
                    // also delivered when no manifest is stored or an exception occurs, so callers
                    // must treat null as no data.
                    if (unSupportedIds != null) {
                        List<GiftManifestItem> pool = manifest.gifts;
                        List<GiftItem> result = new ArrayList<>();
                        for (GiftManifestItem item : pool) {
                            // A gift is listed only if it is supported, has a non-empty image and
                            // has status 1. For example, of three gifts where one has status 0 and
                            // one is unsupported, the list holds one item.
                            if (!unSupportedIds.contains(item.gift_type)) {
                                if (!TextUtils.isEmpty(item.image)) {
                                    if (item.status == 1) {
                                        // Only the first price entry is used. An empty price list
                                        // throws, and the catch turns that into a null result.
                                        GiftItem temp = new GiftItem(item.gift_type, item.price.get(0).type, item.price.get(0).count);
                                        temp.setName(item.getName());
                                        temp.setCount(item.popular);
                                        temp.setImage(item.rebateMsg);
                                        result.add(temp);
                                    }
                                }
                            }
                        }
                        if (callback != null) {
                            callback.func(result);
                        }
                        // Images are requested only after callback has received the list, so
                        // delivery of the list does not wait for them.
                        GiftLocalManifestManager.aManager.downloadAndSaveGiftManifestImage(manifest.gifts, false);
                    } else {
                        GiftLocalManifestManager.aManager.downloadAndSaveGiftManifestImage(manifest.gifts, false);
                        if (callback != null) {
                            callback.func(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.func(null);
                    }
                }
            } else {
                if (callback != null) {
                    callback.func(null);
                }
            }
        });
    }


    /**
     * 根据礼物类型显示礼物图片
     *
     * @param type 礼物类型对象
     * @param view 礼物图片渲染控件
     */
    public static void FillGiftImageView(String type, ImageView view) {
        // A card resource id other than -1 is used directly. Only non-card types consult the
        // manifest.
        int resourceId = GiftApkManifestManager.GetApkCardResource(type);
        if (resourceId != -1) {
            view.setImageResource(resourceId);
        } else {
            try {
                // A null manifest throws here, and the outer catch swallows it, leaving view
                // unchanged.
                GiftManifest manifest = GiftLocalManifestManager.aManager.getGiftManifestFaster();
                GiftManifestItem item = manifest.find(type);
                if (item != null) {
                    // An image bundled with the app, found by localImage, takes priority. The
                    // downloaded image is used only when no positive resource id comes back.
                    if (!TextUtils.isEmpty(item.localImage)) {
                        int temp = GiftApkManifestManager.GetApkImageResource(view.getContext(), item.localImage);
                        if (temp > 0) {
                            view.setImageResource(temp);
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(item.image)) {
                        // The remote image key is mapped to its cache file path and loaded from
                        // disk. Load failures are only printed.
                        String imagePath = GiftLocalManifestManager.GetImageCacheFilePath(item.image);
                        try {
                            ImageLoader.load(view.getContext(), new File(imagePath), view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据类型获取对应的卡片的名称
     */
    public static String GetCardNameByType(String type) {
        return CardHelper.getCardName(type);
    }

    /**
     * 根据类型获取对应的礼物的名称
     */
    public static String GetGiftNameByType(String type) {
        // Returns "" when no manifest is cached or the type is not in it.
        GiftManifest manifest = GiftLocalManifestManager.aManager.getGiftManifestFaster();
        String name = "";
        if (manifest != null) {
            GiftManifestItem giftItem = manifest.find(type);
            if (giftItem != null) {
                name = giftItem.getName();
                if (!TextUtils.isEmpty(name)) {
                }
            }
        }
        return name;
    }

    /**
     * 根据礼物类型获取对应的礼物项目内容
     */
    public static GiftManifestItem GetGiftManifestItem(String type) {
        GiftManifest manifest = GiftLocalManifestManager.aManager.getGiftManifestFaster();
        return manifest != null ? manifest.find(type) : null;
    }

    /**
     * 获取礼物的流行度
     */
    public static int GetGiftPopular(String type) {
        GiftManifestItem item = GiftsSupervisor.GetGiftManifestItem(type);
        return item != null ? item.popular : 0;
    }

    /**
     * 根据类型获取对应类型的描述名称
     */
    public static String GetSupportedTypeName(String type) {
        // Card names come first and gift names second. When both are empty, the localized
        // unsupported text is returned.
        String name = GetCardNameByType(type);
        if (TextUtils.isEmpty(name)) {
            name = GetGiftNameByType(type);
        }
        if (TextUtils.isEmpty(name)) {
            name = MessageUtils.getString(R.string.string_gift_unsupported);
        }
        return name;
    }

    /**
     * 判断该卡片是否支持
     */
    public static boolean SupportThisCard(String type) {
        // GetApkCardResource returns -1 when it has no card for the type.
        int temp = GiftApkManifestManager.GetApkCardResource(type);
        if (temp != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断该礼物是否支持
     */
    public static boolean SupportThisGift(String type) {
        GiftManifest manifest = GiftLocalManifestManager.aManager.getGiftManifestFaster();
        boolean supported = false;
        if (manifest != null) {
            GiftManifestItem item = manifest.find(type);
            if (item != null) {
                // This overload takes no Context. A gift counts as supported when its localImage
                // maps to a positive bundled resource or, failing that, when it has a non-empty
                // remote image key. A missing manifest or an unknown type gives false.
                int temp = GiftApkManifestManager.GetApkImageResource(item.localImage);
                if (temp > 0) {
                    supported = true;
                } else {
                    if (TextUtils.isEmpty(item.image)) {
                        supported = false;
                    } else {
                        supported = true;
                    }
                }
            }
        }
        return supported;
    }

    /**
     * 类型可以支持
     */
    public static boolean SupportThisGiftType(String type) {
        boolean result = false;
        // Null or empty types give false. Cards are checked before gifts, so a type known as a
        // card never consults the manifest.
        if (!TextUtils.isEmpty(type)) {
            if (SupportThisCard(type)) {
                result = true;
            } else {
                if (SupportThisGift(type)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 创建一个返点动画
     */
    public static AddAnimationEvent CreateRebateAnimEvent(Context context, String rebateStr,
                                                          PointF startPoint, PointF endPoint,
                                                          int xPosOffSet, int yPosOffSet,
                                                          int animDuring, int costType) {
        // Each field is assigned one by one, and the two PointFs are stored by reference rather
        // than copied here.
        GiftAnimParams params = new GiftAnimParams();
        params.startPoint = startPoint;
        params.endPoint = endPoint;
        params.xPosOffset = xPosOffSet;
        params.yPosOffset = yPosOffSet;
        params.costType = costType;
        params.animDuring = animDuring;
        return GiftNewAnimaionFactory.INSTANCE.createRebateAnim(context, rebateStr, params);
    }

    /**
     * 创建一个点赞动画
     */
    public static AddAnimationEvent CreatePriaseAnimEvent(Context context,
                                                          PointF startPoint, PointF endPoint,
                                                          int costType, int animDuring) {
        // The parameter order here is costType before animDuring, unlike the rebate and gift
        // creators. Both offsets are fixed at 0.
        GiftAnimParams params = new GiftAnimParams();
        params.startPoint = startPoint;
        params.endPoint = endPoint;
        params.xPosOffset = 0;
        params.yPosOffset = 0;
        params.costType = costType;
        params.animDuring = animDuring;
        return GiftNewAnimaionFactory.INSTANCE.createPraiseAnim(context, params);
    }


    /**
     * 创建一个动画
     */
    public static AddAnimationEvent CreateAnimEvent(Context context, String displayName, String type,
                                                    PointF startPoint, PointF endPoint,
                                                    int xPosOffSet, int yPosOffSet,
                                                    int animDuring, int costType) {

        // Unsupported types, including null or empty ones, yield null. DispatchAnimEvent checks
        // for null before sending.
        if (!SupportThisGiftType(type)) {
            return null;
        }

        GiftAnimParams params = new GiftAnimParams();
        params.startPoint = startPoint;
        params.endPoint = endPoint;
        params.xPosOffset = xPosOffSet;
        params.yPosOffset = yPosOffSet;
        params.costType = costType;
        params.animDuring = animDuring;
        // The gift's animation description is looked up in the stored manifest by
        // FindGiftAnimFromGiftManifest.
        return GiftNewAnimaionFactory.INSTANCE.createAnimByGiftAnim(displayName, context,
                GiftLocalManifestManager.FindGiftAnimFromGiftManifest(type), params);
    }

    /**
     * 创建一个动画事件，该事件需要发射器来发送
     */
    public static AddAnimationEvent CreateAnimEvent(Context context, String displayName, String type,
                                                    PointF startPoint, PointF endPoint,
                                                    int xPosOffSet, int yPosOffSet) {

        // -1 for both animDuring and costType is passed through to the factory unchanged.
        return CreateAnimEvent(context, displayName, type, startPoint, endPoint, xPosOffSet, yPosOffSet, -1, -1);
    }

    /**
     * 直接发送一个礼物动画事件
     */
    public static void DispatchAnimEvent
    (Context context, String displayName, String type, PointF startPoint, PointF endPoint,
     int xPosOffset, int yPosOffset) {
        DispatchAnimEvent(context, displayName, type, startPoint, endPoint, xPosOffset, yPosOffset, -1, -1);
    }

    /**
     * 直接发送一个礼物动画事件
     */
    public static void DispatchAnimEvent(Context context, String displayName, String type,
                                         PointF startPoint, PointF endPoint,
                                         int xPosOffset, int yPosOffset, int animDuring, int costType) {
        AddAnimationEvent event = CreateAnimEvent(context, displayName, type, startPoint, endPoint, xPosOffset, yPosOffset, animDuring, costType);
        if (event != null) {
            // Only a non-null event is passed to RxHelper.cancel, so unsupported types send
            // nothing.
            RxHelper.cancel(event);
        }
    }

    /**
     * 直接发送一个点赞动画事件
     */
    public static void DispatchPraiseAnimEvent(Context context,
                                               PointF startPoint, PointF endPoint,
                                               int costType, int animDuring) {
        AddAnimationEvent event = CreatePriaseAnimEvent(context, startPoint, endPoint, costType, animDuring);
        if (event != null) {
            RxHelper.cancel(event);
        }
    }

    /**
     * 直接发送一个返点动画事件
     */
    public static void DispatchRebateAnimEvent(Context context, String displayName,
                                               PointF startPoint, PointF endPoint,
                                               int xPosOffSet, int yPosOffSet,
                                               int animDuring, int costType) {
        // displayName is passed as the rebate text.
        AddAnimationEvent event = CreateRebateAnimEvent(context, displayName, startPoint, endPoint, xPosOffSet, yPosOffSet, animDuring, costType);
        if (event != null) {
            RxHelper.cancel(event);
        }
    }


    /**
     * 判断是否一个已知的类型
     */
    public static boolean IsCardByGiftType(String giftType) {
        // Checks through CardHelper, whereas IsCardByExhibitionsType below checks through
        // GiftPriceTypes.
        return CardHelper.isKnownCard(giftType);
    }

    /**
     * 判断是否一个已知的类型
     */
    public static boolean IsCardByExhibitionsType(String type) {
        return GiftPriceTypes.isCard(type);
    }

    /**
     * 根据类型获取礼物的信息，包括名称图片，然后用json格式返回到react native
     */
    public static void FindGiftInfoForReactNativeAsync(final String type, final Callback callback) {
        // Each normal path through run ends in one callBack with react serialized to JSON. For
        // unsupported types, react keeps its default field values.
        ThreadUtils.executeRx(new Runnable() {

            private void callBack(GiftInfoForReact react) {
                if (callback != null) {
                    // The object is serialized once for the log and again for the callback.
                    Log.i(TAG, "callBack: " + JsonUtils.getGson().toJson(react));
                    callback.invoke(JsonUtils.getGson().toJson(react));
                }
            }

            @Override
            public void run() {
                GiftInfoForReact react = new GiftInfoForReact();
                if (GiftsSupervisor.SupportThisGiftType(type)) {
                    react.gift_name = GiftsSupervisor.GetGiftNameByType(type);
                    GiftManifestItem item = GiftLocalManifestManager.aManager.getGiftManifestFaster().find(type);
                    if (item != null) {
                        int res = GiftApkManifestManager.GetApkImageResource(item.localImage);
                        if (res > 0) {
                            // A bundled resource is reported as the literal "local" and returns
                            // early. Otherwise the cache file path of the remote image is used
                            // when it is non-empty.
                            react.gift_image = "local";
                            callBack(react);
                            return;
                        } else {
                            String temp = GiftLocalManifestManager.GetImageCacheFilePath(item.image);
                            if (!TextUtils.isEmpty(temp)) {
                                react.gift_image = temp;
                            }
                        }
                    }
                }
                callBack(react);
            }
        });
    }
}
