/*
 * Starts the login screen under Robolectric and prints every visible text in its view tree. If the
 * erp.address property is set, it fills in the sign-in fields, presses sign in and pumps the main
 * looper until a new activity is started or a toast appears. On success it builds the dashboard
 * from that intent, waits for the model's categories and prints that screen too.
 */
package com.belvinor.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.school.model.ModelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the launcher under Robolectric, the app's host here, and prints what its screens
 * show. With -Derp.address (and -Derp.user, -Derp.password) it signs in to that school server and
 * prints the dashboard. Not part of the test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its view tree exists
        // before it is printed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        print("LoginActivity", login);
        String address = System.getProperty("erp.address");
        if (address == null)
            return;
        ((EditText) login.findViewById(R.id.server_address)).setText(address);
        ((EditText) login.findViewById(R.id.login_id)).setText(System.getProperty("erp.user", ""));
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("erp.password", ""));
        login.findViewById(R.id.sign_in_button).performClick();
        Intent next = null;
        // Up to 1000 rounds of 10 ms each. The sleep lets background replies post to the main
        // looper, and idle() then runs them. A toast, such as one from a failed sign-in, ends the
        // wait as soon as a started activity would.
        for (int i = 0; i < 1000 && next == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
            Thread.sleep(10);
        }
        // Nothing was started, so the login screen is printed again with the toast. The toast text
        // can be null if the loop simply ran out of rounds.
        if (next == null) {
            print("LoginActivity", login);
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        // The dashboard is built from the captured intent, so whatever the login screen put in it
        // reaches the dashboard.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        // Polls the ModelManager singleton with the same 1000 × 10 ms bound. If the categories are
        // still empty after that, the screen is printed anyway.
        for (int i = 0; i < 1000 && ModelManager.getInstance().getDashboardCategories().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The list is given a size and laid out by hand so that it creates and binds its rows.
        // Otherwise the tiles would be missing from the printout.
        dashboard.findViewById(R.id.recycleView).measure(1080, 1920);
        dashboard.findViewById(R.id.recycleView).layout(0, 0, 1080, 1920);
        print("DashboardActivity", dashboard);
    }

    /**
     * Prints a header line, then walks the whole window starting from the decor view.
     */
    private static void print(String name, Activity activity) {
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView());
    }

    /** Each shown text, and each empty field as [its hint]. */
    private static void print(View view) {
        // Returning here skips the whole subtree, because the children are walked only further
        // down.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // This also covers edit fields. A field's hint is printed only when its text is empty. A
        // view with neither text nor hint prints nothing.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0)
                System.out.println(textView.getText());
            else if (textView.getHint() != null)
                System.out.println("[" + textView.getHint() + "]");
        }
        // Children are visited depth-first in their layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
