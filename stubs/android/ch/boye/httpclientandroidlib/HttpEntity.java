// Stand-in for httpclientandroidlib's HttpEntity: hands on to the Apache httpcore entity that
// httpmime's MultipartEntityBuilder built (content type header and body writing).
package ch.boye.httpclientandroidlib;

import org.apache.http.Header;

import java.io.IOException;
import java.io.OutputStream;

public class HttpEntity {
    private final org.apache.http.HttpEntity entity;

    public HttpEntity(org.apache.http.HttpEntity entity) {
        this.entity = entity;
    }

    /** The Content-Type header, e.g. "multipart/form-data; boundary=...". */
    public Header getContentType() {
        return entity.getContentType();
    }

    public void writeTo(OutputStream out) throws IOException {
        entity.writeTo(out);
    }
}
