/*
 * Asks the gateway for a transaction's result by client transaction id and decrypts the reply. The
 * key and IV come from the host app's string resources named authKey and authIV; if either is
 * missing, a toast is shown and nothing is sent. Each call builds its own Volley queue, sends one
 * GET and stops the queue when that request finishes. The decrypted text is only written to the
 * log and nothing is returned to the caller.
 */
package com.example.SabPaisaSDK;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTransactionDetail {

    /**
     * Returns at once; the reply is handled later by the listeners passed to the request.
     */
    public static void getTransactionDetails(String txnId,Context context){


        final String authKey = CommonUtil.getStringFromParentApp(context, "authKey");
        final String authIV = CommonUtil.getStringFromParentApp(context, "authIV");



        if(TextUtils.isEmpty(authKey)){
            Toast.makeText(context,"\"authKey\" not found!",Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(authIV)){
            Toast.makeText(context,"\"authIV\" not found!",Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Log.d("clientTxnIdbyR", "" + txnId);
            final RequestQueue queue = Volley.newRequestQueue(context);
            // Stopping the queue after its single request ends shuts down that queue's dispatcher
            // threads, which would otherwise keep running after each call.
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<JSONObject>() {
                @Override
                public void onRequestFinished(Request<JSONObject> request) {
                    queue.stop();
                }
            });
            Log.d("clientTxnId", "" + txnId);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    " https://securepay.sabpaisa.in/SabPaisaResponseHandler/getResQuery?"    +    "clientTxnId=" + txnId, null,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {


                                // Rebuilds the object from its text form, then reads the encrypted
                                // payload from the "response" field; a missing field throws a
                                // JSONException, which is caught below.
                                JSONObject responseObject = new JSONObject(String.valueOf(jsonObject));
                                String responsedata = responseObject.getString("response");
                                Log.d("resQuery", "As discus " + responsedata);

                                // Decrypts with the same key and IV that payment requests use; any
                                // decryption failure is caught and only printed.
                                String jsonString = (CommonUtil.Decrypter.decrypt(authKey, authIV, responsedata));
                                Log.d("decText", "" + jsonString);
                                String json = new String(String.valueOf(jsonString));
                                Log.d("JSON_OBJ", "" + json);
                                Log.d("EDW2", " " + json);


                            } catch (JSONException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | UnsupportedEncodingException | IllegalBlockSizeException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("------->" + volleyError.getMessage());

                }
            });
            queue.add(jsonObjReq);
        } catch (Exception e) {
        }
    }
}
