/*
 * Checks signing in: a wrong password only shows a toast, while a teacher's password opens the
 * dashboard with the school, user and role shown and the role's tiles loaded.
 */
package com.belvinor.school;

import android.support.v7.widget.RecyclerView;

import com.belvinor.school.model.HomeCategoryModel;
import com.belvinor.school.model.ModelManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void signsInToTheDashboardOfTheUsersRoleAndRefusesAWrongPassword() {
        // A refused sign-in shows the error toast and starts no screen.
        LoginActivity refused = signIn("teacher", "wrong");
        waitFor(() -> latestToast() != null);
        assertEquals("Invalid Login Id or Password", latestToast());
        assertNull(shadowOf(refused).getNextStartedActivity());

        DashboardActivity dashboard = dashboard("teacher", "teacher123");
        String screen = screen(dashboard);
        assertTrue(screen, screen.contains("Belvinor Public School"));
        assertTrue(screen, screen.contains("Sunita Sharma"));
        assertTrue(screen, screen.contains("Teacher"));
        RecyclerView tiles = dashboard.findViewById(R.id.recycleView);
        // The teacher role has fifteen dashboard tiles.
        waitFor(() -> tiles.getAdapter().getItemCount() == 15);
        List<String> actions = new ArrayList<>();
        // Reads the actions from the ModelManager singleton rather than from the tile views.
        for (HomeCategoryModel tile : ModelManager.getInstance().getDashboardCategories())
            actions.add(tile.getMenuAction());
        assertTrue(actions.toString(), actions.contains("MarkAttendance"));
        // The teacher's menu has attendance marking but no fee tile.
        assertFalse(actions.toString(), actions.contains("Fee"));
    }
}
