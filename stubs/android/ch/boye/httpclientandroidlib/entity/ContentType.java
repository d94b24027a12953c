// Stand-in for httpclientandroidlib's ContentType: the two constants the app uses, handing on
// to Apache httpcore's ContentType (TEXT_PLAIN is text/plain; charset=ISO-8859-1).
package ch.boye.httpclientandroidlib.entity;

public final class ContentType {
    public static final ContentType MULTIPART_FORM_DATA =
            new ContentType(org.apache.http.entity.ContentType.MULTIPART_FORM_DATA);
    public static final ContentType TEXT_PLAIN =
            new ContentType(org.apache.http.entity.ContentType.TEXT_PLAIN);

    private final org.apache.http.entity.ContentType type;

    private ContentType(org.apache.http.entity.ContentType type) {
        this.type = type;
    }

    public org.apache.http.entity.ContentType unwrap() {
        return type;
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
