// Stand-in for the ezphotopicker library's picker activity (declared in the app manifest):
// it has no screen of its own. It hands the pick to the system - MediaStore.ACTION_IMAGE_CAPTURE
// for CAMERA (output into a new MediaStore row when one can be made, else the camera's "data"
// thumbnail), Intent.ACTION_GET_CONTENT image/* for GALERY - then decodes the picked image,
// scales it down so its longest side is at most exportingSize (when > 0), stores it through
// EZPhotoPickStorage and finishes with RESULT_OK; a cancelled or unreadable pick finishes
// with RESULT_CANCELED.
package siclo.com.ezphotopicker.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;

public class EZPhotoPickActivity extends Activity {
    public static final String EXTRA_CONFIG = "siclo.com.ezphotopicker.config";
    /** Request code of the system camera / gallery intent this activity starts. */
    public static final int REQUEST_SYSTEM_PICK = 1;
    private static final String STATE_OUTPUT = "cameraOutput";

    private EZPhotoPickConfig config;
    private Uri cameraOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (EZPhotoPickConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null || config.photoSource == null) {
            finishWith(RESULT_CANCELED);
            return;
        }
        if (savedInstanceState != null) {
            // Recreated while the system picker is open: its result is still on the way.
            cameraOutput = savedInstanceState.getParcelable(STATE_OUTPUT);
            return;
        }
        Intent pick;
        if (config.photoSource == PhotoSource.CAMERA) {
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraOutput = newGalleryRow();
            if (cameraOutput != null) {
                pick.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
                pick.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.isAllowMultipleSelect);
        }
        try {
            startActivityForResult(pick, REQUEST_SYSTEM_PICK);
        } catch (ActivityNotFoundException | SecurityException e) {
            deleteCameraOutput();
            finishWith(RESULT_CANCELED);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_OUTPUT, cameraOutput);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICK) {
            return;
        }
        Bitmap bitmap = null;
        boolean fromOutput = false;
        if (resultCode == RESULT_OK) {
            bitmap = decode(cameraOutput);
            fromOutput = bitmap != null;
            if (bitmap == null && data != null) {
                Uri uri = data.getData();
                if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    uri = data.getClipData().getItemAt(0).getUri();
                }
                bitmap = decode(uri);
            }
            Parcelable thumbnail = data == null ? null : data.getParcelableExtra("data");
            if (bitmap == null && thumbnail instanceof Bitmap) {
                bitmap = (Bitmap) thumbnail;
            }
        }
        int result = RESULT_CANCELED;
        if (bitmap != null) {
            bitmap = scaleDown(bitmap, config.exportingSize);
            try {
                new EZPhotoPickStorage(this).storeLatestPhotoBitmap(bitmap);
                result = RESULT_OK;
            } catch (IOException e) {
                // result stays RESULT_CANCELED
            }
        }
        boolean toGallery = result == RESULT_OK && config.needToAddToGallery
                && config.photoSource == PhotoSource.CAMERA;
        if (!(toGallery && fromOutput)) {
            deleteCameraOutput();
        }
        if (toGallery && !fromOutput) {
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            } catch (RuntimeException e) {
                // the gallery copy is optional
            }
        }
        finishWith(result);
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /** A new MediaStore image row for the camera to write into, or null when none can be made. */
    private Uri newGalleryRow() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "ezphotopick_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void deleteCameraOutput() {
        if (cameraOutput != null) {
            try {
                getContentResolver().delete(cameraOutput, null, null);
            } catch (RuntimeException e) {
                // nothing to clean up
            }
            cameraOutput = null;
        }
    }

    /** Decodes an image Uri (content: or file:), sampled down near exportingSize; null if unreadable. */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            read(uri, options);
            options.inSampleSize = 1;
            int longest = Math.max(options.outWidth, options.outHeight);
            while (config.exportingSize > 0 && longest / (options.inSampleSize * 2) >= config.exportingSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = read(uri, options);
            return bitmap == null ? null : rotate(bitmap, orientation(uri));
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap read(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Degrees the photo must turn to stand upright, from its EXIF data (0 when unknown). */
    private int orientation(Uri uri) {
        if (Build.VERSION.SDK_INT < 24) {
            return 0;
        }
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                    default: return 0;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap scaleDown(Bitmap bitmap, int size) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (size <= 0 || longest <= size) {
            return bitmap;
        }
        float f = (float) size / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)),
                Math.max(1, Math.round(bitmap.getHeight() * f)), true);
    }
}
