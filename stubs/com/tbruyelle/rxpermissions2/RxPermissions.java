/*
 * Stand-in for RxPermissions (not served by any registry): request() asks Android for the
 * permissions not yet granted, through a headless fragment, and emits whether all are granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        List<String> ask = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ask.add(permission);
            }
        }
        if (ask.isEmpty()) {
            return Observable.just(true);
        }
        RequestFragment fragment = new RequestFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "rxpermissions").commitNow();
        // The request is sent as soon as request() is called, not when the Observable is
        // subscribed to as in RxPermissions, and the answer goes out through a PublishSubject.
        fragment.requestPermissions(ask.toArray(new String[0]), 1);
        return fragment.result;
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = true;
            for (int grant : grantResults) {
                all &= grant == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            result.onNext(all);
            result.onComplete();
        }
    }
}
