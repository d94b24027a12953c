/*
 * Drives the dashboard, its side drawer, logout, the saved sign-in, the password change, the
 * profile screen and the sibling switch through taps on real views, then checks visible text,
 * default shared preferences and the intents each screen starts. The private helpers find a grid
 * item by its text after a forced layout, tap drawer entries only after checking they are visible,
 * read the support action bar title, and read the profile's flat key/value text list. Each test
 * reaches the dashboard through the base class's dashboard(user, password) helper and goes on from
 * the activity it returns.
 */
package com.belvinor.school;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.application.BelvinorSchoolApp;
import com.belvinor.school.model.ModelManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** Lays out a grid and returns the item view showing title. */
    private static View item(RecyclerView grid, String title) {
        // Measures and lays out the grid at an exact 1080 by 1920 size so view holders exist. The
        // loop assumes every adapter position fits in that height, because
        // findViewHolderForAdapterPosition returns null for a position that was not laid out.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View v = grid.findViewHolderForAdapterPosition(i).itemView;
            // List.contains compares whole text entries, so the title must equal one of the item's
            // texts exactly, not merely appear inside one.
            if (texts(v).contains(title))
                return v;
        }
        // The failure message lists every text in the grid, which shows what was there instead.
        throw new AssertionError(title + " not in " + texts(grid));
    }

    /** Taps a visible drawer item as the user does. */
    private static void drawer(DashboardActivity dashboard, int id) {
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        // A hidden item fails here, with its title as the message, before the tap is performed.
        assertTrue(menu.findItem(id).getTitle().toString(), menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        // The condition is already true, so this only runs the base class's waiting step once,
        // letting the screen started by the tap be picked up.
        waitFor(() -> true);
    }

    private static String title(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.application);
    }

    /** Key/value rows of the profile screen. */
    private static List<String> rows(ProfileActivity profile) {
        // The profile container fills in after the screen opens, so this waits until it has at
        // least one child before reading.
        waitFor(() -> ((ViewGroup) profile.findViewById(R.id.ll_values_container)).getChildCount() > 0);
        // Keys and values come back as one flat list in which each key is followed by its value.
        return texts(profile.findViewById(R.id.ll_values_container));
    }

    private static void assertRow(List<String> rows, String key, String value) {
        int i = rows.indexOf(key);
        // Only the first occurrence of the key counts, and its value must be the very next entry:
        // for [Full Name, X, Roll Number, 1], "Roll Number" is at index 2 and its value is read
        // from index 3. A key that is the last entry makes rows.get throw
        // IndexOutOfBoundsException instead of failing the assertion.
        assertTrue(key + " in " + rows, i >= 0 && value.equals(rows.get(i + 1)));
    }

    @Test
    public void dashboardShowsHeaderTilesDrawerAndBanners() {
        DashboardActivity dashboard = dashboard("parent", "parent123");
        String screen = screen(dashboard);
        for (String s : new String[]{"Belvinor Public School", "Aarav Mehta", "Parent"})
            assertTrue(s + " in " + screen, screen.contains(s));
        List<String> header = texts(((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0));
        assertTrue(header.toString(), header.containsAll(Arrays.asList("Aarav Mehta", "Parent", "Belvinor Public School", "Contact : 0141-2654321")));
        // The class label is compared with the signed-in user model, and the next line checks that
        // the model's value is not empty, so the two cannot match merely by both being blank.
        assertEquals(ModelManager.getInstance().getUserModel().getClassName(),
                ((TextView) dashboard.findViewById(R.id.tv_class_name)).getText().toString());
        assertFalse(ModelManager.getInstance().getUserModel().getClassName().isEmpty());

        RecyclerView grid = dashboard.findViewById(R.id.recycleView);
        // Called only for its layout side effect, so that every tile has a view holder before the
        // loop reads the titles.
        item(grid, "My Profile");
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            tiles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_item)).getText().toString());
        // The full list in its order: adding, removing or reordering any tile fails this check.
        assertEquals(Arrays.asList("My Profile", "Homework", "Attendance", "Absent Report", "Time Table", "Syllabus", "Fee",
                "Library", "Holidays", "PTM", "Alerts", "Online Class", "E-Class", "Transport"), tiles);

        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        // For the parent account the siblings and holidays entries must be shown, and
        // mark-attendance and the user list must be hidden.
        assertTrue(menu.findItem(R.id.user_siblings).isVisible());
        assertTrue(menu.findItem(R.id.nav_holidays).isVisible());
        assertFalse(menu.findItem(R.id.nav_mark_attandance).isVisible());
        assertFalse(menu.findItem(R.id.nav_user_list).isVisible());

        ViewPager banners = dashboard.findViewById(R.id.viewpager);
        // The banner adapter is set only once the banners have loaded, so the test waits for it.
        // The page count and the number of indicator children must then both be 3.
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) dashboard.findViewById(R.id.indicator)).getChildCount());

        // A grid tile and a drawer entry are each checked to open their screen, with the new
        // activity's action bar title confirming which screen it is.
        item(grid, "Time Table").performClick();
        assertEquals("Time Table", title(next(dashboard, TimeTableActivity.class)));
        drawer(dashboard, R.id.nav_holidays);
        assertEquals("Holidays", title(next(dashboard, HolidayActivity.class)));
    }

    @Test
    public void logoutClearsTheSavedSignInAndClearsTheTask() {
        DashboardActivity dashboard = dashboard("parent", "parent123");
        // The sign-in has stored the user name. The logout below must remove it.
        assertEquals("parent", prefs().getString("USER_NAME", null));
        drawer(dashboard, R.id.nav_change_logout);
        // The logout confirmation is a dialog fragment, found by the tag it is added under.
        DialogFragment confirm = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag("MyDialogFragment");
        assertTrue(texts(confirm.getView()).contains("Do you really wanna Logout?"));
        confirm.getView().findViewById(R.id.btn_Okay).performClick();

        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Masking with both flags checks that NEW_TASK and CLEAR_TASK are both set while ignoring
        // any other flags on the intent.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, intent.getFlags() & flags);
        // The host key is reset to an empty string and still exists, while both saved credentials
        // are removed entirely.
        assertEquals("", prefs().getString("HOST_ADD_KEY", null));
        assertNull(prefs().getString("USER_NAME", null));
        assertNull(prefs().getString("USER_Pass", null));
        // Starting LoginActivity with the logout intent must not move on by itself, which shows no
        // saved sign-in survived.
        LoginActivity login = start(LoginActivity.class, intent);
        waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedSignInSignsInAgainByItself() {
        // Signing in leaves saved credentials in preferences. Clearing only the in-memory model
        // and the host address then imitates a fresh app start.
        dashboard("teacher", "teacher123");
        ModelManager.logOut();
        BelvinorSchoolApp.HOST_ADDRESS = "";
        // A plain LoginActivity, with no user input, must reach the dashboard by itself and sign
        // in as the saved teacher.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next(login, DashboardActivity.class);
        assertEquals("teacher", ModelManager.getInstance().getUserModel().getUserId());
    }

    @Test
    public void changePasswordNeedsMatchingFieldsThenOnlyTheNewOneSignsIn() {
        DashboardActivity dashboard = dashboard("parent", "parent123");
        drawer(dashboard, R.id.nav_change_password);
        ChangePasswordActivity change = next(dashboard, ChangePasswordActivity.class);
        assertEquals("Change Password", title(change));
        // The two rejected cases are both fields empty and two fields that differ. Each must show
        // the toast and must open no dialog.
        String[][] bad = {{"", ""}, {"secret1", "secret2"}};
        for (String[] pw : bad) {
            type(change, R.id.password, pw[0]);
            type(change, R.id.conf_password, pw[1]);
            change.findViewById(R.id.email_sign_in_button).performClick();
            assertEquals("Please check Password and Confirm password should same and not blank.", latestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // The password field still holds "secret1" from the second rejected pair, so only the
        // confirmation needs retyping to make the pair match.
        type(change, R.id.conf_password, "secret1");
        change.findViewById(R.id.email_sign_in_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Password changed successfully"));
        // The saved password follows the change, so a later automatic sign-in would use the new
        // one.
        assertEquals("secret1", prefs().getString("USER_Pass", null));

        // Clearing the preferences stops LoginActivity from signing in again with the saved
        // credentials, leaving only the typed ones.
        prefs().edit().clear().commit(); // as after logging out
        LoginActivity old = signIn("parent", "parent123");
        // The old password is refused with a toast starting "Invalid", and no next screen is
        // started.
        waitFor(() -> latestToast() != null && latestToast().startsWith("Invalid"));
        assertNull(shadowOf(old).getNextStartedActivity());
        // The new password must now reach the dashboard.
        dashboard("parent", "secret1");
    }

    @Test
    public void profileShowsParentRowsAndVehicleNumber() {
        DashboardActivity dashboard = dashboard("parent", "parent123");
        item(dashboard.findViewById(R.id.recycleView), "My Profile").performClick();
        ProfileActivity profile = next(dashboard, ProfileActivity.class);
        assertEquals("My Profile", title(profile));
        List<String> rows = rows(profile);
        assertRow(rows, "Full Name", "Aarav Mehta");
        assertRow(rows, "Admission Number", "BPS/2019/101");
        // The class name is not a fixed value, so it is compared with the signed-in model.
        assertRow(rows, "Class Name", ModelManager.getInstance().getUserModel().getClassName());
        assertRow(rows, "Roll Number", "1");
        assertRow(rows, "Route", "Route 10 - Civil Lines");
        assertRow(rows, "Vehicle Number", "RJ14 PB 2041");
        assertTrue(screen(profile).contains("Ph. No :0141-2654321"));
    }

    @Test
    public void switchingSiblingMakesTheServerAnswerForThatChild() {
        DashboardActivity dashboard = dashboard("parent", "parent123");
        drawer(dashboard, R.id.user_siblings);
        UserSiblingListActivity siblings = next(dashboard, UserSiblingListActivity.class);
        RecyclerView grid = siblings.findViewById(R.id.sibling_recycle);
        // The sibling list loads after the screen opens, so the test waits for exactly two
        // entries.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // The active marker is INVISIBLE, not GONE, on the child who is not selected, so the row
        // keeps its layout.
        assertEquals(View.VISIBLE, item(grid, "Aarav Mehta").findViewById(R.id.img_active).getVisibility());
        assertEquals(View.INVISIBLE, item(grid, "Diya Mehta").findViewById(R.id.img_active).getVisibility());

        // Tapping the other child moves the marker at once, before any server round trip is
        // awaited.
        item(grid, "Diya Mehta").performClick();
        assertEquals(View.VISIBLE, item(grid, "Diya Mehta").findViewById(R.id.img_active).getVisibility());
        assertEquals(View.INVISIBLE, item(grid, "Aarav Mehta").findViewById(R.id.img_active).getVisibility());

        drawer(dashboard, R.id.nav_profile);
        // A profile opened after the switch must show the chosen child's name and admission
        // number, so later requests are answered for that child.
        List<String> rows = rows(next(dashboard, ProfileActivity.class));
        assertRow(rows, "Full Name", "Diya Mehta");
        assertRow(rows, "Admission Number", "BPS/2018/105");
    }
}
