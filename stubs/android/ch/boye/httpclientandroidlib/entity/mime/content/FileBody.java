// Stand-in for httpclientandroidlib's FileBody: a file part, handing on to httpmime's FileBody.
// A null file throws NullPointerException.
package ch.boye.httpclientandroidlib.entity.mime.content;

import ch.boye.httpclientandroidlib.entity.ContentType;

import java.io.File;

public class FileBody extends ContentBody {
    public FileBody(File file, ContentType contentType, String filename) {
        super(new org.apache.http.entity.mime.content.FileBody(
                requireFile(file), contentType.unwrap(), filename));
    }

    private static File requireFile(File file) {
        if (file == null) {
            throw new NullPointerException("file");
        }
        return file;
    }
}
