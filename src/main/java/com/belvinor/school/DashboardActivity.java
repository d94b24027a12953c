/*
 * Runs the home screen a user sees after login: a toolbar, a side drawer, a three-column grid of
 * home categories and a banner pager, all filled from the shared ModelManager singleton. When no
 * categories are cached, onCreate sends two Volley GET requests with this activity as listener;
 * onReqSuccess stores each reply in ModelManager and then rebuilds the drawer items, the grid or
 * the banners. Drawer taps close the drawer and go through onOptionsItemSelected, which maps each
 * item id to the screen it opens, or to the logout dialog. Logout clears stored preferences and
 * the model, then starts the login screen in a fresh task.
 */
package com.belvinor.school;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.HomeRecycleGridAdapter;
import com.belvinor.school.application.BelvinorSchoolApp;
import com.belvinor.school.fragment.MyDialogFragment;
import com.belvinor.school.library.AdminLibraryDashboardActivity;
import com.belvinor.school.model.HomeCategoryModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.UserModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.preference.StoreManager;
import com.belvinor.school.util.Utility;

import me.relex.circleindicator.CircleIndicator;

/**
 * The activity is itself the ResponseListener handed to both requests, so their replies come back
 * to onReqSuccess and onReqError, told apart by request id.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ResponseListener<String> {
    /**
     * Links the drawer to the toolbar's navigation button.
     */
    private ActionBarDrawerToggle toggle;
    /**
     * Banner pager adapter; it is built only in setUpBanners, once the banner reply has been
     * stored.
     */
    private PagerAdapter mPageAdapter;
    /**
     * Grid of home categories, three per row.
     */
    private RecyclerView recycleView;
    /**
     * Kept as a field so onResume can refresh the drawer header.
     */
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((TextView) findViewById(R.id.toolbar_title)).setText(ModelManager.getInstance().getUserModel()==null ? "" : ModelManager.getInstance().getUserModel().getSchoolName());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Tapping the toolbar button opens or closes the drawer, and the two string resources give
        // the accessibility text for each state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sets the toolbar icon to match whether the drawer is open now.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);

            navigationView.setNavigationItemSelectedListener(this);
            // Lifts the main layout to a translation Z of 255, so it draws above sibling views
            // with lower elevation.
            ViewCompat.setTranslationZ(findViewById(R.id.mainConstraint),255);
            // Tapping the profile photo opens the drawer and does nothing if it is already open.
            findViewById(R.id.home_profile_img).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
            });

            recycleView = findViewById(R.id.recycleView);
            recycleView.setLayoutManager(new GridLayoutManager(this, 3));
            // Runs on the cached categories first. It runs again from onReqSuccess once request
            // GET_HOME_MENU_LIST_KEY returns.
            setUpDrawerMenu();

            // The adapter is attached before any request is sent, so onReqSuccess can pass it the
            // fetched list.
            homeMenuAdapter = new HomeRecycleGridAdapter(this,ModelManager.getInstance().getDashboardCategories());
            recycleView.setAdapter(homeMenuAdapter);
            // The menu list is fetched only when no categories are cached. The reply arrives in
            // onReqSuccess with request id GET_HOME_MENU_LIST_KEY.
            if(ModelManager.getInstance().getDashboardCategories().size()==0) {
                // home menu list
                VolleyManager.makeGetServerRequest(CommunicationConstants.GET_HOME_MENU_LIST_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppMenuList?", RequestDataManager.getHomeMenuMap("" + ModelManager.getInstance().getUserModel().getUserEntityId(), ModelManager.getInstance().getUserModel().getUserRoleId())), this, false, this, RequestDataManager.getDefaultHeaders(this));
                // The banner list is requested under the same empty-categories condition as the
                // menu list. When categories are already cached, setUpBanners is not reached from
                // here and the pager gets no adapter on this visit.
                VolleyManager.makeGetServerRequest(CommunicationConstants.GET_BANNER_LIST_KEY, "/API/ERP/AppBannerList?", this, false, this, RequestDataManager.getDefaultHeaders(this));
            }

            // Fills the name, class and role labels on the main layout from the logged-in user.
            UserModel userModel = ModelManager.getInstance().getUserModel();
            ((TextView) findViewById(R.id.tv_full_name)).setText(userModel.getUserFullName());
            ((TextView) findViewById(R.id.tv_class_name)).setText(userModel.getClassName());
            ((TextView) findViewById(R.id.tv_RoleName)).setText(userModel.getRoleName());
            Utility.loadImage(this, ModelManager.getInstance().getUserModel().getSchoolLogoURL(), findViewById(R.id.img_school_icon), 0);
            Utility.loadImage(this, ModelManager.getInstance().getUserModel().getUserPhotoPath(), findViewById(R.id.home_profile_img), 0);

            // Replaces the listener set above. Each drawer tap first closes the drawer, then runs
            // through onOptionsItemSelected, so drawer items and action bar items share one
            // id-to-screen mapping.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    }

                    return onOptionsItemSelected(item);
                }
            });

            // Header view 0 is the drawer's header layout that updateDrawer fills in.
            updateDrawer(navigationView.getHeaderView(0));


    }

    /**
     * Copies the school logo, user photo, name, role, school name and school phone from the user
     * model into the drawer header. The phone is shown after a "Contact : " prefix.
     */
    private void updateDrawer(View headerView) {
        Utility.loadImage(this, ModelManager.getInstance().getUserModel().getSchoolLogoURL(), headerView.findViewById(R.id.img_school_icon), 0);
        Utility.loadImage(this, ModelManager.getInstance().getUserModel().getUserPhotoPath(), headerView.findViewById(R.id.imageView), 0);
        ((TextView) headerView.findViewById(R.id.tv_user_name)).setText(ModelManager.getInstance().getUserModel().getUserFullName());
        ((TextView) headerView.findViewById(R.id.tv_role)).setText(ModelManager.getInstance().getUserModel().getRoleName());
        ((TextView) headerView.findViewById(R.id.tv_school_name)).setText(ModelManager.getInstance().getUserModel().getSchoolName());
        ((TextView) headerView.findViewById(R.id.tv_school_contact)).setText("Contact : " + ModelManager.getInstance().getUserModel().getSchoolPhoneNo());

    }

    /**
     * Set in onCreate and given the fresh category list in onReqSuccess.
     */
    private HomeRecycleGridAdapter homeMenuAdapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header each time the screen comes back to the front, so changes made to
        // the user model on another screen show up here.
        if(navigationView!=null){
            updateDrawer(navigationView.getHeaderView(0));
        }
    }

    /**
     * Builds the pager from the banners stored in ModelManager.
     */
    private void setUpBanners() {
        final ViewPager viewpager = findViewById(R.id.viewpager);
        CircleIndicator indicator = findViewById(R.id.indicator);

        mPageAdapter = new com.belvinor.school.adapter.PagerAdapter(
                this, ModelManager.getInstance().getBanners(), new com.belvinor.school.adapter.PagerAdapter.HeightRecieveListener() {
            @Override
            public void onHeightDetelct(int height) {
                // The adapter reports a height, and the pager's layout height is set to it so the
                // pager fits its banners.
                viewpager.getLayoutParams().height = height;
            }
        });
        viewpager.setAdapter(mPageAdapter);
        // The adapter is set before the indicator is bound, so the indicator sees the banner
        // pages.
        indicator.setViewPager(viewpager);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer open, Back only closes it. A second Back leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;

        // The settings item is reported as handled but opens nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        // Each drawer id opens its screen, and most pass a "text" extra holding the label that
        // screen is given. Ids not listed here open nothing and fall through to the superclass
        // result.
        switch (item.getItemId()) {
            case R.id.nav_eclass:
                intent = new Intent(this, EClassActivity.class);
                intent.putExtra("text", "EClass");
                break;
            case R.id.nav_mark_attandance:
                intent = new Intent(this, MarkAttandanceActivity.class);
                intent.putExtra("text", "Mark Attendance");
                break;
            case R.id.nav_syllabus:
                intent = new Intent(this, SyllabusActivityActivity.class);
                intent.putExtra("text", "Syllabus");
                break;
            case R.id.nav_attandance:
                intent = new Intent(this, AttandanceReportActivity.class);
                intent.putExtra("text", "Attendance");
                break;
            case R.id.nav_time_table:
                intent = new Intent(this, TimeTableActivity.class);
                intent.putExtra("text", "TimeTable");
                break;
            case R.id.nav_ptm:
                intent = new Intent(this, ParentTeacherMeating.class);
                intent.putExtra("text", "PTM");
                break;
            case R.id.nav_library:
                // Users for whom isCanViewClass is true get the admin library screen; the others
                // get their own book details, with no "text" extra.
                if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
                    intent = new Intent(this, AdminLibraryDashboardActivity.class);
                    intent.putExtra("text", "Library");
                } else {
                        intent = new Intent(this, UserBooksDetailsActivity.class);
                }
                break;
            case R.id.nav_fee:
                // Fee splits the same way: users with isCanViewClass get the list of users, and
                // the others get their own payment details.
                if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
                    intent = new Intent(this, FeeUsersListActivity.class);
                    intent.putExtra("text", "Fee");
                } else {
                    intent = new Intent(this, UserPaymentDetailsActivity.class);
                }
                break;
            case R.id.nav_user_list:
                intent = new Intent(this, UserListActivity.class);
                intent.putExtra("text", "User List");
                break;
            case R.id.nav_gps_tracking:
                intent = new Intent(this, TrackingMapsActivity.class);
                intent.putExtra("text", "Transportation");
                break;
            case R.id.nav_gps_devices:
                intent = new Intent(this, VehicleListActivity.class);
                intent.putExtra("text", "Bus Locations");
                break;
            case R.id.nav_profile:
                intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("text", "Profile");
                break;
            case R.id.nav_home_work:
                intent = new Intent(this, HomeWorkActivity.class);
                intent.putExtra("text", "Homework");
                break;
            case R.id.nav_holidays:
                intent = new Intent(this, HolidayActivity.class);
                intent.putExtra("text", "Holidays");
                break;
            case R.id.nav_online_class:
                intent = new Intent(this, GoogleClassRoomActivity.class);
                intent.putExtra("text", "Online-Class");
                break;
            case R.id.nav_change_password:
                intent = new Intent(this, ChangePasswordActivity.class);
                intent.putExtra("text", "Change Password");
                break;
            case R.id.nav_absent_report:
                intent = new Intent(this,AbsentReportActivity.class);
                intent.putExtra("text","AbsentReport");
                break;
            case R.id.user_siblings:
                intent = new Intent(this,UserSiblingListActivity.class);
                intent.putExtra("text","Sibling");
                break;
            case R.id.nav_change_logout:
                // Logout only shows a confirmation dialog. intent stays null, so no screen starts
                // until the user confirms.
                logout();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void logout() {
        // The argument 1 is passed unchanged to MyDialogFragment.newInstance.
        MyDialogFragment myDialogFragment = MyDialogFragment
                .newInstance(1);
        myDialogFragment.setTitle(getString(R.string.app_name));
        myDialogFragment
                .setMessage("Do you really wanna Logout?");
        myDialogFragment.setButtonMsg("Logout");

        myDialogFragment
                .setmListener(new MyDialogFragment.OnDialogActionListener() {

                    @Override
                    public void onOkayClick() {

                        // Preferences are cleared first, so the empty host address written below
                        // stays stored instead of being wiped.
                        StoreManager.getInstance(DashboardActivity.this).clearAllSharedPreference();
                        ModelManager.logOut();
                        BelvinorSchoolApp.HOST_ADDRESS = "";
                        StoreManager.getInstance(DashboardActivity.this).savePreferences("HOST_ADD_KEY", BelvinorSchoolApp.HOST_ADDRESS);
                        Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this dashboard and every other screen
                        // under it, so Back from the login screen cannot return to a logged-out
                        // session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    // Cancelling leaves the session and the stored data as they are.
                    @Override
                    public void onCancel() {
                    }
                });

        myDialogFragment.show(getSupportFragmentManager(),
                "MyDialogFragment");
    }

    /**
     * Closes the drawer and reports the item as handled, without opening any screen.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onReqSuccess(int requestId, String msg) {
        // Request ids other than the two sent in onCreate are ignored.
        switch (requestId) {
            case CommunicationConstants.GET_HOME_MENU_LIST_KEY: // home menu list
                // The raw reply string is handed to ModelManager to store, then the drawer and the
                // grid are rebuilt from what it now holds.
                ModelManager.getInstance().setHomeCategoryModel(msg);
                setUpDrawerMenu();
                homeMenuAdapter.updateDataList(ModelManager.getInstance().getDashboardCategories());
                break;
            case CommunicationConstants.GET_BANNER_LIST_KEY: // home banners
                // The banner reply is stored before setUpBanners runs, because setUpBanners reads
                // the banners back from ModelManager.
                ModelManager.getInstance().setBannerModel(msg);
                setUpBanners();
                break;
                default:break;
        }
    }

    /**
     * Shows each drawer item whose menu action appears among the home categories, matched by
     * exact, case-sensitive string. For example, a category whose action is "Fee" shows nav_fee.
     * Items are only ever made visible here, never hidden, so running it again after the reply
     * only adds items. Unmatched actions are skipped, and items absent from this switch keep the
     * visibility set in the menu layout. Because this is a switch on a String, getMenuAction must
     * not return null.
     */
    private void setUpDrawerMenu() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        for(HomeCategoryModel homeCategoryModel: ModelManager.getInstance().getHomeCategories()){
            switch (homeCategoryModel.getMenuAction()){
                case "Attendance":
                    menu.findItem(R.id.nav_attandance).setVisible(true);
                    break;
                case "MarkAttendance":
                    menu.findItem(R.id.nav_mark_attandance).setVisible(true);
                    break;
                case "Syllabus":
                    menu.findItem(R.id.nav_syllabus).setVisible(true);
                    break;
                case "TimeTable":
                    menu.findItem(R.id.nav_time_table).setVisible(true);
                    break;
                case "Library":
                    menu.findItem(R.id.nav_library).setVisible(true);
                    break;
                case "Holiday":
                    menu.findItem(R.id.nav_holidays).setVisible(true);
                    break;
                case "UserList":
                    menu.findItem(R.id.nav_user_list).setVisible(true);
                    break;
                case "Transportation":
                    menu.findItem(R.id.nav_gps_tracking).setVisible(true);
                    break;
                case "BusLocations":
                    menu.findItem(R.id.nav_gps_devices).setVisible(true);
                    break;
                case "Fee":
                    menu.findItem(R.id.nav_fee).setVisible(true);
                    break;
                case "Profile":
                    menu.findItem(R.id.nav_profile).setVisible(true);
                    break;
                case "Homework":
                    menu.findItem(R.id.nav_home_work).setVisible(true);
                    break;
                case "AbsentReport":
                    menu.findItem(R.id.nav_absent_report).setVisible(true);
                    break;
                case "Sibling":
                    menu.findItem(R.id.user_siblings).setVisible(true);
                    break;
            }
        }

    }

    /**
     * Errors are told with a toast. After a failed request the grid stays empty and the drawer
     * keeps its default items.
     */
    @Override
    public void onReqError(int requestId, VolleyError volleyError) {
        // Both request ids show the same long toast, and no request is retried.
        Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
    }
}
