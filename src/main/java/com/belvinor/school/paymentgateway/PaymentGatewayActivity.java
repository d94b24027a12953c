/*
 * Runs one fee payment from start to finish. onCreate reads the FeeModel and contact extras and
 * sends the initialize GET straight away. The reply chooses a gateway and stores OrderId in
 * transactionId and the gateway number in paymentGateWayId, which every later result post relies
 * on. Gateway 1 returns through onActivityResult with request code 123. Any other gateway returns
 * through the success or failure callbacks, after the user fills in the bottom-sheet form. Both
 * result paths post the outcome through postResponseData and then show an alert whose button
 * finishes the activity.
 */
package com.belvinor.school.paymentgateway;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.SabPaisaSDK.EDW;
import com.example.SabPaisaSDK.PaymentResponse;
import com.example.SabPaisaSDK.SabPaisaPG;
import com.belvinor.school.R;
import com.belvinor.school.model.FeeModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.worldlineipgsdk.Utility;
import com.worldline.in.ipg.PaymentStandard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches gateway details for one fee (APP_INITIALIZE_PAYMENT_KEY), launches either the Worldline
 * or the SabPaisa flow, and reports the gateway result back to the server
 * (APP_PROCESS_PAYMENT_KEY).
 */
public class PaymentGatewayActivity extends AppCompatActivity implements ResponseListener<String>, SabPaisaPG {

    private EDW edw;
    /**
     * Starts at 1 and is overwritten from the initialize reply before any result is posted.
     */
    private int paymentGateWayId = 1;
    /**
     * Lets onActivityResult recognise the PaymentStandard result.
     */
    private final int paymentRequestCode = 123;
    private FeeModel feeModel;
    private String mobileNumber;
    private String email;
    /**
     * Taken from the initialize reply; in this class they are only copied into the EDW parameters.
     */
    private String authIV;
    private String authKey;
    /**
     * OrderId from the initialize reply. It is null until that reply arrives and is sent with
     * every result post.
     */
    private String transactionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway);
        // Read without null checks, although initializePayment reads feeModel and its due date at
        // once.
        feeModel = (FeeModel) getIntent().getSerializableExtra("FeeModel");
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        email = getIntent().getStringExtra("email");
        initializePayment();
    }

    /**
     * Parses the dd/MMM/yyyy pattern with English month abbreviations, so a three-letter month
     * name such as Mar is expected. On a parse failure it prints the stack trace and returns null.
     */
    public Calendar getDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        Date formatDate = null;
        Calendar cal = null;
        try {
            formatDate = format.parse(date);
            cal = Calendar.getInstance();
            cal.setTime(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return cal;
    }

    private void initializePayment() {
        HashMap<String, Object> params = new HashMap<>();
        // Rewrites the due date as year-month-day with hyphens. If getDate returned null, the
        // formatter writes null in each place, giving null-null-null.
        params.put("PaymentDueDate", String.format(Locale.ENGLISH, "%1$tY-%1$tm-%1$td", getDate(feeModel.getPaymentDueDate())));
        params.put("TransactionAmount", feeModel.getTotalAmount());
        params.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
        // The APP_INITIALIZE_PAYMENT_KEY request id lets onReqSuccess recognise the reply. This
        // activity is both the listener and the dialog context, so a spinner shows until the reply
        // arrives.
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_INITIALIZE_PAYMENT_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/InitializePayment?", params), this, true, this, RequestDataManager.getDefaultHeaders(this));
    }

    /**
     * Waits to start the gateway until the user submits the bottom sheet; jsonObject is final so
     * the listener can read it later.
     */
    private void initializeSabPaisaPayment(final JSONObject jsonObject) {
        UserMobileEmailDialogFragment userMobileEmailDialogFragment = new UserMobileEmailDialogFragment();
        userMobileEmailDialogFragment.setFeeModel(feeModel);
        userMobileEmailDialogFragment.setOnEmailMobileInputListener(new UserMobileEmailDialogFragment.OnEmailMobileInput() {
            @Override
            public void onInPut(String email, String mobileNumber) {

                HashMap<String, String> paramMap = new HashMap<String, String>();
                // If a key is missing, copying stops at that point and the later keys stay absent,
                // yet the payment is still started below with whatever was filled in.
                try {
                    paramMap.put("payerFirstName", jsonObject.getString("PGUserName"));
                    paramMap.put("username", jsonObject.getString("PGUserName"));
                    paramMap.put("password", jsonObject.getString("PGPassword"));
                    paramMap.put("txnId", jsonObject.getString("OrderId"));
                    transactionId = jsonObject.getString("OrderId");
                    paramMap.put("clientCode", jsonObject.getString("PGClientCode"));

                    authKey = jsonObject.getString("PGAuthKey");
                    authIV = jsonObject.getString("PGAuthIV");

                    paramMap.put("authKey", authKey);
                    paramMap.put("authIV", authIV);
                    paramMap.put("URLsuccess", jsonObject.getString("SuccessResponseURL"));
                    paramMap.put("URLfailure", jsonObject.getString("FailedResponseURL"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                paramMap.put("txnAmt", feeModel.getTotalAmount());
                // Replaces the payerFirstName set from PGUserName above, so both first and last
                // name get the user's full name.
                paramMap.put("payerFirstName", ModelManager.getInstance().getUserModel().getUserFullName());
                paramMap.put("payerLastName", ModelManager.getInstance().getUserModel().getUserFullName());
                // Here email and mobileNumber are the values typed into the dialog; they shadow
                // the fields of the same names, so the intent extras do not reach payerContact or
                // payerEmail.
                paramMap.put("payerContact", mobileNumber);
                paramMap.put("payerEmail", email);
                paramMap.put("payerAddress", transactionId);
                paramMap.put("spHitUrl", "https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit");
                // The activity is passed as the callback, so the outcome arrives in success or
                // failure.
                edw = new EDW(paramMap, PaymentGatewayActivity.this);
                edw.initiatePayment();
            }
        });
        userMobileEmailDialogFragment.show(getSupportFragmentManager(), UserMobileEmailDialogFragment.class.getCanonicalName());
    }

    private void initializeWordLinePayment(JSONObject jsonObject) {
        Intent intent = new Intent(this, com.worldline.in.ipg.PaymentStandard.class);
        try {
            transactionId = jsonObject.getString("OrderId");
            intent.putExtra("orderId", transactionId);
            // The amount is sent in smallest units as a float string: a total of 250.5 becomes
            // 25050.0, sent as the text 25050.0. A non-numeric total throws NumberFormatException,
            // which the JSONException catch does not handle.
            intent.putExtra("transactionAmount", "" + (Float.parseFloat(feeModel.getTotalAmount()) * 100));
            intent.putExtra("transactionCurrency", "INR");
            intent.putExtra("transactionDescription", "Fee " + feeModel.getInstallment());
            intent.putExtra("transactionType", "S");
            intent.putExtra("key", jsonObject.getString("EncryptionKey"));
            intent.putExtra("mid", jsonObject.getString("MerchantId"));
            // Reached only if every getString above succeeded. Otherwise the stack trace is
            // printed, nothing is launched and the screen stays open.
            startActivityForResult(intent, paymentRequestCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Only APP_INITIALIZE_PAYMENT_KEY is handled here, so the reply to the result post
     * (APP_PROCESS_PAYMENT_KEY) is ignored.
     */
    @Override
    public void onReqSuccess(int requestId, String response) {
        if (CommunicationConstants.APP_INITIALIZE_PAYMENT_KEY == requestId) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A value of 1 chooses the PaymentStandard activity. Any other number chooses the
                // EDW flow and records the id as 2. A missing or non-integer FeeOnlineGatewayId
                // goes to the catch, and no gateway starts.
                if (jsonObject.getInt("FeeOnlineGatewayId") == 1) {
                    paymentGateWayId = 1;
                    initializeWordLinePayment(jsonObject);
                } else {
                    paymentGateWayId = 2;
                    initializeSabPaisaPayment(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed APP_INITIALIZE_PAYMENT_KEY or APP_PROCESS_PAYMENT_KEY request is told in an alert that
     * closes the screen.
     */
    @Override
    public void onReqError(int requestId, VolleyError error) {
        Utility.showAlertDialog(this, "Something went wrong, Please try again Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PaymentStandard result uses request code 123. Other request codes, and result
        // codes other than OK and CANCELED, get no reaction.
        if (requestCode == paymentRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                // data is assumed to be non-null when the result is OK.
                String respOrdId = data.getStringExtra("orderId");
                String pgMeTrnRefNo = data.getStringExtra("PgMeTrnRefNo");
                String rrn = data.getStringExtra("RRN");
                String statusCode = data.getStringExtra("statusCode");
                String statusDescription = data.getStringExtra("statusDescription");
                String respTxnAmount = data.getStringExtra("transactionAmount");
                String respTrnReqDate = data.getStringExtra("TrnReqDate");
                String authNStatus = data.getStringExtra("authNStatus");
                String authZStatus = data.getStringExtra("authZStatus");
                String captureStatus = data.getStringExtra("captureStatus");
                String pgRefCancelReqId = data.getStringExtra("PgRefCancelReqId");
                String refundAmt = data.getStringExtra("RefundAmt");
                String addlField_1 = data.getStringExtra("addlField_1");
                String responseURL = data.getStringExtra("responseUrl");
                String addlField_2 = data.getStringExtra("addlField_2");
                String addlField_3 = data.getStringExtra("addlField_3");
                String addlField_4 = data.getStringExtra("addlField_4");
                String addlField_5 = data.getStringExtra("addlField_5");
                String addlField_6 = data.getStringExtra("addlField_6");
                String addlField_7 = data.getStringExtra("addlField_7");
                String addlField_8 = data.getStringExtra("addlField_8");
                String addlField_9 = data.getStringExtra("addlField_9");
                // The keys are the server's field names; getJsonString later drops any extra that
                // came back null.
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("OrderId", respOrdId);
                hashMap.put("FeeOnlineGatewayId", "" + paymentGateWayId);
                hashMap.put("TransactionAmount",respTxnAmount);
                hashMap.put("TransactionDate",respTrnReqDate);
                hashMap.put("TransactionReferenceNo",pgMeTrnRefNo);
                hashMap.put("StatusCode",statusCode);
                hashMap.put("StatusDescription",statusDescription);
                hashMap.put("BankReferenceNumber",rrn);
                hashMap.put("Authzcode",authZStatus);
                hashMap.put("ResponseCode",responseURL);
                hashMap.put("AddField1",addlField_1);
                hashMap.put("AddField2",addlField_2);
                hashMap.put("AddField3",addlField_3);
                hashMap.put("AddField4",addlField_4);
                hashMap.put("AddField5",addlField_5);
                hashMap.put("AddField6",addlField_6);
                hashMap.put("AddField7",addlField_7);
                hashMap.put("AddField8",addlField_8);
                hashMap.put("AddField9",addlField_9);
                // The result is posted before the alert is shown. onReqSuccess ignores the reply
                // to this post, but a failed post brings up the error alert.
                postResponseData(hashMap);
                Utility.showAlertDialog(this, "Status desc: " + statusDescription + "\nRef No: " + pgMeTrnRefNo + "\nOrder id: " + respOrdId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Utility.showAlertDialog(this, "Transaction Canceled", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Sends the gateway result as a GET. The whole map becomes one JSON string in the ResponseData
     * parameter, next to the gateway id and the stored transactionId. For example, a map with
     * OrderId A1 gives the ResponseData value {"OrderId":"A1"}.
     */
    private void postResponseData(HashMap<String, String> responseData) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FeeOnlineGatewayId", paymentGateWayId);
        params.put("OrderId", transactionId);
        params.put("ResponseData", getJsonString(responseData));
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_PROCESS_PAYMENT_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/ProcessPayment?", params), this, true, this, RequestDataManager.getDefaultHeaders(this));
    }

    /**
     * JSONObject.put removes the key when the value is null, so a map {OrderId=A1, RRN=null} gives
     * {"OrderId":"A1"}. Keys follow HashMap iteration order.
     */
    private String getJsonString(HashMap<String, String> hashMap) {
        JSONObject object = new JSONObject();
        for (String key : hashMap.keySet()) {
            try {
                object.put(key, hashMap.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object.toString();

    }

    /**
     * SabPaisa callback. It posts paramMap to the server, and every outcome ends the activity
     * once the dialog is dismissed.
     */
    @Override
    public void success(PaymentResponse paymentResponse) {
        HashMap<String, String> paramMap = new HashMap<>();
        // Uses the stored transactionId; the response's own client transaction id is sent
        // separately as ClientTxnId.
        paramMap.put("OrderId", transactionId);
        paramMap.put("FeeOnlineGatewayId", "" + paymentGateWayId);
        paramMap.put("TransactionAmount", paymentResponse.getAmount());
        paramMap.put("TransactionDate", paymentResponse.getTransDate());
        paramMap.put("TransactionReferenceNo", paymentResponse.getSabPaisaTxId());
        paramMap.put("StatusCode", paymentResponse.getSpRespCode());
        paramMap.put("Authzcode", paymentResponse.getAuthIdCode());
        paramMap.put("AddField1", paymentResponse.getParam1());
        paramMap.put("AddField2", paymentResponse.getParam2());
        paramMap.put("AddField3", paymentResponse.getParam3());
        paramMap.put("AddField4", paymentResponse.getParam4());
        paramMap.put("PayerFullName", paymentResponse.getFirstName() + " " + paymentResponse.getLastName());
        paramMap.put("PayerEmailId", paymentResponse.getEmail());
        paramMap.put("PayerMobileNumber", paymentResponse.getMobileNo());
        paramMap.put("PGRespCode", paymentResponse.getPgRespCode());
        paramMap.put("PGTxnNo", paymentResponse.getPGTxnNo());
        paramMap.put("SabPaisaTxId", paymentResponse.getSabPaisaTxId());
        paramMap.put("AuthIdCode", paymentResponse.getAuthIdCode());
        paramMap.put("ClientTxnId", paymentResponse.getClientTxnId());
        paramMap.put("PayMode", paymentResponse.getPayMode());
        paramMap.put("SPRespCode", paymentResponse.getSpRespCode());
        paramMap.put("ClientCode", paymentResponse.getClientCode());
        paramMap.put("ChallanNo", paymentResponse.getChallanNo());
        paramMap.put("ResponseMsg", paymentResponse.getReMsg());
        paramMap.put("OrgTxnAmount", paymentResponse.getOrgTxnAmount());
        postResponseData(paramMap);
        // The toast appears right away, next to the alert shown below.
        Toast.makeText(PaymentGatewayActivity.this, "Success:" + paymentResponse.getSpRespStatus(), Toast.LENGTH_SHORT).show();
        // Both branches show the same alert text, with the Ref No line filled from the SP response
        // code.
        if (paymentResponse.getSpRespCode().equalsIgnoreCase("0000")) {
            Utility.showAlertDialog(this, "Status desc: " + paymentResponse.getReMsg() + "\nRef No: " + paymentResponse.getSpRespCode() + "\nOrder id: " + transactionId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            Utility.showAlertDialog(this, "Status desc: " + paymentResponse.getReMsg() + "\nRef No: " + paymentResponse.getSpRespCode() + "\nOrder id: " + transactionId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    public void failure(String s) {
        Utility.showAlertDialog(this, "Transaction cancelled", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }
}
