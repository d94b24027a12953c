// Stands in for the school's ERP server: a test/run replacement, not the real server.
// School holds the data loaded from /school.json (classpath) and the state that writes change.
package erpserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class School {

    // ------------------------------------------------------------------ data, as laid out in school.json

    static final class Info { String name, address, phone, logo, city, companyId, companyName; int academicYearId; }
    static final class Role { String name; boolean canViewClass, canUploadImage, isLibrary, isPaymentGateway; }
    static final class Clazz { int id; String name; }
    static final class User {
        int id, role, routeId; String login, password, name, email, mobile, address, photo;
        List<Integer> classes = new ArrayList<>(), children = new ArrayList<>();
    }
    static final class Pupil { int id, classId, routeId; String name, rollNo, admissionNo, father, mother, mobile, email, address, photo; }
    static final class MenuItem { String name, icon; }
    static final class Menu { List<String> tiles = new ArrayList<>(), drawer = new ArrayList<>(); }
    static final class Subject { int id, teacherId; String name; }
    static final class Syllabus { int classId; String text; }
    static final class Holiday { int from, to; String reason; }
    static final class Homework {
        int id, classId, day, deadline, subjectId, teacherId; String desc = "", instructions = "", file = "";
        transient LocalDate date, due;
    }
    static final class Submission { int homeworkId, pupilId, by; String file; }
    static final class AttendanceSeed { int from; String time; Map<String, List<Integer>> absent = new HashMap<>(); }
    static final class FeePlan { String installment, amount; int due, gateway; }
    static final class Payment { int pupilId, day, collectionId; String installment, mode; }
    static final class Book { int id; String title, author, publisher, barcode; }
    static final class Loan {
        int id, bookId, userId, issued, due; Integer returned, penalty;
        transient LocalDate issuedOn, dueOn, returnedOn;
    }
    static final class Msg { int by, day; String time, text; transient int id; transient LocalDateTime at; }
    static final class Ptm { int id, day, teacherId, pupilId, parentId; List<Msg> messages = new ArrayList<>(); transient LocalDate date; }
    static final class Alert { int pupilId, day; String time, message; transient LocalDateTime at; }
    static final class OnlineClass {
        int classId, day, subjectId; String start, end, desc, meeting = "", recording = "";
        transient LocalDate date;
    }
    static final class Eclass { int id, classId, day, by; String file, desc; transient LocalDate date; }
    static final class Route {
        int id, deviceId, start; String name, vehicle, driver, driverMobile, deviceName;
        List<List<Object>> points = new ArrayList<>();
        transient int pos; transient LocalDateTime fixAt;
    }
    static final class Seed {
        Info school; Map<String, Map<String, String>> gateways; int libraryFinePerDay;
        Map<String, Role> roles; List<Clazz> classes; List<User> users; List<Pupil> pupils;
        Map<String, MenuItem> menuItems; Map<String, Menu> menus; List<String> banners;
        List<Subject> subjects; List<List<String>> periods; Map<String, Map<String, List<Integer>>> timetable;
        List<Syllabus> syllabus; List<Holiday> holidays; List<Homework> homework; List<Submission> submissions;
        AttendanceSeed attendance; Map<String, List<FeePlan>> feePlans; List<Payment> payments;
        List<Book> books; List<Loan> loans; List<Ptm> ptm; List<Alert> alerts;
        List<OnlineClass> onlineClasses; List<Eclass> eclass; List<Route> routes;
    }

    /** A fee installment of one pupil (built from the class fee plan and the payments). */
    static final class Fee {
        int id, pupilId, gateway, collectionId; String installment, amount, paidAmount = "", mode = "", reference = "";
        LocalDate due, paidOn;
        boolean paid() { return paidOn != null; }
    }
    /** An online payment opened by InitializePayment. */
    static final class Order { String id; int feeId, gateway; String state = "OPEN"; }

    // ------------------------------------------------------------------ state

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MMM/yyyy hh:mm a", Locale.US);
    static final DateTimeFormatter FIX = DateTimeFormatter.ofPattern("dd/MMM/yyyy hh:mm:ss a", Locale.US);
    static final String ABSENT = "";

    final Seed s;
    final LocalDate startDay;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Pupil> pupils = new LinkedHashMap<>();
    final Map<Integer, Clazz> classes = new LinkedHashMap<>();
    final Map<Integer, Subject> subjects = new LinkedHashMap<>();
    /** date -> pupil id -> arrival time, or ABSENT. */
    final Map<LocalDate, Map<Integer, String>> attendance = new HashMap<>();
    final List<Fee> fees = new ArrayList<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000, nextCollection = 9500;

    static School load() {
        InputStream in = School.class.getResourceAsStream("/school.json");
        if (in == null) throw new IllegalStateException("/school.json is not on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new School(GSON.fromJson(r, Seed.class), LocalDate.now());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    School(Seed seed, LocalDate today) {
        s = seed;
        startDay = today;
        LocalDateTime now = LocalDateTime.now();
        for (User u : s.users) users.put(u.id, u);
        for (Pupil p : s.pupils) pupils.put(p.id, p);
        for (Clazz c : s.classes) classes.put(c.id, c);
        for (Subject x : s.subjects) subjects.put(x.id, x);
        for (Homework h : s.homework) { h.date = today.plusDays(h.day); h.due = today.plusDays(h.deadline); nextId = Math.max(nextId, h.id + 1); }
        for (OnlineClass o : s.onlineClasses) o.date = today.plusDays(o.day);
        for (Eclass e : s.eclass) { e.date = today.plusDays(e.day); nextId = Math.max(nextId, e.id + 1); }
        for (Alert a : s.alerts) a.at = at(today.plusDays(a.day), a.time);
        for (Loan l : s.loans) {
            l.issuedOn = today.plusDays(l.issued); l.dueOn = today.plusDays(l.due);
            l.returnedOn = l.returned == null ? null : today.plusDays(l.returned);
            nextId = Math.max(nextId, l.id + 1);
        }
        for (Ptm q : s.ptm) {
            q.date = today.plusDays(q.day);
            nextId = Math.max(nextId, q.id + 1);
        }
        for (Ptm q : s.ptm) {
            for (int i = 0; i < q.messages.size(); i++) {
                Msg m = q.messages.get(i);
                m.id = i == 0 ? q.id : nextId++;
                m.at = at(today.plusDays(m.day), m.time);
            }
        }
        for (Route r : s.routes) { r.pos = Math.max(0, Math.min(r.start, r.points.size() - 1)); r.fixAt = now; }
        LocalTime base = LocalTime.parse(s.attendance.time, TIME);
        for (int d = s.attendance.from; d <= 0; d++) {
            List<Integer> away = s.attendance.absent.containsKey("" + d) ? s.attendance.absent.get("" + d) : Collections.<Integer>emptyList();
            Map<Integer, String> day = new HashMap<>();
            for (Pupil p : s.pupils) day.put(p.id, away.contains(p.id) ? ABSENT : base.plusMinutes((p.id * 7 + d) % 15).format(TIME));
            attendance.put(today.plusDays(d), day);
        }
        int feeId = 1;
        for (Pupil p : s.pupils) {
            List<FeePlan> plan = s.feePlans.get("" + p.classId);
            if (plan == null) continue;
            for (FeePlan fp : plan) {
                Fee f = new Fee();
                f.id = feeId++; f.pupilId = p.id; f.installment = fp.installment; f.amount = fp.amount;
                f.due = today.plusDays(fp.due); f.gateway = fp.gateway;
                for (Payment pay : s.payments) {
                    if (pay.pupilId == p.id && pay.installment.equals(fp.installment)) {
                        f.paidOn = today.plusDays(pay.day); f.paidAmount = fp.amount; f.collectionId = pay.collectionId; f.mode = pay.mode;
                        nextCollection = Math.max(nextCollection, pay.collectionId + 1);
                    }
                }
                fees.add(f);
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    static final String[] ENDPOINTS = {
        "AppLoginUser", "AppMenuList", "AppBannerList", "AppGroupList", "AppUseProfile", "AppChangePassword", "AppSiblingList",
        "AppTimeTable", "AppSyllabus", "AppSubjectList", "AppHolidayList", "AppHomework", "AppHomeworkDetailById",
        "AppHomeworkMultipleUpload", "AppHomeworkByStudent", "AppAbsentReport", "AppAttendance", "AppUserListForMark",
        "AppMarkAttendance", "AppClassStudentList", "AppLibraryUserList", "AppFeeUserList", "AppUploadProfileImage",
        "GetAlertList", "GetAppFeeList", "InitializePayment", "ProcessPayment", "AppOnlineClassMeetingList",
        "AppOnlineClassRecordingList", "AppEclassList", "AppEclassMultipleUpload", "DeleteEclass", "ServicePTMRequestList",
        "ServicePTMRequestDetailById", "ServiceRequestLog", "DeletePTMRequest", "ServiceInsertRequest", "AppTeacherList",
        "ServiceLibraryAssignedList", "ServiceLibraryReturnedList", "ServiceLibraryUserData", "ServiceLibraryLogInsert",
        "ServiceLibraryReturn", "ServiceLibraryDelete", "ServiceLibraryBookList", "GetAppBookList", "AppRouteList",
        "AppAppDeviceList", "AppLocationData", "AppCurrentLocation", "MapAllLocationData"};
    /** GET endpoints that change state: an identical repeat within a few seconds (a Volley retry) gets the first answer. */
    static final List<String> WRITES = java.util.Arrays.asList("AppChangePassword", "AppMarkAttendance", "InitializePayment",
        "ProcessPayment", "DeleteEclass", "ServiceRequestLog", "DeletePTMRequest", "ServiceInsertRequest",
        "ServiceLibraryLogInsert", "ServiceLibraryReturn", "ServiceLibraryDelete");
    static final long REPEAT_MS = 3000;
    private final Map<String, Object[]> recent = new HashMap<>();

    static boolean known(String name) {
        for (String e : ENDPOINTS) if (e.equalsIgnoreCase(name)) return true;
        return false;
    }

    /** Answers one /API/ERP/ request with a JSON-able value (Map, List), or null for an unknown endpoint. */
    synchronized Object api(ErpServer.Req r) {
        String key = null;
        if (WRITES.contains(r.name) && r.files.isEmpty()) {
            key = r.name + "|" + new java.util.TreeMap<>(r.q) + "|" + r.header("LoginEntityId");
            long now = System.currentTimeMillis();
            recent.values().removeIf(v -> now - (Long) v[0] > REPEAT_MS);
            Object[] hit = recent.get(key);
            if (hit != null) return hit[1];
        }
        Object out = route(r);
        if (key != null) recent.put(key, new Object[]{System.currentTimeMillis(), out});
        return out;
    }

    private Object route(ErpServer.Req r) {
        switch (r.name) {
            case "AppLoginUser": return login(r);
            case "AppMenuList": return menu(r);
            case "AppBannerList": return banners(r);
            case "AppGroupList": return groups(r);
            case "AppUseProfile": return profile(r);
            case "AppChangePassword": return changePassword(r);
            case "AppSiblingList": return siblings(r);
            case "AppTimeTable": return timeTable(r);
            case "AppSyllabus": return syllabus(r);
            case "AppSubjectList": return subjectList(r);
            case "AppHolidayList": return holidays();
            case "AppHomework": return homework(r);
            case "AppHomeworkDetailById": return homeworkDetail(r);
            case "AppHomeworkMultipleUpload": return uploadHomework(r);
            case "AppHomeworkByStudent": return submitHomework(r);
            case "AppAbsentReport": return attendanceReport(r, false);
            case "AppAttendance": return attendanceReport(r, true);
            case "AppUserListForMark": return markList(r);
            case "AppMarkAttendance": return markAttendance(r);
            case "AppClassStudentList": case "AppLibraryUserList": case "AppFeeUserList": return classPupils(r);
            case "AppUploadProfileImage": return uploadPhoto(r);
            case "GetAlertList": return alerts(r);
            case "GetAppFeeList": return feeList(r);
            case "InitializePayment": return initializePayment(r);
            case "ProcessPayment": return processPayment(r);
            case "AppOnlineClassMeetingList": return onlineClasses(r, false);
            case "AppOnlineClassRecordingList": return onlineClasses(r, true);
            case "AppEclassList": return eclassList(r);
            case "AppEclassMultipleUpload": return uploadEclass(r);
            case "DeleteEclass": return deleteEclass(r);
            case "ServicePTMRequestList": return ptmList(r);
            case "ServicePTMRequestDetailById": return ptmThread(r);
            case "ServiceRequestLog": return ptmSend(r);
            case "DeletePTMRequest": return ptmDelete(r);
            case "ServiceInsertRequest": return ptmInsert(r);
            case "AppTeacherList": return teachers(r);
            case "ServiceLibraryAssignedList": return loans(r, false);
            case "ServiceLibraryReturnedList": return loans(r, true);
            case "ServiceLibraryUserData": return libraryUsers(r);
            case "ServiceLibraryLogInsert": return issueBook(r);
            case "ServiceLibraryReturn": return returnBook(r);
            case "ServiceLibraryDelete": return deleteLoan(r);
            case "ServiceLibraryBookList": return bookList(r);
            case "GetAppBookList": return myBooks(r);
            case "AppRouteList": case "AppAppDeviceList": return routes();
            case "AppLocationData": return locationHistory(r);
            case "AppCurrentLocation": return currentLocation(r);
            case "MapAllLocationData": return allLocations();
            default: return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }
    static Map<String, Object> status(boolean ok, String msg) { return o("Status", ok, "Message", msg); }
    static Map<String, Object> code(int c, String msg) { return o("errorCode", c, "errorMessage", msg); }
    static Map<String, Object> codeText(String c, String msg, List<?> data) { return o("errorCode", c, "errorMessage", msg, "data", data); }
    static String day(LocalDate d) { return d == null ? "" : d.format(DAY); }
    static LocalDateTime at(LocalDate d, String time) {
        try { return d.atTime(LocalTime.parse(time, TIME)); } catch (RuntimeException e) { return d.atTime(9, 0); }
    }
    static LocalDate today() { return LocalDate.now(); }

    /** Reads request dates: dd/MM/yyyy, yyyy-MM-dd or dd/MMM/yyyy; null when unreadable. */
    static LocalDate parseDate(String v) {
        if (v == null) return null;
        v = v.trim();
        for (String f : new String[]{"d/M/yyyy", "yyyy-M-d", "d/MMM/yyyy", "d-M-yyyy"}) {
            try { return LocalDate.parse(v, DateTimeFormatter.ofPattern(f, Locale.US)); } catch (RuntimeException ignored) { }
        }
        return null;
    }
    static int toInt(String v, int def) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return def; }
    }
    static double toNumber(String v) {
        try { return Double.parseDouble(v.trim()); } catch (RuntimeException e) { return Double.NaN; }
    }
    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String x : csv.split(",")) { int v = toInt(x, Integer.MIN_VALUE); if (v != Integer.MIN_VALUE && !out.contains(v)) out.add(v); }
        return out;
    }
    /** Absolute URL of a data or uploaded file, built from the request's Host. */
    static String url(ErpServer.Req r, String file) {
        if (file == null || file.isEmpty()) return "";
        return file.startsWith("http://") || file.startsWith("https://") ? file : r.base + "/files/" + file;
    }
    static boolean has(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    Role role(int id) {
        Role x = s.roles.get("" + id);
        if (x == null) { x = new Role(); x.name = id > 3 ? "Parent" : "Staff"; x.isPaymentGateway = id > 3; }
        return x;
    }
    String className(int id) { Clazz c = classes.get(id); return c == null ? "" : c.name; }
    String subjectName(int id) { Subject x = subjects.get(id); return x == null ? "" : x.name; }
    String userName(int id) { User u = users.get(id); return u == null ? "" : u.name; }
    Route route(int id) { for (Route r : s.routes) if (r.id == id) return r; return null; }
    String entityName(int id) {
        if (users.containsKey(id)) return users.get(id).name;
        if (pupils.containsKey(id)) return pupils.get(id).name;
        return "User " + id;
    }
    String entityPhoto(int id) {
        if (users.containsKey(id)) return users.get(id).photo;
        if (pupils.containsKey(id)) return pupils.get(id).photo;
        return "";
    }
    String academicYear() {
        int y = startDay.getMonthValue() >= 4 ? startDay.getYear() : startDay.getYear() - 1;
        return y + "-" + String.format("%02d", (y + 1) % 100);
    }

    /** The logged-in user: header LoginEntityId, else the query's LoginEntityId or UserEntityId. */
    int me(ErpServer.Req r) {
        int id = toInt(r.header("LoginEntityId"), -1);
        if (id < 0) id = r.i("LoginEntityId", -1);
        if (id < 0) id = r.i("UserEntityId", -1);
        return id;
    }
    int roleOf(ErpServer.Req r) {
        int role = r.i("UserRoleId", -1);
        if (role < 0) role = toInt(r.header("UserRoleId"), -1);
        if (role < 0 && users.containsKey(me(r))) role = users.get(me(r)).role;
        return role;
    }
    boolean pupilSide(ErpServer.Req r) {
        int role = roleOf(r);
        return role > 3 || (role < 0 && pupilFor(me(r), r) != null);
    }
    /**
     * The pupil an id stands for: a pupil's own id, or a parent's active child (the ActiveSiblingId
     * header or form field when it names one of the parent's children, else the first child).
     */
    Pupil pupilFor(int id, ErpServer.Req r) {
        if (pupils.containsKey(id)) return pupils.get(id);
        User u = users.get(id);
        if (u == null || u.children.isEmpty()) return null;
        int active = toInt(r.header("ActiveSiblingId"), -1);
        return pupils.get(u.children.contains(active) ? active : u.children.get(0));
    }
    /** The class a class-based request is about: the active pupil's class on the pupil side, else ClassId. */
    Clazz classFor(ErpServer.Req r) {
        if (pupilSide(r)) {
            int id = r.i("UserEntityId", r.i("LoginEntityId", me(r)));
            Pupil p = pupilFor(id, r);
            if (p == null) p = pupilFor(me(r), r);
            if (p != null) return classes.get(p.classId);
        }
        return classes.get(r.i("ClassId", -1));
    }
    List<Pupil> pupilsOf(int classId) {
        List<Pupil> out = new ArrayList<>();
        for (Pupil p : s.pupils) if (p.classId == classId) out.add(p);
        out.sort(Comparator.comparingInt(p -> toInt(p.rollNo, 999)));
        return out;
    }
    Map<String, Object> pupilRow(ErpServer.Req r, Pupil p) {
        return o("UserEntityId", "" + p.id, "UserRoleId", "5", "UserFullName", p.name, "RollNo", p.rollNo,
            "PrimaryMobile", p.mobile, "FatherName", p.father, "UserPhotoPath", url(r, p.photo),
            "ClassName", className(p.classId), "UserGroupName", className(p.classId));
    }
    Map<String, Object> staffRow(ErpServer.Req r, User u) {
        return o("UserEntityId", "" + u.id, "UserRoleId", "" + u.role, "UserFullName", u.name, "RollNo", "",
            "PrimaryMobile", u.mobile, "FatherName", "", "UserPhotoPath", url(r, u.photo),
            "ClassName", role(u.role).name, "UserGroupName", role(u.role).name);
    }
    String saveUpload(ErpServer.Part p) {
        String name = p.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) name = "file";
        if (!name.contains(".")) name += ErpServer.sniffExtension(p.data);
        name = "up" + (nextId++) + "_" + name;
        uploads.put(name, p.data);
        return name;
    }
    static String extension(String file) {
        int dot = file.lastIndexOf('.');
        return dot < 0 ? "" : file.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
    byte[] file(String name) {
        synchronized (this) { if (uploads.containsKey(name)) return uploads.get(name); }
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".")) return null;
        try (InputStream in = School.class.getResourceAsStream("/files/" + name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ session and home

    Object login(ErpServer.Req r) {
        String id = r.p("LoginId"), pw = r.raw("UserPassword");
        for (User u : s.users) {
            if (!id.isEmpty() && u.login.equalsIgnoreCase(id) && u.password.equals(pw)) return userJson(r, u);
        }
        return status(false, "Invalid Login Id or Password");
    }

    Map<String, Object> userJson(ErpServer.Req r, User u) {
        Role ro = role(u.role);
        Pupil p = u.children.isEmpty() ? null : pupils.get(u.children.get(0));
        int classId = p != null ? p.classId : u.classes.isEmpty() ? 0 : u.classes.get(0);
        Route rt = route(p == null ? u.routeId : p.routeId);
        return o("Status", true, "Message", "Welcome " + u.name,
            "UserEntityId", u.id, "UserRoleId", u.role, "RoleName", ro.name, "UserId", u.login, "UserName", u.name,
            "UserFullName", p != null ? p.name : u.name, "GroupId", classId, "ClassName", className(classId),
            "RouteId", rt == null ? 0 : rt.id, "RouteName", rt == null ? "" : rt.name, "GPSDeviceId", rt == null ? 0 : rt.deviceId,
            "ActiveSiblingId", p == null ? "" : "" + p.id, "RollNo", p == null ? "" : p.rollNo,
            "CanViewClass", ro.canViewClass, "CanUploadImage", ro.canUploadImage, "IsLibrary", ro.isLibrary,
            "IsPaymentGetway", ro.isPaymentGateway, "IsRequiredAndroid", false, "AndroidURL", "", "AndroidMessage", "",
            "UserPhotoPath", url(r, p != null ? p.photo : u.photo), "PhotoPath", url(r, u.photo),
            "SchoolLogoURL", url(r, s.school.logo), "SchoolName", s.school.name, "SchoolPhoneNo", s.school.phone,
            "UserEmailId", u.email, "MobileNumber", u.mobile, "PrimaryMobile", p != null ? p.mobile : u.mobile,
            "CompanyId", s.school.companyId, "CompanyName", s.school.companyName, "UserAddress", u.address, "UserCity", s.school.city);
    }

    Object menu(ErpServer.Req r) {
        int role = roleOf(r);
        List<Object> out = new ArrayList<>();
        Menu m = s.menus.get("" + role);
        if (m == null) return out;
        int n = 1;
        for (int pass = 0; pass < 2; pass++) {
            for (String action : pass == 0 ? m.tiles : m.drawer) {
                MenuItem it = s.menuItems.get(action);
                out.add(o("MenuId", n++, "MenuName", it == null ? action : it.name, "MenuAction", action,
                    "MenuIcon", it == null ? "" : url(r, it.icon), "UserRoleID", "" + role, "IsActive", true, "isDrawerMenu", pass == 1));
            }
        }
        return out;
    }

    Object banners(ErpServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < s.banners.size(); i++) out.add(o("AppBannerId", "" + (i + 1), "BannerImage", url(r, s.banners.get(i))));
        return out;
    }

    /** Classes a user may pick: all for admins, own classes for teachers, the active child's class for parents. */
    Object groups(ErpServer.Req r) {
        int id = r.i("LoginEntityId", me(r));
        List<Integer> ids = new ArrayList<>();
        Pupil p = pupilFor(id, r);
        User u = users.get(id);
        if (p != null) ids.add(p.classId);
        else if (u != null && u.role <= 2) ids.addAll(classes.keySet());
        else if (u != null) ids.addAll(u.classes);
        List<Object> out = new ArrayList<>();
        for (int c : ids) if (classes.containsKey(c)) out.add(o("GroupId", "" + c, "GroupName", className(c), "IsClassType", "1"));
        return out;
    }

    Object profile(ErpServer.Req r) {
        int id = r.i("UserEntityId", me(r));
        Pupil p = pupilFor(id, r);
        Info sc = s.school;
        if (p != null) {
            Route rt = route(p.routeId);
            User parent = users.get(id);
            String email = !p.email.isEmpty() ? p.email : parent == null ? "" : parent.email;
            return o("UserEntityId", "" + p.id, "UserFullName", p.name, "AdmissionNo", p.admissionNo, "RollNo", p.rollNo,
                "UserGroupName", className(p.classId), "FatherName", p.father, "MotherName", p.mother,
                "PrimaryMobile", p.mobile, "UserEmailId", email, "UserAddress", p.address, "UserPhotoPath", url(r, p.photo),
                "RouteName", rt == null ? "" : rt.name, "VehicleNumber", rt == null ? "" : rt.vehicle,
                "DriverName", rt == null ? "" : rt.driver, "DriverMobileNo", rt == null ? "" : rt.driverMobile,
                "SchoolName", sc.name, "SchoolAddress", sc.address, "SchoolPhoneNo", sc.phone, "SchoolLogoURL", url(r, sc.logo));
        }
        User u = users.get(id);
        if (u == null) return status(false, "User not found");
        List<String> names = new ArrayList<>();
        for (int c : u.classes) names.add(className(c));
        return o("UserEntityId", "" + u.id, "UserFullName", u.name, "AdmissionNo", "", "RollNo", "",
            "UserGroupName", String.join(", ", names), "FatherName", "", "MotherName", "", "PrimaryMobile", u.mobile,
            "UserEmailId", u.email, "UserAddress", u.address, "UserPhotoPath", url(r, u.photo), "RouteName", "",
            "VehicleNumber", "", "DriverName", "", "DriverMobileNo", "",
            "SchoolName", sc.name, "SchoolAddress", sc.address, "SchoolPhoneNo", sc.phone, "SchoolLogoURL", url(r, sc.logo));
    }

    Object changePassword(ErpServer.Req r) {
        User u = users.get(r.i("LoginEntityId", -1));
        String pw = r.raw("UserPassword");
        if (u == null) return status(false, "User not found");
        if (pw.trim().isEmpty()) return status(false, "Password must not be empty");
        u.password = pw;
        return status(true, "Password changed successfully");
    }

    Object siblings(ErpServer.Req r) {
        User u = users.get(me(r));
        List<Object> out = new ArrayList<>();
        if (u == null) return out;
        for (int id : u.children) {
            Pupil p = pupils.get(id);
            if (p != null) out.add(o("UserEntityId", "" + p.id, "UserFullName", p.name, "UserGroupName", className(p.classId),
                "UserPhotoPath", url(r, p.photo), "PrimaryMobile", p.mobile, "RollNo", p.rollNo));
        }
        return out;
    }

    // ------------------------------------------------------------------ academic

    Object timeTable(ErpServer.Req r) {
        Clazz c = classFor(r);
        LocalDate d = r.has("CurrentDate") ? parseDate(r.p("CurrentDate")) : today();
        List<Object> out = new ArrayList<>();
        if (c == null || d == null || !s.timetable.containsKey("" + c.id)) return out;
        String wd = d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US).toUpperCase(Locale.US);
        List<Integer> subs = s.timetable.get("" + c.id).get(wd);
        if (subs == null || d.getDayOfWeek() == DayOfWeek.SUNDAY) return out;
        for (int i = 0; i < subs.size() && i < s.periods.size(); i++) {
            Subject x = subjects.get(subs.get(i));
            out.add(o("ClassName", c.name, "Date", day(d), "StartTime", s.periods.get(i).get(0), "EndTime", s.periods.get(i).get(1),
                "SubjectName", x == null ? "" : x.name, "TeacherName", x == null ? "" : userName(x.teacherId), "Period", "" + (i + 1)));
        }
        return out;
    }

    Object syllabus(ErpServer.Req r) {
        Clazz c = classFor(r);
        List<Object> out = new ArrayList<>();
        if (c == null) return out;
        for (Syllabus x : s.syllabus) if (x.classId == c.id) out.add(o("ClassName", c.name, "SyllabusDescription", x.text, "ClassId", "" + c.id));
        return out;
    }

    Object subjectList(ErpServer.Req r) {
        Clazz c = classes.get(r.i("ClassId", -1));
        List<Integer> ids = new ArrayList<>();
        if (c != null && s.timetable.containsKey("" + c.id)) {
            for (List<Integer> dayList : s.timetable.get("" + c.id).values()) for (int id : dayList) if (!ids.contains(id)) ids.add(id);
            Collections.sort(ids);
        } else ids.addAll(subjects.keySet());
        List<Object> out = new ArrayList<>();
        for (int id : ids) out.add(o("SubjectId", "" + id, "SubjectName", subjectName(id)));
        return out;
    }

    Object holidays() {
        List<Object> out = new ArrayList<>();
        for (Holiday h : s.holidays) out.add(o("HolidayStartDate", day(startDay.plusDays(h.from)), "HolidayEndDate", day(startDay.plusDays(h.to)), "Reason", h.reason));
        return out;
    }

    Map<String, Object> homeworkRow(ErpServer.Req r, Homework h, Submission sub) {
        Pupil p = sub == null ? null : pupils.get(sub.pupilId);
        return o("HomeworkId", "" + h.id, "ClassName", className(h.classId), "HomeworkImageURL", url(r, sub == null ? h.file : sub.file),
            "Deadline", day(h.due), "HomeworkDate", day(h.date), "HomeworkDesc", h.desc, "Instructions", h.instructions,
            "SubjectName", subjectName(h.subjectId), "TeacherName", userName(h.teacherId),
            "UserFullName", p != null ? p.name : sub != null ? entityName(sub.by) : userName(h.teacherId),
            "CreatedBy", sub == null ? h.teacherId : sub.by);
    }

    Homework homeworkById(int id) {
        for (Homework h : s.homework) if (h.id == id) return h;
        return null;
    }

    Object homework(ErpServer.Req r) {
        Clazz c = classFor(r);
        LocalDate d = r.has("CurrentDate") ? parseDate(r.p("CurrentDate")) : today();
        List<Object> out = new ArrayList<>();
        if (c == null || d == null) return out;
        for (Homework h : s.homework) if (h.classId == c.id && h.date.equals(d)) out.add(homeworkRow(r, h, null));
        return out;
    }

    Object homeworkDetail(ErpServer.Req r) {
        Homework h = homeworkById(r.i("HomeworkId", -1));
        List<Object> out = new ArrayList<>();
        if (h == null) return out;
        for (Submission sub : s.submissions) if (sub.homeworkId == h.id) out.add(homeworkRow(r, h, sub));
        return out;
    }

    /** Teacher upload: one homework per chosen class and attached file, given today, due on the Deadline sent (else tomorrow). */
    Object uploadHomework(ErpServer.Req r) {
        int by = r.i("CreatedBy", me(r));
        List<Integer> cls = new ArrayList<>();
        for (int c : ids(r.p("ClassId"))) if (classes.containsKey(c)) cls.add(c);
        if (cls.isEmpty()) return status(false, "Please select at least one class");
        if (r.files.isEmpty()) return status(false, "Please attach at least one file");
        LocalDate due = parseDate(r.p("Deadline"));
        int subject = r.i("SubjectId", -1);
        if (!subjects.containsKey(subject)) {
            subject = 0;
            for (Subject x : s.subjects) if (x.teacherId == by) { subject = x.id; break; }
        }
        String desc = r.p("HomeworkDesc").isEmpty() ? r.p("Description") : r.p("HomeworkDesc");
        List<String> names = new ArrayList<>();
        for (ErpServer.Part f : r.files) {
            String file = saveUpload(f);
            for (int c : cls) {
                Homework h = new Homework();
                h.id = nextId++; h.classId = c; h.teacherId = by; h.subjectId = subject; h.file = file;
                h.date = today(); h.due = due != null ? due : today().plusDays(1);
                h.desc = desc.isEmpty() ? "Homework from " + entityName(by) + ": see the attached file." : desc;
                h.instructions = r.p("Instructions");
                s.homework.add(h);
            }
        }
        for (int c : cls) names.add(className(c));
        return status(true, "Homework uploaded for " + String.join(", ", names));
    }

    /** Pupil (or parent) upload of a homework answer: one submission per attached file. */
    Object submitHomework(ErpServer.Req r) {
        Homework h = homeworkById(r.i("HomeworkId", -1));
        if (h == null) return status(false, "Homework not found");
        int by = r.i("CreatedBy", me(r));
        Pupil p = pupilFor(by, r);
        if (p == null) return status(false, "Student not found");
        if (r.files.isEmpty()) return status(false, "Please attach at least one file");
        for (ErpServer.Part f : r.files) {
            Submission sub = new Submission();
            sub.homeworkId = h.id; sub.pupilId = p.id; sub.by = by; sub.file = saveUpload(f);
            s.submissions.add(sub);
        }
        return status(true, "Homework submitted for " + p.name);
    }

    // ------------------------------------------------------------------ attendance

    Map<String, Object> attendanceRow(ErpServer.Req r, Pupil p, LocalDate d, String mark) {
        Map<String, Object> m = pupilRow(r, p);
        m.put("AlertCategory", mark == null ? "Not Marked" : ABSENT.equals(mark) ? "Absent" : "Present");
        m.put("Date", day(d));
        m.put("Time", mark == null || ABSENT.equals(mark) ? "" : mark);
        return m;
    }

    /** Class viewers: the class's absent (or present) pupils that day. Pupil side: the pupil's absent (present) days of that month. */
    Object attendanceReport(ErpServer.Req r, boolean present) {
        LocalDate d = r.has("CurrentDate") ? parseDate(r.p("CurrentDate")) : today();
        List<Object> out = new ArrayList<>();
        if (d == null) return out;
        if (pupilSide(r)) {
            Pupil p = pupilFor(r.i("UserEntityId", me(r)), r);
            if (p == null) return out;
            for (LocalDate x = d.withDayOfMonth(1); x.getMonth() == d.getMonth(); x = x.plusDays(1)) {
                Map<Integer, String> marks = attendance.get(x);
                String mark = marks == null ? null : marks.get(p.id);
                if (mark != null && ABSENT.equals(mark) != present) out.add(attendanceRow(r, p, x, mark));
            }
            return out;
        }
        Clazz c = classFor(r);
        Map<Integer, String> marks = attendance.get(d);
        if (c == null || marks == null) return out;
        for (Pupil p : pupilsOf(c.id)) {
            String mark = marks.get(p.id);
            if (mark != null && ABSENT.equals(mark) != present) out.add(attendanceRow(r, p, d, mark));
        }
        return out;
    }

    Object markList(ErpServer.Req r) {
        LocalDate d = r.has("CurrentDate") ? parseDate(r.p("CurrentDate")) : today();
        Clazz c = classFor(r);
        List<Object> out = new ArrayList<>();
        if (c == null || d == null) return out;
        Map<Integer, String> marks = attendance.get(d);
        for (Pupil p : pupilsOf(c.id)) out.add(attendanceRow(r, p, d, marks == null ? null : marks.get(p.id)));
        return out;
    }

    /** Today's attendance: the listed pupils are present, their classmates absent (the app sends no date or class). */
    Object markAttendance(ErpServer.Req r) {
        List<Pupil> listed = new ArrayList<>();
        for (int id : ids(r.p("EntityIds"))) if (pupils.containsKey(id)) listed.add(pupils.get(id));
        if (listed.isEmpty()) return status(false, "No valid students selected");
        LocalDate d = today();
        Map<Integer, String> marks = attendance.get(d);
        if (marks == null) attendance.put(d, marks = new HashMap<>());
        List<Integer> cls = new ArrayList<>();
        for (Pupil p : listed) if (!cls.contains(p.classId)) cls.add(p.classId);
        int here = 0, away = 0;
        String now = LocalTime.now().format(TIME);
        for (int c : cls) {
            for (Pupil p : pupilsOf(c)) {
                String old = marks.get(p.id);
                if (listed.contains(p)) {
                    here++;
                    if (old == null || ABSENT.equals(old)) marks.put(p.id, now);
                } else {
                    away++;
                    if (!ABSENT.equals(old)) {
                        marks.put(p.id, ABSENT);
                        Alert a = new Alert();
                        a.pupilId = p.id; a.at = LocalDateTime.now(); a.message = p.name + " was absent today.";
                        s.alerts.add(a);
                    }
                }
            }
        }
        return status(true, "Attendance marked: " + here + " present, " + away + " absent");
    }

    Object classPupils(ErpServer.Req r) {
        Clazz c = classes.get(r.i("ClassId", -1));
        if (c == null && pupilSide(r)) c = classFor(r);
        List<Object> out = new ArrayList<>();
        if (c == null) return out;
        for (Pupil p : pupilsOf(c.id)) out.add(pupilRow(r, p));
        return out;
    }

    Object uploadPhoto(ErpServer.Req r) {
        int id = r.i("UserEntityId", -1);
        if (!pupils.containsKey(id) && !users.containsKey(id)) return status(false, "User not found");
        ErpServer.Part img = null;
        for (ErpServer.Part f : r.files) if (img == null || f.name.equals("Image")) img = f;
        if (img == null || img.data.length == 0) return status(false, "Please choose image first");
        String file = saveUpload(img);
        if (pupils.containsKey(id)) pupils.get(id).photo = file; else users.get(id).photo = file;
        return status(true, "Profile photo updated for " + entityName(id));
    }

    // ------------------------------------------------------------------ alerts

    Object alerts(ErpServer.Req r) {
        int id = r.i("UserEntityId", me(r));
        Pupil p = pupilFor(id, r);
        List<Object> out = new ArrayList<>();
        if (p == null && !users.containsKey(id)) return out;
        List<Alert> list = new ArrayList<>();
        for (Alert a : s.alerts) if (a.pupilId == 0 || (p != null && a.pupilId == p.id)) list.add(a);
        list.sort((a, b) -> b.at.compareTo(a.at));
        for (Alert a : list) {
            boolean own = p != null && a.pupilId == p.id;
            out.add(o("UserEntityId", p == null ? "" + id : "" + p.id, "UserFullName", own ? p.name : s.school.name,
                "FatherName", p == null ? "" : p.father, "RollNo", p == null ? "" : p.rollNo, "PrimaryMobile", p == null ? "" : p.mobile,
                "UserPhotoPath", url(r, own ? p.photo : s.school.logo), "DateString", day(a.at.toLocalDate()),
                "TimeString", a.at.format(TIME), "AlertMessage", a.message));
        }
        return out;
    }

    // ------------------------------------------------------------------ fees and payment

    Map<String, Object> feeRow(Fee f) {
        boolean paid = f.paid();
        return o("FeeId", "" + f.id, "PaymentDueDate", day(f.due), "Installment", f.installment, "AcademicYearName", academicYear(),
            "TotalAmount", f.amount, "PaidAmount", paid ? f.paidAmount : "0", "RemainingAmount", paid ? "0" : f.amount,
            "PaidStatus", paid ? "Paid" : "Unpaid", "PaymentDate", day(f.paidOn), "FeeCollectionId", paid ? "" + f.collectionId : "",
            "IsPaymentGetway", !paid && (f.gateway == 1 || f.gateway == 2), "FeeOnlineGatewayId", f.gateway,
            "StudentName", pupils.get(f.pupilId).name);
    }

    Object feeList(ErpServer.Req r) {
        Pupil p = pupilFor(r.i("LoginEntityId", me(r)), r);
        List<Object> out = new ArrayList<>();
        if (p == null) return out;
        for (Fee f : fees) if (f.pupilId == p.id) out.add(feeRow(f));
        return out;
    }

    /** Opens an order for the caller's unpaid fee with that due date and amount. */
    Object initializePayment(ErpServer.Req r) {
        int id = r.i("LoginEntityId", me(r));
        LocalDate due = parseDate(r.p("PaymentDueDate"));
        double amount = toNumber(r.p("TransactionAmount"));
        List<Integer> who = new ArrayList<>();
        Pupil active = pupilFor(id, r);
        if (active != null) who.add(active.id);
        if (users.containsKey(id)) for (int c : users.get(id).children) if (!who.contains(c)) who.add(c);
        Fee fee = null;
        for (int pid : who) {
            for (Fee f : fees) {
                if (fee == null && f.pupilId == pid && !f.paid() && f.due.equals(due) && Math.abs(toNumber(f.amount) - amount) < 0.005) fee = f;
            }
        }
        if (fee == null) return status(false, "No unpaid fee found for this due date and amount");
        if (fee.gateway != 1 && fee.gateway != 2) return status(false, "Online payment is not available for this fee");
        Order ord = new Order();
        ord.id = "BLV" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + (nextId++);
        ord.feeId = fee.id; ord.gateway = fee.gateway;
        orders.put(ord.id, ord);
        Map<String, Object> out = o("Status", true, "Message", "Order created", "FeeOnlineGatewayId", fee.gateway, "OrderId", ord.id,
            "TransactionAmount", fee.amount);
        Map<String, String> g = s.gateways.get(fee.gateway == 1 ? "worldline" : "sabpaisa");
        if (fee.gateway == 1) {
            out.put("EncryptionKey", g.get("EncryptionKey"));
            out.put("MerchantId", g.get("MerchantId"));
        } else {
            for (String k : new String[]{"PGUserName", "PGPassword", "PGClientCode", "PGAuthKey", "PGAuthIV"}) out.put(k, g.get(k));
            out.put("SuccessResponseURL", r.base + "/PaymentSuccess");
            out.put("FailedResponseURL", r.base + "/PaymentFailed");
        }
        return out;
    }

    /** Records a gateway result: paid only on Worldline statusCode "S" or SabPaisa spRespCode "0000". */
    Object processPayment(ErpServer.Req r) {
        Order ord = orders.get(r.p("OrderId"));
        if (ord == null) return status(false, "Unknown order");
        int gw = r.i("FeeOnlineGatewayId", ord.gateway);
        if (gw != ord.gateway) return status(false, "Gateway does not match the order");
        Fee fee = null;
        for (Fee f : fees) if (f.id == ord.feeId) fee = f;
        if ("PAID".equals(ord.state)) return o("Status", true, "Message", "Payment already recorded", "FeeCollectionId", "" + fee.collectionId);
        Map<?, ?> data;
        try {
            data = GSON.fromJson(r.raw("ResponseData"), Map.class);
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null) return status(false, "ResponseData is not a JSON object");
        String result = gw == 1 ? field(data, "statusCode") : field(data, "spRespCode");
        if (gw != 1 && result.isEmpty()) result = field(data, "StatusCode");
        boolean ok = gw == 1 ? "S".equalsIgnoreCase(result) : "0000".equals(result);
        if (!ok) {
            ord.state = "FAILED";
            return status(false, "Payment not successful (status " + (result.isEmpty() ? "missing" : result) + ")");
        }
        if (fee.paid()) return status(false, "This fee is already paid");
        ord.state = "PAID";
        fee.paidOn = today(); fee.paidAmount = fee.amount; fee.collectionId = nextCollection++;
        fee.mode = gw == 1 ? "Online (Worldline)" : "Online (SabPaisa)";
        fee.reference = field(data, "TransactionReferenceNo");
        return o("Status", true, "Message", "Payment recorded", "FeeCollectionId", "" + fee.collectionId);
    }

    static String field(Map<?, ?> m, String key) {
        for (Map.Entry<?, ?> e : m.entrySet()) {
            if (String.valueOf(e.getKey()).equalsIgnoreCase(key) && e.getValue() != null) return String.valueOf(e.getValue()).trim();
        }
        return "";
    }

    // ------------------------------------------------------------------ online classes and e-class

    Object onlineClasses(ErpServer.Req r, boolean recorded) {
        Clazz c = classFor(r);
        List<Object> out = new ArrayList<>();
        if (c == null) return out;
        List<OnlineClass> list = new ArrayList<>();
        LocalDate t = today();
        for (OnlineClass x : s.onlineClasses) {
            if (x.classId != c.id) continue;
            if (recorded ? !x.date.isAfter(t) && !x.recording.isEmpty() : !x.date.isBefore(t)) list.add(x);
        }
        list.sort(Comparator.comparing((OnlineClass x) -> x.date));
        if (recorded) Collections.reverse(list);
        for (OnlineClass x : list) {
            Subject sub = subjects.get(x.subjectId);
            out.add(o("Date", day(x.date), "StartTime", x.start, "EndTime", x.end, "Description", x.desc,
                "MeetingLink", x.meeting, "RecordingLink", x.recording, "SubjectName", subjectName(x.subjectId),
                "GroupName", c.name, "TeacherName", sub == null ? "" : userName(sub.teacherId)));
        }
        return out;
    }

    Object eclassList(ErpServer.Req r) {
        Clazz c = classFor(r);
        List<Object> out = new ArrayList<>();
        if (c == null) return out;
        List<Eclass> list = new ArrayList<>();
        for (Eclass e : s.eclass) if (e.classId == c.id) list.add(e);
        list.sort((a, b) -> a.date.equals(b.date) ? b.id - a.id : b.date.compareTo(a.date));
        for (Eclass e : list) {
            out.add(o("EclassId", "" + e.id, "ClassId", "" + e.classId, "ClassName", c.name, "FileExtension", extension(e.file),
                "UploadedDate", day(e.date), "EclassURL", url(r, e.file), "FileDescription", e.desc, "CreatedBy", "" + e.by));
        }
        return out;
    }

    Object uploadEclass(ErpServer.Req r) {
        List<Integer> cls = new ArrayList<>();
        for (int c : ids(r.p("ClassId"))) if (classes.containsKey(c)) cls.add(c);
        if (cls.isEmpty()) return status(false, "Please select at least one class");
        if (r.files.isEmpty()) return status(false, "Please attach a file");
        List<String> names = new ArrayList<>();
        for (ErpServer.Part f : r.files) {
            String file = saveUpload(f);
            for (int c : cls) {
                Eclass e = new Eclass();
                e.id = nextId++; e.classId = c; e.date = today(); e.file = file; e.by = r.i("CreatedBy", -1);
                e.desc = r.p("FileDescription");
                s.eclass.add(e);
            }
        }
        for (int c : cls) names.add(className(c));
        return status(true, "E-class uploaded for " + String.join(", ", names));
    }

    Object deleteEclass(ErpServer.Req r) {
        int id = r.i("EclassId", -1);
        return s.eclass.removeIf(e -> e.id == id) ? status(true, "E-class deleted") : status(false, "E-class not found");
    }

    // ------------------------------------------------------------------ parent-teacher meetings

    Map<String, Object> ptmRow(ErpServer.Req r, Ptm q, Msg m) {
        User t = users.get(q.teacherId);
        Pupil p = pupils.get(q.pupilId);
        String by = entityName(m.by);
        return o("PTMRequestId", m.id, "RequestDate", day(q.date), "RequestDateString", day(q.date), "RequestMessage", m.text,
            "CreatedDate", m.at.format(STAMP), "CreatedDateString", m.at.format(STAMP),
            "TeacherName", t == null ? "" : t.name, "StudentName", p == null ? "" : p.name, "StudentRollNo", p == null ? "" : p.rollNo,
            "StudentPrimaryMobile", p == null ? "" : p.mobile, "StudentClassName", p == null ? "" : className(p.classId),
            "CreatedByName", by.trim().isEmpty() ? "User" : by, "ParentId", q.parentId, "TeacherId", q.teacherId, "StudentId", q.pupilId,
            "CreatedBy", m.by, "AcademicYearId", s.school.academicYearId, "TeacherImage", url(r, t == null ? "" : t.photo),
            "StudentImage", url(r, p == null ? "" : p.photo), "CreatedByImage", url(r, entityPhoto(m.by)));
    }

    Ptm ptm(int id) {
        for (Ptm q : s.ptm) if (q.id == id) return q;
        return null;
    }

    Object ptmList(ErpServer.Req r) {
        LocalDate d = parseDate(r.p("RequestDate"));
        if (d == null) return codeText("0", "Please choose a valid date", new ArrayList<>());
        int id = r.i("UserEntityId", me(r)), role = roleOf(r);
        User u = users.get(id);
        List<Object> out = new ArrayList<>();
        for (Ptm q : s.ptm) {
            boolean mine = role >= 1 && role <= 2 || (role == 3 ? q.teacherId == id
                : q.parentId == id || q.pupilId == id || (u != null && u.children.contains(q.pupilId)));
            if (mine && q.date.equals(d) && !q.messages.isEmpty()) out.add(ptmRow(r, q, q.messages.get(0)));
        }
        return codeText("1", out.isEmpty() ? "No request found for this date" : "Success", out);
    }

    Object ptmThread(ErpServer.Req r) {
        Ptm q = ptm(r.i("PTMRequestId", -1));
        if (q == null) return codeText("0", "Request not found", new ArrayList<>());
        List<Object> out = new ArrayList<>();
        for (Msg m : q.messages) out.add(ptmRow(r, q, m));
        return codeText("1", "Success", out);
    }

    Object ptmSend(ErpServer.Req r) {
        Ptm q = ptm(r.i("PTMRequestId", -1));
        String text = r.p("RequestMessage");
        if (q == null) return codeText("0", "Request not found", new ArrayList<>());
        if (text.isEmpty()) return codeText("0", "Message is empty", new ArrayList<>());
        Msg m = new Msg();
        m.id = nextId++; m.by = r.i("CreatedBy", me(r)); m.text = text; m.at = LocalDateTime.now();
        q.messages.add(m);
        return codeText("1", "Message sent", new ArrayList<>());
    }

    /** Deleting a request's opening message (id = request id) removes the request; other ids remove one reply. */
    Object ptmDelete(ErpServer.Req r) {
        int id = r.i("PTMRequestId", -1);
        if (s.ptm.removeIf(q -> q.id == id)) return codeText("1", "Request deleted", new ArrayList<>());
        for (Ptm q : s.ptm) if (q.messages.removeIf(m -> m.id == id)) return codeText("1", "Message deleted", new ArrayList<>());
        return codeText("0", "Message not found", new ArrayList<>());
    }

    Object ptmInsert(ErpServer.Req r) {
        LocalDate d = parseDate(r.p("RequestDate"));
        User t = users.get(r.i("TeacherId", -1));
        int by = r.i("CreatedBy", me(r));
        Pupil p = pupilFor(r.i("StudentId", by), r);
        if (d == null) return codeText("0", "Please choose a valid date", new ArrayList<>());
        if (t == null || t.role > 3) return codeText("0", "Please select a teacher", new ArrayList<>());
        if (p == null) return codeText("0", "Student not found", new ArrayList<>());
        Ptm q = new Ptm();
        q.id = nextId++; q.date = d; q.teacherId = t.id; q.pupilId = p.id; q.parentId = by;
        Msg m = new Msg();
        m.id = q.id; m.by = by; m.text = r.p("RequestMessage"); m.at = LocalDateTime.now();
        q.messages.add(m);
        s.ptm.add(q);
        return codeText("1", "Request sent to " + t.name + " for " + day(d), new ArrayList<>());
    }

    Object teachers(ErpServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (User u : s.users) if (u.role == 3) out.add(o("UserEntityId", u.id, "UserFullName", u.name, "UserPhotoPath", url(r, u.photo)));
        return out;
    }

    // ------------------------------------------------------------------ library

    Book book(int id) {
        for (Book b : s.books) if (b.id == id) return b;
        return null;
    }
    Loan openLoan(int bookId) {
        for (Loan l : s.loans) if (l.bookId == bookId && l.returnedOn == null) return l;
        return null;
    }
    int penalty(Loan l) {
        if (l.returnedOn != null) return l.penalty == null ? 0 : l.penalty;
        long late = today().toEpochDay() - l.dueOn.toEpochDay();
        return late > 0 ? (int) late * s.libraryFinePerDay : 0;
    }
    String groupOf(int entityId) {
        if (pupils.containsKey(entityId)) return className(pupils.get(entityId).classId);
        return users.containsKey(entityId) ? role(users.get(entityId).role).name : "";
    }
    /** Whose books a pupil-side caller sees: the active pupil, else the id itself. */
    int borrower(ErpServer.Req r, int id) {
        Pupil p = pupilFor(id, r);
        return p == null ? id : p.id;
    }

    Map<String, Object> loanRow(Loan l) {
        Book b = book(l.bookId);
        Pupil p = pupils.get(l.userId);
        return o("LibraryBookLogId", l.id, "LibraryBookId", l.bookId, "UserEntityId", l.userId, "PenaltyAmount", penalty(l),
            "RollNo", p == null ? 0 : toInt(p.rollNo, 0), "DateofIssueString", day(l.issuedOn), "DateofReturnString", day(l.dueOn),
            "ActualDateofReturnString", day(l.returnedOn), "UserFullName", entityName(l.userId), "UserGroupName", groupOf(l.userId),
            "Title", b.title, "Publisher", b.publisher, "Author", b.author, "BarCodeId", b.barcode, "IsReturned", l.returnedOn != null);
    }

    Object loans(ErpServer.Req r, boolean returned) {
        String q = r.p("SearchText").toLowerCase(Locale.ROOT);
        boolean staff = roleOf(r) >= 1 && roleOf(r) <= 3;
        int who = borrower(r, r.i("UserEntityId", me(r)));
        List<Loan> list = new ArrayList<>();
        for (Loan l : s.loans) {
            if ((l.returnedOn != null) != returned || (!staff && l.userId != who)) continue;
            Book b = book(l.bookId);
            if (q.isEmpty() || has(b.title, q) || has(b.author, q) || has(b.publisher, q) || has(b.barcode, q)
                || has(entityName(l.userId), q) || has(groupOf(l.userId), q)) list.add(l);
        }
        list.sort((a, b) -> returned ? b.returnedOn.compareTo(a.returnedOn) : b.issuedOn.compareTo(a.issuedOn));
        List<Object> out = new ArrayList<>();
        for (Loan l : list) out.add(loanRow(l));
        return o("errorCode", 1, "errorMessage", out.isEmpty() ? "No books found" : "Success", "data", out);
    }

    Object libraryUsers(ErpServer.Req r) {
        String q = r.p("SearchText").toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Pupil p : s.pupils) {
            if (q.isEmpty() || has(p.name, q) || has(p.rollNo, q) || has(className(p.classId), q) || has(p.mobile, q) || has(p.admissionNo, q))
                out.add(pupilRow(r, p));
        }
        for (User u : s.users) if (u.role <= 3 && (q.isEmpty() || has(u.name, q) || has(u.mobile, q))) out.add(staffRow(r, u));
        return o("errorCode", 1, "errorMessage", "Success", "data", out);
    }

    boolean librarian(int userId, int role) {
        User u = users.get(userId);
        return role(u != null ? u.role : role).isLibrary;
    }

    Object issueBook(ErpServer.Req r) {
        String code = r.p("BarCodeId");
        int to = r.i("UserEntityId", -1);
        if (!librarian(r.i("LoginEntityId", me(r)), roleOf(r))) return code(0, "You are not allowed to issue books");
        if (code.isEmpty()) return code(0, "Please scan or enter a barcode");
        if (!pupils.containsKey(to) && !users.containsKey(to)) return code(0, "User not found");
        Book b = null;
        for (Book x : s.books) if (x.barcode.equalsIgnoreCase(code)) b = x;
        if (b == null) return code(0, "No book found with barcode " + code);
        Loan open = openLoan(b.id);
        if (open != null) return code(0, "'" + b.title + "' is already issued to " + entityName(open.userId));
        Loan l = new Loan();
        l.id = nextId++; l.bookId = b.id; l.userId = to; l.issuedOn = today(); l.dueOn = today().plusDays(14);
        s.loans.add(l);
        return code(1, "'" + b.title + "' issued to " + entityName(to) + ", return by " + day(l.dueOn));
    }

    Loan loan(int id) {
        for (Loan l : s.loans) if (l.id == id) return l;
        return null;
    }

    Object returnBook(ErpServer.Req r) {
        if (!librarian(r.i("UserEntityId", me(r)), roleOf(r))) return code(0, "Only the librarian can return books");
        Loan l = loan(r.i("LibraryBookLogId", -1));
        if (l == null) return code(0, "Issue record not found");
        Book b = book(l.bookId);
        if (l.returnedOn != null) return code(1, "'" + b.title + "' was returned on " + day(l.returnedOn));
        LocalDate d = parseDate(r.p("ActualDateofReturn"));
        int fine = r.i("PenaltyAmount", -1);
        l.penalty = fine >= 0 ? fine : penalty(l);
        l.returnedOn = d != null ? d : today();
        return code(1, "'" + b.title + "' returned by " + entityName(l.userId));
    }

    Object deleteLoan(ErpServer.Req r) {
        if (!librarian(r.i("UserEntityId", me(r)), roleOf(r))) return code(0, "Only the librarian can delete records");
        int id = r.i("LibraryBookLogId", -1);
        return s.loans.removeIf(l -> l.id == id) ? code(1, "Issue record deleted") : code(0, "Issue record not found");
    }

    Object bookList(ErpServer.Req r) {
        String q = (r.p("BarCodeId") + r.p("SearchText")).toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Book b : s.books) {
            if (!q.isEmpty() && !has(b.barcode, q) && !has(b.title, q) && !has(b.author, q)) continue;
            Loan open = openLoan(b.id);
            out.add(o("LibraryBookId", b.id, "Title", b.title, "Author", b.author, "Publisher", b.publisher, "BarCodeId", b.barcode,
                "IsIssued", open != null, "UserFullName", open == null ? "" : entityName(open.userId)));
        }
        return o("errorCode", 1, "errorMessage", out.isEmpty() ? "No books found" : "Success", "data", out);
    }

    Object myBooks(ErpServer.Req r) {
        int who = borrower(r, r.i("UserEntityId", me(r)));
        List<Loan> list = new ArrayList<>();
        for (Loan l : s.loans) if (l.userId == who) list.add(l);
        list.sort((a, b) -> b.issuedOn.compareTo(a.issuedOn));
        List<Object> out = new ArrayList<>();
        for (Loan l : list) {
            Book b = book(l.bookId);
            out.add(o("Title", b.title, "PublisherName", b.publisher, "Author", b.author, "BarCodeId", b.barcode,
                "DateofIssue", day(l.issuedOn), "DateofReturn", day(l.dueOn), "ActualDateofReturn", day(l.returnedOn),
                "IsReturned", l.returnedOn != null, "PenaltyAmount", penalty(l)));
        }
        return out;
    }

    // ------------------------------------------------------------------ transport

    Object routes() {
        List<Object> out = new ArrayList<>();
        for (Route r : s.routes) out.add(o("RouteId", "" + r.id, "RouteName", r.name, "VehicleNumber", r.vehicle, "DriverName", r.driver,
            "DriverMobileNo", r.driverMobile, "GPSDeviceId", r.deviceId, "GPSDeviceName", r.deviceName));
        return out;
    }

    static double lat(List<Object> pt) { return ((Number) pt.get(0)).doubleValue(); }
    static double lng(List<Object> pt) { return ((Number) pt.get(1)).doubleValue(); }
    String address(List<Object> pt) { return (pt.size() > 2 ? pt.get(2) + ", " : "") + s.school.city; }

    /** Speed in km/h from the previous point, taking 90 seconds between fixes; 0 at the depot (index 0). */
    static double speed(Route r, int i) {
        if (i == 0) return 0;
        List<Object> a = r.points.get(i - 1), b = r.points.get(i);
        double rad = Math.PI / 180, dLat = (lat(b) - lat(a)) * rad, dLng = (lng(b) - lng(a)) * rad;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat(a) * rad) * Math.cos(lat(b) * rad) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = 2 * 6371 * Math.asin(Math.sqrt(h));
        return Math.min(60, Math.round(km * 40 * 10) / 10.0);
    }
    static int direction(Route r, int i) {
        if (i == 0) return 0;
        List<Object> a = r.points.get(i - 1), b = r.points.get(i);
        double rad = Math.PI / 180, y = Math.sin((lng(b) - lng(a)) * rad) * Math.cos(lat(b) * rad);
        double x = Math.cos(lat(a) * rad) * Math.sin(lat(b) * rad) - Math.sin(lat(a) * rad) * Math.cos(lat(b) * rad) * Math.cos((lng(b) - lng(a)) * rad);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    Object locationHistory(ErpServer.Req r) {
        Route rt = route(r.i("RouteId", -1));
        List<Object> out = new ArrayList<>();
        if (rt == null) return out;
        for (int i = 0; i <= rt.pos; i++) {
            List<Object> pt = rt.points.get(i);
            out.add(o("Latitude", lat(pt), "Longitude", lng(pt), "CurrentSpeed", speed(rt, i), "direction", direction(rt, i),
                "LocationDateString", rt.fixAt.minusSeconds(90L * (rt.pos - i)).format(FIX), "ValidAddress", address(pt)));
        }
        return out;
    }

    /** Each ask moves the vehicle one point along its path (wrapping round) and answers the new fix. */
    Object currentLocation(ErpServer.Req r) {
        String asked = r.p("RouteId");
        Route rt = route(toInt(asked, -1));
        if (rt == null) return status(false, "Route not found");
        rt.pos = (rt.pos + 1) % rt.points.size();
        rt.fixAt = LocalDateTime.now();
        List<Object> pt = rt.points.get(rt.pos);
        return o("RouteId", asked, "RouteName", rt.name, "VehicleNumber", rt.vehicle, "GPSDeviceId", rt.deviceId,
            "GPSDeviceName", rt.deviceName, "Latitude", lat(pt), "Longitude", lng(pt),
            "CurrentSpeed", String.format(Locale.US, "%.1f", speed(rt, rt.pos)), "direction", direction(rt, rt.pos),
            "LocationDateString", rt.fixAt.format(FIX), "ValidAddress", address(pt));
    }

    Object allLocations() {
        List<Object> out = new ArrayList<>();
        int n = 1;
        for (Route rt : s.routes) {
            List<Object> pt = rt.points.get(rt.pos);
            out.add(o("RouteId", "" + rt.id, "RouteName", rt.name, "GPSDeviceId", "" + rt.deviceId, "GPSDeviceName", rt.deviceName,
                "Latitude", "" + lat(pt), "Longitude", "" + lng(pt), "ValidAddress", address(pt),
                "LocationDateString", rt.fixAt.format(FIX), "OrderByClause", "" + n++, "VehicleNumber", rt.vehicle,
                "CurrentSpeed", String.format(Locale.US, "%.1f", speed(rt, rt.pos))));
        }
        return out;
    }

    // ------------------------------------------------------------------ pages

    static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
            + "<style>body{font-family:sans-serif;margin:2em}table{border-collapse:collapse}td,th{border:1px solid #999;padding:4px 10px;text-align:left}</style>"
            + "</head><body>" + body + "</body></html>";
    }

    /** The fee receipt page of /PrintReport, or null when there is no such paid fee. */
    synchronized String receipt(ErpServer.Req r) {
        if (!"appReceipt".equalsIgnoreCase(r.p("ReportName"))) return null;
        int id = r.i("FeeCollectionId", -1);
        for (Fee f : fees) {
            if (!f.paid() || f.collectionId != id) continue;
            Pupil p = pupils.get(f.pupilId);
            String rows = row("Receipt No", "" + f.collectionId) + row("Student", p.name) + row("Admission No", p.admissionNo)
                + row("Class", className(p.classId)) + row("Roll No", p.rollNo) + row("Father's Name", p.father)
                + row("Academic Year", academicYear()) + row("Installment", f.installment) + row("Due Date", day(f.due))
                + row("Amount Paid", "Rs. " + f.paidAmount) + row("Paid On", day(f.paidOn)) + row("Payment Mode", f.mode)
                + (f.reference.isEmpty() ? "" : row("Transaction Ref", f.reference));
            return html("Fee Receipt " + f.collectionId, "<img src=\"" + esc(url(r, s.school.logo)) + "\" alt=\"logo\"><h2>" + esc(s.school.name)
                + "</h2><p>" + esc(s.school.address) + " &middot; Ph. " + esc(s.school.phone) + "</p><h3>Fee Receipt</h3><table>" + rows + "</table>");
        }
        return null;
    }
    private static String row(String k, String v) { return "<tr><th>" + esc(k) + "</th><td>" + esc(v) + "</td></tr>"; }
}
