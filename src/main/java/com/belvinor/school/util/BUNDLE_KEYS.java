/*
 * Declares two string keys, each value matching its own field name.
 */
package com.belvinor.school.util;

public interface BUNDLE_KEYS {

    String PASSWORD = "PASSWORD";

    String OTP_SENDER = "OTP_SENDER";
}
