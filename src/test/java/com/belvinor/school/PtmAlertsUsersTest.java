/*
 * Exercises the PTM request list and chat, the alerts screens and the user list through
 * Robolectric. Most helpers read rows by measuring and laying a list out at 1080 by 6000, so the
 * holders are real laid-out views; count treats a list without an adapter as empty so waits can
 * begin before it loads. tile finds a dashboard tile by its title and opens it, and otherDevice
 * clears the saved login and the signed-in user so a second account can sign in within the same
 * test. The chat test adds the other side's message through a plain HTTP GET to the test server,
 * then idles the main looper until the open thread's poll shows it.
 */
package com.belvinor.school;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.PTMModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import siclo.com.ezphotopicker.api.EZPhotoPickActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PTM requests and chat, alerts and the user list (jobs J23-J28, J43-J44). */
public class PtmAlertsUsersTest extends AppTestBase {

    private static void idle() {
        // Runs everything queued on the main looper, such as work posted by a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(RecyclerView list) {
        // A list without an adapter counts as empty, so waits can start before it is filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // The tall layout gives a laid-out holder for each row the tests read.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        return String.join("|", texts(row(list, position)));
    }

    private static int find(RecyclerView list, String text) {
        // Index of the first row whose joined texts contain text, or -1 if none does.
        for (int i = 0; i < count(list); i++)
            if (rowText(list, i).contains(text))
                return i;
        return -1;
    }

    /** Taps the dashboard tile titled title and brings up the screen it starts. */
    private <T extends Activity> T tile(DashboardActivity dashboard, String title, Class<T> cls) {
        RecyclerView tiles = dashboard.findViewById(R.id.recycleView);
        // Waits until the tile list shows the tile before tapping it.
        waitFor(() -> find(tiles, title) >= 0);
        row(tiles, find(tiles, title)).performClick();
        return next(dashboard, cls);
    }

    /** Picks a spinner entry; the layout pass hands the selection to the listener. */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Measuring and laying the spinner out is the layout pass that delivers the selection.
        spinner.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        spinner.layout(0, 0, 1080, spinner.getMeasuredHeight());
        idle();
    }

    private static String title(Activity activity) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    private static String day(Calendar c) {
        // Day, abbreviated month and four-digit year joined by "-", in the default locale.
        return String.format("%1$td-%1$tb-%1$tY", c);
    }

    /** A second user on another device: no saved login, nobody signed in. */
    private static void otherDevice() {
        // commit() writes at once, so the next sign-in finds no saved login.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        ModelManager.logOut();
    }

    private ActivityController<PTMMessagingActivity> openThread(ParentTeacherMeating ptm, String message) {
        RecyclerView list = ptm.findViewById(R.id.recyclerView);
        // Opens the thread whose row contains message and waits for its messages to load.
        waitFor(() -> find(list, message) >= 0);
        row(list, find(list, message)).performClick();
        ActivityController<PTMMessagingActivity> chat = nextController(ptm, PTMMessagingActivity.class);
        waitFor(() -> count(chat.get().findViewById(R.id.recyclerView)) > 0);
        return chat;
    }

    @Test
    public void ptmListOfADayFollowsTheArrowsAndThePicker() {
        // The teacher's list opens on today's date.
        ParentTeacherMeating ptm = tile(dashboard("teacher", "teacher123"), "PTM", ParentTeacherMeating.class);
        RecyclerView list = ptm.findViewById(R.id.recyclerView);
        TextView date = ptm.findViewById(R.id.tv_date);
        Calendar day = Calendar.getInstance();
        assertEquals(day(day), date.getText().toString());
        // One request today.
        waitFor(() -> count(list) == 1);
        assertEquals("Aarav Mehta|I would like to discuss Aarav's maths test results.", rowText(list, 0));
        // A teacher cannot raise a request.
        assertEquals(View.GONE, ptm.findViewById(R.id.addRequest).getVisibility());
        // Three forward taps move the date on by three days.
        for (int i = 0; i < 3; i++)
            tap(ptm.findViewById(R.id.img_next));
        day.add(Calendar.DATE, 3);
        assertEquals(day(day), date.getText().toString());
        waitFor(() -> find(list, "Can we review the term plan for English?") == 0);

        // Tapping the date opens a DatePickerDialog.
        ptm.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Three days on less two leaves the date one day after today.
        day.add(Calendar.DATE, -2);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the picked date.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(day(day), date.getText().toString());
        // No requests on that date: the list is empty and the empty message shows.
        waitFor(() -> count(list) == 0);
        TextView empty = ptm.findViewById(R.id.errorMessage);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No meeting requests for this date", empty.getText().toString());
    }

    @Test
    public void parentRaisesARequestOnlyWithATeacherChosen() {
        ParentTeacherMeating ptm = tile(dashboard("parent", "parent123"), "PTM", ParentTeacherMeating.class);
        RecyclerView list = ptm.findViewById(R.id.recyclerView);
        // The parent has two requests.
        waitFor(() -> count(list) == 2);
        assertTrue(rowText(list, 0).startsWith("Sunita Sharma|"));
        ptm.findViewById(R.id.addRequest).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) ptm.getSupportFragmentManager().findFragmentByTag("AddPTMRequestDialog");
        View form = dialog.getView();
        Spinner teachers = form.findViewById(R.id.spinner_class);
        // Waits until the teacher spinner is shown with three entries.
        waitFor(() -> teachers.getVisibility() == View.VISIBLE && teachers.getAdapter().getCount() == 3);

        // No teacher chosen: the spinner opens and nothing is sent.
        ((TextView) form.findViewById(R.id.editText)).setText("Please share Diya's science notes.");
        // Sending with no teacher chosen opens the spinner's popup instead.
        form.findViewById(R.id.ptmRequest).performClick();
        idle();
        android.widget.PopupWindow opened = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(opened != null && opened.isShowing());
        // The form stays open, so nothing was sent.
        assertTrue(dialog.isAdded());

        // Picks the entry at position 2 and lets the listener receive it.
        choose(teachers, 2);
        form.findViewById(R.id.ptmRequest).performClick();
        waitFor(() -> latestToast() != null && latestToast().startsWith("Request sent to Vikram Singh Rathore"));
        // A sent request closes the form.
        assertNull(ptm.getSupportFragmentManager().findFragmentByTag("AddPTMRequestDialog"));
        waitFor(() -> count(list) == 3);
        // The new request is added at the end of the list.
        assertEquals("Vikram Singh Rathore|Please share Diya's science notes.", rowText(list, 2));
    }

    @Test
    public void chatShowsTheThreadAndASentMessageReachesTheTeacher() {
        ParentTeacherMeating ptm = tile(dashboard("parent", "parent123"), "PTM", ParentTeacherMeating.class);
        ActivityController<PTMMessagingActivity> parentChat = openThread(ptm, "maths test results");
        PTMMessagingActivity chat = parentChat.get();
        assertEquals("Sunita Sharma", title(chat));
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // The thread starts with two messages.
        waitFor(() -> count(messages) == 2);
        assertEquals(1, messages.getAdapter().getItemViewType(0)); // own: right
        assertEquals(2, messages.getAdapter().getItemViewType(1)); // teacher: left
        assertTrue(rowText(messages, 1).contains("Sure, please come to the staff room at 2 PM today."));

        // A message of spaces only is not sent; the count stays at two until the real message
        // goes.
        type(chat, R.id.editText, "  ");
        chat.findViewById(R.id.imgSend).performClick();
        type(chat, R.id.editText, "Thank you, I will be there.");
        chat.findViewById(R.id.imgSend).performClick();
        // A sent message clears the field.
        assertEquals("", ((TextView) chat.findViewById(R.id.editText)).getText().toString());
        waitFor(() -> count(messages) == 3);
        assertEquals(1, messages.getAdapter().getItemViewType(2));
        assertTrue(rowText(messages, 2).contains("Thank you, I will be there."));

        // The teacher answers from her phone; the parent's open thread picks it up on its poll.
        int thread = ((PTMModel) chat.getIntent().getSerializableExtra("PTM")).getPTMRequestId();
        get(server.address() + "/API/ERP/ServiceRequestLog?PTMRequestId=" + thread + "&RequestMessage=See%20you%20at%202%20PM.&CreatedBy=2");
        waitFor(() -> {
            // Each check moves the looper on 1.5 s so the chat's poll timer fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            return count(messages) == 4;
        });
        assertEquals(2, messages.getAdapter().getItemViewType(3));
        assertTrue(rowText(messages, 3).contains("See you at 2 PM."));

        // Destroys the parent's chat before switching accounts.
        parentChat.pause().stop().destroy();
        otherDevice();
        // Signs in as the teacher and opens the same thread.
        PTMMessagingActivity teacherChat = openThread(tile(dashboard("teacher", "teacher123"), "PTM", ParentTeacherMeating.class), "maths test results").get();
        assertEquals("Aarav Mehta", title(teacherChat));
        RecyclerView seen = teacherChat.findViewById(R.id.recyclerView);
        waitFor(() -> count(seen) == 4);
        // On the teacher's side the parent's message is laid out as the other party's.
        assertEquals(2, seen.getAdapter().getItemViewType(2));
        assertTrue(rowText(seen, 2).contains("Thank you, I will be there."));
    }

    private static void get(String url) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 fails the test; an IOException is rethrown as AssertionError so
            // its cause shows.
            assertEquals(200, http.getResponseCode());
            http.disconnect();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void longPressDeletesOwnMessageAfterConfirming() {
        // Signs in as a second parent whose thread is two days back.
        ParentTeacherMeating ptm = tile(dashboard("parent2", "parent123"), "PTM", ParentTeacherMeating.class);
        tap(ptm.findViewById(R.id.img_prev));
        tap(ptm.findViewById(R.id.img_prev));
        PTMMessagingActivity chat = openThread(ptm, "Rohan's computer project").get();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        waitFor(() -> count(messages) == 3);
        Dialog before = ShadowDialog.getLatestDialog();
        row(messages, 1).performLongClick(); // the teacher's: no delete offered
        // The same dialog is still latest, so no new dialog was shown.
        assertTrue(ShadowDialog.getLatestDialog() == before);

        // Long-pressing one's own message asks for confirmation.
        row(messages, 2).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("Do you want to delete this message?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the message from the list.
        waitFor(() -> count(messages) == 2);
        assertEquals(-1, find(messages, "Thank you, see you then."));
        // The teacher's message stays.
        assertTrue(find(messages, "Saturday after the last period works.") >= 0);
    }

    @Test
    public void parentSeesOwnAlerts() {
        // For a parent the Alerts tile opens the alerts list directly.
        NotificationDetailsActivity alerts = tile(dashboard("parent", "parent123"), "Alerts", NotificationDetailsActivity.class);
        assertEquals("Aarav Mehta", ((TextView) alerts.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView list = alerts.findViewById(R.id.recyclebookList);
        waitFor(() -> count(list) == 4);
        // The date row is shown in upper case: short weekday, day, month, then a comma and a
        // two-digit year.
        String today = String.format("%1$ta %1$td %1$tb,%1$ty", Calendar.getInstance()).toUpperCase();
        assertEquals("Aarav Mehta|The Route 10 bus is running 10 minutes late this morning.|" + today + "|07:25 AM", rowText(list, 0));
        assertTrue(rowText(list, 1).contains("Founders' Day"));
    }

    @Test
    public void classViewerPicksAPupilAndSeesTheirAlerts() {
        // For a teacher the same tile opens a pupil list filtered by class.
        LibraryUsersListActivity pupils = tile(dashboard("teacher", "teacher123"), "Alerts", LibraryUsersListActivity.class);
        Spinner classes = pupils.findViewById(R.id.spinner_class);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 3);
        // Picks the class at position 1, which has four pupils.
        choose(classes, 1);
        RecyclerView list = pupils.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        // Tapping a pupil's card opens that pupil's alerts.
        row(list, find(list, "Kabir Khan")).findViewById(R.id.tv_main_card).performClick();
        NotificationDetailsActivity alerts = next(pupils, NotificationDetailsActivity.class);
        assertEquals("Kabir Khan", title(alerts));
        RecyclerView rows = alerts.findViewById(R.id.recyclebookList);
        waitFor(() -> count(rows) == 2);
        assertTrue(rowText(rows, 0).startsWith("Kabir Khan|Kabir Khan was absent today."));
    }

    @Test
    public void userListShowsPhotosAndUploadsAReplacedPhoto() throws Exception {
        DashboardActivity dashboard = dashboard("teacher", "teacher123");
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_user_list, 0);
        UserListActivity users = next(dashboard, UserListActivity.class);
        Spinner classes = users.findViewById(R.id.spinner_class);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 3);
        // The class at position 2 has four users.
        choose(classes, 2);
        RecyclerView list = users.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 4);
        int diya = find(list, "Diya Mehta");
        // Tapping the photo starts the large image view with the image path as an extra.
        row(list, diya).findViewById(R.id.img_profile).performClick();
        Intent large = shadowOf(users).getNextStartedActivity();
        assertTrue(large.getStringExtra("imgPath").endsWith("/files/photo_girl.png"));
        assertEquals("Diya Mehta", title(start(ViewImageLarge.class, large)));

        // Replace her photo: card -> bottom sheet -> photo -> gallery -> picker.
        row(list, diya).findViewById(R.id.tv_main_card).performClick();
        assertEquals(View.VISIBLE, users.findViewById(R.id.bottom_sheet_container).getVisibility());
        // This view opens the photo source chooser.
        users.findViewById(R.id.image_back).performClick();
        idle();
        DialogFragment chooser = (DialogFragment) users.getSupportFragmentManager().findFragmentByTag("ConfirmationPhotoDialogFragment");
        chooser.getView().findViewById(R.id.img_photo_gallery).performClick();
        idle();
        // The gallery choice starts the photo picker for a result.
        Intent pickerIntent = shadowOf(users).getNextStartedActivityForResult().intent;
        EZPhotoPickActivity picker = Robolectric.buildActivity(EZPhotoPickActivity.class, pickerIntent).setup().get();
        // The picker in turn starts the system's chooser for a result.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("pick", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 30 PNG serves as the picked image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the picked file's URI back to the picker as the system would.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Hands the picker's result to the user list, which uploads the photo.
        shadowOf((FragmentActivity) users).receiveResult(pickerIntent, Activity.RESULT_OK, null);

        // The done dialog appears once the upload has answered.
        waitFor(() -> users.getSupportFragmentManager().findFragmentByTag("MyDialogFragment") != null);
        View done = ((DialogFragment) users.getSupportFragmentManager().findFragmentByTag("MyDialogFragment")).getView();
        assertEquals("Profile photo updated for Diya Mehta", ((TextView) done.findViewById(R.id.dialog_msg)).getText().toString());
        done.findViewById(R.id.btn_Okay).performClick();
        final String[] path = new String[1];
        // Taps the photo until the intent's isLocal extra is false; a missing extra counts as
        // local, so the test keeps waiting.
        waitFor(() -> {
            row(list, find(list, "Diya Mehta")).findViewById(R.id.img_profile).performClick();
            Intent shown = shadowOf(users).getNextStartedActivity();
            path[0] = shown.getStringExtra("imgPath");
            return !shown.getBooleanExtra("isLocal", true);
        });
        // The final path is an http URL on the server.
        assertTrue(path[0], path[0].startsWith("http") && path[0].contains("/files/up"));
    }
}
