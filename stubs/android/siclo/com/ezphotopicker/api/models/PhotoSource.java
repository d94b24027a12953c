// Stand-in for the ezphotopicker library's PhotoSource: where the picked photo comes from
// (the spelling GALERY is the one the app uses).
package siclo.com.ezphotopicker.api.models;

public enum PhotoSource {
    CAMERA, GALERY
}
