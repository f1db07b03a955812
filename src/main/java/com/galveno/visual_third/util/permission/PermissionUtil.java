/*
 * Checks and requests runtime permissions, then sorts the platform's answer into granted and
 * denied lists. The activity calls requestPermissions, and when its own onRequestPermissionsResult
 * fires it must forward the same requestCode and arrays here, together with a receiver. The
 * receiver gets PermissionCallbacks calls if it implements that interface. When every permission
 * was granted, its AfterPermissionGranted methods with the matching code are invoked by
 * reflection.
 */
package com.galveno.visual_third.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galveno.visual_third.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, request, and split the answer into granted and denied lists for
 * the receiver's PermissionCallbacks; when all are granted, the receiver's method annotated
 * with AfterPermissionGranted(requestCode) runs.
 */
public final class PermissionUtil {

    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSIONS_SMS = {
            Manifest.permission.READ_SMS
    };

    /**
     * Each list passed to these callbacks is never empty, because a callback is skipped when its
     * list would have no entries.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private PermissionUtil() {
    }

    /**
     * With no permissions given, the loop does not run and the answer is true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns at once. The answer arrives later through the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // permissions[i] pairs with grantResults[i]. A permission with no matching result, for
        // example when the request was cancelled and the result array is shorter, counts as
        // denied.
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // A receiver that does not implement PermissionCallbacks still has its annotated methods
        // run below.
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }

        // For example, with READ_SMS granted and a storage permission denied, both callbacks fire
        // but no annotated method runs. Empty arrays run nothing at all.
        if (!granted.isEmpty() && denied.isEmpty()) {
            runAnnotatedMethods(receiver, requestCode);
        }
    }

    /**
     * getDeclaredMethods covers only the receiver's own class, so annotated methods in a
     * superclass are not found. Every matching no-argument method runs, not only the first one.
     */
    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
            if (annotation == null || annotation.value() != requestCode || method.getParameterTypes().length != 0) {
                continue;
            }
            try {
                // Needed so that private annotated methods can be invoked.
                method.setAccessible(true);
                method.invoke(receiver);
            } catch (Exception e) {
                // A failure in one method is logged and the loop goes on to the next match.
                Utils.LOG("PermissionUtil", "runAnnotatedMethods: " + e.toString());
            }
        }
    }
}
