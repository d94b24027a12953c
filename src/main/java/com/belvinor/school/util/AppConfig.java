package com.belvinor.school.util;

/**
 * OTP_BYPASS_TIME is always 5000 whatever OTP_READ_TIME holds, because the read time is added and
 * then subtracted: 10000 + 5000 - 10000.
 */
public class AppConfig {

    /**
     * Milliseconds to wait for OTP
     */
    public static int OTP_READ_TIME = 10000;

    /**
     * Extra bypass time
     */
    public static int OTP_BYPASS_TIME = OTP_READ_TIME + 5000 - OTP_READ_TIME;

    /**
     * Length of the OTP message
     */
    public static int OTP_LENGTH = 6;

    /**
     * Sender name for the OTP message
     */
    public static String OTP_SENDER = "";

    /**
     * Format of the OTP message
     */
    public static String OTP_STRING_FORMAT = "";


    /**
     * Application shared through Sharing application in Message, Via Devices.
     */
    public static String appSharedLink = "";

    //Constants

    public static final boolean UNDER_DEVELOPMENT = false;

    public static final boolean UNDER_DEVELOPMENT_BYPASS_OTP = false;

    public static final boolean UNDER_DEVELOPMENT_BYPASS = false;

    // TAG
    public static final String TAG = "BelvinorApp";
    public static final String CONSUMERKEY = "YOUR_CONSUMER_KEY";
    public static final String CONSUMERSRCRETEKEY = "YOUR_CONSUMER_SECRET";

    public static final int TWEET_COMPOSER_REQUEST_CODE = 1;

    /**
     * Mutable flag shared across the app. It goes back to false whenever the process restarts.
     */
    public static boolean comefromRecSuccess = false;

    public static final boolean CRASHLYTICS_ENABLE = true;

    public static final String CANCEL_TAG_REQUEST="json_object_request";

}
