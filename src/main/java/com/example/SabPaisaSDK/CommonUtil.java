/*
 * Shared helpers for the payment flow: key names for the request map and intent extras, lookup of
 * host-app string resources, parsing of a decrypted query string into an ordered map, AES/CBC
 * encryption and decryption carried as Base64 text, and conversion of that map into a
 * PaymentResponse. EDW uses the keys and Encryptor to build a request, and WebviewActivity
 * decrypts the reply, splits it and converts it.
 */
package com.example.SabPaisaSDK;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtil {


    /**
     * EDW reads these keys from the caller's request map. KEY_SPHITURL, KEY_AUTHKEY, KEY_AUTHIV
     * and KEY_URLSUCCESS also name the extras passed to WebviewActivity, so their values must
     * match on both sides.
     */
    public static final String KEY_CLIENTCODE = "clientCode";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_URLSUCCESS = "URLsuccess";
    public static final String KEY_URLFAILURE = "URLfailure";
    public static final String KEY_AUTHKEY = "authKey";
    public static final String KEY_AUTHIV = "authIV";
    public static final String KEY_SPHITURL = "spHitUrl";

    //payment details keys
    public static final String KEY_TXNAMT = "txnAmt";

    //Payer details keys
    public static final String KEY_PAYERFIRSTNAME = "payerFirstName";
    public static final String KEY_PAYERLASTNAME = "payerLastName";
    public static final String KEY_PAYERCONTACT = "payerContact";
    public static final String KEY_PAYEREMAIL = "payerEmail";
    public static final String KEY_PAYERADDRESS = "payerAddress";


    /**
     * Returns "" rather than null when the host app defines no string resource with this name, so
     * callers test for emptiness.
     */
    public static String getStringFromParentApp(Context context, String key) {

        int id = getResourceIdFromParentApp(key,context);
        if(id != 0) {
            return context.getResources().getString(id);
        } else
            return "";

    }

    /**
     * Looks up a string resource by name in the host app's package; Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    private static final int getResourceIdFromParentApp(String name, Context context) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());

    }



    /**
     * Splits on '&', then on the first '=' of each pair, and URL-decodes as UTF-8; key order is
     * kept and only the first value of a repeated key survives. For "a=1&b=%20x&a=2&c" the result
     * is {a="1", b=" x", c=null}.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {

        final Map<String, List<String>> queryPairs = new LinkedHashMap<String, List<String>>();
        final Map<String, String> queryPairsStr = new LinkedHashMap<String, String>();

        final String[] pairs = query.split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            // A pair with no '=', or one starting with '=', keeps its whole raw text, undecoded,
            // as the key, so "=x" becomes the key "=x".
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!queryPairs.containsKey(key)) {
                queryPairs.put(key, new LinkedList<String>());
            }
            // The value is null both when there is no '=' and when nothing follows it, so "a="
            // yields a=null, not "".
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            queryPairs.get(key).add(value);
        }

        ArrayList<String> keyList = new ArrayList<String>(queryPairs.keySet());

        // keep only the first value for every key
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            List<String> list = queryPairs.get(key);
            if (list.size() == 0) {
                queryPairsStr.put(key, "");
            } else {
                queryPairsStr.put(key, list.get(0));
            }

        }


        return queryPairsStr;
    }
    public static class Encryptor {

        /**
         * The UTF-8 bytes of the key must be 16, 24 or 32 long and those of the IV exactly 16,
         * otherwise init throws InvalidKeyException or InvalidAlgorithmParameterException; the
         * result is Base64 text.
         */
        public static String encrypt(String auth_key, String auth_IV,
                                     String clear) throws IllegalBlockSizeException,
                BadPaddingException, InvalidKeyException,
                InvalidAlgorithmParameterException,
                NoSuchAlgorithmException, NoSuchPaddingException,
                UnsupportedEncodingException {
            IvParameterSpec iv = new IvParameterSpec(auth_IV.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(auth_key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal((clear.getBytes()));
            System.out.println("String: " + Base64.encodeToString(encrypted, Base64.DEFAULT));
            return Base64.encodeToString(encrypted,Base64.DEFAULT);

        }

    }


    public static class Decrypter {

        /**
         * Reverses encrypt: it Base64-decodes the text, then decrypts under the same key and IV
         * length rules, and builds the string with the platform default charset.
         */
        public static String decrypt(String password, String ivString,
                                     String ciphertext)
                throws IllegalBlockSizeException, NoSuchAlgorithmException,
                NoSuchPaddingException, UnsupportedEncodingException,
                InvalidKeyException, InvalidAlgorithmParameterException,
                BadPaddingException {
            IvParameterSpec iv = new IvParameterSpec(ivString.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(Base64.decode(ciphertext, Base64.DEFAULT));
            return new String(original);
        }
    }

    /**
     * Serialises the map to JSON and parses it back, so Gson fills the PaymentResponse fields
     * whose names match the map keys and ignores the other keys.
     */
    public static PaymentResponse convertPaymentResponse(Map<String, String> paymentResponseData){
        final Gson gson = new GsonBuilder().create();
          String strJson = gson.toJson(paymentResponseData);
          return  gson.fromJson(strJson,PaymentResponse.class);
    }
}
