/*
 * Turns a JSON array of fee installment records into a list of FeeModel entries, and turns each
 * JSON object into one entry whose fields are all kept as strings. The array constructor builds a
 * holder instance whose only filled field is feeModels. The object constructor fills the record
 * fields and leaves feeModels null. Whether payment is possible comes from the current user
 * through ModelManager, not from the parsed record.
 */
package com.belvinor.school.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeeModel  implements Serializable {
    /**
     * optString without a fallback yields an empty string for a missing key, so these are non-null
     * on entries built from an object but stay null on a holder built from an array.
     */
    private String PaymentDueDate,Installment,AcademicYearName
            ,TotalAmount,PaidAmount,RemainAmount,PaidStatus,PaymentDate,FeeCollectionId;

    private Boolean IsPaymentGetway;

    private ArrayList<FeeModel> feeModels;

    public FeeModel(JSONArray jsonArray) {
        feeModels = new ArrayList<>();
        // getJSONObject throws for an element that is not an object; the catch logs it and skips
        // it, so the list can be shorter than the array.
        for (int i = 0; i < jsonArray.length(); i++)
            try {
                feeModels.add(new FeeModel(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    protected FeeModel(JSONObject jsonObject) {
        PaymentDueDate = jsonObject.optString("PaymentDueDate");
        Installment = jsonObject.optString("Installment");
        AcademicYearName = jsonObject.optString("AcademicYearName");
        TotalAmount = jsonObject.optString("TotalAmount");
        PaidAmount = jsonObject.optString("PaidAmount");
        // The JSON key here is RemainingAmount, so it does not match the field name.
        RemainAmount = jsonObject.optString("RemainingAmount");
        PaidStatus = jsonObject.optString("PaidStatus");
        PaymentDate = jsonObject.optString("PaymentDate");
        FeeCollectionId = jsonObject.optString("FeeCollectionId");
        // If the key is absent or the value is not a boolean, the result falls back to false.
        IsPaymentGetway = jsonObject.optBoolean("IsPaymentGetway",false);
    }

    public String getFeeCollectionId() {
        return FeeCollectionId;
    }

    public void setFeeCollectionId(String feeCollectionId) {
        FeeCollectionId = feeCollectionId;
    }

    // Whether payment is possible is decided by the current user, not by this fee entry.
    public Boolean getPaymentGetway() {
        return ModelManager.getInstance().getUserModel().canPay();
    }

    public String getPaymentDueDate() {
        return PaymentDueDate;
    }

    public void setPaymentDueDate(String paymentDueDate) {
        PaymentDueDate = paymentDueDate;
    }

    public String getInstallment() {
        return Installment;
    }

    public void setInstallment(String installment) {
        Installment = installment;
    }

    public String getAcademicYearName() {
        return AcademicYearName;
    }

    public void setAcademicYearName(String academicYearName) {
        AcademicYearName = academicYearName;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getPaidAmount() {
        return PaidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        PaidAmount = paidAmount;
    }

    public String getRemainAmount() {
        return RemainAmount;
    }

    public void setRemainAmount(String remainAmount) {
        RemainAmount = remainAmount;
    }

    public String getPaidStatus() {
        return PaidStatus;
    }

    public void setPaidStatus(String paidStatus) {
        PaidStatus = paidStatus;
    }

    public String getPaymentDate() {
        return PaymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        PaymentDate = paymentDate;
    }

    /**
     * Null on entries built from a single object, because only the array constructor sets this
     * list.
     */
    public ArrayList<FeeModel> getFeeModels() {
        return feeModels;
    }

    public void setFeeModels(ArrayList<FeeModel> feeModels) {
        this.feeModels = feeModels;
    }

}
