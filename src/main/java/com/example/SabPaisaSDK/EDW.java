/*
 * Starts a payment by reading request values from a caller-supplied string map, joining them into
 * a query string, encrypting it with the map's key and IV, and opening WebviewActivity on the
 * resulting URL. The listener is the Context or Fragment passed in, cast to SabPaisaPG and held in
 * a static field. As a result, the EDW instances that WebviewActivity later builds with the
 * no-argument constructor still reach the listener of the most recently constructed EDW. An
 * encryption failure before launch and the outcome afterwards both end at that listener.
 */
package com.example.SabPaisaSDK;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EDW {
    /**
     * The field is static, so all instances share it. Each two- or three-argument constructor
     * overwrites it, and the no-argument constructor leaves it as it is.
     */
    private static SabPaisaPG paymentListener;
    private Context context;
    private Fragment fragment;
    private HashMap<String, String> hashMap;
    Random random = new Random();

    public EDW() {
    }

    /**
     * The context must implement SabPaisaPG or the cast throws ClassCastException; it is also the
     * context used to start WebviewActivity.
     */
    public EDW(HashMap<String, String> hashMapData, Context context) {
        this.hashMap = hashMapData;
        this.context = context;
        this.paymentListener = (SabPaisaPG) context;
    }

    /**
     * The fragment must implement SabPaisaPG; the context is kept separately because startActivity
     * is called on it.
     */
    public EDW(HashMap<String, String> hashMapData, Fragment fragment, Context context) {
        this.hashMap = hashMapData;
        this.fragment = fragment;
        this.paymentListener = (SabPaisaPG) fragment;
        this.context = context;
    }


    public HashMap<String, String> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        this.hashMap = hashMap;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Missing map entries become "" through getStringFromKey, so the request is still built and
     * sent with those fields empty.
     */
    public void initiatePayment() {

        String clientCode = getStringFromKey(CommonUtil.KEY_CLIENTCODE);
        String userName = getStringFromKey(CommonUtil.KEY_USERNAME);
        String password = getStringFromKey(CommonUtil.KEY_PASSWORD);
        String successUrl = getStringFromKey(CommonUtil.KEY_URLSUCCESS);
        String failureUrl = getStringFromKey(CommonUtil.KEY_URLFAILURE);
        String auth_key = getStringFromKey(CommonUtil.KEY_AUTHKEY);
        String auth_IV = getStringFromKey(CommonUtil.KEY_AUTHIV);
        // Appends an unpadded random number in 0..99999, so clientCode "AB" with 4217 gives
        // "AB4217"; the id is also passed to WebviewActivity as the txnId extra.
        String txnId = clientCode + random.nextInt(100000);


        String txnAmt = getStringFromKey(CommonUtil.KEY_TXNAMT);
        String firstName = getStringFromKey(CommonUtil.KEY_PAYERFIRSTNAME);
        String lastName = getStringFromKey(CommonUtil.KEY_PAYERLASTNAME);
        String contactNo = getStringFromKey(CommonUtil.KEY_PAYERCONTACT);
        String email = getStringFromKey(CommonUtil.KEY_PAYEREMAIL);
        String address = getStringFromKey(CommonUtil.KEY_PAYERADDRESS);
        String spURL = getStringFromKey(CommonUtil.KEY_SPHITURL);


        // Values are joined unescaped in a fixed order; the whole string is encrypted, so only its
        // encrypted form travels in the URL.
        String feilds =
                "?clientName=" + clientCode +
                        "&usern=" + userName +
                        "&pass=" + password +
                        "&amt=" + txnAmt +
                        "&txnId=" + txnId +
                        "&firstName=" + firstName +
                        "&lstName=" + lastName +
                        "&contactNo=" + contactNo +
                        "&Email=" + email +
                        "&Add=" + address +
                        "&ru=" + successUrl +
                        "&failureURL=" + failureUrl +
                        "&channelId=m";
        // stays null if encryption fails
        String encString = null;
        try {
            encString = CommonUtil.Encryptor.encrypt(auth_key, auth_IV, feilds);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reports the failure to the listener and returns before any activity is launched.
        if (encString == null) {
            Log.e("EDW", "Unable to encrypt payment request");
            if (paymentListener != null) {
                paymentListener.failure("Unable to encrypt payment request");
            }
            return;
        }

        String spHitURL = spURL + "?" + "query" + "=" + encString + "&" + "clientName" + "=" + clientCode;
        // Base64 output may contain '+', which a query string would read as a space, so it is
        // escaped to %2B.
        String url = spHitURL.replace("+", "%2B");

        Log.d("spURL", "" + url);

        // The key and IV travel with the intent so WebviewActivity can decrypt the response that
        // arrives at the success URL.
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(CommonUtil.KEY_SPHITURL, url);
        intent.putExtra(CommonUtil.KEY_AUTHKEY, auth_key);
        intent.putExtra(CommonUtil.KEY_AUTHIV, auth_IV);
        intent.putExtra("URLsuccess", successUrl);
        intent.putExtra("txnId", txnId);
        context.startActivity(intent);
    }


    /**
     * Returns "" for a null map or an absent key; a key that is present with a null value returns
     * null.
     */
    private String getStringFromKey(String key) {
        if (hashMap == null)
            return "";

        if (hashMap.containsKey(key))
            return hashMap.get(key);
        else
            return "";
    }

    /**
     * Delivers to the static listener, so it also works on an instance built with the no-argument
     * constructor; it does nothing if no listener was ever set.
     */
    public void getPaymentResponse(PaymentResponse paymentResponse){
        if(paymentListener != null && paymentListener instanceof SabPaisaPG){
            this.paymentListener.success(paymentResponse);
        }
    }

    public void getPaymentFailure(String errorMsg){
        if(paymentListener != null){
            paymentListener.failure(errorMsg);
        }
    }
}
