// Stand-in for the Umeng share SDK (com.umeng.socialize). The platforms are outside apps: share()
// hands the content to the chosen platform's app with an ACTION_SEND intent and reports onResult;
// when that app is not installed (or the content cannot be handed over) it reports onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            if (platform == null || !isInstalled(platform.getPackageName())) {
                throw new IllegalStateException("not installed");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(platform.getPackageName());
            // A link goes as plain text of title, description and URL, and its thumb is not sent;
            // the Umeng SDK shares the thumb with the link.
            if (web != null) {
                String title = web.getTitle() == null ? "" : web.getTitle();
                String text = web.getDescription() == null ? "" : web.getDescription();
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TEXT, (title + " " + text + " " + web.toUrl()).trim());
            } else if (image != null && image.asBitmap() != null) {
                Bitmap bitmap = image.asBitmap();
                String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", null);
                if (path == null) {
                    throw new IllegalStateException("image not saved");
                }
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            } else {
                throw new IllegalStateException("nothing to share");
            }
            activity.startActivity(intent);
            // Reported as soon as the platform's app is started, and onCancel is never called; the
            // Umeng SDK reports what the platform returns.
            if (listener != null) {
                listener.onResult(platform);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
