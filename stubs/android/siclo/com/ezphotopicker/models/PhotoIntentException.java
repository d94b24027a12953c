// Stand-in for the ezphotopicker library's PhotoIntentException: thrown by
// EZPhotoPick.startPhotoPickActivity when the pick cannot be started (no config, no source,
// fragment not attached to an activity).
package siclo.com.ezphotopicker.models;

public class PhotoIntentException extends Exception {
    private static final long serialVersionUID = 1L;

    public PhotoIntentException(String message) {
        super(message);
    }
}
