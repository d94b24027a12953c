// Stand-in for httpclientandroidlib's HttpMultipartMode: the one mode the app uses, handing on
// to httpmime's mode of the same name.
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
    BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

    final org.apache.http.entity.mime.HttpMultipartMode mode;

    HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
        this.mode = mode;
    }
}
