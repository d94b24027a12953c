/*
 * Describes a Volley POST whose body is a multipart form built from a map of files and a map of
 * text fields, and whose reply is returned as a string. The constructor fills the
 * MultipartEntityBuilder and builds it, so getBodyContentType can report the boundary. getBody
 * then writes the entity into a byte array through CountingOutputStream, which reports progress to
 * the MultipartProgressListener. The ProgressDialog created here is hidden and dismissed in three
 * cases: when a response is delivered, when the body fails to write, or when the reply can't be
 * decoded as UTF-8. After delivery the listener receives the text.
 */
package com.belvinor.school.network;

import android.app.ProgressDialog;
import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.util.CharsetUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.belvinor.school.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequestOld extends Request<String> {

    /**
     * The constructor and getBody each call build() on this shared builder, but parts are added to
     * it only once, in buildMultipartEntity.
     */
    MultipartEntityBuilder entity = MultipartEntityBuilder.create();
    HttpEntity httpentity;
    private String filePartName = "files";
    private final Response.Listener<String> mListener;
    private final Map<String, File> mFilePartMap;
    private final Map<String, String> mStringPart;
    private Map<String, String> headerParams;
    private final MultipartProgressListener multipartProgressListener;
    /**
     * Caller-supplied total used as the base for progress percentages; 0 or less turns progress
     * reporting off in CountingOutputStream.
     */
    private long fileLength = 0;
    private ProgressDialog progressDialog = null;

    public MultipartRequestOld(Context context, String url, Response.ErrorListener errorListener, Response.Listener<String> listener, Map<String, File> files, long fileLength, Map<String, String> mStringPart, Map<String, String> headerParams, String filePartName, MultipartProgressListener multipartProgressListener) {
        super(Method.POST, url, errorListener);
        progressDialog = new ProgressDialog(context);

        progressDialog.setMessage(context.getString(R.string.txt_progress));
        // Being a final field, finalProgressDialog must be assigned in the constructor; it refers
        // to the same dialog as progressDialog and is the one the closing code uses.
        finalProgressDialog = progressDialog;
        mListener = listener;
        // A null file map becomes an empty one, so buildMultipartEntity can loop over it without a
        // null check; the text map may stay null and is checked there instead.
        if (files == null) {
            mFilePartMap = new HashMap<String, File>();
        } else {
            mFilePartMap = files;
        }

        this.fileLength = fileLength;
        this.mStringPart = mStringPart;
        this.headerParams = headerParams;
        this.filePartName = filePartName;
        this.multipartProgressListener = multipartProgressListener;
        // Mode and charset go on the builder before build(), which reads them when it creates the
        // entity.
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            entity.setCharset(CharsetUtils.get("UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        buildMultipartEntity();
        httpentity = entity.build();

    }

    @Override
    public String getBodyContentType() {
        // Returns the content type of the built entity, including the boundary the server needs to
        // split the parts.
        return httpentity.getContentType().getValue();
    }

    private void buildMultipartEntity() {
        for (String key : mFilePartMap.keySet()) {
            // Each file becomes a part named by its map key, with the File's own name as the
            // filename and a multipart/form-data content type.
            entity.addPart(key, new FileBody(mFilePartMap.get(key), ContentType.MULTIPART_FORM_DATA, mFilePartMap.get(key).getName()));
        }


        if (mStringPart != null) {
            for (Map.Entry<String, String> entry : mStringPart.entrySet()) {

                // An entry that throws NullPointerException while its part is made is left out,
                // and the remaining entries are still added.
                try {
                    entity.addPart(entry.getKey(), new StringBody(entry.getValue(), ContentType.TEXT_PLAIN));

                } catch (NullPointerException e) {

                }

            }


        }

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body, file bytes included, is written into memory first, so progress is
        // reported while it is copied into this buffer, before Volley sends the bytes.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            httpentity = entity.build();
            httpentity.writeTo(new CountingOutputStream(bos,
                    fileLength, multipartProgressListener));

        } catch (IOException e) {
            // On a write failure the dialog is closed and the request fails, so the caller's
            // error listener is told instead of a cut-off body being sent.
            if (finalProgressDialog != null) {
                finalProgressDialog.hide();
                finalProgressDialog.dismiss();
            }
            throw new AuthFailureError("Unable to write the upload body", e);
        }

        return bos.toByteArray();
    }

    final ProgressDialog finalProgressDialog;

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the reply bytes as UTF-8; the fallback below uses the platform default
            // charset instead.
            return Response.success(new String(response.data, "UTF-8"), getCacheEntry());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (finalProgressDialog != null) {
                finalProgressDialog.hide();
                finalProgressDialog.dismiss();
            }
            return Response.success(new String(response.data), getCacheEntry());
        }
    }

    @Override
    protected void deliverResponse(String response) {

        // Volley calls deliverResponse on the main thread, where the dialog can be closed before
        // the listener receives the text.
        if (finalProgressDialog != null) {
            finalProgressDialog.hide();
            finalProgressDialog.dismiss();
        }
        mListener.onResponse(response);
    }

    /**
     * Wraps the target stream and counts every byte written through it against fileLength:
     * boundaries and text parts as well as file data.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final MultipartProgressListener progListener;
        private long transferred;
        private long fileLength;

        public CountingOutputStream(final OutputStream out, final long fileLength, final com.belvinor.school.network.MultipartRequestOld.MultipartProgressListener listener) {
            super(out);
            this.fileLength = fileLength;
            this.progListener = listener;
            transferred = 0;
        }

        /**
         * Overrides the array form so each chunk reaches the wrapped stream in one call;
         * FilterOutputStream's own version would feed it through write(int) one byte at a time.
         * Example: fileLength 2000 and four 500-byte chunks give reports of 500/25, 1000/50,
         * 1500/75 and 2000/100.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            if (fileLength > 0 && progListener != null) {
                transferred += length;
                // The product is computed in long before the cast to int, so large byte counts do
                // not overflow before the division.
                progListener.transferred(transferred, (int) (transferred * 100 / fileLength));
            }
        }

        /**
         * Counts a single byte with the same checks as the array form.
         */
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            if (fileLength > 0) {
                if (progListener != null) {
                    transferred++;
                    progListener.transferred(transferred, (int) (transferred * 100 / fileLength));
                }
            }

        }
    }

    /**
     * Called from whichever thread runs getBody, which in Volley is a network dispatcher thread,
     * so views must be updated through the main thread.
     */
    public interface MultipartProgressListener {
        /**
         * bytesTransferred is the bytes written so far and progress is the percent of fileLength.
         */
        void transferred(long bytesTransferred, int progress);
    }
}
