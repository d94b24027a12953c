/*
 * Callback contract through which a payment ends in success or failure.
 */
package com.example.SabPaisaSDK;

public interface SabPaisaPG {


    void success(PaymentResponse paymentResponse);

    void failure(String errorMsg);
}
