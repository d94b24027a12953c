/*
 * Builds the parameter maps sent with requests, pairing the server's field names with the caller's
 * values, and turns a map into a query string on a path from CommunicationConstants. Every builder
 * returns a new HashMap<String, Object>, so callers can add fields before passing it to
 * getAppendedUrlData, which percent-encodes each pair. getDefaultHeaders builds the request
 * headers: the device's Android ID, the app's version name and a fixed app type. When ModelManager
 * holds a user, it also adds that user's entity, role and active sibling ids.
 */
package com.belvinor.school.network;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.belvinor.school.model.ModelManager;

import java.util.Calendar;
import java.util.HashMap;

public class RequestDataManager {

    /**
     * Login sends the name under LoginId, while getChangePassMap below sends its first argument
     * under LoginEntityId.
     */
    public static HashMap<String, Object> getLoginMap(String userName, String password) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("LoginId", userName);
        map.put("UserPassword", password);
        return map;
    }

    public static HashMap<String, Object> getChangePassMap(String userName, String password) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("LoginEntityId", userName);
        map.put("UserPassword", password);
        return map;
    }

    public static HashMap<String, Object> getLibraryUserData(String searchText) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("SearchText", searchText);
        return map;
    }

    /**
     * getDeviceIdParams and getDocketMap build the same single-field map, with the argument sent
     * as UserId.
     */
    public static HashMap<String, Object> getDeviceIdParams(String deviceId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserId", deviceId);
        return map;
    }

    public static HashMap<String, Object> getDocketMap(String deviceId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserId", deviceId);
        return map;
    }

    /**
     * getUserEntityMap and getHolidaysMap both send the int as UserEntityId.
     */
    public static HashMap<String, Object> getUserEntityMap(int userId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserEntityId", userId);
        return map;
    }

    public static HashMap<String, Object> getHolidaysMap(int userId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserEntityId", userId);
        return map;
    }

    /**
     * This overload and getMapSetDataMapUserEntity send UserEntityId, while the three-argument
     * getMapSetDataMap overloads send LoginEntityId. Among those, an int first argument picks the
     * int overload and a String picks the String one, and both produce the same keys.
     */
    public static HashMap<String, Object> getMapSetDataMap(String fromDate, int userEntityId, int userRoleId, String classId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("CurrentDate", fromDate);
        map.put("UserEntityId", userEntityId);
        map.put("UserRoleId", userRoleId);
        map.put("ClassId", classId);
        return map;
    }

    public static HashMap<String, Object> getMapSetDataMapUserEntity(int userEntityId, int userRoleId, String classId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserEntityId", userEntityId);
        map.put("UserRoleId", userRoleId);
        map.put("ClassId", classId);
        return map;
    }

    public static HashMap<String, Object> getMapSetDataMap(int userEntityId, int userRoleId, String classId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("LoginEntityId", userEntityId);
        map.put("UserRoleId", userRoleId);
        map.put("ClassId", classId);

        return map;
    }

    public static HashMap<String, Object> getMapSetDataMap(String userName, int userRoleId, String classId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("LoginEntityId", userName);
        map.put("UserRoleId", userRoleId);
        map.put("ClassId", classId);

        return map;
    }

    /**
     * Takes the role id before the entity id, the reverse of getMapSetDataMap; both are int, so
     * swapped arguments still compile and each value is sent under the other's key.
     */
    public static HashMap<String, Object> getMapSetDataForPTM(String fromDate, int userRoleId, int userEntityId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("RequestDate", fromDate);
        map.put("UserEntityId", userEntityId);
        map.put("UserRoleId", userRoleId);
        return map;
    }

    public static HashMap<String, Object> getMapSetDataForSendMessage(int ptmRequestId, String requestMessage, int createdBy) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PTMRequestId", ptmRequestId);
        map.put("RequestMessage", requestMessage);
        map.put("CreatedBy", createdBy);
        return map;
    }

    /**
     * routeId is sent as RouteId.
     */
    public static HashMap<String, Object> getCurrentLocationMap(String routeId, Calendar beginTime, Calendar endTime) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("RouteId", routeId);
        return map;
    }

    /**
     * entityIds is sent as EntityIds and executedBy as ExecutedBy.
     */
    public static HashMap<String, Object> getMarkAttandanceMap(String entityIds, int executedBy) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("EntityIds", entityIds);
        map.put("ExecutedBy", executedBy);
        return map;
    }

    /**
     * userEntityId is a String here while loginEntityId is an int; getAppendedUrlData renders
     * either through String.valueOf.
     */
    public static HashMap<String, Object> getAlertDataMap(int loginEntityId, String userEntityId, int userRoleId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("LoginEntityId", loginEntityId);
        map.put("UserEntityId", userEntityId);
        map.put("UserRoleId", userRoleId);
        return map;
    }

    public static HashMap<String, Object> getHomeMenuMap(String loginEntityId, int userRole) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserRoleId", userRole);
        map.put("LoginEntityId", loginEntityId);
        return map;
    }

    /**
     * searchText is sent as SearchText.
     */
    public static HashMap<String, Object> getBookSearchData(String searchText, int userEntityId, int userRole) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("UserRoleId", userRole);
        map.put("UserEntityId", userEntityId);
        map.put("SearchText", searchText);
        return map;
    }


    /**
     * Starts from getDeleteData's three fields and adds the return date and penalty, so any change
     * to getDeleteData also changes return requests.
     */
    public static HashMap<String, Object> getReturnData(String returnDate, String penalty, int logId, int userId, int userRole) {
        HashMap<String, Object> map = getDeleteData(logId, userId, userRole);
        map.put("ActualDateofReturn", returnDate);
        map.put("PenaltyAmount", penalty);

        return map;
    }

    public static HashMap<String, Object> getDeleteData(int logId, int userId, int userRole) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("LibraryBookLogId", logId);
        map.put("UserEntityId", userId);
        map.put("UserRoleId", userRole);
        return map;
    }

    /**
     * Appends each pair as key=value& and then drops the last character. Example: base
     * /API/ERP/AppHolidayList? with {UserEntityId=7} gives /API/ERP/AppHolidayList?UserEntityId=7.
     * Pairs follow HashMap order, not insertion order, and a null value is sent as the text null.
     * An empty map appends nothing, so the cut removes the base's own last character, such as its
     * "?"; if the base is empty too, the cut throws StringIndexOutOfBoundsException.
     */
    public static String getAppendedUrlData(String baseUrl, HashMap<String, Object> requestData) {
        StringBuilder builder = new StringBuilder(baseUrl);
        for(String key:requestData.keySet()) {
            // Uri.encode percent-encodes both key and value, so a value such as "a b" is sent as
            // a%20b, and an & inside a value cannot start a new pair.
            builder.append(Uri.encode(key))
                    .append("=")
                    .append(Uri.encode(String.valueOf(requestData.get(key))))
                    .append("&");
        }
        return builder.toString().substring(0,builder.length()-1);
    }

    public static HashMap<String, String> getDefaultHeaders(Activity activity) {
        HashMap<String, String> headers = new HashMap<>();
        // DeviceId is the Settings.Secure ANDROID_ID value, read through the activity's content
        // resolver.
        headers.put("DeviceId", Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        try {
            // versionName comes from the installed package, not from APP_VERSION. If the package
            // lookup fails, AndroidVersion is left out and the other headers are still returned.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            headers.put("AndroidVersion", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        headers.put("AppType", "android");
        // Without a user model, only DeviceId, AndroidVersion and AppType are sent; each id is
        // turned into text by concatenating it with an empty string.
        if (ModelManager.getInstance().getUserModel() != null) {
            headers.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId() + "");
            headers.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId() + "");
            headers.put("ActiveSiblingId", ModelManager.getInstance().getUserModel().getActiveSiblingId() + "");
        }
        return headers;
    }
}
