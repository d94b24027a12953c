/*
 * Shows the online class meetings of a group on a screen with a date label that can be stepped by
 * day or picked from a calendar. Users allowed to view classes pick a group from a spinner filled
 * from the "OnlineClass" cache and refreshed from the server; other users are tied to their own
 * group id and load at once. Each meeting reply is parsed and stored in ModelManager under the
 * group id, and the empty-state message and the list adapter both read that cache. Deleting goes
 * through a confirm dialog, a delete request and then a reload. Changing the date reloads the
 * current group's meetings.
 */
package com.belvinor.school;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.adapter.RecycleGoogleClassAdapter;
import com.belvinor.school.model.EClassModel;
import com.belvinor.school.model.GoogleClassModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its GET replies through onReqSuccess, dispatched by request code, and handles the date
 * arrows and the history button as its own click listener.
 */
public class GoogleClassRoomActivity extends AppCompatActivity implements ResponseListener<String>, View.OnClickListener {
    private RecycleGoogleClassAdapter recycleGoogleClassAdapter;
    /**
     * Group id used both as the request value and as the ModelManager cache key for meetings; null
     * after spinner position 0.
     */
    private String selectedClass;
    private String selectedClassName;
    /**
     * One Calendar shared by the picker, the arrows and the date label; it is changed in place, so
     * all three always agree.
     */
    private Calendar currentDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        currentDate = Calendar.getInstance();
        findViewById(R.id.date_container).setVisibility(View.GONE);
        findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDateDialogView();
            }
        });
        // Without permission the spinner is hidden and the user's own group id, made a string
        // through the empty-string concatenation (e.g. 7 becomes "7"), is used at once.
        if (ModelManager.getInstance().getUserModel().canViewGooGleClass()) {
            if (ModelManager.getInstance().getClassNameModelList("OnlineClass").size() > 0) {
                setUpAdapterView();
            }
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("MenuAction", "OnlineClass");
            dataMap.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
            dataMap.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GROUP_LIST_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppGroupList?", dataMap), this, true, this, RequestDataManager.getDefaultHeaders(this));
        } else {
            ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.GONE);
            selectedClass = "" + ModelManager.getInstance().getUserModel().getGroupId();
            getOnlineClassData();
        }

        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_prev).setOnClickListener(this);
        findViewById(R.id.img_upload).setOnClickListener(this);
        ((FloatingActionButton) findViewById(R.id.img_upload)).setImageResource(R.drawable.ic_history_icon);
        findViewById(R.id.img_upload).setVisibility(getIntent().getBooleanExtra("history", false) ? View.GONE : View.VISIBLE);
        // Shows today's date when the screen opens, since currentDate starts at the current time.
        updateSelectedDate();

        ((TextView) findViewById(R.id.noData)).setText("No Online Classes available");

    }

    private void setupDateDialogView() {
        // The dialog opens at currentDate; onDateSet overwrites only year, month and day, with the
        // month zero-based as Calendar uses it, then updates the label and reloads.
        new DatePickerDialog(this, R.style.DatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                currentDate.set(Calendar.YEAR, year);
                currentDate.set(Calendar.MONTH, monthOfYear);
                currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateSelectedDate();
                getOnlineClassData();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both views are toggled from the same cached count, so exactly one shows: an empty list shows
     * noData and hides the RecyclerView.
     */
    public void updateErrorMessage() {
        findViewById(R.id.noData).setVisibility(ModelManager.getInstance().getGoogleClassModelList(selectedClass).size() > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.recyclerView).setVisibility(ModelManager.getInstance().getGoogleClassModelList(selectedClass).size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The first call creates the adapter over the cached list for selectedClass; later calls pass
     * the fresh cached list to updateData so the RecyclerView keeps its adapter.
     */
    public void setUpView() {
        if (recycleGoogleClassAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recycleGoogleClassAdapter = new RecycleGoogleClassAdapter(this, ModelManager.getInstance().getGoogleClassModelList(selectedClass), false);
            recyclerView.setAdapter(recycleGoogleClassAdapter);
        } else {
            recycleGoogleClassAdapter.updateData(ModelManager.getInstance().getGoogleClassModelList(selectedClass));
        }
    }

    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(new ClassSpinnerAdapter(this, ModelManager.getInstance().getClassNameModelList("OnlineClass")));
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is not a group, and position maps to list entry position - 1. Choosing
                // position 0 clears both the id and the name without loading.
                if (position != 0) {
                    selectedClass = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupId();
                    selectedClassName = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupName();
                    getOnlineClassData();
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

    private void getOnlineClassData() {
        // Loads only when Utility.isNotNULL accepts selectedClass; when no request is sent,
        // progress is not shown either.
        if (Utility.isNotNULL(selectedClass)) {
            showHideProgress(true);
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_ONLINE_CLASS_MEETING_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppOnlineClassMeetingList?",
                    RequestDataManager.getMapSetDataMap(ModelManager.getInstance().getUserModel().getUserEntityId(),
                            ModelManager.getInstance().getUserModel().getUserRoleId(), selectedClass)), this, false, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        showHideProgress(false);
        switch (requestCode) {
            case CommunicationConstants.APP_ONLINE_CLASS_MEETING_KEY:
                try {
                    // The reply must be a JSON array; it is stored in the cache before
                    // updateErrorMessage and setUpView run, because both read the list back from
                    // that cache.
                    GoogleClassModel googleClassModel = new GoogleClassModel(new JSONArray(response));
                    ModelManager.getInstance().setGoogleEclass(selectedClass, googleClassModel.getGoogleClassList());
                    updateErrorMessage();
                    setUpView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                // Caching under "OnlineClass" lets the next onCreate fill the spinner before the
                // refresh arrives.
                ModelManager.getInstance().setClassNameModel("OnlineClass", response);
                setUpAdapterView();
                break;
            // APP_GET_ECLASS_DELETE_KEY is a delete. A reply that does not parse as JSON skips the
            // reload.
            case CommunicationConstants.APP_GET_ECLASS_DELETE_KEY:
                try {
                    JSONObject object = new JSONObject(response);
                    getOnlineClassData();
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
        // Failures only hide progress and leave the last list on screen.
        showHideProgress(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_next:
                // Calendar.add rolls across month and year ends, e.g. the 31st of January plus one
                // day becomes the 1st of February.
                currentDate.add(Calendar.DATE,+1);
                updateSelectedDate();
                // The guard repeats the one in getOnlineClassData, so without a selected group
                // only the label changes.
                if (Utility.isNotNULL(selectedClass)) {
                    getOnlineClassData();
                }

                break;
            case R.id.img_prev:
                currentDate.add(Calendar.DATE,-1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClass)) {
                    getOnlineClassData();
                }
                break;
            case R.id.img_upload:
                // Passes on this screen's title and sets history=true, which also tells that
                // screen to hide its own history button.
                Intent intent = new Intent(this, GoogleClassRoomRecordingActivity.class);
                intent.putExtra("text", getIntent().getStringExtra("text"));
                intent.putExtra("history", true);
                startActivity(intent);
                break;
        }
    }

    /**
     * The pattern gives a two-digit day, the locale's short month name and a four-digit year,
     * joined by hyphens, so the fifth of March reads "05-Mar-" followed by the year.
     */
    private void updateSelectedDate() {
        ((TextView) findViewById(R.id.tv_date)).setText(String.format("%1$td-%1$tb-%1$tY", currentDate));
    }
    private String getSelectedDate() {
        // Uses the same pattern as the date label, so the string matches what the user sees.
        return String.format("%1$td-%1$tb-%1$tY", currentDate);
    }

    /**
     * Asks for confirmation first; only the Delete button sends the request, and Cancel only
     * closes the dialog.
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
        // Progress stays visible until onReqSuccess or onReqError; on success the delete case
        // reloads the list, which shows progress again.
        showHideProgress(true);
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_ECLASS_DELETE_KEY, "/API/ERP/DeleteEclass?EclassId="+eclassId, this, true,
                this, RequestDataManager.getDefaultHeaders(this));
    }
}
