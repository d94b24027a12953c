/*
 * Holds the signed-in user's profile and school settings. The String constructor parses them from
 * one JSON object text, and getters and setters then read or change them. Besides the plain
 * fields, it derives two permissions from the role id: canViewGooGleClass and canPay. It can be
 * serialized, and the no-argument constructor is private, so instances come from the String
 * constructor.
 */
package com.belvinor.school.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel implements Serializable {
    private String UserId;
    private String UserEmailId;
    private String UserName;
    private String MobileNumber;
    private int UserRoleId;
    private String CompanyId;
    private String UserAddress;
    private String UserCity;
    /**
     * Read from the CanViewClass key. It is separate from canViewGooGleClass, which looks only at
     * the role id.
     */
    private boolean canViewClass;
    private boolean IsPaymentGetway;
    private String SchoolLogoURL;
    private String SchoolName;
    private String SchoolPhoneNo;

    private String RoleName;
    private String CompanyName;
    private int GPSDeviceId;
    private String ClassName;
    private int GroupId;
    private int RouteId;
    private String RouteName;
    /**
     * The constructor does not read this field, so it stays null until setRollNo is called.
     */
    private String RollNo;
    private int UserEntityId;
    private String UserFullName;
    private String UserPhotoPath;
    private String PrimaryMobile;
    /**
     * Read from its own PhotoPath key, separate from UserPhotoPath.
     */
    private String PhotoPath;
    private boolean CanUploadImage;
    private boolean IsLibrary;
    private boolean IsRequiredAndroid;
    private String AndroidURL;
    private String AndroidMessage;
    /**
     * Kept as a string, unlike UserEntityId, which is an int.
     */
    private String ActiveSiblingId;

    /**
     * Returns the raw IsPaymentGetway flag; canPay adds the role check on top of it.
     */
    public boolean isPaymentGetway() {
        return IsPaymentGetway;
    }

    public String getPhotoPath() {
        return PhotoPath;
    }

    public String getRollNo() {
        return RollNo;
    }

    public String getAndroidMessage() {
        return AndroidMessage;
    }

    public String getAndroidURL() {
        return AndroidURL;
    }

    /**
     * Read from IsRequiredAndroid, and false when the key is missing.
     */
    public boolean isRequiredAndroid() {
        return IsRequiredAndroid;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserEmailId() {
        return UserEmailId;
    }

    public void setUserEmailId(String userEmailId) {
        UserEmailId = userEmailId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public int getUserRoleId() {
        return UserRoleId;
    }

    /**
     * Changing the role id here also changes what canViewGooGleClass and canPay return, because
     * both read it through getUserRoleId.
     */
    public void setUserRoleId(int userRoleId) {
        UserRoleId = userRoleId;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public String getUserAddress() {
        return UserAddress;
    }

    public void setUserAddress(String userAddress) {
        UserAddress = userAddress;
    }

    public String getUserCity() {
        return UserCity;
    }

    public void setUserCity(String userCity) {
        UserCity = userCity;
    }

    public boolean isCanViewClass() {
        return canViewClass;
    }

    public void setCanViewClass(boolean canViewClass) {
        this.canViewClass = canViewClass;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public int getGPSDeviceId() {
        return GPSDeviceId;
    }

    public void setGPSDeviceId(int GPSDeviceId) {
        this.GPSDeviceId = GPSDeviceId;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public int getRouteId() {
        return RouteId;
    }

    public void setRouteId(int routeId) {
        RouteId = routeId;
    }

    public String getRouteName() {
        return RouteName;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public void setRollNo(String rollNo) {
        RollNo = rollNo;
    }

    public String getSchoolLogoURL() {
        return SchoolLogoURL;
    }

    public void setSchoolLogoURL(String schoolLogoURL) {
        SchoolLogoURL = schoolLogoURL;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getSchoolPhoneNo() {
        return SchoolPhoneNo;
    }

    public void setSchoolPhoneNo(String schoolPhoneNo) {
        SchoolPhoneNo = schoolPhoneNo;
    }

    public int getUserEntityId() {
        return UserEntityId;
    }

    public void setUserEntityId(int userEntityId) {
        UserEntityId = userEntityId;
    }

    public String getUserFullName() {
        return UserFullName;
    }

    public void setUserFullName(String userFullName) {
        UserFullName = userFullName;
    }

    public String getUserPhotoPath() {
        return UserPhotoPath;
    }

    public void setUserPhotoPath(String userPhotoPath) {
        UserPhotoPath = userPhotoPath;
    }

    public String getPrimaryMobile() {
        return PrimaryMobile;
    }

    public void setPrimaryMobile(String primaryMobile) {
        PrimaryMobile = primaryMobile;
    }

    public boolean isCanUploadImage() {
        return CanUploadImage;
    }

    /**
     * Returns the ActiveSiblingId text as sent, or an empty string when the key was missing.
     */
    public String getActiveSiblingId() {
        return ActiveSiblingId;
    }

    public void setActiveSiblingId(String activeSiblingId) {
        ActiveSiblingId = activeSiblingId;
    }

    public void setCanUploadImage(boolean canUploadImage) {
        CanUploadImage = canUploadImage;
    }


    public boolean isLibrary() {
        return IsLibrary;
    }

    public void setLibrary(boolean library) {
        IsLibrary = library;
    }

    /**
     * @Description Default Constructor
     */
    private UserModel() {
    }

    /**
     * @param jsonResponse: Json which is used to create user instance
     */
    protected UserModel(String jsonResponse){
        // If the text is not a JSON object, the exception is caught and every field keeps its Java
        // default: null strings, 0 ints and false flags. UserRoleId is then 0, not -1.
        try {
            JSONObject object = new JSONObject(jsonResponse);
            // Keys are read by exact, case-sensitive name, so a key sent with different casing
            // counts as missing.
            canViewClass = object.optBoolean("CanViewClass");
            IsRequiredAndroid = object.optBoolean("IsRequiredAndroid");
            // optString gives an empty string for a missing key, so after a successful parse the
            // string fields set here are never null.
            UserId = object.optString("UserId");
            AndroidMessage = object.optString("AndroidMessage");
            ActiveSiblingId = object.optString("ActiveSiblingId");
            AndroidURL = object.optString("AndroidURL");
            ClassName = object.optString("ClassName");
            UserPhotoPath = object.optString("UserPhotoPath");
            UserFullName = object.optString("UserFullName");
            RouteName = object.optString("RouteName");
            SchoolLogoURL = object.optString("SchoolLogoURL");
            SchoolName = object.optString("SchoolName");
            SchoolPhoneNo = object.optString("SchoolPhoneNo");
            UserEmailId = object.optString("UserEmailId");
            UserName = object.optString("UserName");
            MobileNumber = object.optString("MobileNumber");
            // These four ids fall back to -1 when the key is missing, while GPSDeviceId falls back
            // to 0. Callers that test for a missing id must check for the matching value.
            UserRoleId = object.optInt("UserRoleId", -1);
            GroupId = object.optInt("GroupId", -1);
            RouteId = object.optInt("RouteId", -1);
            UserEntityId = object.optInt("UserEntityId", -1);
            CompanyId = object.optString("CompanyId");
            UserAddress = object.optString("UserAddress");
            UserCity = object.optString("UserCity");
            PhotoPath = object.optString("PhotoPath");
            RoleName = object.optString("RoleName");
            CompanyName = object.optString("CompanyName");
            PrimaryMobile = object.optString("PrimaryMobile");
            // These three flags default to false when their key is missing, the same as the
            // optBoolean calls above that take no default.
            CanUploadImage = object.optBoolean("CanUploadImage",false);
            IsLibrary = object.optBoolean("IsLibrary",false);
            IsPaymentGetway = object.optBoolean("IsPaymentGetway",false);
            GPSDeviceId = object.optInt("GPSDeviceId",0);

        } catch (JSONException e) {
            // Only the JSONObject construction can throw here, since the opt calls return defaults
            // instead, so a caught error means no field was set.
            e.printStackTrace();
        }
    }

    /**
     * True only for role ids 1 and 2. For example, a reply without UserRoleId gives -1 and so
     * false, and a failed parse, which leaves 0, also gives false.
     */
    public boolean canViewGooGleClass(){
        return getUserRoleId() == 1 || getUserRoleId() == 2;
    }
    /**
     * Needs both role id 5 and the IsPaymentGetway flag. Role 5 with the flag false, or the flag
     * true with any other role, gives false.
     */
    public boolean canPay(){
        return getUserRoleId() == 5 && isPaymentGetway();
    }
}
