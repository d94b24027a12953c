/*
 * Drives the class-day screens as a teacher or a parent: sign in, open a dashboard tile, pick a
 * class in the spinner, move the day with the previous and next arrows, and check the list rows
 * against what the in-process server serves. Every expected date is counted from LocalDate.now(),
 * so the tests hold on any day only as long as the server's records sit at the same offsets from
 * today. The helpers share one pattern: wait for the adapter, force a layout so the RecyclerView
 * creates its rows, then read each row's visible texts. A test that switches users calls
 * ModelManager.logOut first, so the second dashboard signs in afresh.
 */
package com.belvinor.school;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.model.ModelManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: holidays, timetable, syllabus, attendance and absent reports, marking attendance. */
public class ClassDayTest extends AppTestBase {

    /**
     * Formats a day as two-digit day, short English month and four-digit year. Locale.US keeps the
     * month names English whatever the test machine's language is.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.US);
    /**
     * Matches any row text that contains a clock time such as "08:05 AM".
     */
    private static final String TIME = ".*\\d\\d:\\d\\d [AP]M.*";

    @Test
    public void holidaysListTheSchoolsHolidays() {
        HolidayActivity holidays = open(dashboard("parent", "parent123"), "Holidays", HolidayActivity.class);
        List<String> rows = waitRows(holidays, 5);
        // The expected holidays are six days ahead and eighteen to twenty days ahead of today, so
        // the check depends on the server keeping those offsets.
        LocalDate today = LocalDate.now();
        assertRow(rows.get(1), today.plusDays(6).format(DAY), "Founders' Day");
        assertRow(rows.get(2), today.plusDays(18).format(DAY), today.plusDays(20).format(DAY), "Mid-term break");
        assertEquals("Holidays", holidays.getSupportActionBar().getTitle());
    }

    @Test
    public void timetableShowsTheDaysPeriodsOfAClass() {
        TimeTableActivity table = open(dashboard("teacher", "teacher123"), "Time Table", TimeTableActivity.class);
        pickClass(table, "Class 6-B");
        // Counts the taps from today to the next Monday, always between 1 and 7. The + 6 keeps the
        // left side of % non-negative, because Java's % keeps the sign. On a Wednesday (3) the
        // count is 1 + (1 - 3 + 6) % 7 = 5; on a Sunday (7) it is 1 + 0 = 1; on a Monday it is 1 +
        // 6 = 7, a week ahead.
        int steps = 1 + (DayOfWeek.MONDAY.getValue() - LocalDate.now().getDayOfWeek().getValue() + 6) % 7;
        for (int i = 0; i < steps; i++)
            tap(table.findViewById(R.id.img_next));   // one day a tap, waiting out each load
        List<String> rows = waitRows(table, 5);   // Monday of class 32: Science, Mathematics, English, ...
        assertRow(rows.get(0), "Class 6-B", "Science", "Vikram Singh Rathore", "08:00 AM", "08:40 AM", "Mon");
        assertRow(rows.get(1), "Mathematics", "08:45 AM", "09:25 AM");
        // One step back from that Monday is a Sunday, which has no periods.
        tap(table.findViewById(R.id.img_prev));   // Sunday: no periods
        waitRows(table, 0);

        ModelManager.logOut();
        TimeTableActivity own = open(dashboard("parent", "parent123"), "Time Table", TimeTableActivity.class);
        assertEquals(View.GONE, own.findViewById(R.id.spinner_class).getVisibility());
        // Same Monday the taps reached, now picked through the date dialog instead.
        LocalDate monday = LocalDate.now().plusDays(steps);
        waitOutLoads();   // today's load first
        own.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 and LocalDate from 1, hence the - 1.
        picker.updateDate(monday.getYear(), monday.getMonthValue() - 1, monday.getDayOfMonth());
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        rows = waitRows(own, 5);   // Aarav's Class 5-A on Monday: Mathematics first
        // The row shows the day of month ("dd") of the picked Monday and does not show the class
        // picker.
        assertRow(rows.get(0), "Class 5-A", "Mathematics", "08:00 AM", monday.format(DateTimeFormatter.ofPattern("dd")));
    }

    @Test
    public void syllabusShowsTheChosenOrOwnClass() {
        DashboardActivity dashboard = dashboard("teacher", "teacher123");
        SyllabusActivityActivity syllabus = open(dashboard, "Syllabus", SyllabusActivityActivity.class);
        pickClass(syllabus, "Class 6-B");
        // With a class picked, the rows come from that class. With a parent, the next check shows
        // the rows come from the child's own class without any pick.
        assertRow(waitRows(syllabus, 2).get(0), "Class 6-B", "Mathematics: integers, ratio and proportion");

        ModelManager.logOut();
        SyllabusActivityActivity own = open(dashboard("parent", "parent123"), "Syllabus", SyllabusActivityActivity.class);
        assertRow(waitRows(own, 2).get(1), "Class 5-A", "English: reading comprehension");
    }

    @Test
    public void attendanceReportListsPresentPupilsOrTheChildsDays() {
        AttandanceReportActivity report = open(dashboard("teacher", "teacher123"), "Attendance", AttandanceReportActivity.class);
        pickClass(report, "Class 5-A");
        // The arrow moves the report to yesterday, a day on which the list must leave Aarav out.
        tap(report.findViewById(R.id.img_prev));   // yesterday Aarav (101) was absent
        List<String> rows = waitRows(report, 3);
        assertRow(rows.get(0), "Ishita Gupta", "Primary Mobile : ");
        // Each present row carries a time, checked only by its shape through TIME.
        assertTrue(rows.get(0), rows.get(0).matches(TIME));
        assertTrue(rows.toString(), !rows.toString().contains("Aarav"));
        pickClass(report, "Class 6-B");   // Arjun (106) has no father's name on record
        assertRow(waitRows(report, 3).get(1), "Arjun Choudhary");
        // The father's name keeps a leading space. A pupil with no name on record gets an empty
        // text, not "null" or a stale name from a reused row.
        assertEquals(" Anil Mehta", father(report, 0));
        assertEquals("", father(report, 1));

        ModelManager.logOut();
        AttandanceReportActivity own = open(dashboard("parent", "parent123"), "Attendance", AttandanceReportActivity.class);
        // The parent's report has one tile per day of this month on which Aarav is counted
        // present, so the expected row count changes with today's date.
        List<LocalDate> days = childDays(false);
        rows = waitRows(own, days.size());
        assertRow(rows.get(0), tile(days.get(0)));
    }

    @Test
    public void absentReportListsAbsentPupilsOrTheChildsAbsentDays() {
        AbsentReportActivity report = open(dashboard("teacher", "teacher123"), "Absent Report", AbsentReportActivity.class);
        pickClass(report, "Class 5-A");
        tap(report.findViewById(R.id.img_prev));
        assertRow(waitRows(report, 1).get(0), "Aarav Mehta", "Primary Mobile : ");
        pickClass(report, "Class 6-B");
        tap(report.findViewById(R.id.img_prev));   // Arjun, with no father's name, in Aarav's row
        assertRow(waitRows(report, 1).get(0), "Arjun Choudhary");
        assertEquals("", father(report, 0));

        ModelManager.logOut();
        AbsentReportActivity own = open(dashboard("parent", "parent123"), "Absent Report", AbsentReportActivity.class);
        List<LocalDate> days = childDays(true);
        List<String> rows = waitRows(own, days.size());
        for (int i = 0; i < days.size(); i++)
            assertRow(rows.get(i), tile(days.get(i)));
    }

    @Test
    public void markAttendanceMarksTheTickedPupilsPresentAndTheRestAbsent() {
        DashboardActivity dashboard = dashboard("teacher", "teacher123");
        MarkAttandanceActivity mark = open(dashboard, "Mark Attendance", MarkAttandanceActivity.class);
        View submit = mark.findViewById(R.id.fab_mark_attandance);
        // Submitting before a class has loaded any pupils must only toast.
        submit.performClick();   // no class, no list yet
        assertEquals("Please select at least one user first.", latestToast());
        pickClass(mark, "Class 5-A");
        List<String> rows = waitRows(mark, 4);
        assertRow(rows.get(2), "Kabir Khan", "Roll Number:3");
        RecyclerView list = mark.findViewById(R.id.recyclerView);
        // Row 2 was checked above to be Kabir, so rows 0 and 2 below are Aarav and Kabir.
        for (int i = 0; i < 4; i++)
            assertTrue(box(list, i).isChecked());   // the first load ticks everyone
        for (int i = 0; i < 4; i++)
            box(list, i).performClick();
        // Lets the checkbox clicks' work on the main looper run before the submit reads the ticks.
        shadowOf(Looper.getMainLooper()).idle();
        submit.performClick();
        assertEquals("Please select at least one user first.", latestToast());
        // With nothing ticked, no dialog of any kind may be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));   // no confirm

        box(list, 0).performClick();   // Aarav
        // After this, only rows 0 and 2 are ticked. The reports below, left on today, must list
        // exactly those two as present and the other two as absent.
        box(list, 2).performClick();   // Kabir, absent today before
        submit.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Mark attendance for the selected users?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The text is compared exactly as the app spells it.
        waitFor(() -> "Attandance marked Succesfully".equals(latestToast()));

        // Closing the marking screen leaves the dashboard as the activity that starts the next
        // screen, which is where open looks for it.
        mark.finish();
        AttandanceReportActivity present = open(dashboard, "Attendance", AttandanceReportActivity.class);
        pickClass(present, "Class 5-A");
        rows = waitRows(present, 2);
        assertRow(rows.get(0), "Aarav Mehta");
        assertRow(rows.get(1), "Kabir Khan");
        AbsentReportActivity absent = open(dashboard, "Absent Report", AbsentReportActivity.class);
        pickClass(absent, "Class 5-A");
        rows = waitRows(absent, 2);
        assertRow(rows.get(0), "Ishita Gupta");
        assertRow(rows.get(1), "Meera Nair");
    }

    @Test
    public void markAttendanceTellsAFailedSubmissionOrLoad() {
        MarkAttandanceActivity mark = open(dashboard("teacher", "teacher123"), "Mark Attendance", MarkAttandanceActivity.class);
        pickClass(mark, "Class 5-A");
        waitRows(mark, 4);
        // Stopping the server before submitting makes the attendance post fail.
        server.stop();   // the school's server is out of reach
        mark.findViewById(R.id.fab_mark_attandance).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Something went wrong, Please try again Later".equals(latestToast()));
        tap(mark.findViewById(R.id.img_next));
        // Moving to tomorrow must clear the list, not keep today's pupils.
        waitRows(mark, 0);   // today's pupils are not listed under tomorrow
        // Exactly two toasts: one for the failed submission and one for the failed load of
        // tomorrow.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Days of this month on which Aarav (101, first child of parent) was absent (or present), from the seed. */
    private static List<LocalDate> childDays(boolean absent) {
        // Aarav's absences are 1, 3, 10 and 19 days before today. Scanning the 20 days back to
        // today keeps only days in the current month, and today itself counts as present. On the
        // fifth of a month, the offsets -4 to 0 qualify, giving two absent days (-1, -3) and three
        // present ones (-4, -2, 0).
        List<Integer> away = Arrays.asList(-1, -3, -10, -19);
        List<LocalDate> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (int d = -20; d <= 0; d++)
            if (today.plusDays(d).getMonth() == today.getMonth() && away.contains(d) == absent)
                out.add(today.plusDays(d));
        return out;
    }

    /**
     * The texts a day tile shows: day of month, short weekday and short month, all in English.
     */
    private static String[] tile(LocalDate d) {
        return new String[]{d.format(DateTimeFormatter.ofPattern("dd")), d.format(DateTimeFormatter.ofPattern("EEE", Locale.US)),
                d.format(DateTimeFormatter.ofPattern("MMM", Locale.US))};
    }

    /**
     * Finds the dashboard tile whose texts include title, taps it, and brings up the activity it
     * starts. If no tile matches, it fails, listing the tiles it saw.
     */
    private <T extends Activity> T open(DashboardActivity dashboard, String title, Class<T> cls) {
        RecyclerView tiles = dashboard.findViewById(R.id.recycleView);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        // A RecyclerView creates its child views only when laid out, so without this getChildCount
        // stays 0.
        lay(tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (texts(tiles.getChildAt(i)).contains(title)) {
                tiles.getChildAt(i).performClick();
                return next(dashboard, cls);
            }
        }
        throw new AssertionError(title + " not among " + texts(tiles));
    }

    private static void pickClass(Activity activity, String name) {
        Spinner spinner = activity.findViewById(R.id.spinner_class);
        // Spinner position 0 is not a class: position p shows adapter item p - 1, so at least two
        // entries mean at least one class has loaded.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        ClassSpinnerAdapter classes = (ClassSpinnerAdapter) spinner.getAdapter();
        for (int p = 1; p < classes.getCount(); p++) {
            if (classes.getItem(p - 1).getGroupName().equals(name)) {
                spinner.setSelection(p, false);   // as a tap does: one selection event (Robolectric's
                waitOutLoads();                         // setSelection(int) fires the listener a second time)
                return;
            }
        }
        // Fails with the class name when the spinner does not offer it.
        throw new AssertionError(name);
    }

    /** Waits until the screen's list shows count rows; each row is its texts joined by " | ". */
    private static List<String> waitRows(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits on the adapter's count, not the views, because rows appear only after the layout
        // below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        lay(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(String.join(" | ", texts(list.getChildAt(i))));
        // Fails if fewer rows were laid out than the adapter holds, with the rows it did get in
        // the message.
        assertEquals(rows.toString(), count, rows.size());
        return rows;
    }

    private static String father(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Needs the row laid out, as waitRows does. An unbound row gives a null holder and fails
        // here.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_fatherName)).getText().toString();
    }

    private static CheckBox box(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkbox);
    }

    private static void lay(View v) {
        // The 6000 px height lets every row of these lists become a child in one layout.
        v.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(6000, EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    private static void assertRow(String row, String... parts) {
        // Checks only that each part occurs somewhere in the row, in any order. The message shows
        // the row and the missing part.
        for (String part : parts)
            assertTrue(row + " lacks " + part, row.contains(part));
    }
}
