// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, rx1 API; not served here). request()
// emits true when every permission is granted: permissions already granted (as
// ContextCompat.checkSelfPermission says) answer at once, the others are asked from the user
// through the Activity, by a headless fragment that receives the answer.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= isGranted(permission);
        }
        if (allGranted) {
            return Observable.just(true);
        }
        // Below Android M, a permission not already granted gives false here, and so does a
        // finishing activity; RxPermissions itself counts every permission as granted below M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.isFinishing()) {
            return Observable.just(false);
        }
        return Observable.defer(() -> {
            FragmentManager manager = activity.getFragmentManager();
            RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RequestFragment();
                manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
            PublishSubject<Boolean> subject = PublishSubject.create();
            fragment.subject = subject;
            fragment.requestPermissions(permissions, REQUEST_CODE);
            return subject;
        });
    }

    public static class RequestFragment extends Fragment {

        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> s = subject;
            subject = null;
            s.onNext(granted);
            s.onCompleted();
        }
    }
}
