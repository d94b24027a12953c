/*
 * Exercises the homework screens end to end: the list for a date and a class, an item's picture
 * with its submissions or its document, a teacher's upload to several classes, and a pupil's
 * answer with a photo. Expected list rows are written as whole-day offsets from TODAY, and the
 * rows helper matches each row by the day of month of its due date, in order. The other helpers
 * open the Homework tile from the dashboard, choose a class in a spinner, drive the photo chooser
 * through the EZPhotoPickActivity picker with a generated PNG, and compare each displayed bitmap
 * pixel for pixel with the image fetched from the test server. Switching from a teacher to a
 * parent calls ModelManager.logOut before signing in again.
 */
package com.belvinor.school;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.fragment.UploadHomeworkDialogFragment;
import com.belvinor.school.fragment.UploadHomeworkStudentFragment;
import com.belvinor.school.model.ModelManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import siclo.com.ezphotopicker.api.EZPhotoPickActivity;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the homework list, an item with its submissions, a teacher's upload, a pupil's answer. */
public class HomeworkTest extends AppTestBase {

    /**
     * Read once per class load. Every expected date below is derived from this single value, so
     * the helpers and the assertions compare against the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void homeworkListShowsTheDayOfTheChosenOrOwnClass() {
        HomeWorkActivity list = open(dashboard("teacher", "teacher123"), HomeWorkActivity.class);
        pickClass(list.getWindow().getDecorView(), "Class 5-A");
        RecyclerView rows = rows(list, 2, 3);   // 501 maths picture, 502 worksheet.pdf (due in 2 and 3 days)
        // The first row shows its picture view, while the second hides the picture view
        // (INVISIBLE) and shows the document icon instead.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.img_homework_new).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.docIcon).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.img_homework_new).getVisibility());
        list.findViewById(R.id.img_prev).performClick();   // yesterday: 503 only
        rows(list, 1);
        // The date label uses the dd-MMM-yyyy pattern that label builds, in the US locale.
        assertEquals(label(TODAY.minusDays(1)), texts(list.findViewById(R.id.tv_date)).get(0));
        list.findViewById(R.id.img_next).performClick();
        rows(list, 2, 3);
        list.findViewById(R.id.img_next).performClick();   // tomorrow: nothing
        // With no offsets, rows waits until the list has zero items.
        rows(list);
        list.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the minus one: a March date (month value
        // 3) is set as month 2.
        picker.updateDate(TODAY.getYear(), TODAY.getMonthValue() - 1, TODAY.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(list, 2, 3);
        assertEquals(label(TODAY), texts(list.findViewById(R.id.tv_date)).get(0));
        pickClass(list.getWindow().getDecorView(), "Class 6-B");
        rows(list, 2, 4);   // 504, 506

        // Clears the teacher's session so that the next dashboard call signs in as the parent.
        ModelManager.logOut();
        HomeWorkActivity own = open(dashboard("parent", "parent123"), HomeWorkActivity.class);
        // A parent has no class spinner and no upload button, and both are GONE. The list shows
        // the child's own class instead.
        assertEquals(View.GONE, own.findViewById(R.id.spinner_class).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.img_upload).getVisibility());
        assertEquals(View.VISIBLE, rows(own, 2, 3).getChildAt(1).findViewById(R.id.docIcon).getVisibility());   // Aarav's Class 5-A
    }

    @Test
    public void anItemOpensItsPictureAndSubmissionsOrItsDocument() throws Exception {
        HomeWorkActivity list = open(dashboard("teacher", "teacher123"), HomeWorkActivity.class);
        pickClass(list.getWindow().getDecorView(), "Class 5-A");
        rows(list, 2, 3).getChildAt(0).performClick();
        HomeWorkDetailActivity detail = next(list, HomeWorkDetailActivity.class);
        // The detail title uses dd/MMM/yyyy, with slashes, which differs from the dashed pattern
        // of the list's date label.
        String due = TODAY.plusDays(2).format(DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.US));
        assertEquals("Homework :" + due, detail.getSupportActionBar().getTitle());
        served((ImageView) detail.findViewById(R.id.imageView), server.address() + "/files/hw_maths.png");
        // rows checks only the due day's text, and every submission shows the homework's due day,
        // so each offset is 2.
        RecyclerView subs = rows(detail, 2, 2, 2);   // every pupil's answer, with names
        assertTrue(texts(subs.getChildAt(0)).contains("Aarav Mehta") && texts(subs.getChildAt(1)).contains("Ishita Gupta"));
        // Tapping a submission's picture only starts an intent. Its title and image path extras
        // are checked here without launching it.
        subs.getChildAt(1).findViewById(R.id.img_homework_new).performClick();
        Intent large = shadowOf(detail).getNextStartedActivity();
        assertEquals("Home work : Ishita Gupta", large.getStringExtra("title"));
        assertEquals(server.address() + "/files/sub_2.png", large.getStringExtra("imgPath"));
        // Tapping the main picture does launch ViewImageLarge, which must carry the detail's title
        // and display the same served picture.
        detail.findViewById(R.id.imageView).performClick();
        ViewImageLarge image = next(detail, ViewImageLarge.class);
        assertEquals("Homework :" + due, image.getSupportActionBar().getTitle());
        served((ImageView) image.findViewById(R.id.imageView), server.address() + "/files/hw_maths.png");

        // The list activity is still alive, so its second row opens the worksheet document in a
        // WebView.
        rows(list, 2, 3).getChildAt(1).performClick();   // the worksheet
        WebViewActivity document = next(list, WebViewActivity.class);
        WebView web = document.findViewById(R.id.webView);
        assertEquals(server.address() + "/files/worksheet.pdf", shadowOf(web).getLastLoadedUrl());
        assertTrue(screen(document).contains("Worksheet: nouns and pronouns."));

        ModelManager.logOut();
        HomeWorkActivity own = open(dashboard("parent", "parent123"), HomeWorkActivity.class);
        rows(own, 2, 3).getChildAt(0).performClick();
        HomeWorkDetailActivity mine = next(own, HomeWorkDetailActivity.class);
        subs = rows(mine, 2);   // only the parent's own answer for Aarav
        // A parent's own submission hides the submitter's name, which the teacher sees.
        assertEquals(View.GONE, subs.getChildAt(0).findViewById(R.id.createdBy).getVisibility());
    }

    @Test
    public void teacherUploadsHomeworkToTheChosenClasses() throws Exception {
        HomeWorkActivity list = open(dashboard("teacher", "teacher123"), HomeWorkActivity.class);
        pickClass(list.getWindow().getDecorView(), "Class 5-A");
        rows(list, 2, 3);
        list.findViewById(R.id.img_upload).performClick();
        waitFor(() -> dialog(list) != null && dialog(list).getView() != null);
        UploadHomeworkDialogFragment upload = (UploadHomeworkDialogFragment) dialog(list);
        View form = upload.getView();
        // Validation runs in order: the class check comes before the photo check, so an empty form
        // reports only the missing class.
        form.findViewById(R.id.btn_sub).performClick();
        assertEquals("Please select Atleast one class First", latestToast());
        form.findViewById(R.id.tv_class_name).performClick();
        pickClass(form, "Class 5-A");
        pickClass(form, "Class 6-B");
        // Each chosen class appears as a text chip in the flex layout.
        List<String> chips = texts(form.findViewById(R.id.flex_layoout));
        assertTrue(chips.toString(), chips.contains("Class 5-A") && chips.contains("Class 6-B"));
        form.findViewById(R.id.btn_sub).performClick();
        assertEquals("Please select Atleast one Photo First", latestToast());

        pickPhoto(list, upload, R.id.img_upload1, R.id.img_photo_gallery, png(64, 48));
        // The preview in slot 1 must be the picked 64 by 48 image, checked by its width.
        assertEquals(64, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.img_uploaded1)).getDrawable()).getBitmap().getWidth());
        form.findViewById(R.id.tv_date_deadline).performClick();   // due in five days, not the default tomorrow
        // The newest dialog may still be an earlier one, so this waits until it is the date
        // picker.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate due = TODAY.plusDays(5);
        picker.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deadline label changes only after the picker's positive button is handled.
        waitFor(() -> texts(form.findViewById(R.id.tv_date_deadline)).contains(label(due)));
        form.findViewById(R.id.btn_sub).performClick();
        assertTrue(message(upload).contains("Homework uploaded for Class 5-A, Class 6-B"));

        for (String cls : new String[]{"Class 6-B", "Class 5-A"}) {
            pickClass(list.getWindow().getDecorView(), cls);
            // Each class now has the new homework as a third row due in five days: Class 5-A shows
            // offsets 2, 3, 5 and Class 6-B shows 2, 4, 5.
            RecyclerView rows = rows(list, 2, cls.equals("Class 5-A") ? 3 : 4, 5);
            // The third entry of the model's homework list is read as the new upload. Its image
            // URL must point at the test server's files path.
            String url = ModelManager.getInstance().getHomeWorkModelList().get(2).getHomeworkImageURL();
            assertTrue(url, url.startsWith(server.address() + "/files/"));
            // The image served back must be the uploaded 64 by 48 picture, which shows it came
            // back unscaled.
            Bitmap shown = served((ImageView) rows.getChildAt(2).findViewById(R.id.img_homework_new), url);
            assertEquals(64, shown.getWidth());
            assertEquals(48, shown.getHeight());
        }
    }

    @Test
    public void pupilAnswersAndSeesTheAnswerAmongOwnSubmissions() throws Exception {
        HomeWorkActivity list = open(dashboard("parent", "parent123"), HomeWorkActivity.class);
        rows(list, 2, 3).getChildAt(0).performClick();
        HomeWorkDetailActivity detail = next(list, HomeWorkDetailActivity.class);
        rows(detail, 2);   // the parent's earlier answer
        detail.findViewById(R.id.upload_homework).performClick();
        waitFor(() -> dialog(detail) != null && dialog(detail).getView() != null);
        UploadHomeworkStudentFragment answer = (UploadHomeworkStudentFragment) dialog(detail);
        View form = answer.getView();
        form.findViewById(R.id.btn_sub).performClick();
        assertEquals("Please select Atleast one Photo First", latestToast());
        // The camera source is used below, so the permission is granted beforehand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pickPhoto(detail, answer, R.id.img_upload2, R.id.img_camera, png(40, 30));
        form.findViewById(R.id.btn_sub).performClick();
        assertTrue(message(answer).contains("Homework submitted for Aarav Mehta"));

        // Reopening the item from the list reloads its submissions, which now include the new
        // answer as the second row.
        rows(list, 2, 3).getChildAt(0).performClick();
        HomeWorkDetailActivity again = next(list, HomeWorkDetailActivity.class);
        ImageView mine = rows(again, 2, 2).getChildAt(1).findViewById(R.id.img_homework_new);
        mine.performClick();
        String url = shadowOf(again).getNextStartedActivity().getStringExtra("imgPath");
        assertTrue(url, url.startsWith(server.address() + "/files/"));
        // The served answer must be the 40-pixel-wide image that was picked, which proves the
        // upload reached the server.
        assertEquals(40, served(mine, url).getWidth());
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(DashboardActivity dashboard, Class<T> cls) {
        // The tile grid fills in after the dashboard opens, so this waits for at least one tile
        // before laying it out.
        RecyclerView tiles = dashboard.findViewById(R.id.recycleView);
        waitFor(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        lay(tiles);
        // Only laid-out children are searched. lay's 6000-pixel height is what makes every tile a
        // child.
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (texts(tiles.getChildAt(i)).contains("Homework")) {
                tiles.getChildAt(i).performClick();
                return next(dashboard, cls);
            }
        // The failure message lists every tile's text.
        throw new AssertionError(texts(tiles).toString());
    }

    private static void pickClass(View root, String name) {
        Spinner spinner = root.findViewById(R.id.spinner_class);
        // More than one entry is required, because position 0 carries no class.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        ClassSpinnerAdapter classes = (ClassSpinnerAdapter) spinner.getAdapter();
        // Spinner position p shows adapter item p - 1. With a count of 3, positions 1 and 2 map to
        // items 0 and 1.
        for (int p = 1; p < classes.getCount(); p++)
            if (classes.getItem(p - 1).getGroupName().equals(name)) {
                spinner.setSelection(p);
                // Lays out the whole window after the selection, so that views updated by it are
                // measured before the next lookup.
                lay(root.getRootView());
                waitFor(() -> true);
                return;
            }
        throw new AssertionError(name);
    }

    /** Waits until the screen's list shows one row per deadline (days from today), in that order. */
    private static RecyclerView rows(Activity activity, int... dueInDays) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> {
            // A wrong item count means the data has not arrived yet, so the check returns false
            // and waitFor tries again.
            if (list.getAdapter() == null || list.getAdapter().getItemCount() != dueInDays.length)
                return false;
            lay(list);
            for (int i = 0; i < dueInDays.length; i++)
                if (!texts(list.getChildAt(i)).contains(TODAY.plusDays(dueInDays[i]).format(DateTimeFormatter.ofPattern("dd"))))
                    return false;
            return true;
        });
        return list;
    }

    private static String label(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US));
    }

    private static Fragment dialog(FragmentActivity activity) {
        // Both upload dialogs are added to the activity under this tag. The photo chooser inside a
        // form uses the same tag in the form's child fragment manager.
        return activity.getSupportFragmentManager().findFragmentByTag("ConfirmationPhotoDialogFragment");
    }

    /** Picks a photo for slot through the chooser and the picker, as the system picker would give file. */
    private static void pickPhoto(FragmentActivity host, Fragment form, int slot, int source, File file) {
        // The tap on the slot opens the source chooser inside the form's child fragment manager,
        // and tapping a source makes the host start the picker for a result.
        form.getView().findViewById(slot).performClick();
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("ConfirmationPhotoDialogFragment") != null);
        DialogFragment chooser = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("ConfirmationPhotoDialogFragment");
        chooser.getView().findViewById(source).performClick();
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // The picker activity is built from the captured intent, and the system request it then
        // starts is answered with the file's URI.
        EZPhotoPickActivity picker = Robolectric.buildActivity(EZPhotoPickActivity.class, pick.intent).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker must end with RESULT_OK before the host receives its own result.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The host is sent RESULT_OK with a null data intent.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, null);
        waitFor(() -> true);
    }

    /** The message of the result dialog the upload dialog shows. */
    private static String message(Fragment form) {
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("MyDialogFragment") != null
                && form.getChildFragmentManager().findFragmentByTag("MyDialogFragment").getView() != null);
        // The texts are joined into one string, so callers' contains checks match a substring of
        // the message and not a whole entry.
        return texts(form.getChildFragmentManager().findFragmentByTag("MyDialogFragment").getView()).toString();
    }

    /** Waits until view shows the picture the server serves at url, and returns it. */
    private static Bitmap served(ImageView view, String url) throws Exception {
        Bitmap expected;
        // The expected bitmap is decoded from the server's own bytes at the URL, so the check
        // follows whatever the server stores.
        try (InputStream in = new URL(url).openStream()) {
            expected = BitmapFactory.decodeStream(in);
        }
        waitFor(() -> {
            Drawable d = view.getDrawable();
            // sameAs compares dimensions and pixels, so an image of the same size with different
            // content keeps the wait going.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(expected);
        });
        return expected;
    }

    private static File png(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                img.setRGB(x, y, x < w / 2 ? 0x2080c0 : 0xe0a020);
        // Written to a temporary file, whose URI the picker returns as the chosen photo.
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(img, "png", file);
        return file;
    }

    private static void lay(View v) {
        // An exact 1080 by 6000 size makes lists tall enough that every row is laid out as a
        // child.
        v.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(6000, EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }
}
