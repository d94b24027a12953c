// Stand-in for httpclientandroidlib's MultipartEntityBuilder: hands on to httpmime 4.5's
// MultipartEntityBuilder (random boundary; parts written in the order added).
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.content.ContentBody;

import java.nio.charset.Charset;

/**
 * Only setMode, setCharset, addPart and build; the library's builder also offers addTextBody,
 * addBinaryBody and setBoundary.
 */
public class MultipartEntityBuilder {
    private final org.apache.http.entity.mime.MultipartEntityBuilder builder =
            org.apache.http.entity.mime.MultipartEntityBuilder.create();

    private MultipartEntityBuilder() {
    }

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        builder.setMode(mode.mode);
        return this;
    }

    public MultipartEntityBuilder setCharset(Charset charset) {
        builder.setCharset(charset);
        return this;
    }

    public MultipartEntityBuilder addPart(String name, ContentBody body) {
        builder.addPart(name, body.unwrap());
        return this;
    }

    public HttpEntity build() {
        return new HttpEntity(builder.build());
    }
}
