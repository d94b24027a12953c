/*
 * Shows the payment page in a WebView and checks each finished page load for the success URL. On a
 * match, it decrypts the "query" parameter with the key and IV from the launching intent, splits
 * the result into a map, converts it to a PaymentResponse and hands it to the listener through a
 * new EDW, whose listener field is static. The activity then finishes. Pages that do not match the
 * success URL are left alone.
 */
package com.example.SabPaisaSDK;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class WebviewActivity extends AppCompatActivity {
    WebView myWebView;
    /**
     * These are filled from intent extras in onCreate; a missing extra becomes "".
     */
    String spURL, successUrl, txnID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        spURL = getStringFromIntent(CommonUtil.KEY_SPHITURL);
        successUrl = getStringFromIntent(CommonUtil.KEY_URLSUCCESS);
        txnID = getStringFromIntent("txnId");

        myWebView = findViewById(R.id.webviewurl);
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript and multiple windows are enabled so that pages loaded here can run scripts
        // and open windows.
        webSettings.setJavaScriptEnabled(true);
        webSettings.getJavaScriptCanOpenWindowsAutomatically();
        webSettings.setAllowContentAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.supportMultipleWindows();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // onPageFinished fires for each page that finishes loading, so the success check runs at
        // every step of the flow.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                setPaymentResponse(url);
            }
        });
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {


                // Alerts are logged, and then default handling runs.
                Log.d("Alert", "" + message);

                return super.onJsAlert(view, url, message, result);
            }

        });

        myWebView.loadUrl(spURL);
    }

    /**
     * The match is by substring, so any URL that contains successUrl counts; with an empty
     * successUrl, every page matches.
     */
    private void setPaymentResponse(String url) {
        if (url.contains(successUrl)) {
            Uri urlObj = Uri.parse(url);
            String resp = urlObj.getQueryParameter("query");

            String decText = null;
            try {

                String authKey = getStringFromIntent(CommonUtil.KEY_AUTHKEY);
                String authIV = getStringFromIntent(CommonUtil.KEY_AUTHIV);
                // decText is set to "" before decrypting, so a missing key or IV, or any exception
                // from decrypt, leaves it empty and leads to the failure branch.
                decText = "";
                if(!TextUtils.isEmpty(authKey) && !TextUtils.isEmpty(authIV)) {
                     decText = (CommonUtil.Decrypter.decrypt(authKey, authIV, resp));
                }
            } catch (IllegalBlockSizeException ex) {

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(decText)) {

                Map<String, String> qMap = null;
                try {
                    qMap = CommonUtil.splitQuery(decText);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // This EDW has no context or fragment, but delivery still works because the
                // listener field is static.
                EDW edw = new EDW();

                PaymentResponse paymentResponse;
                // If splitting failed, qMap is null and an empty PaymentResponse is sent; if
                // conversion throws, the raw text and the map are still attached to an empty
                // response.
                try {
                    if(qMap != null){
                         paymentResponse = CommonUtil.convertPaymentResponse(qMap);
                        paymentResponse.setRawPaymentResponse(decText);
                    }else{
                         paymentResponse = new PaymentResponse();
                    }

                    paymentResponse.setPaymentResponseMap(qMap);
                } catch (Exception ex) {
                    paymentResponse = new PaymentResponse();
                    paymentResponse.setRawPaymentResponse(decText);
                    paymentResponse.setPaymentResponseMap(qMap);
                }
                edw.getPaymentResponse(paymentResponse);
                finish();

            } else {
                // Uses the same static-listener route as above, but reports a failure instead of a
                // response.
                new EDW().getPaymentFailure("Unable to decrypt payment response");
                finish();
            }


        }
    }

    /**
     * Returns "" when there is no intent, no extras, or no value for the key.
     */
    private String getStringFromIntent(String key) {

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return bundle.getString(key, "");
            }
        }
        return "";
    }
}
