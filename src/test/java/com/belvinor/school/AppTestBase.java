package com.belvinor.school;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinor.school.model.ModelManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import erpserver.ErpServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the ERP server replacement, started in-process
 * on a free port for each test, and drives them as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ErpServer server;

    @Before
    public void startServer() {
        server = ErpServer.start(0);
        ModelManager.logOut();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until condition holds, while Volley's threads talk to the server. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting for the screen");
    }

    /** Types the server's address and the credentials into the login screen and signs in. */
    protected LoginActivity signIn(String loginId, String password) {
        // As after logging out, so that no saved sign-in starts by itself.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.server_address, server.address());
        type(login, R.id.login_id, loginId);
        type(login, R.id.password, password);
        login.findViewById(R.id.sign_in_button).performClick();
        return login;
    }

    /** Signs in and opens the dashboard the login screen starts. */
    protected DashboardActivity dashboard(String loginId, String password) {
        final LoginActivity login = signIn(loginId, password);
        DashboardActivity dashboard = (DashboardActivity) next(login, DashboardActivity.class);
        waitFor(() -> !ModelManager.getInstance().getDashboardCategories().isEmpty());
        return dashboard;
    }

    /** Waits for from to start an activity of type cls and brings that activity up. */
    protected <T extends Activity> T next(final Activity from, Class<T> cls) {
        return nextController(from, cls).get();
    }

    protected <T extends Activity> ActivityController<T> nextController(final Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, started[0]).setup();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Clicks, then waits for the load it starts to end, as a user waits out the progress dialog. */
    protected static void tap(View view) {
        view.performClick();
        waitOutLoads();
    }

    protected static void waitOutLoads() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of every shown TextView under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    protected static String screen(Activity activity) {
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }
}
