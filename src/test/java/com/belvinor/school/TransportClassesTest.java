/*
 * Robolectric tests that sign in against the inherited ErpServer and check what the app shows: bus
 * tracking, the vehicle list, online classes, recordings, and e-class browsing, upload and
 * deletion. Each test opens a screen through a dashboard tile or a drawer item, then calls waitFor
 * until the server's replies have reached the views. Helpers force list layout, find fragments by
 * tag and read route data from the server's JSON file. path() fills ROUTE_STOPS as it reads, and
 * assertShowsRoute relies on that. A system property is set before each test and cleared after it,
 * so it applies only to this class's tests.
 */
package com.belvinor.school;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvinor.school.fragment.UploadEClassDialogFragment;
import com.belvinor.school.model.ModelManager;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import erpserver.ErpServer;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bus tracking, bus locations, online classes, recordings and e-class material (issue 11). */
public class TransportClassesTest extends AppTestBase {

    /** A spinner tells its listener of a selection once, after layout, as on a device. */
    @Before
    public void realSpinnerSelection() {
        // The property is read by Robolectric's spinner handling, so it must be in place before
        // any screen is built.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinnerSelection() {
        // Cleared so the behaviour does not carry over into tests of other classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * route10Fixes is measured before the screen opens. The check after polling compares against
     * it to prove the parent's screen never asked for route 10.
     */
    @Test
    public void tracksTheParentsOwnBusAndTheRouteStaffPick() throws Exception {
        // parent2's child rides route 20: after its history the screen must ask for route 20, not 10
        int route10Fixes = history(10).length();
        DashboardActivity home = dashboard("parent2", "parent123");
        tap(home, "Transport");
        ActivityController<TrackingMapsActivity> tracking = Robolectric.buildActivity(TrackingMapsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        GoogleMap map = map(tracking.get());
        waitFor(() -> map.getMarkers().size() == 1 && map.getPolylines().size() >= 2);  // history, then the live trail
        assertShowsRoute(20, map, tracking.get());
        // The marker title must be a speed with exactly one decimal place, for example "Vehicle
        // Speed :32.5".
        assertTrue(map.getMarkers().get(0).getTitle(), map.getMarkers().get(0).getTitle().matches("Vehicle Speed :\\d+\\.\\d"));
        // while the screen is in front, the next positions move the car on
        LatLng at = map.getMarkers().get(0).getPosition();
        // Moves the looper's clock 1.5 s ahead so the screen's timed poll comes due. waitFor then
        // waits for its reply to move the marker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> !map.getMarkers().get(0).getPosition().equals(at));
        assertShowsRoute(20, map, tracking.get());
        assertEquals(route10Fixes, history(10).length());  // nobody asked where route 10's bus is
        // Takes the screen through onPause and onStop before the server under it is replaced.
        tracking.pause().stop();

        // staff, on a freshly started server (buses back at their first stops), open it from the
        // drawer: the first route shows until they pick another
        server.stop();
        server = ErpServer.start(0);
        DashboardActivity admin = dashboard("admin", "admin123");
        drawer(admin, R.id.nav_gps_tracking);
        TrackingMapsActivity staff = next(admin, TrackingMapsActivity.class);
        GoogleMap staffMap = map(staff);
        waitFor(() -> staffMap.getMarkers().size() == 1 && staffMap.getPolylines().size() >= 2);
        assertShowsRoute(10, staffMap, staff);
        ((Spinner) staff.findViewById(R.id.spinnerDevice)).setSelection(2);  // Route 20 - Malviya Nagar
        // The counts alone would already hold for route 10's drawing. Matching the history line's
        // second point against route 20's data proves the map was redrawn for the new route.
        waitFor(() -> staffMap.getMarkers().size() == 1 && staffMap.getPolylines().size() >= 2
                && staffMap.getPolylines().get(0).getPoints().size() > 2
                && staffMap.getPolylines().get(0).getPoints().get(1).equals(path(20).get(1)));
        assertShowsRoute(20, staffMap, staff);
    }

    /**
     * Counts trail polylines to tell one poll per second apart from a burst of polls. It then
     * restarts the server on its old port to show that polling survives a failed request.
     */
    @Test
    public void staffTrackingPollsOnceASecondAndGoesOnAfterAFailedPoll() throws Exception {
        // the map is ready before the route list arrives; then the first route is chosen
        DashboardActivity admin = dashboard("admin", "admin123");
        drawer(admin, R.id.nav_gps_tracking);
        TrackingMapsActivity staff = next(admin, TrackingMapsActivity.class);
        GoogleMap map = map(staff);
        waitFor(() -> map.getMarkers().size() == 1 && map.getPolylines().size() >= 2);
        ShadowChoreographer.setPaused(true);   // the pulse's frames no longer move the clock on: only tick does
        // Drains the replies already in flight first, so the baseline count includes every segment
        // from requests made when the route was chosen.
        settle();
        int lines = map.getPolylines().size();
        for (int i = 0; i < 3; i++)
            tick(map);
        settle();
        // one poll a second, each drawing a trail segment, not one for each request made at the selection
        assertEquals(lines + 3, map.getPolylines().size());

        // a poll fails while the server is away: the user is told, and tracking goes on once it is back
        int port = server.port();
        server.stop();
        // One second on the looper's clock makes the next poll fire while the server is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "Something went wrong, Please try again Later".equals(latestToast()));
        server = ErpServer.start(port);
        // tick returns only once a new segment has been drawn, so this step holds only if polling
        // carried on after the failure.
        tick(map);
    }

    /** Lets the replies still on their way arrive, while no time passes on the screen's clock. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idle() plus a 10 ms sleep, about half a second of wall time. idle() runs
        // only messages already due, so the screen's clock stays where it is.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets a second pass on the screen's clock and waits for the next trail segment. */
    private static void tick(GoogleMap map) {
        // The count is taken before the clock moves, so any segment drawn by this poll makes the
        // size grow past it.
        int lines = map.getPolylines().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> map.getPolylines().size() > lines);
    }

    @Test
    public void listsEveryBusWithItsLastPosition() {
        DashboardActivity admin = dashboard("admin", "admin123");
        drawer(admin, R.id.nav_gps_devices);
        VehicleListActivity list = next(admin, VehicleListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertShows(row(rows, 1), "Route 20 - Malviya Nagar", "GPS-BUS-20", "Gandhi Nagar, Jaipur");
        // Some text in the second row must be a timestamp: two-digit day, three-letter month,
        // four-digit year, then a 12-hour time with AM or PM.
        assertTrue(texts(row(rows, 1)).stream().anyMatch(t -> t.matches("\\d\\d/\\w{3}/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M")));
    }

    @Test
    public void staffPickAClassAndJoinItsMeeting() {
        Activity online = openTile(dashboard("admin", "admin123"), "Online Class", GoogleClassRoomActivity.class);
        Spinner classes = online.findViewById(R.id.spinner_class);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 4);
        classes.setSelection(2);  // Class 6-B
        RecyclerView rows = online.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        View first = row(rows, 0);
        assertShows(first, "Class 6-B", "Science", "Electric circuits Q&A", "Vikram Singh Rathore", "05:00 PM", "05:45 PM", "Join");
        // Joining must hand the meeting link to another app through a VIEW intent, not open an
        // in-app screen.
        first.findViewById(R.id.join_button).performClick();
        Intent join = shadowOf(online).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://meet.example.org/blv-6b-science", join.getDataString());
    }

    @Test
    public void aPupilsRecordedClassesOpenFromTheHistoryButton() {
        Activity online = openTile(dashboard("parent", "parent123"), "Online Class", GoogleClassRoomActivity.class);
        RecyclerView meetings = online.findViewById(R.id.recyclerView);
        waitFor(() -> meetings.getAdapter() != null && meetings.getAdapter().getItemCount() == 2);
        // For a parent, the button with id img_upload opens the recordings screen.
        online.findViewById(R.id.img_upload).performClick();
        GoogleClassRoomRecordingActivity recorded = next(online, GoogleClassRoomRecordingActivity.class);
        assertEquals("Recorded Classes", recorded.getSupportActionBar().getTitle());
        RecyclerView rows = recorded.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        View first = row(rows, 0);
        assertShows(first, "Class 5-A", "Parts of a plant", "Watch");
        first.findViewById(R.id.join_button).performClick();
        Intent watch = shadowOf(recorded).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://video.example.org/rec/blv-5a-science-1", watch.getDataString());
    }

    @Test
    public void aPupilBrowsesTheClassMaterialAndOpensOne() {
        EClassActivity eclass = openTile(dashboard("parent", "parent123"), "E-Class", EClassActivity.class);
        RecyclerView rows = eclass.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        View first = row(rows, 0);
        assertShows(first, "Class 5-A", "English rhymes, lesson 3 (audio)");
        first.performClick();
        EClassDetailActivity detail = next(eclass, EClassDetailActivity.class);
        String screen = screen(detail);
        assertTrue(screen, screen.contains("English rhymes, lesson 3 (audio)") && screen.contains("File : lesson_audio.mp3 (mp3)"));
        // The expected address is built from server.address(), so the check holds whatever port
        // the server got.
        assertEquals(server.address() + "/files/lesson_audio.mp3",
                shadowOf((VideoView) detail.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void aTeacherUploadsAudioForTwoClassesThenDeletesIt() throws Exception {
        EClassActivity eclass = openTile(dashboard("teacher", "teacher123"), "E-Class", EClassActivity.class);
        Spinner classes = eclass.findViewById(R.id.spinner_class);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 3);
        classes.setSelection(1);  // Class 5-A
        RecyclerView rows = eclass.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);

        // The upload dialog is found again by its tag on every check, because it does not exist
        // until this click has been handled.
        eclass.findViewById(R.id.img_upload).performClick();
        waitFor(() -> upload(eclass) != null && upload(eclass).getView() != null);
        View dialog = upload(eclass).getView();
        Spinner chips = dialog.findViewById(R.id.spinner_class);
        waitFor(() -> chips.getAdapter() != null && chips.getAdapter().getCount() == 3);
        // Validation checks the classes first and the file second. Each empty submit only shows a
        // toast and leaves the dialog open.
        dialog.findViewById(R.id.btn_sub).performClick();
        assertEquals("Please select Atleast one class First", latestToast());
        chips.setSelection(1);
        // Each class picked in the dialog's spinner adds one chip to the flex layout, so two picks
        // give two chips.
        waitFor(() -> ((FlexboxLayout) dialog.findViewById(R.id.flex_layoout)).getChildCount() == 1);
        chips.setSelection(2);
        waitFor(() -> ((FlexboxLayout) dialog.findViewById(R.id.flex_layoout)).getChildCount() == 2);
        dialog.findViewById(R.id.btn_sub).performClick();
        assertEquals("Please select Atleast one Photo First", latestToast());

        // the file comes from the system's audio picker
        dialog.findViewById(R.id.img_upload1).performClick();
        // The chooser is a child of the upload dialog, so it is looked up in that fragment's child
        // manager.
        waitFor(() -> child(upload(eclass), "ConfirmationPhotoDialogFragment") != null);
        child(upload(eclass), "ConfirmationPhotoDialogFragment").getView().findViewById(R.id.img_audio).performClick();
        // The picker is started for a result by the activity, so the result is delivered to the
        // activity rather than to the dialog.
        ShadowActivity.IntentForResult pick = shadowOf(eclass).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File audio = File.createTempFile("rhyme", ".mp3");
        // The server's sample audio is copied to a temp file so that the length check below can
        // show that the picked file's bytes reached the server.
        Files.copy(Paths.get("stubs/erp-server/data/files/lesson_audio.mp3"), audio.toPath(), REPLACE_EXISTING);
        // Passing the pick intent back lets Robolectric match the result to that request's code.
        shadowOf(eclass).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(audio)));
        ((TextView) dialog.findViewById(R.id.tv_desc)).setText("Poem recitation practice");
        dialog.findViewById(R.id.btn_sub).performClick();
        waitFor(() -> child(upload(eclass), "MyDialogFragment") != null);
        View done = child(upload(eclass), "MyDialogFragment").getView();
        // The message lists both classes in the order they were picked.
        assertEquals("E-class uploaded for Class 5-A, Class 6-B", text(done, R.id.dialog_msg));
        done.findViewById(R.id.btn_Cancel).performClick();
        // Waits for the dialog to close and the list to be fetched again. It grows from 2 rows to
        // 3, with the new item at row 0.
        waitFor(() -> upload(eclass) == null && rows.getAdapter().getItemCount() == 3);
        View added = row(rows, 0);
        assertShows(added, "Poem recitation practice");
        String served = ModelManager.getInstance().getEClassModelList("31").get(0).getEclassURL();
        // The length served for the uploaded item's URL must equal the temp file's length.
        assertEquals(audio.length(), new URL(served).openConnection().getContentLengthLong());  // the file picked

        // a long press offers to delete it, and lifting the finger opens nothing
        shadowOf(eclass).clearNextStartedActivities();
        long down = SystemClock.uptimeMillis();
        // Down and up share the same downTime. One second of looper time between them is longer
        // than a long press takes, so the gesture counts as a long press rather than a tap.
        added.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        added.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(eclass).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(texts(row(rows, 0)).toString(), !texts(row(rows, 0)).contains("Poem recitation practice"));
    }

    private <T extends Activity> T openTile(DashboardActivity dashboard, String title, Class<T> cls) {
        tap(dashboard, title);
        return next(dashboard, cls);
    }

    /**
     * Matches a tile when one of its texts equals the title exactly, clicking the first such tile.
     * It fails the test if no tile matches.
     */
    private static void tap(DashboardActivity dashboard, String title) {
        RecyclerView tiles = dashboard.findViewById(R.id.recycleView);
        waitFor(() -> tiles.getAdapter().getItemCount() > 0);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            if (texts(row(tiles, i)).contains(title)) {
                row(tiles, i).performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /**
     * The item must be visible in this user's menu. It is then passed straight to
     * onOptionsItemSelected instead of being tapped in the drawer.
     */
    private static void drawer(DashboardActivity dashboard, int id) {
        android.support.design.widget.NavigationView nav = dashboard.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(id).isVisible());
        dashboard.onOptionsItemSelected(nav.getMenu().findItem(id));
    }

    /** Lays the list out tall enough to hold every row and returns row i. */
    private static View row(RecyclerView list, int i) {
        // An exact 20000 px height lays out every row at once. findViewHolderForAdapterPosition
        // has no holder for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static GoogleMap map(TrackingMapsActivity activity) {
        // A one-element array holds the map because the callback lambda can only write to an
        // effectively final variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The first line is the route's history, the newest trail ends on it, the address is that point's. */
    private static void assertShowsRoute(int routeId, GoogleMap map, Activity screen) throws Exception {
        // Calling path first also fills ROUTE_STOPS, which the address check at the end reads.
        List<LatLng> path = path(routeId), line = map.getPolylines().get(0).getPoints();
        // The history line must have more than two points and be a prefix of the route. Five drawn
        // points must equal the route's first five.
        assertTrue(line.toString(), line.size() > 2 && line.equals(path.subList(0, line.size())));
        List<LatLng> trail = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        // The newest trail segment has exactly two points, and its start must be a point on the
        // route.
        assertEquals(2, trail.size());
        assertTrue(trail.get(0) + " on route " + routeId, path.contains(trail.get(0)));
        // The shown address is that point's stop name followed by ", Jaipur".
        assertEquals(ROUTE_STOPS.get(trail.get(0)) + ", Jaipur", text(screen.getWindow().getDecorView(), R.id.tv_current_location));
    }

    /**
     * Static, so it is shared by all tests. It only grows: points from every route read so far
     * stay in it, and a point listed twice keeps the last name read.
     */
    private static final Map<LatLng, String> ROUTE_STOPS = new HashMap<>();

    /** Route routeId's points as the server's data file lays them out. */
    private static List<LatLng> path(int routeId) throws Exception {
        // The path is relative to the working directory, so tests must run from the project root.
        JSONArray routes = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/erp-server/data/school.json")), "UTF-8")).getJSONArray("routes");
        List<LatLng> out = new ArrayList<>();
        for (int r = 0; r < routes.length(); r++) {
            // Only the matching route's points are kept. An unknown id gives an empty list.
            if (routes.getJSONObject(r).getInt("id") != routeId) continue;
            JSONArray points = routes.getJSONObject(r).getJSONArray("points");
            for (int i = 0; i < points.length(); i++) {
                // Each point is an array of latitude, longitude and stop name.
                LatLng p = new LatLng(points.getJSONArray(i).getDouble(0), points.getJSONArray(i).getDouble(1));
                out.add(p);
                ROUTE_STOPS.put(p, points.getJSONArray(i).getString(2));
            }
        }
        return out;
    }

    /** The server's history of route routeId: one entry per point from the depot to the bus. */
    private JSONArray history(int routeId) throws Exception {
        // Reads the whole reply as one token, since the \A delimiter matches only at the start of
        // input. The caller counts the array's entries.
        try (InputStream in = new URL(server.address() + "/API/ERP/AppLocationData?RouteId=" + routeId).openStream()) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * On failure, the message shows every text the view actually holds.
     */
    private static void assertShows(View view, String... wanted) {
        assertTrue(texts(view).toString(), texts(view).containsAll(Arrays.asList(wanted)));
    }

    /**
     * Returns null while the dialog is not shown, which the waits above rely on.
     */
    private static UploadEClassDialogFragment upload(EClassActivity activity) {
        return (UploadEClassDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("UploadEClassDialogFragment");
    }

    private static DialogFragment child(Fragment parent, String tag) {
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
