/*
 * Parses one JSON object text into a user's profile strings. These cover personal details,
 * parents, admission number, transport route, vehicle and driver, and the school's name, address,
 * phone and logo. ModelManager.setProfileModel builds it from a raw response and getProfileModel
 * hands it out. After construction, the getters and setters only read or overwrite the stored
 * strings.
 */
package com.belvinor.school.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModel {


    /**
     * All eighteen fields are Strings and stay null until the constructor assigns them, so a parse
     * failure leaves every one of them null.
     */
    private String UserPhotoPath,
            UserFullName,
            UserEmailId,
            RollNo,
            FatherName,
            MotherName,
            UserGroupName,
            AdmissionNo,
            RouteName,
            VehicleNumber,
            DriverName,
            DriverMobileNo,
            SchoolName,
            SchoolAddress,
            SchoolPhoneNo,
            SchoolLogoURL,
            PrimaryMobile,
            UserAddress;

    /**
     * Every field read here defaults to "" when its key is missing.
     */
    public ProfileModel(String data) {
        try {
            // Only this parse can throw here. If the text is not a JSON object, the catch runs
            // before any field is set, so every getter then returns null rather than the empty
            // string the defaults would give.
            JSONObject jsonObject = new JSONObject(data);
            // optString with a default never throws, so the order of these reads does not matter
            // and a missing key affects only its own field.
            UserPhotoPath = jsonObject.optString("UserPhotoPath", "");
            AdmissionNo = jsonObject.optString("AdmissionNo", "");
            DriverMobileNo = jsonObject.optString("DriverMobileNo", "");
            DriverName = jsonObject.optString("DriverName", "");
            FatherName = jsonObject.optString("FatherName", "");
            MotherName = jsonObject.optString("MotherName", "");
            RollNo = jsonObject.optString("RollNo", "");
            RouteName = jsonObject.optString("RouteName", "");
            VehicleNumber = jsonObject.optString("VehicleNumber", "");
            UserEmailId = jsonObject.optString("UserEmailId", "");
            UserFullName = jsonObject.optString("UserFullName", "");
            UserGroupName = jsonObject.optString("UserGroupName", "");
            SchoolName = jsonObject.optString("SchoolName", "");
            SchoolAddress = jsonObject.optString("SchoolAddress", "");
            SchoolPhoneNo = jsonObject.optString("SchoolPhoneNo", "");
            SchoolLogoURL = jsonObject.optString("SchoolLogoURL", "");
            PrimaryMobile = jsonObject.optString("PrimaryMobile", "");
            UserAddress = jsonObject.optString("UserAddress", "");
        } catch (JSONException e) {
            // The failure is only printed; the caller still receives an object whose fields are
            // all null.
            e.printStackTrace();
        }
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

    public String getUserEmailId() {
        return UserEmailId;
    }

    public void setUserEmailId(String userEmailId) {
        UserEmailId = userEmailId;
    }

    public String getRollNo() {
        return RollNo;
    }

    public void setRollNo(String rollNo) {
        RollNo = rollNo;
    }

    public String getFatherName() {
        return FatherName;
    }

    public void setFatherName(String fatherName) {
        FatherName = fatherName;
    }

    public String getMotherName() {
        return MotherName;
    }

    public void setMotherName(String motherName) {
        MotherName = motherName;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }

    public void setUserGroupName(String userGroupName) {
        UserGroupName = userGroupName;
    }

    public String getAdmissionNo() {
        return AdmissionNo;
    }

    public void setAdmissionNo(String admissionNo) {
        AdmissionNo = admissionNo;
    }

    public String getRouteName() {
        return RouteName;
    }

    public void setRouteName(String routeName) {
        RouteName = routeName;
    }

    public String getVehicleNumber() {
        return VehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        VehicleNumber = vehicleNumber;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public String getDriverMobileNo() {
        return DriverMobileNo;
    }

    public void setDriverMobileNo(String driverMobileNo) {
        DriverMobileNo = driverMobileNo;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getSchoolAddress() {
        return SchoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        SchoolAddress = schoolAddress;
    }

    public String getSchoolPhoneNo() {
        return SchoolPhoneNo;
    }

    public void setSchoolPhoneNo(String schoolPhoneNo) {
        SchoolPhoneNo = schoolPhoneNo;
    }

    public String getSchoolLogoURL() {
        return SchoolLogoURL;
    }

    public void setSchoolLogoURL(String schoolLogoURL) {
        SchoolLogoURL = schoolLogoURL;
    }

    public String getPrimaryMobile() {
        return PrimaryMobile;
    }

    public void setPrimaryMobile(String primaryMobile) {
        PrimaryMobile = primaryMobile;
    }

    public String getUserAddress() {
        return UserAddress;
    }

    public void setUserAddress(String userAddress) {
        UserAddress = userAddress;
    }
}
