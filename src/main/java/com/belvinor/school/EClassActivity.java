/*
 * Lists one class's e-class material from the server in a RecyclerView, with upload and delete.
 * onCreate either fills the class spinner from the cached "EClass" group list and asks for a fresh
 * one, or, for users who cannot pick a class, fixes selectedClass to their own group and loads at
 * once. Spinner choice, a finished delete and the closing of the upload dialog all end in
 * getEClassData. Every reply comes back through onReqSuccess, which dispatches on the request
 * code, stores the data in the ModelManager singleton and then refreshes the spinner or the list.
 * The selectedClass and selectedClassName fields are the state these paths share.
 */
package com.belvinor.school;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.adapter.RecycleEClassAdapter;
import com.belvinor.school.fragment.UploadEClassDialogFragment;
import com.belvinor.school.model.EClassModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the e-class material (audio/video) of one class. Class viewers pick the class from the
 * "EClass" group list (GET_GROUP_LIST_KEY); others see their own group. Uploaders get the button
 * that opens UploadEClassDialogFragment; a long press on a row offers to delete it
 * (APP_GET_ECLASS_DELETE_KEY).
 */
public class EClassActivity extends AppCompatActivity implements ResponseListener<String>, View.OnClickListener {
    /**
     * Created by the first list reply and reused after that, so later replies only swap the data
     * through updateData.
     */
    private RecycleEClassAdapter recycleEClassAdapter;
    /**
     * Group id whose material is shown. It is null while the spinner sits on its placeholder, and
     * getEClassData sends nothing then.
     */
    private String selectedClass;
    /**
     * Passed to the upload dialog as "className". Only the spinner sets it, so it stays null for
     * users without the class picker.
     */
    private String selectedClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        // The date row of the shared layout plays no part in this screen.
        findViewById(R.id.date_container).setVisibility(View.GONE);
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            // A list cached from an earlier visit fills the spinner at once. The group-list
            // request below then replaces it with the server's current list.
            if (ModelManager.getInstance().getClassNameModelList("EClass").size() > 0) {
                setUpAdapterView();
            }
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("MenuAction", "EClass");
            dataMap.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
            dataMap.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GROUP_LIST_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppGroupList?", dataMap), this, true, this, RequestDataManager.getDefaultHeaders(this));
        } else {
            ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.GONE);
            // String concatenation turns the group id into the String form that selectedClass
            // holds.
            selectedClass = "" + ModelManager.getInstance().getUserModel().getGroupId();
            getEClassData();
        }
        // The click listener is attached for every user, but only isCanUploadImage makes the
        // button visible here.
        findViewById(R.id.img_upload).setOnClickListener(this);
        if (ModelManager.getInstance().getUserModel().isCanUploadImage()) {
            findViewById(R.id.img_upload).setVisibility(View.VISIBLE);
        }
        // The upload dialog has no listener of its own: the list is reloaded once it is closed.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                // Fragments are also detached while the activity finishes or is recreated for a
                // configuration change. These checks keep those detaches from sending a reload.
                if (f instanceof UploadEClassDialogFragment && !isFinishing() && !isChangingConfigurations()) {
                    getEClassData();
                }
            }
        }, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setUpView() {
        // The RecyclerView and its layout manager are set up only once. Later calls just feed the
        // newest list into the existing adapter.
        if (recycleEClassAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The list is read from the ModelManager cache under selectedClass, the same key
            // onReqSuccess wrote it under just before.
            recycleEClassAdapter = new RecycleEClassAdapter(this, ModelManager.getInstance().getEClassModelList(selectedClass));
            recyclerView.setAdapter(recycleEClassAdapter);
        } else {
            recycleEClassAdapter.updateData(ModelManager.getInstance().getEClassModelList(selectedClass));
        }
    }

    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(new ClassSpinnerAdapter(this, ModelManager.getInstance().getClassNameModelList("EClass")));
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder, so the group list index is position - 1. For
                // example, position 3 reads item 2. Choosing the placeholder clears the selection
                // but leaves the previous class's rows on screen.
                if (position != 0) {
                    selectedClass = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupId();
                    selectedClassName = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupName();
                    getEClassData();
                } else {
                    selectedClass = null;
                    selectedClassName = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void getEClassData() {
        // Without a class, no request goes out and the progress bar is not shown.
        if (Utility.isNotNULL(selectedClass)) {
            showHideProgress(true);
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_ECLASS_LIST_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppEclassList?",
                    RequestDataManager.getMapSetDataMapUserEntity(ModelManager.getInstance().getUserModel().getUserEntityId(),
                            ModelManager.getInstance().getUserModel().getUserRoleId(), selectedClass)), this, true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        // Hidden for every request code, including the group list request, which never showed it.
        showHideProgress(false);
        switch (requestCode) {
            case CommunicationConstants.APP_ECLASS_LIST_KEY:
                // Stored under the current selectedClass so that setUpView reads the same key.
                ModelManager.getInstance().setEClassModel(selectedClass, response);
                setUpView();
                break;
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                ModelManager.getInstance().setClassNameModel("EClass", response);
                setUpAdapterView();
                break;
            case CommunicationConstants.APP_GET_ECLASS_DELETE_KEY:
                // The list reloads only if the delete reply parses as JSON. A JSONException just
                // prints the stack trace.
                try {
                    JSONObject object = new JSONObject(response);
                    getEClassData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void showHideProgress(boolean showHide) {
        findViewById(R.id.progressBar).setVisibility(showHide ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReqError(int requestCode, VolleyError error) {
        // Failures only hide the progress bar. The user sees no message and the list keeps its
        // last contents.
        showHideProgress(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_upload:
                UploadEClassDialogFragment fragment = new UploadEClassDialogFragment();
                Bundle bundle = new Bundle();
                // This is null when no class has been picked from the spinner.
                bundle.putString("className", selectedClassName);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "UploadEClassDialogFragment");
                break;
        }
    }

    /**
     * Asks for confirmation. Only the Delete button sends the request, and Cancel just closes the
     * dialog.
     */
    public void onDelete(EClassModel eClassModel) {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle("DELETE")
                .setMessage("Do you want to delete this EClass?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request goes out before the dialog is dismissed. Its result
                        // arrives through onReqSuccess.
                        deleteEClass(eClassModel.getEclassId());
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Sends APP_GET_ECLASS_DELETE_KEY with the id added as the EclassId query value. A successful
     * reply reloads the list.
     */
    private void deleteEClass(String eclassId) {
        showHideProgress(true);
        // Unlike the other requests, the id is joined straight onto the path rather than passed
        // through getAppendedUrlData.
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_ECLASS_DELETE_KEY, "/API/ERP/DeleteEclass?EclassId=" + eclassId, this, true,
                this, RequestDataManager.getDefaultHeaders(this));
    }
}
