/*
 * One delivery docket read from a server JSON object, plus localUri and isLocalUri, which the JSON
 * never sets and callers fill through setters. The two setLocalUri overloads differ only in
 * argument type: a String sets the uri and a boolean sets the flag.
 */
package com.belvinor.school.model;

import org.json.JSONObject;

public class DocketModel {
    private String DocketNumber, CustomerName, NoOfBoxes, ProofOfDeliveryImage, CreatedDate,localUri;
    private Integer DocketId;
    private boolean IsDelivery,isLocalUri;

    protected DocketModel(JSONObject jsonObject) {
        // A missing or non-numeric DocketId becomes -1, boxed into the Integer, so the id is never
        // null right after construction.
        DocketId = jsonObject.optInt("DocketId", -1);
        DocketNumber = jsonObject.optString("DocketNumber");
        CustomerName = jsonObject.optString("CustomerName");
        NoOfBoxes = jsonObject.optString("NoOfBoxes");
        ProofOfDeliveryImage = jsonObject.optString("ProofOfDeliveryImage");
        // CreatedDate is filled from LastUpdatedDateString, so getCreatedDate returns the
        // last-update time as the server sends it.
        CreatedDate = jsonObject.optString("LastUpdatedDateString");
        // A missing IsDelivery key counts as not delivered.
        IsDelivery = jsonObject.optBoolean("IsDelivery",false);
    }

    public boolean isDelivery() {
        return IsDelivery;
    }

    public void setDelivery(boolean delivery) {
        IsDelivery = delivery;
    }

    public Integer getDocketId() {
        return DocketId;
    }

    public void setDocketId(Integer docketId) {
        DocketId = docketId;
    }

    public String getDocketNumber() {
        return DocketNumber;
    }

    public void setDocketNumber(String docketNumber) {
        DocketNumber = docketNumber;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getNoOfBoxes() {
        return NoOfBoxes;
    }

    public void setNoOfBoxes(String noOfBoxes) {
        NoOfBoxes = noOfBoxes;
    }

    public String getProofOfDeliveryImage() {
        return ProofOfDeliveryImage;
    }

    public void setProofOfDeliveryImage(String proofOfDeliveryImage) {
        ProofOfDeliveryImage = proofOfDeliveryImage;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    /**
     * Starts false and is changed only through the boolean setLocalUri overload.
     */
    public boolean isLocalUri() {
        return isLocalUri;
    }

    public void setLocalUri(boolean localUri) {
        isLocalUri = localUri;
    }
}
