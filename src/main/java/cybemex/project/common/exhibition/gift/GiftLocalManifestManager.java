/*
 * Keeps the gift manifest on the device. The manifest is stored as JSON together with its revision
 * in a CacheStore that init opens, an in-memory copy is guarded by a lock, and gift images go into
 * a disk LRU cache named "Gift". init must run before any method that touches mManifest. Download
 * and verification walk each manifest item the same way: first the preview image, then, only for
 * items with status 1, the default frame and every point and path animation frame, skipping any
 * image the APK already packages. The static helpers turn a URL or gift type into a stream, a
 * cache file path or a filled ImageView.
 */
package cybemex.project.common.exhibition.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garteria.CodeTimeRecord;
import com.garteria.Logger;
import com.digest.CacheKeyUtils;
import com.datasource.cache.CacheStore;
import com.datasource.cache.DiskLruCacheManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import cn.sytarex.support.JsonUtils;
import cybemex.project.common.exhibition.gift.model.CustomGiftAnim;
import cybemex.project.common.exhibition.gift.model.GiftManifest;
import cybemex.project.common.exhibition.gift.model.GiftManifestItem;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.common.utils.Utils;

/**
 * 管理存在在手机本地的礼物管理数据
 */
public enum GiftLocalManifestManager {

    aManager;

    public static final String TAG = "GiftsSupervisor";

    /**
     * GIFT_MANIFEST names the store itself, and the other two are keys inside it; all three are
     * hashed the same way.
     */
    public static final String GIFT_MANIFEST = CacheKeyUtils.hashKey("giftManifest");
    public static final String GIFT_MANIFEST_ALL = CacheKeyUtils.hashKey("giftAllManifest");
    public static final String GIFT_MANIFEST_VERSION = CacheKeyUtils.hashKey("giftAllManifestVersion");


    /**
     * Stays null until init runs, so any get or put before init fails.
     */
    public CacheStore mManifest;

    /**
     * Loaded lazily by getGiftManifestFaster and replaced by saveGiftManifest; every access goes
     * through mGiftManifestCacheLock.
     */
    public GiftManifest mGiftManifestCache = null;    //缓存的礼物清单
    public Object mGiftManifestCacheLock = new Object();

    public void putGiftsVersionIntoCache(int resVersion) {
        mManifest.put(GIFT_MANIFEST_VERSION, Integer.toString(resVersion));
    }

    /**
     * A missing or unparsable value gives 0: for example "12" gives 12, and "abc" or an empty
     * value gives 0.
     */
    public int getGiftsVersionFromCache() {
        int localversion = 0;
        String tmp = mManifest.get(GIFT_MANIFEST_VERSION);
        if (!TextUtils.isEmpty(tmp)) {
            try {
                localversion = Integer.parseInt(tmp);
            } catch (Exception ignored) {

            }
        }
        return localversion;
    }

    public void removeGiftsVersionFromCache() {
        mManifest.remove(GIFT_MANIFEST_VERSION);
    }

    /**
     * Only the stored JSON is removed; mGiftManifestCache keeps whatever copy it already holds.
     */
    public void removeManifestFromCache() {
        mManifest.remove(GIFT_MANIFEST_ALL);
    }

    public void updateCacheGiftManifestCache(GiftManifest list) {
        synchronized (mGiftManifestCacheLock) {
            mGiftManifestCache = list;
        }
    }

    /**
     * The first call parses the stored JSON while holding the lock. If that yields null, the cache
     * stays null and the next call parses again.
     */
    public GiftManifest getGiftManifestFaster() {
        synchronized (mGiftManifestCacheLock) {
            if (mGiftManifestCache == null) {
                mGiftManifestCache = getGiftManifestFromLocal();
            }
            return mGiftManifestCache;
        }
    }

    /**
     * Parse errors are printed and reported, and the method then returns null instead of throwing.
     */
    public GiftManifest getGiftManifestFromLocal() {
        GiftManifest manifest = null;
        try {
            manifest = JsonUtils.getGson().fromJson(getLocalManifestString(), GiftManifest.class);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            ReportEventUtils.reportError(e);
        }
        return manifest;
    }

    /**
     * Must run before any other instance method, because they all read mManifest or the "Gift"
     * disk cache created here.
     */
    public void init(Context context) {
        //初始化本地文件
        this.mManifest = CacheStore.open(context, GIFT_MANIFEST);
        //初始化礼物专用缓存文件夹
        DiskLruCacheManager.aCache.createDiskLruCache(context, "Gift");
    }


    /**
     * An image already packaged as a ResourceIds field (id above 0) is never downloaded. An empty
     * local name gives 0, so its remote URL is always fetched.
     */
    private void downloadAndSaveIfNeed(String localImage, String imageUrl, boolean needForceDownloadNew) {
        if (GiftApkManifestManager.GetApkImageResource(localImage) <= 0) {     //还未存在于本地，需要下载
            downloadUrlIntoCache(imageUrl, needForceDownloadNew);
        }
    }

    /**
     * Items whose status is not 1 get only their preview image; their animation frames are neither
     * downloaded nor verified.
     */
    public void downloadAndSaveGiftManifestImage(List<GiftManifestItem> list, boolean needForceDownloadNewImage) {
        //下载礼物列表使用到的图片
        CodeTimeRecord.iRecord.recordCodeStart("downloadAndSaveGiftManifestImage");
        for (GiftManifestItem gift : list) {
            //商店中使用的礼物图片下载
            downloadAndSaveIfNeed(gift.localImage, gift.image, needForceDownloadNewImage);
            // Both branches continue, so even a failure while logging cannot fall through into the
            // animation downloads.
            if (gift.status != 1) {
                try {
                    Logger.log(TAG, "This gift [" + gift.gift_type + "] has been sold out,so we don't download it");
                    continue;
                } catch (Exception ignored) {
                    continue;
                }
            }
            //下载礼物表演使用的动画
            if (gift.animate != null) {
                CustomGiftAnim anim = gift.animate;
                // The default frame is passed on even when its fields are empty;
                // downloadUrlIntoCache ignores an empty URL.
                downloadAndSaveIfNeed(anim.defaultAndroidFrame.local, anim.defaultAndroidFrame.remote, needForceDownloadNewImage);
                //下载point型礼物动画
                if (!Utils.targetListIsNull(anim.point)) {
                    for(CustomGiftAnim.CustomGiftAnimPoint p : anim.point){
                        if(p.anim != null){
                            CustomGiftAnim.CustomAnim customAnim = p.anim;
                            if(!Utils.targetListIsNull(customAnim.imageAndroid)){
                                for(CustomGiftAnim.CustomAnimFrame f : customAnim.imageAndroid){
                                    downloadAndSaveIfNeed(f.local, f.remote, needForceDownloadNewImage);
                                }
                            }
                        }
                    }
                }
                //下载path型礼物动画
                if (!Utils.targetListIsNull(anim.path)) {
                    for(CustomGiftAnim.CustomGiftAnimPath p : anim.path){
                        if(p.anim != null){
                            CustomGiftAnim.CustomAnim customAnim = p.anim;
                            if(!Utils.targetListIsNull(customAnim.imageAndroid)){
                                for(CustomGiftAnim.CustomAnimFrame f : customAnim.imageAndroid){
                                    downloadAndSaveIfNeed(f.local, f.remote, needForceDownloadNewImage);
                                }
                            }
                        }
                    }
                }
            }
        }
        CodeTimeRecord.iRecord.recordCodeEnd("downloadAndSaveGiftManifestImage");
        Logger.log(TAG, "we finish all need image download");
    }

    /**
     * Without force, a URL whose cached length is above 0 is skipped; with force it is fetched
     * again. A failed download is only logged and leaves no marker, so a later run retries it.
     */
    public void downloadUrlIntoCache(String url, boolean needForceDownloadNewImage) {
        if (!TextUtils.isEmpty(url)) {
            if (!needForceDownloadNewImage && findFileByUrl(url)) {
                Logger.log(TAG, "this [" + url + "] picture has been download");
            } else {
                if (DiskLruCacheManager.aCache.putImageUrlIntoCache("Gift", url)) {
                    Logger.log(TAG, "this [" + url + "] download success!");
                } else {
                    Logger.log(TAG, "this [" + url + "] download failed!");
                }
            }
        }
    }

    public String getLocalManifestString() {
        return mManifest.get(GIFT_MANIFEST_ALL);
    }

    /**
     * Returns null when Utils.targetListIsNull flags the list. Otherwise it returns the gift types
     * with at least one resource that is neither packaged nor cached; the set holds each type
     * once, however many of its frames fail. An exception ends the walk early and returns the
     * types collected so far.
     */
    public Set<String> verifyGiftManifestData(List<GiftManifestItem> manifestItemList) {
        CodeTimeRecord.iRecord.recordCodeStart("verifyGiftManifestData");
        Logger.log(TAG, "start verify all downloaded data -------------------------------------------------------------------------");
        Set<String> vSet = new HashSet<>();
        try {
            if (Utils.targetListIsNull(manifestItemList)) {
                return null;
            } else {
                for (GiftManifestItem gift : manifestItemList) {
                    //校验预览使用到的图片是否存在 只验证非空的
                    if (!TextUtils.isEmpty(gift.localImage) && GiftApkManifestManager.GetApkImageResource(gift.localImage) <= 0 && !verifyUrlData(gift.image)) {
                        vSet.add(gift.gift_type);
                    }
                    // Unlike download, verification skips only the animation part here; the
                    // preview of such an item was already checked above.
                    if (gift.status != 1) {
                        try {
                            Logger.log(TAG, "This gift [" + gift.gift_type + "] has been sold out，so we don't check it anim");
                            continue;
                        } catch (Exception ignored) {
                            continue;
                        }
                    }

                    //校验表演使用到的动画图片资源信息是否存在 只验证非空的
                    if (gift.animate != null) {
                        // The default frame follows the same rule as the preview: an empty local
                        // name means no check.
                        if (!TextUtils.isEmpty(gift.animate.defaultAndroidFrame.local) && GiftApkManifestManager.GetApkImageResource(gift.animate.defaultAndroidFrame.local) <= 0 && !verifyUrlData(gift.animate.defaultAndroidFrame.remote)) {
                            vSet.add(gift.gift_type);
                        }
                        //point动画资源校验
                        if (!Utils.targetListIsNull(gift.animate.point)) {
                            for (CustomGiftAnim.CustomGiftAnimPoint p : gift.animate.point) {
                                if (p.anim != null) {
                                    // verifyAnimFrameData returns false for an empty frame list,
                                    // so a point or path with an anim but no Android frames marks
                                    // the gift as failed.
                                    if (!verifyAnimFrameData(p.anim.imageAndroid)) {
                                        vSet.add(gift.gift_type);
                                    }
                                }
                            }
                        }
                        //path动画资源校验
                        if (!Utils.targetListIsNull(gift.animate.path)) {
                            for (CustomGiftAnim.CustomGiftAnimPath path : gift.animate.path) {
                                if (path.anim != null) {
                                    if (!verifyAnimFrameData(path.anim.imageAndroid)) {
                                        vSet.add(gift.gift_type);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            ReportEventUtils.reportError(e);
        }
        if (vSet.size() > 0) {
            Logger.log(TAG, "礼物列表验证失败 失败的礼物为" + vSet.toString());
        } else {
            Logger.log(TAG, "礼物列表验证成功---------------------------------------------------------------------------------------------------------");
        }
        CodeTimeRecord.iRecord.recordCodeEnd("verifyGiftManifestData");
        return vSet;
    }

    /**
     * Presence means the cached entry length is above 0, so a zero-length entry counts as missing.
     */
    public boolean findFileByUrl(String url) {
        return DiskLruCacheManager.aCache.getLengthFromCacheByUrl("Gift", url) > 0;
    }


    /**
     * An empty URL counts as missing.
     */
    public boolean verifyUrlData(String url) {
        boolean check = false;
        if (!TextUtils.isEmpty(url)) {
            check = findFileByUrl(url);
        }
        return check;
    }

    /**
     * Each frame passes if it is packaged with the app or its remote URL is cached. The first
     * failing frame returns false, and an empty list also returns false.
     */
    public boolean verifyAnimFrameData(List<CustomGiftAnim.CustomAnimFrame> urlList) {
        if (!Utils.targetListIsNull(urlList)) {
            for (CustomGiftAnim.CustomAnimFrame url : urlList) {
                if(GiftApkManifestManager.GetApkImageResource(url.local) <= 0 && !verifyUrlData(url.remote)){
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same all-or-nothing rule for plain URLs: an empty list or any uncached or empty URL gives
     * false.
     */
    public boolean verifyUrlListData(List<String> urlList) {
        if (!Utils.targetListIsNull(urlList)) {
            for (String url : urlList) {
                if (!verifyUrlData(url)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The JSON is written first, then the revision, then the in-memory copy. If serialising or
     * storing throws, the steps after it are skipped and the error is reported.
     */
    public void saveGiftManifest(GiftManifest data) {
        try {
            String tmp = JsonUtils.getGson().toJson(data);
            mManifest.put(GIFT_MANIFEST_ALL, tmp);
            putGiftsVersionIntoCache(data.rev);
            Logger.log(TAG, "saveGiftManifest: success");

            updateCacheGiftManifestCache(data);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            ReportEventUtils.reportError(e);
            Logger.log(TAG, "save giftManifest failed");
        }
    }

    /**
     * 获取图片的文件流
     */
    public static InputStream GetGiftImageInputStream(String url) {
        // Opens the cached file for the URL in the "Gift" cache; the caller checks for null and
        // must close the stream.
        return DiskLruCacheManager.aCache.getInputStreamFromCacheByUrl("Gift", url);
    }

    /**
     * A mipmap packaged under localImage wins. Otherwise the cached file is decoded at full size
     * (inSampleSize 1). If neither exists, the ImageView keeps its current content.
     */
    public static void FillImageViewByGiftImageCacheUrl(ImageView imageView, String localImage, String url) {
        CodeTimeRecord.iRecord.recordCodeStart("FillImageViewByGiftImageCacheUrl");
        int resID = GiftApkManifestManager.GetApkImageResource(imageView.getContext(), localImage);
        if (resID > 0) {
            imageView.setImageResource(resID);
            CodeTimeRecord.iRecord.recordCodeEnd("FillImageViewByGiftImageCacheUrl");
        } else {
            InputStream inputStream = GetGiftImageInputStream(url);
            if (inputStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = false;
                options.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                imageView.setImageBitmap(bitmap);
            }
            // The stream is closed after decoding, and a close failure is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            CodeTimeRecord.iRecord.recordCodeEnd("FillImageViewByGiftImageCacheUrl");
        }
    }

    public static void Init(Context context) {
        aManager.init(context);
    }

    /**
     * Returns null for an empty type or when no manifest can be loaded. Otherwise it returns the
     * animate field of the matching item.
     */
    public static CustomGiftAnim FindGiftAnimFromGiftManifest(String type) {
        CustomGiftAnim anim = null;
        if (!TextUtils.isEmpty(type)) {
            GiftManifest list = aManager.getGiftManifestFaster();
            if (list != null) {
                GiftManifestItem item = list.find(type);
                anim = item.animate;
            }
        }
        return anim;
    }

    /**
     * The cache file name is the URL hashed by CacheKeyUtils, the same hash used for the store
     * keys, with ".0" appended.
     */
    public static String GetRealName(String url) {
        return CacheKeyUtils.hashKey(url) + ".0";
    }

    /**
     * Only builds the path string; the file may not exist if the image was never downloaded.
     */
    public static String GetImageCacheFilePath(String iconUrl) {
        return DiskLruCacheManager.aCache.getCacheDirPath("Gift") + File.separator + GetRealName(iconUrl);
    }

    /**
     * Any failure, such as having no manifest or an unknown gift type, is caught and gives an
     * empty path.
     */
    public static String GetImageFilePathByType(String giftType) {
        String path;
        try {
            GiftManifest manifest = aManager.getGiftManifestFaster();
            GiftManifestItem gift = manifest.find(giftType);
            path = GetImageCacheFilePath(gift.image);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            path = "";
        }
        return path;
    }

}
