/*
 * Shows one class's users and lets permitted users replace a user's profile photo. For class
 * viewers, onCreate first builds the class spinner from ModelManager's cached groups and then
 * refreshes them with a GET; picking a spinner row sets selectedClass, and getClassStudentsData
 * loads that class, while other users load their own group at once. onReqSuccess routes both GET
 * replies by request key. Tapping a card stores the user in selectedUserModel and expands the
 * sheet. The photo chooser leads to startPhotoPick, whose result comes back through
 * PhotoPickFragment to onActivityResult, which saves the photo to selectedFile, updates the card
 * and calls uploadMedia, with onResponse handling the upload reply.
 */
package com.belvinor.school;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.adapter.StudentListRecycleAdapter;
import com.belvinor.school.fragment.ConfirmationPhotoDialogFragment;
import com.belvinor.school.fragment.MyDialogFragment;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.UserItemModel;
import com.belvinor.school.network.MultipartRequestOld;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import siclo.com.ezphotopicker.api.EZPhotoPick;
import siclo.com.ezphotopicker.api.EZPhotoPickStorage;
import siclo.com.ezphotopicker.api.models.EZPhotoPickConfig;
import siclo.com.ezphotopicker.api.models.PhotoSource;
import siclo.com.ezphotopicker.models.PhotoIntentException;

/**
 * Lists the users of a class (APP_GET_STUDENTS_KEY). Class viewers pick the class from the
 * "UserList" group list; others see their own group. Users who may upload images tap a card to open
 * the bottom sheet, where the photo opens the picker; the picked photo is saved and uploaded
 * (APP_UPLOAD_PROFILE_IMAGE_KEY) as that user's profile image.
 */
public class UserListActivity extends AppCompatActivity implements ResponseListener<String>, StudentListRecycleAdapter.OnItemSelected, Response.ErrorListener, Response.Listener<String>, MultipartRequestOld.MultipartProgressListener, ConfirmationPhotoDialogFragment.OnChooserSelected {
    private RecyclerView recyclerView;
    private StudentListRecycleAdapter adapter;
    /**
     * User whose card was tapped last; the sheet's photo, the saved file name and the upload all
     * act on it.
     */
    private UserItemModel selectedUserModel;
    private BottomSheetBehavior<View> bottomsheet;
    /**
     * Group id sent as the class; it is null while the spinner's first row is chosen, and that
     * blocks the student request.
     */
    private String selectedClass;
    /**
     * Device file of the last picked photo; it stays null until a pick succeeds and is cleared
     * when the upload dialog's OK is pressed.
     */
    private Uri selectedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        recyclerView = findViewById(R.id.recyclerView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The empty listener makes the sheet clickable, so taps on it are consumed instead of
        // reaching the list below.
        findViewById(R.id.bottom_sheet_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        bottomsheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_container));
        bottomsheet.setHideable(true);
        // With hiding allowed and the collapsed state skipped, the sheet moves only between hidden
        // and expanded.
        bottomsheet.setSkipCollapsed(true);
        bottomsheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Visibility follows the sheet state: GONE once hidden, so the sheet takes no
                // space or touches, and VISIBLE as soon as it starts settling.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setVisibility(View.GONE);
                } else if (newState == BottomSheetBehavior.STATE_SETTLING) {
                    bottomSheet.setVisibility(View.VISIBLE);
                }
                Log.e("bottomSheetState", "" + newState);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
        // The sheet starts hidden; onItemSelected is what opens it.
        bottomsheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The photo in the sheet opens the camera/gallery chooser for the selected user.
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a tapped user there is no target for a new photo, so the chooser is not
                // shown.
                if (selectedUserModel != null) {
                    ConfirmationPhotoDialogFragment chooser = ConfirmationPhotoDialogFragment.newInstance(1);
                    chooser.setmListener(UserListActivity.this);
                    chooser.show(getSupportFragmentManager(), "ConfirmationPhotoDialogFragment");
                }
            }
        });
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("" + getIntent().getStringExtra("text"));
        // The custom title view is hidden and the action bar title shows the same "text" extra
        // instead.
        toolbar.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("" + getIntent().getStringExtra("text"));
        // Tints the Up arrow with the accent colour; SRC_ATOP keeps the icon's shape.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            // Cached groups fill the spinner at once; the request below then refreshes them, and
            // its reply rebuilds the spinner.
            if (ModelManager.getInstance().getClassNameModelList("UserList").size() > 0) {
                setUpAdapterView();
            }
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("MenuAction", "UserList");
            dataMap.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
            dataMap.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
            showHideProgress(true);
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GROUP_LIST_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppGroupList?", dataMap), this, true, this, RequestDataManager.getDefaultHeaders(this));
        } else {
            // Users who cannot view classes get no spinner; their own group id, made a String by
            // concatenation, becomes the class.
            findViewById(R.id.spinner_class).setVisibility(View.GONE);
            selectedClass = "" + ModelManager.getInstance().getUserModel().getGroupId();
            getClassStudentsData();
        }
    }

    public void showHideProgress(boolean show) {
        findViewById(R.id.progressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet and only leaves the screen when the sheet is hidden; the
        // Up arrow goes through here too.
        if (bottomsheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomsheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs after the cache is read and again after each group reply, each time replacing the
     * spinner's adapter and listener.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(new ClassSpinnerAdapter(this, ModelManager.getInstance().getClassNameModelList("UserList")));
        findViewById(R.id.spinner_class).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Row 0 stands for no group: later rows map one lower into the adapter, so row 3
                // reads getItem(2), while row 0 clears selectedClass and sends nothing.
                if (position != 0) {
                    selectedClass = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupId();
                    getClassStudentsData();
                } else {
                    selectedClass = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getClassStudentsData() {
        // Sends only when Utility.isNotNULL accepts selectedClass; otherwise the list keeps what
        // it shows.
        if (Utility.isNotNULL(selectedClass)) {
            // The query carries the logged-in entity id, the role id and the selected class, built
            // by getMapSetDataMap.
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_STUDENTS_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppClassStudentList?",
                    RequestDataManager.getMapSetDataMap(ModelManager.getInstance().getUserModel().getUserEntityId(),
                            ModelManager.getInstance().getUserModel().getUserRoleId(), selectedClass)), this, true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        showHideProgress(false);
        switch (requestCode) {
            case CommunicationConstants.APP_GET_STUDENTS_KEY:
                // The reply is parsed into a UserItemModel whose getUserItemModels list fills the
                // cards.
                setUpView(new UserItemModel(response));
                break;
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                // The groups are stored under the same "UserList" key that onCreate reads, so the
                // next visit shows them before any reply.
                ModelManager.getInstance().setClassNameModel("UserList", response);
                setUpAdapterView();
                break;
        }
    }

    private void setUpView(UserItemModel userModel) {
        // The layout manager is set on every reply; the adapter is made once and afterwards given
        // the new users.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (adapter == null) {
            adapter = new StudentListRecycleAdapter(this, userModel.getUserItemModels());
            adapter.setOnItemSelected(this);
        } else {
            adapter.UpdateUsers(userModel.getUserItemModels());
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onReqError(int requestCode, VolleyError error) {
        showHideProgress(false);
    }

    /**
     * Opens the bottom sheet with the tapped user's photo, for users who may upload images.
     */
    @Override
    public void onItemSelected(UserItemModel model, int position) {
        // For users without upload rights a tap does nothing.
        if (ModelManager.getInstance().getUserModel().isCanUploadImage()) {
            selectedUserModel = model;
            // isLocal is set after a photo is saved on this screen, so its path is a device file
            // decoded directly; other paths go through Utility.loadImage.
            if (model.isLocal()) {
                ((ImageView) findViewById(R.id.image_back)).setImageBitmap(BitmapFactory.decodeFile(model.getUserPhotoPath()));
            } else {
                Utility.loadImage(this, model.getUserPhotoPath(), findViewById(R.id.image_back), R.mipmap.ic_launcher);
            }
            findViewById(R.id.bottom_sheet_container).setVisibility(View.VISIBLE);
            bottomsheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void uploadMedia() {
        try {
            File file = new File(selectedFile.getPath());
            if (Utility.isNetworkAvailable(this) && isAllowed()) {
                // The form names the user whose photo changes and the logged-in user as creator;
                // the file goes in the "Image" part.
                HashMap<String, String> params = new HashMap<>();
                params.put("UserEntityId", "" + selectedUserModel.getUserEntityId());
                params.put("CreatedBy", "" + ModelManager.getInstance().getUserModel().getUserEntityId());
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "multipart/form-data");
                HashMap<String, File> fildata = new HashMap<>();
                fildata.put("Image", file);
                VolleyManager.uploadFileData(this, CommunicationConstants.APP_UPLOAD_PROFILE_IMAGE_KEY, "/API/ERP/AppUploadProfileImage?",
                        fildata, "Image",
                        params,
                        headers, this, this, this);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9067 / 9068: photo picker request codes (gallery / camera)
        if (resultCode == RESULT_OK && (requestCode == 9067 || requestCode == 9068)) {
            try {
                // The picker stores the photo itself, so the latest stored bitmap is read back
                // instead of taking it from the result intent.
                EZPhotoPickStorage ezPhotoPickStorage = new EZPhotoPickStorage(this);
                Bitmap photoBitmap = ezPhotoPickStorage.loadLatestStoredPhotoBitmap();
                ((ImageView) findViewById(R.id.image_back)).setImageBitmap(photoBitmap);
                // The file name joins "thumb", the user's entity id and the current milliseconds,
                // so user 42 gets "thumb42" plus a time stamp, a new name for each pick.
                selectedFile = Utility.saveBitmapInFile(photoBitmap, Utility.getApplicationDir(this), "thumb" + selectedUserModel.getUserEntityId() + Calendar.getInstance().getTimeInMillis());
                // Marking the user local and pointing its path at the saved file lets the card and
                // the sheet show the new photo before the upload finishes.
                selectedUserModel.setLocal(true);
                selectedUserModel.setUserPhotoPath(selectedFile.getPath());
                adapter.updateSelectedItem(selectedUserModel);
                // Without a network the photo is kept only on the card and nothing is sent.
                if (Utility.isNetworkAvailable(this)) {
                    uploadMedia();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {

            }

        }
        // super runs for every result, including codes this screen ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isAllowed() {
        // A photo must be picked and saved before uploadMedia may send anything.
        if (selectedFile == null) {
            Toast.makeText(this, "Please choose image first", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCamSelected() {
        startPhotoPick(PhotoSource.CAMERA);
    }

    @Override
    public void onGallerySelected() {
        startPhotoPick(PhotoSource.GALERY);
    }

    @Override
    public void onAudioSelected() {
    }

    @Override
    public void onVideoSelected() {
    }

    /**
     * Builds a single-photo pick with export size 1024, no thumbnail and no copy added to the
     * gallery.
     */
    private void startPhotoPick(PhotoSource photoSource) {
        try {
            EZPhotoPickConfig config = new EZPhotoPickConfig();
            config.isAllowMultipleSelect = false;
            config.photoSource = photoSource;
            config.exportingSize = 1024;
            config.needToExportThumbnail = false;
            config.needToAddToGallery = false;
            try {
                EZPhotoPick.startPhotoPickActivity(getPhotoPickFragment(), config);
            } catch (PhotoIntentException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException ex) {
            Utility.showToast(this, getResources().getString(R.string.dialog_message_permission_insuficeint));
        }
    }

    /**
     * EZPhotoPick starts from a support Fragment, so a headless one is added once and used.
     */
    private Fragment getPhotoPickFragment() {
        // Looking the fragment up by tag reuses it on later picks and after the activity is
        // recreated, so it is never added twice; commitNow attaches it before the picker starts
        // from it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("PhotoPickFragment");
        if (fragment == null) {
            fragment = new PhotoPickFragment();
            getSupportFragmentManager().beginTransaction().add(fragment, "PhotoPickFragment").commitNow();
        }
        return fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void transferred(long transfered, int progress) {

    }

    /**
     * Handles the upload reply. A true "Status" shows the server's Message; either button then
     * reloads the list, and OK also clears selectedFile so the next upload needs a new pick.
     */
    @Override
    public void onResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // A false or missing "Status" shows no dialog and does not reload the list.
            if (object.optBoolean("Status", false)) {
                MyDialogFragment dialogFragment = MyDialogFragment.newInstance(1);
                dialogFragment.setMessage(object.optString("Message"));
                dialogFragment.setButtonMsg("Ok");
                dialogFragment.setmListener(new MyDialogFragment.OnDialogActionListener() {
                    @Override
                    public void onOkayClick() {
                        selectedFile = null;
                        getClassStudentsData();
                    }

                    @Override
                    public void onCancel() {
                        getClassStudentsData();
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "MyDialogFragment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Headless fragment the photo picker is started from. Its result (9067/9068) is handed on to
     * the activity's onActivityResult.
     */
    public static class PhotoPickFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The result is passed on only when the host is a UserListActivity.
            if (getActivity() instanceof UserListActivity) {
                ((UserListActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
