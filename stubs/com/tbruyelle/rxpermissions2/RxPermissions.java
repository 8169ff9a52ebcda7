// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions: asks the platform through a headless fragment; emits true only if every permission is granted.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private final Context context;
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        context = activity;
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        context = fragment.requireContext();
        fragmentManager = fragment.getChildFragmentManager();
    }

    /** Already granted permissions are not asked again; if all are, true comes at once. */
    public Observable<Boolean> request(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        return Observable.create(emitter -> {
            // A new untagged fragment is added for each request and removed after its result; the
            // library keeps one tagged fragment in the manager and reuses it for every request.
            RequestFragment fragment = new RequestFragment();
            fragment.emitter = emitter;
            fragmentManager.beginTransaction().add(fragment, null).commitNow();
            fragment.launcher.launch(missing.toArray(new String[0]));
        });
    }

    public static class RequestFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;
        final ActivityResultLauncher<String[]> launcher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        private void onResult(Map<String, Boolean> result) {
            // A dismissed dialog gives an empty result.
            emitter.onNext(!result.isEmpty() && !result.containsValue(false));
            emitter.onComplete();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
