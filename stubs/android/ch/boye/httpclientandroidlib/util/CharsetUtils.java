// Stand-in for httpclientandroidlib's CharsetUtils: looks a charset up by name, throwing
// UnsupportedEncodingException for an unknown or malformed name.
package ch.boye.httpclientandroidlib.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class CharsetUtils {
    private CharsetUtils() {
    }

    public static Charset get(String name) throws UnsupportedEncodingException {
        if (name == null) {
            return null;
        }
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(name);
        }
    }
}
