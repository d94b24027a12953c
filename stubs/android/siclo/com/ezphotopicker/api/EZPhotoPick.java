// Stand-in for the ezphotopicker library's EZPhotoPick: starts EZPhotoPickActivity from a
// support Fragment with startActivityForResult, so the result (RESULT_OK once the photo is stored
// for EZPhotoPickStorage, RESULT_CANCELED otherwise) comes back to that fragment's
// onActivityResult under REQUEST_GALLERY (9067) or REQUEST_CAMERA (9068). As on Android, where
// an app that declares the CAMERA permission may not use the camera intent without it, a CAMERA
// pick with that permission declared but not granted throws SecurityException (the callers
// catch RuntimeException and show their "permission insufficient" toast).
package siclo.com.ezphotopicker.api;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.Arrays;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;
import siclo.com.ezphotopicker.models.PhotoIntentException;

public class EZPhotoPick {
    public static final int REQUEST_GALLERY = 9067;
    public static final int REQUEST_CAMERA = 9068;

    public static void startPhotoPickActivity(Fragment fragment, EZPhotoPickConfig config)
            throws PhotoIntentException {
        if (config == null || config.photoSource == null) {
            throw new PhotoIntentException("A config with a photo source is required");
        }
        if (fragment == null || fragment.getActivity() == null) {
            throw new PhotoIntentException("The fragment is not attached to an activity");
        }
        Context context = fragment.getActivity();
        if (config.photoSource == PhotoSource.CAMERA && declaresCameraPermission(context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Camera permission not granted");
        }
        Intent intent = new Intent(context, EZPhotoPickActivity.class);
        intent.putExtra(EZPhotoPickActivity.EXTRA_CONFIG, config);
        fragment.startActivityForResult(intent,
                config.photoSource == PhotoSource.CAMERA ? REQUEST_CAMERA : REQUEST_GALLERY);
    }

    private static boolean declaresCameraPermission(Context context) {
        try {
            String[] requested = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested != null && Arrays.asList(requested).contains(Manifest.permission.CAMERA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
