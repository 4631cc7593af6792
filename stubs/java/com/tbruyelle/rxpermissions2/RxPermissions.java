// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served by the registry): only the
// members the app calls. It asks the Activity for the permissions for real, through a headless
// fragment that receives onRequestPermissionsResult, and emits one Permission per name.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** One Permission per name, in order; those not yet granted are asked for in one request. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> answers = new ArrayList<>();
            List<String> asked = new ArrayList<>();
            ReplaySubject<Permission[]> result = ReplaySubject.create();
            for (String name : permissions) {
                if (isGranted(name)) {
                    answers.add(Observable.just(new Permission(name, true, false)));
                } else {
                    final int index = asked.size();
                    asked.add(name);
                    answers.add(result.take(1).map(all -> all[index]));
                }
            }
            Observable<Permission> all = Observable.concat(answers);
            if (asked.isEmpty()) return all;
            return all.mergeWith(Observable.<Permission>empty().doOnSubscribe(d ->
                    fragment().request(asked.toArray(new String[0]), result)));
        });
    }

    private boolean isGranted(String name) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }

    private PermissionsFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that asks the system and hands the answers on. */
    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private ReplaySubject<Permission[]> pending;

        void request(String[] names, ReplaySubject<Permission[]> result) {
            pending = result;
            requestPermissions(names, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending == null) return;
            Permission[] answers = new Permission[names.length];
            for (int i = 0; i < names.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                answers[i] = new Permission(names[i], granted, !granted && shouldShowRequestPermissionRationale(names[i]));
            }
            ReplaySubject<Permission[]> result = pending;
            pending = null;
            result.onNext(answers);
        }
    }
}
