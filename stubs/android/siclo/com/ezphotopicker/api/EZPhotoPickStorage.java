// Stand-in for the ezphotopicker library's EZPhotoPickStorage: the latest picked photo is one
// JPEG file in the app's private files dir (ezphotopicker/latest.jpg); EZPhotoPickActivity
// writes it, loadLatestStoredPhotoBitmap decodes it.
package siclo.com.ezphotopicker.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EZPhotoPickStorage {
    private final File file;

    public EZPhotoPickStorage(Context context) {
        file = new File(new File(context.getFilesDir(), "ezphotopicker"), "latest.jpg");
    }

    /** Throws FileNotFoundException when no photo has been picked yet. */
    public Bitmap loadLatestStoredPhotoBitmap() throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException("No photo picked yet: " + file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file);
        }
        return bitmap;
    }

    /** Replaces the latest stored photo. */
    public void storeLatestPhotoBitmap(Bitmap bitmap) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
        }
    }
}
