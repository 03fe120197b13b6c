package com.doris.media.picker.utils;

// Stands in for the media picker's permission helper (com.doris.media.picker.utils.PermissionUtils).
// Hands on to Android's permission API through a headless androidx Fragment: the all-files access
// settings page for MANAGE_EXTERNAL_STORAGE on Android 11+, the runtime permission dialog otherwise.

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public interface PermissionCallback {
        void onGranted();
    }

    /**
     * Asks for the permissions and calls back (on the main thread) only once all are granted; at
     * once when they already are. reason is shown as a Toast before the all-files access page and
     * when Android asks for a rationale.
     */
    public static void requestPermission(FragmentManager fm, FragmentActivity activity, String reason,
                                         PermissionCallback callback, String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.reason = reason;
        fragment.callback = callback;
        fragment.permissions = permissions;
        fm.beginTransaction().add(fragment, "PermissionUtils").commitAllowingStateLoss();
    }

    /** Asks once it is created, then removes itself. */
    public static class RequestFragment extends Fragment {
        String reason;
        PermissionCallback callback;
        String[] permissions;
        private boolean askedAllFiles;

        private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> next());
        private final ActivityResultLauncher<String[]> runtimeLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> done(XXPermissions.isGranted(requireContext(), permissions)));

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                done(false); // recreated by the system: nobody is waiting for an answer
            } else {
                next();
            }
        }

        /** The all-files access page first (Android 11+), then the runtime dialog for the rest. */
        private void next() {
            Context ctx = requireContext();
            boolean allFiles = false;
            List<String> runtime = new ArrayList<>();
            for (String p : permissions) {
                if (!Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                    runtime.add(p);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    allFiles = true;
                } else {
                    runtime.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    runtime.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (allFiles && !Environment.isExternalStorageManager()) {
                if (askedAllFiles) {
                    done(false); // back from the settings page without access
                    return;
                }
                askedAllFiles = true;
                toast(ctx);
                try {
                    settingsLauncher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + ctx.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    settingsLauncher.launch(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                }
                return;
            }
            List<String> missing = new ArrayList<>();
            boolean rationale = false;
            for (String p : runtime) {
                if (!XXPermissions.isGranted(ctx, p)) {
                    missing.add(p);
                    rationale |= shouldShowRequestPermissionRationale(p);
                }
            }
            if (missing.isEmpty()) {
                done(true);
            } else {
                if (rationale) toast(ctx);
                runtimeLauncher.launch(missing.toArray(new String[0]));
            }
        }

        private void toast(Context ctx) {
            if (!TextUtils.isEmpty(reason)) Toast.makeText(ctx, reason, Toast.LENGTH_LONG).show();
        }

        private void done(boolean granted) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (granted && callback != null) callback.onGranted();
        }
    }
}
