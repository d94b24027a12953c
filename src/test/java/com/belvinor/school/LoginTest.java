package com.belvinor.school;

import android.support.v7.widget.RecyclerView;

import com.belvinor.school.model.ModelManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void signsInToTheDashboardOfTheUsersRole() {
        DashboardActivity dashboard = dashboard("teacher", "teacher123");
        String screen = screen(dashboard);
        assertTrue(screen, screen.contains(ModelManager.getInstance().getUserModel().getSchoolName()));
        assertTrue(screen, screen.contains(ModelManager.getInstance().getUserModel().getUserFullName()));
        RecyclerView tiles = dashboard.findViewById(R.id.recycleView);
        waitFor(() -> tiles.getAdapter().getItemCount() > 0);
        System.out.println(screen(dashboard));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() {
        LoginActivity login = signIn("teacher", "wrong");
        waitFor(() -> latestToast() != null);
        assertEquals("Invalid Login Id or Password", latestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
