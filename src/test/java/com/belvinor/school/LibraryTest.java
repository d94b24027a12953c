/*
 * Drives the library screens through Robolectric, starting each test from a signed-in dashboard.
 * The Library tile's intent is used to build AdminLibraryDashboardActivity, and each tab's list is
 * read by binding every adapter position into a fresh holder. Tests check the issued and returned
 * tabs, search, tabs surviving detach and reattach, returning and deleting a record, issuing by
 * barcode and a parent's view of a child's books. Dates are compared as strings built by
 * day(offset) from today's date, so the seeded records must be dated relative to today. scanFor
 * stores the intent it starts in lastScan, and handBack reads it, so scanFor must run before each
 * handBack.
 */
package com.belvinor.school;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.school.fragment.IssuedLibraryBooksFragment;
import com.belvinor.school.fragment.ReturnLibraryBooksFragment;
import com.belvinor.school.library.AdminLibraryDashboardActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Library jobs J34–J40: issued and returned tabs, a book's record, issuing by barcode, my books. */
public class LibraryTest extends AppTestBase {

    /**
     * Signs in as a teacher, checks the issued tab's four seeded loans, then narrows the list with
     * a search and clears it again.
     */
    @Test
    public void issuedTabListsLoansAndSearchNarrowsIt() {
        AdminLibraryDashboardActivity lib = library("teacher", "teacher123").get();
        // A teacher gets no add icon; the admin test below taps this icon to start issuing a book.
        assertEquals(View.GONE, lib.findViewById(R.id.icon_add).getVisibility());
        RecyclerView issued = list(lib, IssuedLibraryBooksFragment.class);
        // The wait ends only once the adapter exists and holds the four outstanding loans.
        waitFor(() -> rows(issued).size() == 4);
        String shown = shown(issued);
        // Each string only has to appear somewhere in the joined row texts; borrower names are
        // followed by " - " in a row.
        for (String s : new String[]{"Malgudi Days", "Indian Thought Publications", "R. K. Narayan", "Diya Mehta - ", "Class 6-B",
                "Panchatantra Tales", "Aarav Mehta - ", "Treasure Island", "Alice's Adventures in Wonderland"})
            assertTrue(s + " in " + shown, shown.contains(s));
        // A book that has been returned must not be listed among the loans.
        assertFalse(shown, shown.contains("The Jungle Book"));
        EditText search = fragment(lib, IssuedLibraryBooksFragment.class).getView().findViewById(R.id.search_data);
        // The lowercase query still finds a title written with capitals, so the filter ignores
        // case.
        search.setText("malgudi");
        waitFor(() -> rows(issued).size() == 1);
        assertTrue(shown(issued), shown(issued).contains("Malgudi Days"));
        // The clear button must empty the field and bring back the unfiltered list.
        fragment(lib, IssuedLibraryBooksFragment.class).getView().findViewById(R.id.clear).performClick();
        assertEquals("", search.getText().toString());
        waitFor(() -> rows(issued).size() == 4);
    }

    @Test
    public void returnedTabListsReturnedBooksWithTheirReturnDates() {
        AdminLibraryDashboardActivity lib = library("teacher", "teacher123").get();
        ((TabLayout) lib.findViewById(R.id.tabLyout)).getTabAt(1).select();
        RecyclerView returned = list(lib, ReturnLibraryBooksFragment.class);
        waitFor(() -> rows(returned).size() == 3);
        String shown = shown(returned);
        // day(-8) is the date eight days before today in the dd/MMM/yyyy form the rows show; the
        // three offsets are the seeded return dates.
        for (String s : new String[]{"The Jungle Book", "Wings of Fire", "Ishita Gupta - ", "Gulliver's Travels",
                day(-8), day(-15), day(-27)})
            assertTrue(s + " in " + shown, shown.contains(s));
        // A loan still outstanding must not appear among the returned books.
        assertFalse(shown, shown.contains("Malgudi Days"));
    }

    @Test
    public void bothTabsOutliveTheirViews() {
        AdminLibraryDashboardActivity lib = library("teacher", "teacher123").get();
        // Both lists are loaded before the views go, so the counts after reattaching show a fresh
        // load.
        waitFor(() -> rows(list(lib, IssuedLibraryBooksFragment.class)).size() == 4 && rows(list(lib, ReturnLibraryBooksFragment.class)).size() == 3);
        Fragment[] tabs = {fragment(lib, IssuedLibraryBooksFragment.class), fragment(lib, ReturnLibraryBooksFragment.class)};
        for (Fragment tab : tabs) {
            // a search by barcode is on its way when the pager drops the page, as with a page out of reach
            ((EditText) tab.getView().findViewById(R.id.search_data)).setText("BLV");
            // commitNow detaches at once, so the view is gone while the search it started is still
            // unanswered.
            lib.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        }
        // Reaching the next step without an exception shows that late answers for a detached tab
        // do no harm.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));   // the searches have answered
        for (Fragment tab : tabs)
            lib.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        // The new views start without the "BLV" query, so the counts are the unfiltered ones
        // again.
        waitFor(() -> rows(list(lib, IssuedLibraryBooksFragment.class)).size() == 4 && rows(list(lib, ReturnLibraryBooksFragment.class)).size() == 3);
    }

    @Test
    public void librarianReturnsAndDeletesARecord() {
        // Signs in as the admin and keeps the controller so the dashboard can be paused and
        // resumed around the record screen.
        ActivityController<AdminLibraryDashboardActivity> lib = library("admin", "admin123");
        RecyclerView issued = list(lib.get(), IssuedLibraryBooksFragment.class);
        RecyclerView returned = list(lib.get(), ReturnLibraryBooksFragment.class);
        waitFor(() -> rows(issued).size() == 4 && rows(returned).size() == 3);

        // openRecord also pauses and stops the dashboard, as the record screen now covers it.
        LibraryBookDetailActivity detail = openRecord(lib, issued, "Panchatantra Tales");
        assertTrue(screen(detail), screen(detail).contains("Aarav Mehta - "));
        // The admin account is offered the delete button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.button_delete).getVisibility());
        // Returning an outstanding loan closes the record screen.
        detail.findViewById(R.id.button_return).performClick();
        waitFor(detail::isFinishing);
        assertEquals("'Panchatantra Tales' returned by Aarav Mehta", latestToast());
        // The lists change only after the dashboard resumes, so the refresh happens on resume.
        resume(lib);
        // One record moves across: issued goes from 4 to 3, returned from 3 to 4.
        waitFor(() -> rows(issued).size() == 3 && rows(returned).size() == 4);
        assertFalse(shown(issued).contains("Panchatantra Tales"));
        // The moved record's return date is today.
        assertTrue(shown(returned), shown(returned).contains("Panchatantra Tales") && shown(returned).contains(day(0)));

        detail = openRecord(lib, returned, "The Jungle Book");
        // A record already returned offers no return button.
        assertEquals(View.GONE, detail.findViewById(R.id.button_return).getVisibility());
        // The record shows the same return date, eight days ago, as the returned tab.
        assertTrue(screen(detail), screen(detail).contains(day(-8)));
        detail.findViewById(R.id.button_delete).performClick();
        waitFor(detail::isFinishing);
        assertEquals("Issue record deleted", latestToast());
        // Resumes the dashboard so the returned tab reloads without the deleted record.
        resume(lib);
        waitFor(() -> rows(returned).size() == 3);
        assertFalse(shown(returned).contains("The Jungle Book"));
    }

    @Test
    public void librarianIssuesABookByItsBarcode() {
        ActivityController<AdminLibraryDashboardActivity> lib = library("admin", "admin123");
        // The add icon starts the user selection screen.
        lib.get().findViewById(R.id.icon_add).performClick();
        // Pauses and stops the dashboard, since the new screen covers it.
        lib.pause().stop();
        SelectUserForLibraryActivity select = next(lib.get(), SelectUserForLibraryActivity.class);
        RecyclerView users = select.findViewById(R.id.recyclerView);
        // Waits for the adapter and more than five users before reading any row.
        waitFor(() -> users.getAdapter() != null && rows(users).size() > 5);
        // The father's name is shown with a leading space.
        assertEquals(" Anil Mehta", firstFather(users));   // Aarav Mehta
        type(select, R.id.search_data, "ramesh");   // the admin, staff with no father's name
        waitFor(() -> rows(users).size() == 1);
        // A user without a father's name shows an empty string, not a lone space.
        assertEquals("", firstFather(users));
        type(select, R.id.search_data, "diya");
        waitFor(() -> rows(users).size() == 1 && shown(users).contains("Diya Mehta"));
        // Grants the camera permission so the scanner screen can start.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // the camera reads a barcode no book carries: the server's message, the user list stays
        ScanForBarcodeActivtiy scan = scanFor(select, users, "Diya Mehta");
        // Calls the ZXing callback directly with a CODE_128 result, as the camera would after
        // reading this barcode.
        scan.handleResult(new Result("BLV9999", null, null, BarcodeFormat.CODE_128));
        waitFor(scan::isFinishing);
        // The scanner's result must be handed back by hand before the toast and the list's state
        // are checked.
        handBack(select, scan);
        assertEquals("No book found with barcode BLV9999", latestToast());
        // An unknown barcode leaves the user list open, so another try can follow.
        assertFalse(select.isFinishing());

        // typed through the edit button's bottom sheet: the loan is recorded
        ScanForBarcodeActivtiy typed = scanFor(select, users, "Diya Mehta");
        // The edit button opens a bottom sheet for typing the barcode.
        typed.findViewById(R.id.edit_scan).performClick();
        // The field is null until the sheet fragment is added and its view exists.
        waitFor(() -> barcodeField(typed) != null);
        barcodeField(typed).setText("BLV0008");
        // Sends the keyboard's done action, which submits the typed barcode.
        barcodeField(typed).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(typed::isFinishing);
        handBack(select, typed);
        // The due date is 14 days after today.
        assertEquals("'Science Quiz Book' issued to Diya Mehta, return by " + day(14), latestToast());
        // A recorded loan closes the user list as well.
        assertTrue(select.isFinishing());

        resume(lib);
        RecyclerView issued = list(lib.get(), IssuedLibraryBooksFragment.class);
        // The new loan makes five rows in the issued tab.
        waitFor(() -> rows(issued).size() == 5);
        String row = String.join("|", texts(row(issued, "Science Quiz Book")));
        // The new row must show today as the issue date and today plus 14 as the due date.
        assertTrue(row, row.contains(day(0)) && row.contains(day(14)) && row.contains("Diya Mehta - ") && row.contains("Class 6-B"));
    }

    @Test
    public void parentSeesTheChildsBooks() {
        // Signs in as a parent and opens the Library tile, which leads to the child's own list.
        DashboardActivity dashboard = dashboard("parent", "parent123");
        row(dashboard.findViewById(R.id.recycleView), "Library").performClick();
        UserBooksDetailsActivity books = next(dashboard, UserBooksDetailsActivity.class);
        RecyclerView list = books.findViewById(R.id.recyclebookList);
        waitFor(() -> list.getAdapter() != null);
        // The child has two records: one outstanding and one returned.
        assertEquals(2, rows(list).size());
        String lent = String.join("|", texts(row(list, "Panchatantra Tales")));
        // Issued five days ago with a 14-day loan, so it is due 9 days from now (-5 + 14 = 9).
        assertTrue(lent, lent.contains(day(-5)) && lent.contains(day(9)) && lent.contains("National Book Trust"));
        String back = String.join("|", texts(row(list, "The Jungle Book")));
        // Issued 20 days ago, due 6 days ago (-20 + 14 = -6) and returned 8 days ago, before it
        // was due.
        assertTrue(back, back.contains(day(-20)) && back.contains(day(-6)) && back.contains(day(-8)));
        // The outstanding row must not carry the other row's return date.
        assertFalse(lent, lent.contains(day(-8)));
    }

    // ------------------------------------------------------------------ helpers

    private ActivityController<AdminLibraryDashboardActivity> library(String id, String pw) {
        // Signs in with the given account and opens the Library tile from the dashboard.
        DashboardActivity dashboard = dashboard(id, pw);
        row(dashboard.findViewById(R.id.recycleView), "Library").performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // library screen from it.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AdminLibraryDashboardActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume.
        return Robolectric.buildActivity(AdminLibraryDashboardActivity.class, intent).setup();
    }

    /** Taps the row showing title; the library screen goes behind the record it opens. */
    private LibraryBookDetailActivity openRecord(ActivityController<AdminLibraryDashboardActivity> lib, RecyclerView list, String title) {
        // Taps the row, then stops the library screen so it can be resumed later to force a
        // reload.
        row(list, title).performClick();
        lib.pause().stop();
        return next(lib.get(), LibraryBookDetailActivity.class);
    }

    private static void resume(ActivityController<?> c) {
        // Counterpart of pause().stop(): brings a stopped screen back through restart, start and
        // resume.
        c.restart().start().resume();
    }

    private ScanForBarcodeActivtiy scanFor(SelectUserForLibraryActivity select, RecyclerView users, String name) {
        row(users, name).performClick();
        // Picking a user must start the scanner for a result; 1234 is the request code it must
        // use.
        ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(ScanForBarcodeActivtiy.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1234, started.requestCode);
        // Kept so handBack can hand back a result for the same intent that was started.
        lastScan = started.intent;
        return start(ScanForBarcodeActivtiy.class, started.intent);
    }

    /**
     * Written by scanFor and read by handBack, so each handBack answers the scanner started by the
     * latest scanFor.
     */
    private Intent lastScan;

    /** The barcode field of the edit button's bottom sheet, once it is shown. */
    private static EditText barcodeField(ScanForBarcodeActivtiy scan) {
        Fragment sheet = scan.getSupportFragmentManager().findFragmentByTag("EditDialogFragment");
        return sheet == null || sheet.getView() == null ? null : (EditText) sheet.getView().findViewById(R.id.edit_barcode_id);
    }

    /** Hands the scanner's result back to the user list, as the system does when it closes. */
    private void handBack(SelectUserForLibraryActivity select, ScanForBarcodeActivtiy scan) {
        // receiveResult matches lastScan against the intents started for a result to recover the
        // request code, then delivers the scanner's result code and data.
        shadowOf(select).receiveResult(lastScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        // Returns the first fragment of the given class the manager holds, or throws
        // AssertionError if there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static RecyclerView list(FragmentActivity a, Class<? extends Fragment> cls) {
        // Reads the list from the fragment's view, so the fragment must be attached with its view
        // created.
        return fragment(a, cls).getView().findViewById(R.id.recyclerView);
    }

    /** Every row the list's adapter shows, each bound into a fresh holder. */
    @SuppressWarnings("unchecked")
    private static List<View> rows(RecyclerView list) {
        // Rows are built from the adapter, not the screen, so rows out of sight count too; a null
        // adapter gives an empty list.
        List<View> out = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            out.add(h.itemView);
        }
        return out;
    }

    private static View row(RecyclerView list, String text) {
        // Returns the first row whose texts include text, or fails with the whole list in the
        // message.
        for (View v : rows(list))
            if (texts(v).contains(text))
                return v;
        throw new AssertionError(text + " not in " + shown(list));
    }

    /** The father's name in the first row the list shows, laid out as on a screen. */
    private static String firstFather(RecyclerView list) {
        // Unlike rows, this measures and lays the list out at 1080 by 1920 so child 0 is the real
        // bound view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_fatherName)).getText().toString();
    }

    private static String shown(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        // One line per row, each row's texts joined by "|"; used for contains checks and assertion
        // messages.
        for (View v : rows(list))
            b.append(String.join("|", texts(v))).append('\n');
        return b.toString();
    }

    private static String day(int offset) {
        // The US locale keeps the month abbreviation in English whatever the device's default
        // locale is.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.US));
    }
}
