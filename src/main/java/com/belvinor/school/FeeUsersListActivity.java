/*
 * Lists the users of a chosen fee group and opens a payment details screen for a tapped user; it
 * also saves a picked photo and uploads it for that user. onCreate sets up a hidden bottom sheet
 * and the toolbar and, when the user may view classes, fills the group spinner from the "Fee"
 * cache and asks the server for a fresh group list. Picking a group sets selectedClass and
 * requests that group's users, and the reply fills the list through one reused adapter. GET
 * replies come back through onReqSuccess and onReqError, while the multipart upload replies
 * through onResponse and onErrorResponse. State shared across callbacks: selectedClass,
 * selectedUserModel and selectedFile.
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

/**
 * Implements two sets of callbacks: ResponseListener for VolleyManager GET requests, dispatched by
 * request code, and Volley's Response listeners plus the multipart progress listener for the photo
 * upload.
 */
public class FeeUsersListActivity extends AppCompatActivity implements ResponseListener<String>, StudentListRecycleAdapter.OnItemSelected, Response.ErrorListener, Response.Listener<String>, MultipartRequestOld.MultipartProgressListener {
    private RecyclerView recyclerView;
    private StudentListRecycleAdapter adapter;
    /**
     * Set by onItemSelected; onActivityResult and uploadMedia later read it to name the saved
     * photo and tag the upload.
     */
    private UserItemModel selectedUserModel;
    private BottomSheetBehavior<View> bottomsheet;
    /**
     * Group id picked in the spinner, or null when position 0 is chosen; it is the query key for
     * the user list and is passed on to the payment screen.
     */
    private String selectedClass;
    /**
     * Local file holding the last picked photo; isAllowed refuses an upload while it is null, and
     * a confirmed upload resets it to null.
     */
    private Uri selectedFile;
    private boolean allowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        recyclerView = findViewById(R.id.recyclerView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // An empty listener still makes the sheet clickable, so taps on it are consumed and do not
        // reach the views underneath.
        findViewById(R.id.bottom_sheet_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Hideable with collapse skipped, so the sheet moves only between expanded and hidden.
        bottomsheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_container));
        bottomsheet.setHideable(true);
        bottomsheet.setSkipCollapsed(true);
        bottomsheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Hidden sheets are set GONE so they take no space; SETTLING sets VISIBLE again,
                // so the sheet shows while it animates open.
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
        // The screen starts with the sheet hidden; onBackPressed relies on this state to decide
        // whether back closes the sheet or the activity.
        bottomsheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("" + getIntent().getStringExtra("text"));
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The empty-string concatenation turns a missing "text" extra into the title "null" rather
        // than passing null.
        getSupportActionBar().setTitle("" + getIntent().getStringExtra("text"));
        // Runs after setDisplayHomeAsUpEnabled, which puts the up icon in place, so there is an
        // icon to tint with colorAccent.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            // A cached "Fee" group list is shown at once. GET_GROUP_LIST_KEY then refreshes it.
            if (ModelManager.getInstance().getClassNameModelList("Fee").size() > 0) {
                setUpAdapterView();
            }
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("MenuAction", "Fee");
            dataMap.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
            dataMap.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
            // The spinner is hidden again by onReqSuccess or onReqError, whichever the request
            // ends in.
            showHideProgress(true);
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GROUP_LIST_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppGroupList?", dataMap), this, true, this, RequestDataManager.getDefaultHeaders(this));
        }


    }

    public void showHideProgress(boolean show) {
        findViewById(R.id.progressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides an open sheet; a second press reaches the normal back
        // handling.
        if (bottomsheet.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomsheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Builds a new spinner adapter from the cached "Fee" list each time it runs, both for the
     * cached list in onCreate and again after the refreshed list arrives.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(new ClassSpinnerAdapter(this, ModelManager.getInstance().getClassNameModelList("Fee")));
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is not a group, and spinner position maps to list entry position - 1.
                // Choosing position 0 clears the group without reloading the list.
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
        // The request is sent only when Utility.isNotNULL accepts selectedClass, so choosing
        // spinner position 0 never triggers a load.
        if (Utility.isNotNULL(selectedClass)) {
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_FEE_USERS_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppFeeUserList?",
                    RequestDataManager.getMapSetDataMap(ModelManager.getInstance().getUserModel().getUserEntityId(),
                            ModelManager.getInstance().getUserModel().getUserRoleId(), selectedClass)), this, true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it also closes an open bottom sheet
            // before leaving.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        // Progress is hidden for every reply, including request codes that no case handles.
        showHideProgress(false);
        switch (requestCode) {
            case CommunicationConstants.APP_GET_FEE_USERS_KEY:
                // The raw reply string is parsed by the UserItemModel constructor, and setUpView
                // shows its child list.
                setUpView(new UserItemModel(response));
                break;
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                // Storing the reply under "Fee" before rebuilding the spinner lets the next
                // onCreate show the list at once.
                ModelManager.getInstance().setClassNameModel("Fee", response);
                setUpAdapterView();
                break;

        }
    }

    /**
     * The first reply creates the adapter and registers this activity for row taps; later replies
     * hand the new list to UpdateUsers, so the same adapter and listener stay in place.
     */
    private void setUpView(UserItemModel userModel) {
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
        // Failures only hide progress; no message is shown for GET errors.
        showHideProgress(false);
    }

    @Override
    public void onItemSelected(UserItemModel model, int position) {
        // Kept in a field so a photo result that arrives later can still tell which user it
        // belongs to.
        selectedUserModel = model;
        Intent intent = new Intent(this, UserPaymentDetailsActivity.class);
        intent.putExtra("UserModel", selectedUserModel);
        intent.putExtra("selectedClass", selectedClass);
        startActivity(intent);
    }

    /**
     * Uploads selectedFile for selectedUserModel as APP_UPLOAD_PROFILE_IMAGE_KEY. The reply goes to
     * onResponse or onErrorResponse. It needs network and a chosen file, and any exception ends the
     * upload without a message.
     */
    private void uploadMedia() {
        try {
            File file = new File(selectedFile.getPath());
            // The network is checked again here because uploadMedia makes its own check instead of
            // relying on the caller; isAllowed also shows a toast when no file is chosen.
            if (Utility.isNetworkAvailable(this) && isAllowed()) {
                HashMap<String, String> params = new HashMap<>();
                // Ids are joined to empty strings because the multipart form values are strings.
                params.put("UserEntityId", "" + selectedUserModel.getUserEntityId());
                params.put("CreatedBy", "" + ModelManager.getInstance().getUserModel().getUserEntityId());
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "multipart/form-data");
                HashMap<String, File> fildata = new HashMap<>();
                // The map key "Image" matches the part name passed to uploadFileData just below.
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
                // Reads the photo the picker stored most recently instead of reading it from the
                // result Intent.
                EZPhotoPickStorage ezPhotoPickStorage = new EZPhotoPickStorage(this);
                Bitmap photoBitmap = ezPhotoPickStorage.loadLatestStoredPhotoBitmap();
                ((ImageView) findViewById(R.id.image_back)).setImageBitmap(photoBitmap);
                // The name joins "thumb", the user id and the current milliseconds, e.g. user 42
                // at 123456 ms gives "thumb42123456", so each pick for a user gets its own file.
                selectedFile = Utility.saveBitmapInFile(photoBitmap, Utility.getApplicationDir(this), "thumb" + selectedUserModel.getUserEntityId() + Calendar.getInstance().getTimeInMillis());
                // Marking the model local and pointing its photo path at the saved file lets
                // updateSelectedItem redraw the row with the new photo before any upload finishes.
                selectedUserModel.setLocal(true);
                selectedUserModel.setUserPhotoPath(selectedFile.getPath());
                // The whole step expects selectedUserModel and adapter to be set, by a row tap and
                // a loaded list, before a photo result arrives; if either is null, the
                // NullPointerException catch ends the step.
                adapter.updateSelectedItem(selectedUserModel);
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
        // super is called for every result, including the photo codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    public boolean isAllowed() {
        // Shows the toast and returns false when no photo has been picked, so callers skip the
        // upload.
        if (selectedFile == null) {
            Toast.makeText(this, "Please choose image first", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;

        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Volley failure callback; it shows one generic long toast and keeps selectedFile, so the
        // same file can be sent again.
        Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
    }

    @Override
    public void transferred(long transfered, int progress) {

    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // A missing or false "Status" shows nothing; only a true Status opens the dialog with
            // the server's "Message".
            if (object.optBoolean("Status", false)) {
                MyDialogFragment dialogFragment = MyDialogFragment.newInstance(1);
                dialogFragment.setMessage(object.optString("Message"));
                dialogFragment.setButtonMsg("Ok");
                dialogFragment.setmListener(new MyDialogFragment.OnDialogActionListener() {
                    @Override
                    public void onOkayClick() {
                        // Clearing the file after Ok makes isAllowed refuse a repeat upload until
                        // a new photo is picked.
                        selectedFile = null;
                    }

                    @Override
                    public void onCancel() {
                        // Cancel reloads the current group's user list, which is skipped when no
                        // group is selected.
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
}
