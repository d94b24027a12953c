/*
 * Lists users and opens a detail screen for the one tapped. The "isAlert" extra switches between
 * class students with NotificationDetailsActivity and library users with UserBooksDetailsActivity.
 * It also sets the menu key, "AlertReport" or "Library", used for the group list. Users allowed to
 * view classes first get a spinner of groups, filled from ModelManager's cache and refreshed by a
 * group-list request. Picking a group requests that group's users under request id 26. Other users
 * get their list at once with an empty group. Replies to both requests come into onReqSuccess and
 * are told apart by request id. A separate photo path runs from onActivityResult through
 * uploadMedia and ends in the Volley callbacks onResponse and onErrorResponse.
 */
package com.belvinor.school;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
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

import siclo.com.ezphotopicker.api.EZPhotoPickStorage;

public class LibraryUsersListActivity extends AppCompatActivity implements ResponseListener<String>, StudentListRecycleAdapter.OnItemSelected, Response.ErrorListener, Response.Listener<String>, MultipartRequestOld.MultipartProgressListener {
    private RecyclerView recyclerView;
    private StudentListRecycleAdapter adapter;
    /**
     * Group id of the chosen spinner entry, sent as the list filter. It is null while the
     * placeholder entry is selected.
     */
    private String selectedClass;
    private BottomSheetBehavior<View> bottomsheet;
    /**
     * The last user tapped. onActivityResult ties a picked photo to this user, so it must be set
     * before a photo result arrives.
     */
    private UserItemModel selectedUserModel;
    /**
     * Saved photo file. It is null until a picked photo is written, and is reset to null when the
     * upload dialog's OK is pressed.
     */
    private Uri selectedFile;
    /**
     * Read once from the intent. It selects the endpoints, menu key and detail screen used
     * throughout.
     */
    private boolean isAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlert = getIntent().getBooleanExtra("isAlert", false);
        setContentView(R.layout.activity_user_list);
        recyclerView = findViewById(R.id.recyclerView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The empty listener makes the sheet clickable, so taps on it are taken by the sheet
        // itself.
        findViewById(R.id.bottom_sheet_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bottomsheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_container));
        bottomsheet.setHideable(true);
        // With collapsing skipped and hiding allowed, the sheet moves only between expanded and
        // hidden.
        bottomsheet.setSkipCollapsed(true);
        bottomsheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // A hidden sheet becomes GONE so it takes no space. It is made visible again as
                // soon as it starts settling, so the opening animation can be seen.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bottomSheet.setVisibility(View.GONE);
                else if (newState == BottomSheetBehavior.STATE_SETTLING)
                    bottomSheet.setVisibility(View.VISIBLE);
                Log.e("bottomSheetState", newState + "");
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        // The sheet starts hidden. onBackPressed hides it again before leaving the screen.
        bottomsheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("text") + "");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text") + "");
        // The up arrow enabled just above supplies the navigation icon that is tinted here.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            findViewById(R.id.spinner_class).setVisibility(View.VISIBLE);
            // A cached group list is shown straight away. GET_GROUP_LIST_KEY still refreshes it and
            // rebuilds the spinner when it responds.
            if (ModelManager.getInstance().getClassNameModelList(isAlert ? "AlertReport" : "Library").size() > 0)
                setUpAdapterView();
            // The group list is keyed by menu action ("AlertReport" or "Library") plus the user's
            // entity and role ids.
            HashMap<String, Object> map = new HashMap<>();
            map.put("MenuAction", isAlert ? "AlertReport" : "Library");
            map.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
            map.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
            // The progress bar appears only for this group-list request, but any reply or error
            // hides it.
            showHideProgress(true);
            String url = RequestDataManager.getAppendedUrlData("/API/ERP/AppGroupList?", map);
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GROUP_LIST_KEY, url, LibraryUsersListActivity.this,
                    true, this, RequestDataManager.getDefaultHeaders(this));
        } else {
            findViewById(R.id.spinner_class).setVisibility(View.GONE);
            // Without class permission the list is requested right away with an empty group. It
            // uses request id 26, the same id as the spinner path.
            String url = RequestDataManager.getAppendedUrlData(isAlert ? "/API/ERP/AppClassStudentList?" : "/API/ERP/AppLibraryUserList?",
                    RequestDataManager.getMapSetDataMap(ModelManager.getInstance().getUserModel().getUserEntityId(), ModelManager.getInstance().getUserModel().getUserRoleId(), ""));
            VolleyManager.makeGetServerRequest(26, url, LibraryUsersListActivity.this,
                    true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    public void showHideProgress(boolean show) {
        findViewById(R.id.progressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open sheet. Only a second one leaves the activity.
        if (bottomsheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomsheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else
            super.onBackPressed();
    }

    /**
     * Builds a new spinner adapter from the cached groups on each call. It runs once for the cache
     * and again after the group-list reply.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(new
                ClassSpinnerAdapter(LibraryUsersListActivity.this, ModelManager.getInstance().getClassNameModelList(isAlert ? "AlertReport" : "Library")));
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    // the first spinner entry is a placeholder, so shift back by one
                    selectedClass = ((ClassSpinnerAdapter) parent.getAdapter()).getItem(position - 1).getGroupId();
                    // Each non-placeholder selection sends a fresh request for that group's users.
                    getClassStudentsData();
                } else {
                    // With no group selected, getClassStudentsData sends nothing, so the
                    // current list stays as it is.
                    selectedClass = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Does nothing unless Utility.isNotNULL accepts selectedClass. Because of this, a reload from
     * the upload dialog is skipped while no group is chosen.
     */
    private void getClassStudentsData() {
        if (Utility.isNotNULL(selectedClass)) {
            String url = RequestDataManager.getAppendedUrlData(isAlert ? "/API/ERP/AppClassStudentList?" : "/API/ERP/AppLibraryUserList?",
                    RequestDataManager.getMapSetDataMap(ModelManager.getInstance().getUserModel().getUserEntityId(),
                            ModelManager.getInstance().getUserModel().getUserRoleId(), selectedClass));
            VolleyManager.makeGetServerRequest(26, url, LibraryUsersListActivity.this,
                    true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReqSuccess(int reqId, String data) {
        // Every reply hides the progress bar before dispatch. Request ids other than the two below
        // are ignored.
        showHideProgress(false);
        // GET_GROUP_LIST_KEY stores the group list in ModelManager under the current menu key.
        // Request 26 replaces the user list.
        switch (reqId) {
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                // The raw reply is cached under the current menu key before the spinner is rebuilt
                // from it.
                ModelManager.getInstance().setClassNameModel(isAlert ? "AlertReport" : "Library", data);
                setUpAdapterView();
                break;
            case 26:
                // The body is parsed into a UserItemModel whose child models become the rows.
                setUpView(new UserItemModel(data));
                break;
        }
    }

    private void setUpView(UserItemModel modelUser) {
        // The layout manager and adapter are set again on every reply. The adapter and its tap
        // listener are created only once, and later replies swap its rows through UpdateUsers.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (adapter == null) {
            adapter = new StudentListRecycleAdapter(this, modelUser.getUserItemModels());
            adapter.setOnItemSelected(this);
        } else
            adapter.UpdateUsers(modelUser.getUserItemModels());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onReqError(int reqId, VolleyError error) {
        // Errors only hide the progress bar. No message is shown and the list stays as it was.
        showHideProgress(false);
    }

    @Override
    public void onItemSelected(UserItemModel modelUser, int position) {
        // Keeping the tapped user lets a later photo result attach to that user's row. The detail
        // screen also gets the current group id, which is null when none is chosen.
        selectedUserModel = modelUser;
        Intent intent = new Intent(LibraryUsersListActivity.this, isAlert ? NotificationDetailsActivity.class : UserBooksDetailsActivity.class);
        intent.putExtra("UserModel", selectedUserModel);
        intent.putExtra("selectedClass", selectedClass);
        startActivity(intent);
    }

    private void uploadMedia() {
        // A null selectedFile throws on the next line and is swallowed by the catch below, so no
        // upload is sent.
        try {
            File file = new File(selectedFile.getPath());
            // The upload needs both a network connection and a chosen file. isAllowed shows a
            // toast when the file is missing.
            if (Utility.isNetworkAvailable(this) && isAllowed()) {
                // Form fields are sent as strings: the photo owner's entity id and the uploader's
                // entity id.
                HashMap map = new HashMap<>();
                map.put("UserEntityId", "" + selectedUserModel.getUserEntityId());
                map.put("CreatedBy", "" + ModelManager.getInstance().getUserModel().getUserEntityId());
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "multipart/form-data");
                HashMap<String, File> imageFile = new HashMap<>();
                imageFile.put("Image", file);
                // Request id APP_UPLOAD_PROFILE_IMAGE_KEY is a multipart upload with the file under
                // "Image", plus UserEntityId and CreatedBy. This activity receives the response,
                // error and progress callbacks.
                VolleyManager.uploadFileData(LibraryUsersListActivity.this, CommunicationConstants.APP_UPLOAD_PROFILE_IMAGE_KEY, "/API/ERP/AppUploadProfileImage?",
                        imageFile, "Image", map, headers, this, this, this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9067 and 9068 are the photo picker's camera and gallery request codes
        if (resultCode == RESULT_OK &&
                (requestCode == 9067 ||
                        requestCode == 9068)) {

            // The newest photo in the picker's storage is shown in image_back and saved under the
            // app directory. The file name is "thumb", then the user's entity id, then the current
            // milliseconds. For example, user 42 at millis 1234 gives "thumb421234".
            try {
                // Create instance of storage api class
                EZPhotoPickStorage storageModule = new EZPhotoPickStorage(this);

                // Open InputStream and get bitmap of the last stored photo from the wrapper api
                Bitmap latestPhotoBitmap = storageModule.loadLatestStoredPhotoBitmap();
                ((ImageView) findViewById(R.id.image_back)).setImageBitmap(latestPhotoBitmap);
                selectedFile = Utility.saveBitmapInFile(latestPhotoBitmap, Utility.getApplicationDir(this), "thumb" + selectedUserModel.getUserEntityId() + Calendar.getInstance().getTimeInMillis());
                // The row is marked local with the saved path and pushed to the adapter before any
                // upload starts.
                selectedUserModel.setLocal(true);
                selectedUserModel.setUserPhotoPath(selectedFile.getPath());
                adapter.updateSelectedItem(selectedUserModel);
                // uploadMedia checks the network again itself.
                if (Utility.isNetworkAvailable(this)) {
                    uploadMedia();
                }


            } catch (IOException e1) {
                // If loading, saving or updating throws, every later step, the upload included, is
                // skipped. Runtime exceptions other than null pointers are dropped without a
                // trace.
                e1.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
            }
        }
        // super runs for every result, including the photo codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns whether a saved photo exists and shows a toast when it does not. It has no other
     * side effects.
     */
    public boolean isAllowed() {
        if (selectedFile == null) {
            Toast.makeText(LibraryUsersListActivity.this, "Please choose image first", Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    /**
     * Upload progress is not shown.
     */
    @Override
    public void transferred(long transfered, int progress) {

    }

    /**
     * Receives the upload reply. Only a true "Status" opens a dialog with the server's "Message".
     * OK clears selectedFile and cancel reloads the current group's list. A false or missing
     * status does nothing. The IllegalStateException catch covers showing the dialog after the
     * activity has saved its state.
     */
    @Override
    public void onResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("Status", false)) {
                MyDialogFragment fragment = MyDialogFragment.newInstance(1);
                fragment.setMessage(jsonObject.optString("Message"));
                fragment.setButtonMsg("Ok");
                fragment.setmListener(new MyDialogFragment.OnDialogActionListener() {
                    @Override
                    public void onOkayClick() {
                        selectedFile = null;
                    }

                    @Override
                    public void onCancel() {
                        getClassStudentsData();
                    }
                });
                fragment.show(getSupportFragmentManager(), "MyDialogFragment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload errors are ignored: no message is shown and the row keeps its local photo.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
