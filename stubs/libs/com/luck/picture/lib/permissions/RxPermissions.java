/*
 * Stand-in for PictureSelector's com.luck.picture.lib.permissions.RxPermissions, which no registry
 * here serves. request(...) returns an RxJava 2 Observable that, on subscription, emits true at once
 * when every permission is already granted; otherwise it asks Android for them (the activity's
 * ActivityResultRegistry with RequestMultiplePermissions, i.e. ActivityCompat.requestPermissions,
 * answered through the activity's onRequestPermissionsResult) and emits true only if all of them
 * end up granted, false otherwise. It emits one value, then completes.
 */
package com.luck.picture.lib.permissions;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final AtomicInteger REQUESTS = new AtomicInteger();

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** One value: true when all the permissions are granted (after asking for the missing ones). */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                if (allGranted(permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                Runnable ask = new Runnable() {
                    @Override
                    public void run() {
                        ask(permissions, emitter);
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ask.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(ask);
                }
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void ask(final String[] permissions, final ObservableEmitter<Boolean> emitter) {
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "RxPermissions-stand-in#" + REQUESTS.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher[0].unregister();
                        boolean granted = true;
                        for (String permission : permissions) {
                            Boolean answer = result == null ? null : result.get(permission);
                            boolean ok = Boolean.TRUE.equals(answer)
                                    || ContextCompat.checkSelfPermission(activity, permission)
                                    == PackageManager.PERMISSION_GRANTED;
                            if (!ok) {
                                granted = false;
                            }
                        }
                        emitter.onNext(granted);
                        emitter.onComplete();
                    }
                });
        launcher[0].launch(permissions);
    }
}
