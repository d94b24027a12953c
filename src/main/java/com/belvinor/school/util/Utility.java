package com.belvinor.school.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.belvinor.school.adapter.PagerAdapter;
import com.belvinor.school.application.BelvinorSchoolApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers shared by the screens: text checks, image loading, files and toasts.
 */
public class Utility {

    /**
     * False for null, blank text and the text "null" (what "" + null gives).
     */
    public static boolean isNotNULL(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholderRes) {
        loadImage(context, url, imageView, placeholderRes, null);
    }

    /**
     * Shows placeholderRes (0 for none) at once, then the image at url once Volley has fetched it,
     * and tells listener the height the image takes at the view's width.
     */
    public static void loadImage(Context context, String url, final ImageView imageView, int placeholderRes,
                                 final PagerAdapter.HeightRecieveListener listener) {
        if (placeholderRes != 0)
            imageView.setImageResource(placeholderRes);
        if (!isNotNULL(url))
            return;
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                if (listener != null) {
                    int width = imageView.getWidth();
                    listener.onHeightDetelct(width > 0 ? bitmap.getHeight() * width / bitmap.getWidth() : bitmap.getHeight());
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        BelvinorSchoolApp.getInstance().addToRequestQueue(request, "image_request");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app's private folder where picked photos are saved before upload.
     */
    public static File getApplicationDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Writes bitmap as dir/fileName.jpg and gives its file:// Uri.
     */
    public static Uri saveBitmapInFile(Bitmap bitmap, File dir, String fileName) throws IOException {
        File file = new File(dir, fileName + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path behind a picked media Uri, or the Uri's own path when the media store has
     * none.
     */
    public static String getPathFromURI(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null)
            return uri.getPath();
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null)
                return cursor.getString(0);
            return uri.getPath();
        } finally {
            cursor.close();
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Distance in metres between two points (haversine), with the height difference el1 - el2
     * added in.
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        final int earthRadius = 6371000;
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        double distance = earthRadius * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double height = el1 - el2;
        return Math.sqrt(Math.pow(distance, 2) + Math.pow(height, 2));
    }
}
