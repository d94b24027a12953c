/*
 * Holds one payment answer as plain strings. The named fields are only read through getters, and
 * the raw answer text and its key-value map are only written through their two setters.
 * getSpRespCode alone turns a missing value into an empty string, so a caller can compare it with
 * "0000" without a null check. Every other getter returns null for a field the answer never set.
 */
package com.example.SabPaisaSDK;

import java.util.Map;

/**
 * The gateway's answer, decrypted from the success URL. CommonUtil.convertPaymentResponse fills
 * the fields by name from the keys of the answer's query string.
 */
public class PaymentResponse {
    /**
     * Amounts and codes stay as the gateway's text and are never parsed, so "4800" remains a
     * string and a code such as "0300" keeps its leading zero.
     */
    private String amount;
    private String transDate;
    /**
     * SabPaisaTxId and PGTxnNo keep their capitals. Because the fields are filled by name,
     * renaming one would stop it receiving its value.
     */
    private String SabPaisaTxId;
    private String spRespCode;
    private String spRespStatus;
    private String authIdCode;
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String firstName;
    private String lastName;
    private String email;
    private String mobileNo;
    private String pgRespCode;
    private String PGTxnNo;
    private String clientTxnId;
    private String payMode;
    private String clientCode;
    private String challanNo;
    private String reMsg;
    private String orgTxnAmount;
    private String rawPaymentResponse;
    private Map<String, String> paymentResponseMap;

    public String getAmount() {
        return amount;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getSabPaisaTxId() {
        return SabPaisaTxId;
    }

    /**
     * "0000" when the payment went through. Never null: an answer without it reads as "".
     */
    public String getSpRespCode() {
        return spRespCode == null ? "" : spRespCode;
    }

    public String getSpRespStatus() {
        return spRespStatus;
    }

    public String getAuthIdCode() {
        return authIdCode;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public String getParam4() {
        return param4;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getPgRespCode() {
        return pgRespCode;
    }

    public String getPGTxnNo() {
        return PGTxnNo;
    }

    public String getClientTxnId() {
        return clientTxnId;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getChallanNo() {
        return challanNo;
    }

    public String getReMsg() {
        return reMsg;
    }

    public String getOrgTxnAmount() {
        return orgTxnAmount;
    }

    public void setRawPaymentResponse(String rawPaymentResponse) {
        this.rawPaymentResponse = rawPaymentResponse;
    }

    public void setPaymentResponseMap(Map<String, String> paymentResponseMap) {
        this.paymentResponseMap = paymentResponseMap;
    }
}
