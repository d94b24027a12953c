/*
 * Calls the app's network, model and payment helpers directly under Robolectric, with no server
 * and no screens. setUp signs the ModelManager singleton out before each test so no user or menu
 * carries over from another test, and builds a bare Activity to serve as the Context. The network
 * tests check URL query and form body encoding, the default headers before and after sign-in, and
 * the layout of a multipart body. The model tests check how the menu JSON splits into tiles and
 * drawer and how the user's role and flags give permissions. The payment tests check query
 * splitting and an encrypt-then-decrypt round trip into a PaymentResponse.
 */
package com.belvinor.school;

import android.app.Activity;
import android.provider.Settings;

import com.belvinor.school.model.HomeCategoryModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.UserModel;
import com.belvinor.school.network.MultipartRequestOld;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.VolleyManager;
import com.example.SabPaisaSDK.CommonUtil;
import com.example.SabPaisaSDK.PaymentResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the non-screen packages, called as the screens call them; no server needed. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

    /**
     * A plain activity serving as the Context that headers and the multipart request need.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // ModelManager is a singleton, so it is cleared before each test.
        ModelManager.logOut();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    // ---- network ----

    @Test
    public void urlAndBodyBuildersEncodeAndJoin() {
        // A space is encoded as %20 and a slash as %2F.
        assertEquals("/API/ERP/AppLoginUser?LoginId=a%20b%2Fc",
                RequestDataManager.getAppendedUrlData("/API/ERP/AppLoginUser?", map("LoginId", "a b/c")));
        String url = RequestDataManager.getAppendedUrlData("/API/ERP/AppLoginUser?",
                RequestDataManager.getLoginMap("t&1", "p=w"));
        // The joined query has no trailing "&".
        assertTrue(url, url.startsWith("/API/ERP/AppLoginUser?") && !url.endsWith("&"));
        // The pairs are sorted because the map's order is not fixed; "&" and "=" inside values are
        // escaped.
        assertEquals(Arrays.asList("LoginId=t%261", "UserPassword=p%3Dw"),
                sorted(url.substring(url.indexOf('?') + 1).split("&")));
        assertEquals("/x?UserEntityId=42", RequestDataManager.getAppendedUrlData("/x?", RequestDataManager.getUserEntityMap(42)));
        // A null value is written as the text "null".
        assertEquals("/x?ClassId=null", RequestDataManager.getAppendedUrlData("/x?", map("ClassId", null)));
        // empty map: the '?' is what gets cut, the path stays whole
        assertEquals("/API/ERP/AppBannerList", RequestDataManager.getAppendedUrlData("/API/ERP/AppBannerList?", new HashMap<>()));

        // LinkedHashMap keeps insertion order, so the joined body can be compared as a string.
        HashMap<String, String> body = new LinkedHashMap<>();
        // An empty map gives an empty body.
        assertEquals("", VolleyManager.getBodyData(body));
        body.put("a", "1");
        assertEquals("a=1", VolleyManager.getBodyData(body));
        body.put("b", null);
        assertEquals("a=1&b=null", VolleyManager.getBodyData(body));
        body.put("c", "p&w=1+2 3");
        // "+" becomes %2B and a space %20, so the server reads the value back exactly.
        assertEquals("a=1&b=null&c=p%26w%3D1%2B2%203", VolleyManager.getBodyData(body));
    }

    @Test
    public void defaultHeadersAddTheUsersIdsOnlyOnceSignedIn() {
        // Sets the Robolectric device id so the DeviceId header has a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        HashMap<String, String> h = RequestDataManager.getDefaultHeaders(activity);
        // Before sign-in there are only three headers: device, version and app type.
        assertEquals(3, h.size());
        assertEquals("dev-1", h.get("DeviceId"));
        assertEquals("1.0.9", h.get("AndroidVersion"));
        assertEquals("android", h.get("AppType"));

        // Signs in by JSON; the headers carry the numbers as strings.
        ModelManager.getInstance().setUserModel("{\"UserEntityId\":11,\"UserRoleId\":5,\"ActiveSiblingId\":\"101\"}");
        h = RequestDataManager.getDefaultHeaders(activity);
        // Signing in adds three more headers, six in all.
        assertEquals(6, h.size());
        assertEquals("11", h.get("LoginEntityId"));
        assertEquals("5", h.get("UserRoleId"));
        assertEquals("101", h.get("ActiveSiblingId"));
    }

    @Test
    public void multipartBodyHoldsFileAndTextPartsUnderItsBoundary() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // The file holds seven ASCII bytes, written into the body unchanged.
        Files.write(file.toPath(), "PNGDATA".getBytes(StandardCharsets.US_ASCII));
        Map<String, File> files = new HashMap<>();
        files.put("Attachment1", file);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("FileDescription", "notes");
        params.put("ClassId", "31,32");
        // A null parameter must be left out of the body, as the last assertion checks.
        params.put("Skipped", null);
        MultipartRequestOld request = new MultipartRequestOld(activity, "http://h/API/ERP/AppEclassMultipleUpload",
                null, null, files, file.length(), params, params, "Image", null);

        // ISO-8859-1 maps each byte to one char, so binary file bytes survive the conversion.
        String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
        String type = request.getBodyContentType();
        assertTrue(type, type.startsWith("multipart/form-data; boundary="));
        // Pulls the boundary value out of the content type header.
        String boundary = type.replaceAll(".*boundary=([^;]+).*", "$1");
        assertTrue(body, body.startsWith("--" + boundary + "\r\n"));
        assertTrue(body, body.endsWith("--" + boundary + "--\r\n"));
        // Counts opening delimiters only; the closing one ends in "--\r\n", so it is not counted.
        assertEquals(3, body.split("--" + boundary + "\r\n", -1).length - 1); // file part and two text parts
        // The file part is named by its map key and carries the temp file's name.
        assertTrue(body, body.contains("Content-Disposition: form-data; name=\"Attachment1\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: multipart/form-data"));
        // The file bytes are followed by CRLF and the next delimiter, so the file part is not the
        // last part.
        assertTrue(body, body.contains("\r\n\r\nPNGDATA\r\n--" + boundary + "\r\n"));
        assertTrue(body, body.contains("name=\"FileDescription\"\r\n\r\nnotes\r\n"));
        assertTrue(body, body.contains("name=\"ClassId\"\r\n\r\n31,32\r\n"));
        assertFalse(body, body.contains("Skipped"));
    }

    // ---- model ----

    @Test
    public void menuSplitsIntoTilesAndDrawer() {
        // Four menu entries: drawer flag false, true, absent, and one written with a capital "I".
        ModelManager.getInstance().setHomeCategoryModel("[{\"MenuName\":\"Attendance\",\"MenuAction\":\"Attendance\",\"isDrawerMenu\":false},"
                + "{\"MenuName\":\"Profile\",\"MenuAction\":\"Profile\",\"isDrawerMenu\":true},"
                + "{\"MenuName\":\"Fee\",\"MenuAction\":\"Fee\"},"
                + "{\"MenuName\":\"Holiday\",\"MenuAction\":\"Holiday\",\"IsDrawerMenu\":true}]");
        // Only the entry with lowercase "isDrawerMenu" set to true is kept off the tiles; the
        // capital-key entry stays a tile.
        assertEquals(Arrays.asList("Attendance", "Fee", "Holiday"), titles(ModelManager.getInstance().getDashboardCategories()));
        // The home list keeps all four entries, drawer ones too.
        assertEquals(Arrays.asList("Attendance", "Profile", "Fee", "Holiday"), titles(ModelManager.getInstance().getHomeCategories()));
        ModelManager.getInstance().getDashboardCategories().clear();
        // Clearing the returned list leaves the manager's three tiles, so callers get a copy.
        assertEquals(3, ModelManager.getInstance().getDashboardCategories().size());
        ModelManager.logOut();
        // logOut empties the menu as well.
        assertTrue(ModelManager.getInstance().getDashboardCategories().isEmpty());
    }

    @Test
    public void roleRulesOfTheUser() {
        // Role 5 with the payment flag can pay.
        assertRoles("{\"UserRoleId\":5,\"IsPaymentGetway\":true}", true, false);
        // Role and flag given as strings are read the same way.
        assertRoles("{\"UserRoleId\":\"5\",\"IsPaymentGetway\":\"true\"}", true, false);
        // Without the flag, role 5 cannot pay.
        assertRoles("{\"UserRoleId\":5}", false, false);
        // Role 1 gets the class viewing flag but cannot pay, even with the payment flag.
        assertRoles("{\"UserRoleId\":1,\"IsPaymentGetway\":true}", false, true);
        assertRoles("{\"UserRoleId\":2}", false, true);
        // Role 3 gets neither right.
        assertRoles("{\"UserRoleId\":3,\"IsPaymentGetway\":true}", false, false);
        assertRoles("{\"IsPaymentGetway\":true}", false, false);
        // A JSON user without a role id gets -1.
        assertEquals(-1, ModelManager.getInstance().getUserModel().getUserRoleId());
        assertRoles("not json", false, false);
        // Text that is not JSON leaves a user with role id 0.
        assertEquals(0, ModelManager.getInstance().getUserModel().getUserRoleId());
    }

    // ---- SabPaisa ----

    @Test
    public void gatewayAnswerSplitsAndRoundTripsIntoAPaymentResponse() throws Exception {
        // Splitting decodes values and keeps key order; the second "amount" does not replace the
        // first, and keys with no value or an empty value map to null.
        Map<String, String> q = CommonUtil.splitQuery("spRespCode=0000&reMsg=Paid%20in%20full&amount=500.00&flag&amount=9&empty=");
        assertEquals(Arrays.asList("spRespCode", "reMsg", "amount", "flag", "empty"), new ArrayList<>(q.keySet()));
        assertEquals("Paid in full", q.get("reMsg"));
        assertEquals("500.00", q.get("amount"));
        assertTrue(q.containsKey("flag") && q.get("flag") == null && q.get("empty") == null);

        // Sixteen-character key and IV strings for the round trip.
        String key = "0123456789abcdef", iv = "fedcba9876543210";
        String clear = "spRespCode=0000&reMsg=Success&SabPaisaTxId=SP77&amount=1250.00&clientTxnId=BEL4242&PGTxnNo=PG9&payMode=UPI";
        String enc = CommonUtil.Encryptor.encrypt(key, iv, clear);
        // The ciphertext must not show the clear text's field names.
        assertFalse(enc.contains("SabPaisaTxId"));
        String dec = CommonUtil.Decrypter.decrypt(key, iv, enc);
        assertEquals(clear, dec);
        // Maps each known key onto a response field; keys missing from the answer, such as the
        // first name, stay null.
        PaymentResponse r = CommonUtil.convertPaymentResponse(CommonUtil.splitQuery(dec));
        assertEquals("0000", r.getSpRespCode());
        assertEquals("Success", r.getReMsg());
        assertEquals("SP77", r.getSabPaisaTxId());
        assertEquals("1250.00", r.getAmount());
        assertEquals("BEL4242", r.getClientTxnId());
        assertEquals("PG9", r.getPGTxnNo());
        assertEquals("UPI", r.getPayMode());
        assertNull(r.getFirstName());

        PaymentResponse noCode = CommonUtil.convertPaymentResponse(CommonUtil.splitQuery("reMsg=Cancelled&spRespCode"));
        // A response code key with no value becomes an empty string, not null.
        assertEquals("", noCode.getSpRespCode());
        assertEquals("Cancelled", noCode.getReMsg());
    }

    // ---- helpers ----

    private static void assertRoles(String json, boolean canPay, boolean googleClass) {
        // Signs in with json and checks both permissions, using json as the failure message so the
        // failing case is named.
        ModelManager.getInstance().setUserModel(json);
        UserModel user = ModelManager.getInstance().getUserModel();
        assertEquals(json, canPay, user.canPay());
        assertEquals(json, googleClass, user.canViewGooGleClass());
    }

    private static HashMap<String, Object> map(String k, Object v) {
        HashMap<String, Object> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    private static List<String> sorted(String[] parts) {
        List<String> l = new ArrayList<>(Arrays.asList(parts));
        // A null comparator sorts the strings in natural order.
        l.sort(null);
        return l;
    }

    private static List<String> titles(List<HomeCategoryModel> list) {
        List<String> t = new ArrayList<>();
        for (HomeCategoryModel m : list)
            t.add(m.getCatTitle());
        return t;
    }
}
