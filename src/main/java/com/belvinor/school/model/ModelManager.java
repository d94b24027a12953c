/*
 * Caches the parsed server responses for one session in a single lazily created instance shared
 * through getInstance. Each setter takes raw response text, parses it into a model and replaces
 * the cached one. Each list getter returns that model's list, or a new empty list when nothing has
 * been stored yet, so callers can read before any data has arrived. Data that varies per class is
 * kept in maps keyed by class id, and each map is created on its first write. logOut drops the
 * instance, so the next getInstance call starts with every field empty.
 */
package com.belvinor.school.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ModelManager {
    private UserModel userModel;
    private SyllabusModel syllabusModel;
    private DocketModelList docketModelList;
    private TimeTableModel timeTableModel;
    private HashMap<String, EClassModel> eclassDatalMap;
    private HashMap<String, ArrayList<GoogleClassModel>> googleClassDatalMap;
    private HashMap<String, ArrayList<GoogleClassModel>> googleClassDataHistoryMap;
    private HolidayModel holidayModel;
    private SiblingModel siblingModel;
    private HomeWorkModel homeWorkModel;
    private HomeCategoryModel homeCategoryModel;
    private BannerModel bannerModel;
    private HashMap<String, ClassNameModel> classNameModelMap;
    private ArrayList<TeacheModel> teacherList = new ArrayList<>();
    private SubjectModel subjectModel;
    private AbsentItemModel absentItemModel;
    private AttendanceModel attandenceModel;
    private RouteModel routeModel;
    private ProfileModel profileModel;

    /**
     * Null before the first getInstance call and again after logOut; all the cached data is
     * reached through this one object.
     */
    private static ModelManager modelManager = null;

    private ModelManager() {
        modelManager = null;
    }

    /**
     * Only clears the static reference. Code that still holds the old instance keeps seeing its
     * cached data, so callers should call getInstance again after signing out.
     */
    public static void logOut() {
        modelManager = null;
    }

    /**
     * Creates the instance on first use. After logOut, the first call here returns an object whose
     * models are all null and whose teacher list is empty.
     */
    public static ModelManager getInstance() {
        if (modelManager == null) {
            modelManager = new ModelManager();
        }
        return modelManager;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(String responce) {
        userModel = new UserModel(responce);
    }

    /**
     * The JSONArray is built before the assignment, so malformed text only prints the stack trace
     * and leaves the previous route in place. setSyllabusModel, setHomeWorkModel,
     * setTimeTableModel, setHolidayModel, setSubjectModel, setAbsentItemModel and
     * setAttendanceModel follow the same pattern.
     */
    public void setRouteModel(String responce) {
        try {
            routeModel = new RouteModel(new JSONArray(responce));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setDocketModelList(String responce) {
        docketModelList = new DocketModelList(responce);
    }

    public DocketModelList getDocketModelList() {
        return docketModelList;
    }

    public void setHomeCategoryModel(String response) {
        homeCategoryModel = new HomeCategoryModel(response);
    }

    public ArrayList<HomeCategoryModel> getHomeCategories() {
        if (homeCategoryModel == null) {
            return new ArrayList<>();
        }
        return homeCategoryModel.getHomeCategoryModels();
    }

    /**
     * Returns a new list of the categories whose isDrawerMenu is false, in the order the category
     * model lists them. For example, categories A (drawer), B and C yield [B, C]. Without a stored
     * category model the result is empty.
     */
    public ArrayList<HomeCategoryModel> getDashboardCategories() {
        ArrayList<HomeCategoryModel> dashboardModel = new ArrayList<>();
        if (homeCategoryModel == null) {
            return new ArrayList<>();
        }
        for (HomeCategoryModel categoryModel : homeCategoryModel.getHomeCategoryModels()) {
            if (!categoryModel.isDrawerMenu()) {
                dashboardModel.add(categoryModel);
            }
        }
        return dashboardModel;
    }

    public void setBannerModel(String response) {
        bannerModel = new BannerModel(response);
    }

    public ArrayList<BannerModel> getBanners() {
        if (bannerModel == null) {
            return new ArrayList<>();
        }
        return bannerModel.getBannerModels();
    }


    public ArrayList<SyllabusModel> getSyllabusList() {
        if (syllabusModel == null) {
            return new ArrayList<>();
        }
        return syllabusModel.getSyllabusModels();
    }

    public void setSyllabusModel(String responce) {
        try {
            syllabusModel = new SyllabusModel(new JSONArray(responce));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public ProfileModel getProfileModel() {
        return profileModel;
    }

    public void setProfileModel(String responce) {
        profileModel = new ProfileModel(responce);
    }

    public ArrayList<HomeWorkModel> getHomeWorkModelList() {
        if (homeWorkModel == null) {
            return new ArrayList<>();
        }
        return homeWorkModel.getHomeWorkModels();
    }

    /**
     * The map is null until the first setEClassModel call, so both the null check and the key
     * check are needed before calling geteClassList. An unknown class id yields an empty list.
     */
    public ArrayList<EClassModel> getEClassModelList(String classId) {
        if (eclassDatalMap == null || !eclassDatalMap.containsKey(classId)) {
            return new ArrayList<>();
        }
        return eclassDatalMap.get(classId).geteClassList();
    }
    /**
     * Returns the stored list object itself, so a caller that edits it changes what later calls
     * return for that class id.
     */
    public ArrayList<GoogleClassModel> getGoogleClassModelList(String classId) {
        if (googleClassDatalMap == null || !googleClassDatalMap.containsKey(classId)) {
            return new ArrayList<>();
        }
        return googleClassDatalMap.get(classId);
    }

    /**
     * Stores the list as given under classId and replaces any earlier list for the same id. The
     * history map is separate, so setting one never touches the other.
     */
    public void setGoogleEclass(String classId, ArrayList<GoogleClassModel> googleClassModelArrayList) {
        if (googleClassDatalMap == null) {
            googleClassDatalMap = new HashMap<>();
        }
        googleClassDatalMap.put(classId, googleClassModelArrayList);
    }

    public ArrayList<GoogleClassModel> getGoogleClassHistoryModelList(String classId) {
        if (googleClassDataHistoryMap == null || !googleClassDataHistoryMap.containsKey(classId)) {
            return new ArrayList<>();
        }
        return googleClassDataHistoryMap.get(classId);
    }

    public void setGoogleHistoryEclass(String classId, ArrayList<GoogleClassModel> googleClassModelArrayList) {
        if (googleClassDataHistoryMap == null) {
            googleClassDataHistoryMap = new HashMap<>();
        }
        googleClassDataHistoryMap.put(classId, googleClassModelArrayList);
    }

    public void setHomeWorkModel(String response) {
        try {
            homeWorkModel = new HomeWorkModel(new JSONArray(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing happens before the map is touched, so malformed text leaves both the map and any
     * earlier entry for this class id unchanged.
     */
    public void setEClassModel(String classId, String response) {
        try {
            EClassModel eclassModel = new EClassModel(new JSONArray(response));
            if (eclassDatalMap == null) {
                eclassDatalMap = new HashMap<>();
            }
            eclassDatalMap.put(classId, eclassModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<TimeTableModel> getTimeTableModelList() {
        if (timeTableModel == null) {
            return new ArrayList<>();
        }
        return timeTableModel.getTimeTableModels();
    }

    public void setTimeTableModel(String response) {
        try {
            timeTableModel = new TimeTableModel(new JSONArray(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<HolidayModel> getHolidayModelList() {
        if (holidayModel == null) {
            return new ArrayList<>();
        }
        return holidayModel.getHolidayModels();
    }

    public void setHolidayModel(String response) {
        try {
            holidayModel = new HolidayModel(new JSONArray(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SiblingModel> getSiblingModelList() {
        if (siblingModel == null) {
            return new ArrayList<>();
        }
        return siblingModel.getSiblingModels();
    }

    public void setSiblingModel(String response) {
        siblingModel = new SiblingModel(response);
    }

    /**
     * Unlike the other lookups, this one creates the empty map on read. The result is still an
     * empty list for an unknown class id.
     */
    public ArrayList<ClassNameModel> getClassNameModelList(String classId) {
        if (classNameModelMap == null) {
            classNameModelMap = new HashMap<>();
        }
        if (classNameModelMap.containsKey(classId)) {
            return classNameModelMap.get(classId).getClassList();
        }
        return new ArrayList<>();
    }

    public void setClassNameModel(String classId, String response) {
        try {
            ClassNameModel classNameModel = new ClassNameModel(new JSONArray(response));
            if (classNameModelMap == null) {
                classNameModelMap = new HashMap<>();
            }
            classNameModelMap.put(classId, classNameModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses into a temporary model first, then clears and refills the same list object. Lists
     * handed out earlier by getTeacherList therefore show the new teachers, and malformed text
     * keeps the old ones.
     */
    public void setTeacherListModel(String response) {
        try {
            TeacheModel teacheModel = new TeacheModel(new JSONArray(response));
            if (teacherList == null) {
                teacherList = new ArrayList<>();
            } else {
                teacherList.clear();
            }
            teacherList.addAll(teacheModel.getTeacheModels());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list. The null branch is only a guard, since the field starts as an empty
     * list and setTeacherListModel never assigns null.
     */
    public ArrayList<TeacheModel> getTeacherList() {
        if (teacherList == null) {
            teacherList = new ArrayList<>();
        }
        return teacherList;
    }

    public ArrayList<SubjectModel> getSubjectModelList() {
        if (subjectModel == null) {
            return new ArrayList<>();
        }
        return subjectModel.getSubList();
    }

    public void setSubjectModel(String response) {
        try {
            subjectModel = new SubjectModel(new JSONArray(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<AbsentItemModel> getAbsentItemModelList() {
        if (absentItemModel == null) {
            return new ArrayList<>();
        }
        return absentItemModel.getabsentItemModels();
    }

    public void setAbsentItemModel(String response) {
        try {
            absentItemModel = new AbsentItemModel(new JSONArray(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public ArrayList<AttendanceModel> getAttendanceModelList() {
        if (attandenceModel == null) {
            return new ArrayList<>();
        }
        return attandenceModel.getAttandanceModels();
    }

    public void setAttendanceModel(String response) {
        try {
            attandenceModel = new AttendanceModel(new JSONArray(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RouteModel getRouteModel() {
        return routeModel;
    }

}
