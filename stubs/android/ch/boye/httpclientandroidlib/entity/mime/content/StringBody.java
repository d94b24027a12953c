// Stand-in for httpclientandroidlib's StringBody: a text part, handing on to httpmime's
// StringBody. A null text throws NullPointerException (the app catches it and skips the part).
package ch.boye.httpclientandroidlib.entity.mime.content;

import ch.boye.httpclientandroidlib.entity.ContentType;

public class StringBody extends ContentBody {
    public StringBody(String text, ContentType contentType) {
        super(new org.apache.http.entity.mime.content.StringBody(
                requireText(text), contentType.unwrap()));
    }

    private static String requireText(String text) {
        if (text == null) {
            throw new NullPointerException("text");
        }
        return text;
    }
}
