/*
 * Library dashboard with two tabs, issued books and returned books, each a fragment held by a
 * LibraryTabAdapter behind a ViewPager. A TabLayout mirrors that ViewPager. An add icon, shown
 * only when the user model reports isLibrary, opens SelectUserForLibraryActivity. The action-bar
 * home arrow works as back.
 */
package com.belvinor.school.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.belvinor.school.R;
import com.belvinor.school.SelectUserForLibraryActivity;
import com.belvinor.school.adapter.LibraryTabAdapter;
import com.belvinor.school.fragment.IssuedLibraryBooksFragment;
import com.belvinor.school.fragment.ReturnLibraryBooksFragment;
import com.belvinor.school.model.ModelManager;

public class AdminLibraryDashboardActivity extends AppCompatActivity {
    LibraryTabAdapter libraryTabAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_library_dashboard);
        getSupportActionBar().setTitle("Library");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        libraryTabAdapter = new LibraryTabAdapter(getSupportFragmentManager());
        libraryTabAdapter.addItemFragment("Issued Books",new IssuedLibraryBooksFragment());
        // Tabs are registered in this order, with these strings as their labels; the adapter is
        // filled before it is attached to the pager on the next line.
        libraryTabAdapter.addItemFragment("Returned Books",new ReturnLibraryBooksFragment());
        ((ViewPager)findViewById(R.id.viewpager)).setAdapter(libraryTabAdapter);
        ((TabLayout)findViewById(R.id.tabLyout)).setupWithViewPager(findViewById(R.id.viewpager));
        // Visibility is decided once, when the screen is created. The click listener below is
        // attached either way, but a GONE view cannot be tapped, so users without library rights
        // never reach the selection screen.
        findViewById(R.id.icon_add).setVisibility(ModelManager.getInstance().getUserModel().isLibrary()?View.VISIBLE:View.GONE);
        findViewById(R.id.icon_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AdminLibraryDashboardActivity.this,SelectUserForLibraryActivity.class));
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the back key, closing this screen. The item is still
                // passed to the superclass after the switch.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
