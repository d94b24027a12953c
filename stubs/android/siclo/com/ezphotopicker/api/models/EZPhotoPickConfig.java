// Stand-in for the ezphotopicker library's EZPhotoPickConfig: the public fields the app sets
// before starting the picker. It travels to EZPhotoPickActivity as a Serializable extra.
// needToExportThumbnail is kept but unused (no caller reads a thumbnail).
package siclo.com.ezphotopicker.api.models;

import java.io.Serializable;

public class EZPhotoPickConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isAllowMultipleSelect;
    public PhotoSource photoSource;
    /** Longest side of the stored photo in pixels; 0 or less keeps the picked size. */
    public int exportingSize;
    public boolean needToExportThumbnail;
    public boolean needToAddToGallery;
}
