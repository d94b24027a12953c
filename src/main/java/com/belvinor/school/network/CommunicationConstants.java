/*
 * Holds the int keys that tag each request for a ResponseListener and the server paths those
 * requests use, as constants shared by the network classes. Every endpoint path except
 * PROFILE_PHOTO_UPLOAD is HOST_URL followed by an endpoint name. Most paths end in "?" so
 * RequestDataManager.getAppendedUrlData can append key=value pairs straight after them, and a few
 * end in "=" so a single id can be concatenated on. Interface fields are implicitly public static
 * final, and these ints and Strings are compile-time constants, so Java copies their values into
 * the classes that use them; changing one calls for recompiling those classes.
 */
package com.belvinor.school.network;

/**
 * Request keys and server endpoint paths. Each key is a distinct int from 1 to 53 and is listed
 * out of numeric order, so a new key must take an unused value (the next free one is 54). A shared
 * value would make two requests indistinguishable to a ResponseListener.
 */
public interface CommunicationConstants {
    /**
     * Values are not in declaration order (this one is 10, LOGIN_KEY below is 3), so code that
     * branches on a key should match the named constant rather than a position or a range of
     * numbers.
     */
    int GET_TIME_TABLE_KEY = 10;
    int GET_ATTANDANCE_KEY = 11;
    int GET_NOTIFICATION_KEY = 12;
    int LOGIN_KEY = 3;
    int GET_DOCKET_LIST_KEY = 4;
    int GET_HOME_MENU_LIST_KEY = 6;
    int GET_BANNER_LIST_KEY = 7;
    int GET_USER_PROFILE_KEY = 13;
    int GET_ABSENT_REPORT_KEY = 8;
    int GET_HOME_WORK_KEY = 9;
    int TRACKING_KEY = 2;
    int CURRENT_LOCATION_KEY = 1;
    int PROFILE_PHOTO_UPLOAD_KEY = 5;
    int GET_LOCATION_DATE_KEY = 15;
    int GET_ROUTE_LIST_KEY = 14;
    int GET_DEVICE_LIST_URL_KEY = 18;
    int GET_GROUP_LIST_KEY = 17;
    int GET_CURRENT_LOCATION_KEY = 16;
    int GET_GET_MARK_ATTANDANCE_KEY = 19;
    int GET_GET_HOLIDAYS_KEY = 25;
    int GET_SUBJECT_LIST_KEY = 20;
    int APP_HOME_WORK_UPLOAD_KEY = 21;
    int APP_GET_STUDENTS_KEY = 22;
    int APP_UPLOAD_PROFILE_IMAGE_KEY = 23;
    int APP_USER_LIST_FOR_MARK_KEY = 24;
    int APP_GET_LIBRARY_USERS_KEY = 26;
    int APP_GET_APP_BOOK_LIST_KEY = 27;
    int APP_GET_FEE_USERS_KEY = 28;
    int APP_GET_FEE_DETAILS_KEY = 29;
    int APP_GET_ALERT_KEY = 30;
    int APP_CHANGE_PASSWORD_KEY = 31;
    int APP_VEHICLE_LIST_DATA_KEY = 32;
    int APP_Sibling_LIST_DATA_KEY = 33;
    int APP_GETISSUED_BOOK_LIST_KEY = 34;
    int APP_GET_LIBRARY_USER_KEY = 35;
    int APP_GET_BOOK_BY_SCAN_ID_KEY = 36;
    int APP_GET_BOOK_ASSIGN_KEY = 37;
    int APP_GET_BOOK_DELETE_KEY = 38;
    int APP_GET_BOOK_RETURN_KEY = 39;

    int APP_GET_HOME_WORK_SUBMITTED_KEY = 40;
    int APP_GET_PTM_REQUEST_LIST_KEY = 41;
    int APP_GET_PTM_REQUEST_DETAIL_KEY = 42;
    int APP_GET_PTM_SEND_MESSAGE_KEY = 43;
    int APP_GET_PTM_DELETE_MESSAGE_KEY = 44;
    int APP_GET_ADD_NEW_PTM_MESSAGE_KEY = 45;
    int APP_GET_TEACHER_LIST_KEY = 46;
    int APP_ECLASS_LIST_KEY = 47;
    int APP_ECLASS_UPLOAD_MULTIPLE_KEY = 48;
    int APP_GET_ECLASS_DELETE_KEY = 49;
    int APP_ONLINE_CLASS_MEETING_KEY = 50;
    int APP_INITIALIZE_PAYMENT_KEY = 51;
    int APP_PROCESS_PAYMENT_KEY = 52;
    int GET_SYLLABUS_KEY = 53;

    String USER_NAME = "USER_NAME";
    String USER_Pass = "USER_Pass";
    /**
     * A fixed string, separate from the package versionName that getDefaultHeaders sends as
     * AndroidVersion, so the two can differ unless both are changed together.
     */
    String APP_VERSION = "1.0.9";

    /**
     * A boxed Boolean rather than boolean, so it is not a compile-time constant and is read from
     * this interface at run time; unboxing it in a condition works because it is initialised
     * non-null.
     */
    Boolean IS_UNDER_DEV=true;
    String HOST_ADD_KEY="HOST_ADD_KEY";
    /**
     * A path only, with no scheme or host, so each URL built from it needs a host placed in front
     * before it can be requested. With getAppendedUrlData, LOGIN_URL and {LoginId=a,
     * UserPassword=b} give /API/ERP/AppLoginUser?LoginId=a&UserPassword=b, or the two pairs in the
     * other order, since HashMap order is not fixed.
     */
    String HOST_URL ="/API/ERP/";
    /**
     * An absolute URL, complete as it stands and not built on HOST_URL.
     */
    String PROFILE_PHOTO_UPLOAD = "http://upload.example/api/ImageAPI/UploadPOD";

    String LOGIN_URL = HOST_URL + "AppLoginUser?";
    String GET_DOCKET_LIST = HOST_URL + "AppDocketList?";
    /**
     * Has no trailing "?", unlike most paths, so getAppendedUrlData would join the first key
     * straight onto the endpoint name. The same holds for APP_HOME_WORK_UPLOAD_MULTIPLE,
     * APP_HOME_WORK_UPLOAD_STUDENT and APP_GET_TEACHER_LIST.
     */
    String APP_ECLASS_UPLOAD_MULTIPLE = HOST_URL + "AppEclassMultipleUpload";
    String APP_ECLASS_LIST = HOST_URL + "AppEclassList?";


    String GET_HOME_MENU_LIST = HOST_URL + "AppMenuList?";
    String GET_BANNER_LIST = HOST_URL + "AppBannerList?";
    String GET_TIME_TABLE = HOST_URL + "AppTimeTable?";
    String APP_GET_BOOK_BY_SCAN_ID = HOST_URL + "ServiceLibraryBookList?";

    String GET_ATTANDANCE = HOST_URL + "AppAttendance?";
    String GET_NOTIFICATION = HOST_URL + "AppNotification?";
    String APP_ONLINE_CLASS_MEETING = HOST_URL + "AppOnlineClassMeetingList?";
    String APP_ONLINE_CLASS_MEETING_RECORDING = HOST_URL + "AppOnlineClassRecordingList?";
    String GET_USER_PROFILE = HOST_URL + "AppUseProfile?";
    String GET_ABSENT_REPORT = HOST_URL + "AppAbsentReport?";
    String GET_MARK_ATTANDANCE = HOST_URL + "AppMarkAttendance?";
    String GET_GROUP_LIST = HOST_URL + "AppGroupList?";

    String GET_SYLLABUS = HOST_URL + "AppSyllabus?";
    String GET_SUBJECT_LIST = HOST_URL + "AppSubjectList?";


    String CURRENT_LOCATION_URL = HOST_URL + "AppCurrentLocation?";
    String TRACKING_URL = HOST_URL + "AppTracking?";
    String GET_LOCATION_DATA = HOST_URL + "AppLocationData?";
    String GET_ROUTE_LIST = HOST_URL + "AppRouteList?";
    String DEVICE_LIST_URL = HOST_URL + "AppAppDeviceList?";

    String GET_HOME_WORK = HOST_URL + "AppHomework?";
    String GET_HOLIDAYS = HOST_URL + "AppHolidayList?";
    String APP_HOME_WORK_UPLOAD = HOST_URL + "AppHomeworkUpload?";
    String APP_HOME_WORK_UPLOAD_MULTIPLE = HOST_URL + "AppHomeworkMultipleUpload";
    String APP_HOME_WORK_UPLOAD_STUDENT = HOST_URL + "AppHomeworkByStudent";
    String APP_GET_STUDENTSList = HOST_URL + "AppClassStudentList?";
    String APP_GET_FEE_USERLIST = HOST_URL + "AppFeeUserList?";
    /**
     * Ends in "=", so the id is concatenated directly: EclassId 42 gives
     * /API/ERP/DeleteEclass?EclassId=42. APP_GET_PTM_REQUEST_DETAIL and APP_GET_PTM_DELETE_MESSAGE
     * work the same way with PTMRequestId. Passing any of these to getAppendedUrlData would put a
     * key=value pair right after the "=".
     */
    String APP_GET_ECLASS_DELETE = HOST_URL + "DeleteEclass?EclassId=";
    String APP_UPLOAD_PROFILE_IMAGE = HOST_URL + "AppUploadProfileImage?";
    String APP_USER_LIST_FOR_MARK = HOST_URL + "AppUserListForMark?";
    String APP_CHANGE_PASSWORD = HOST_URL + "AppChangePassword?";
    String APP_GET_LIBRARY_USERLIST = HOST_URL + "AppLibraryUserList?";
    String APP_GETISSUED_BOOK_LIST = HOST_URL + "ServiceLibraryAssignedList?";
    String APP_GETRETURN_BOOK_LIST = HOST_URL + "ServiceLibraryReturnedList?";
    String APP_SIBLING_LIST_DATA = HOST_URL + "AppSiblingList?";
    String APP_VEHICLE_LIST_DATA = HOST_URL + "MapAllLocationData?";
    String APP_APP_GET_ALERT_LIST = HOST_URL + "GetAlertList?";
    String APP_BOOK_LIST = HOST_URL + "GetAppBookList?";
    String APP_APP_FEE_LIST = HOST_URL + "GetAppFeeList?";
    String APP_GET_LIBRARY_USER = HOST_URL + "ServiceLibraryUserData?";
    String APP_GET_BOOK_ASSIGN = HOST_URL + "ServiceLibraryLogInsert?";
    String APP_GET_BOOK_DELETE = HOST_URL + "ServiceLibraryDelete?";
    String APP_GET_BOOK_RETURN = HOST_URL + "ServiceLibraryReturn?";
    String APP_GET_HOME_WORK_SUBMITTED = HOST_URL + "AppHomeworkDetailById?";
    String APP_GET_PTM_REQUEST_LIST = HOST_URL + "ServicePTMRequestList?";
    String APP_GET_PTM_REQUEST_DETAIL = HOST_URL + "ServicePTMRequestDetailById?PTMRequestId=";
    String APP_GET_PTM_SEND_MESSAGE = HOST_URL + "ServiceRequestLog?";
    String APP_GET_PTM_DELETE_MESSAGE = HOST_URL + "DeletePTMRequest?PTMRequestId=";
    String APP_GET_ADD_NEW_PTM_MESSAGE = HOST_URL + "ServiceInsertRequest?";
    String APP_GET_TEACHER_LIST = HOST_URL + "AppTeacherList";
    String APP_INITIALIZE_PAYMENT = HOST_URL + "InitializePayment?";
    String APP_PROCESS_PAYMENT = HOST_URL + "ProcessPayment?";


}
