// Stand-in for httpclientandroidlib's ContentBody: the common type of the file and text parts,
// wrapping the httpmime body it hands on to.
package ch.boye.httpclientandroidlib.entity.mime.content;

public abstract class ContentBody {
    private final org.apache.http.entity.mime.content.ContentBody body;

    ContentBody(org.apache.http.entity.mime.content.ContentBody body) {
        this.body = body;
    }

    public org.apache.http.entity.mime.content.ContentBody unwrap() {
        return body;
    }
}
