/*
 * Shows the recorded online classes of one class group in a list. Users allowed to view online
 * classes pick a group from a spinner. The spinner is filled from the cached "OnlineClass" list
 * and refreshed from AppGroupList, while other users are fixed to the group on their user model.
 * Each group choice calls getRecordingData. Its reply is parsed into GoogleClassModel, stored in
 * ModelManager under the selected class id, and then read back by updateErrorMessage and
 * setUpView. Deleting goes through a confirmation dialog and a delete request whose reply triggers
 * a fresh recordings request, and the progress bar shown for these requests is hidden by every
 * reply or error.
 */
package com.belvinor.school;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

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
 * Screen listing recorded online classes for one class group. Loads with request codes
 * GET_GROUP_LIST_KEY (class list), 50 (recordings) and APP_GET_ECLASS_DELETE_KEY (delete), and
 * onReqSuccess routes each response by that code, so codes and cases must change together.
 */
public class GoogleClassRoomRecordingActivity extends AppCompatActivity implements ResponseListener<String>,
        View.OnClickListener {
    /**
     * Group id used both as the recordings request parameter and as the ModelManager key for the
     * stored list; it is null while the spinner's placeholder is selected, which stops
     * getRecordingData from sending anything.
     */
    private String selectedClass;
    /**
     * Day moved by the previous/next buttons and the date picker and written into tv_date; the
     * recordings request does not include it.
     */
    private Calendar currentDate;
    /**
     * Created on the first setUpView call and kept afterwards, so later loads only hand it a new
     * list.
     */
    private RecycleGoogleClassAdapter recycleGoogleClassAdapter;
    /**
     * Name of the picked group, set and cleared together with selectedClass.
     */
    private String selectedClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Recorded Classes");
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        // The recordings request sends no date, and the date row container is hidden on this
        // screen.
        findViewById(R.id.date_container).setVisibility(View.GONE);
        findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDateDialogView();
            }
        });
        // Users who can view online classes choose a group themselves; everyone else is tied to
        // the group id on their user model and loads it at once.
        if (ModelManager.getInstance().getUserModel().canViewGooGleClass()) {
            // A cached "OnlineClass" list is shown at once. The list is still refetched below, and
            // the reply (GET_GROUP_LIST_KEY) rebuilds the spinner with the fresh data.
            if (ModelManager.getInstance().getClassNameModelList("OnlineClass").size()
                    > 0) {
                setUpAdapterView();
            }
            // Query parameters for AppGroupList. MenuAction "OnlineClass" matches the key under
            // which onReqSuccess stores the reply and from which setUpAdapterView reads it.
            HashMap<String, Object> values = new HashMap<>();
            values.put("MenuAction", "OnlineClass");
            values.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
            values.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
            VolleyManager.makeGetServerRequest(
                    CommunicationConstants.GET_GROUP_LIST_KEY,
                    RequestDataManager.getAppendedUrlData("/API/ERP/AppGroupList?", values),
                    this,
                    true,
                    this,
                    RequestDataManager.getDefaultHeaders(this)
            );
        } else {
            ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.GONE);
            // Concatenating with an empty string turns the group id into text, e.g. 12 becomes
            // "12", so it can serve as both request value and list key.
            selectedClass = "" + ModelManager.getInstance().getUserModel().getGroupId();
            getRecordingData();
        }

        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_prev).setOnClickListener(this);
        findViewById(R.id.img_upload).setOnClickListener(this);
        ((FloatingActionButton) findViewById(R.id.img_upload)).setImageResource(R.drawable.ic_history_icon);
        // The upload button gets a history icon but is then hidden, so its case in onClick runs
        // only if the button is made visible again.
        findViewById(R.id.img_upload).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.noData)).setText("No Online Classes available");
        // Writes the starting value of currentDate into tv_date.
        updateSelectedDate();
    }

    /**
     * Opens a date picker preset to currentDate. The chosen day overwrites its year, month and
     * day, then the label is refreshed and the recordings reloaded. The picker's month is
     * zero-based like Calendar.MONTH, so it is stored unchanged.
     */
    private void setupDateDialogView() {
        new DatePickerDialog(
                this,
                R.style.DatePickerDialogStyle,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        currentDate.set(Calendar.YEAR, year);
                        currentDate.set(Calendar.MONTH, month);
                        currentDate.set(Calendar.DAY_OF_MONTH, day);
                        updateSelectedDate();
                        getRecordingData();
                    }
                },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows either the no-data text or the list, never both, based on the size of the list stored
     * for selectedClass; an empty list shows the no-data text.
     */
    public void updateErrorMessage() {
        findViewById(R.id.noData).setVisibility(ModelManager.getInstance().getGoogleClassHistoryModelList(selectedClass).size() > 0
                ? View.GONE : View.VISIBLE);
        findViewById(R.id.recyclerView).setVisibility(ModelManager.getInstance().getGoogleClassHistoryModelList(selectedClass).size() > 0
                ? View.VISIBLE : View.GONE);
    }

    public void setUpView() {
        // The layout manager and adapter are attached only once; every later reply passes the new
        // list through updateData instead of rebuilding the view.
        if (this.recycleGoogleClassAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recycleGoogleClassAdapter = new RecycleGoogleClassAdapter(
                    this,
                    ModelManager.getInstance().getGoogleClassHistoryModelList(selectedClass),
                    true
            );
            recyclerView.setAdapter(recycleGoogleClassAdapter);

        } else {
            recycleGoogleClassAdapter.updateData(ModelManager.getInstance().getGoogleClassHistoryModelList(selectedClass));
        }

    }

    /**
     * Fills the spinner from the cached "OnlineClass" list and listens for picks. It runs from
     * onCreate when a cache exists and again on every group-list reply, each time with a new
     * adapter.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(
                new ClassSpinnerAdapter(
                        this,
                        ModelManager.getInstance().getClassNameModelList("OnlineClass")
                )
        );
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // position 0 is the spinner's placeholder entry
                        if (position != 0) {
                            // Items are offset by the placeholder: spinner position 1 is list
                            // index 0 and position 3 is index 2.
                            selectedClass = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupId();
                            selectedClassName = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupName();
                            getRecordingData();
                        } else {
                            // Selecting the placeholder clears the class, and
                            // getRecordingData then sends nothing until a real class is
                            // picked.
                            selectedClass = null;
                            selectedClassName = null;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
    }

    /**
     * Sends the recordings request only when a group is selected. With selectedClass null nothing
     * is sent and the progress bar is not touched.
     */
    private void getRecordingData() {
        if (Utility.isNotNULL(selectedClass)) {
            showHideProgress(true);
            // Request code 50 is the value the recordings case in onReqSuccess matches on, so the
            // two must stay equal.
            VolleyManager.makeGetServerRequest(
                    50,
                    RequestDataManager.getAppendedUrlData(
                            "/API/ERP/AppOnlineClassRecordingList?",
                            RequestDataManager.getMapSetDataMap(
                                    ModelManager.getInstance().getUserModel().getUserEntityId(),
                                    ModelManager.getInstance().getUserModel().getUserRoleId(),
                                    selectedClass)
                    ),
                    this,
                    false,
                    this,
                    RequestDataManager.getDefaultHeaders(this)
            );
        }
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        // Progress is hidden first for every request code, including codes with no case below.
        showHideProgress(false);
        switch (requestCode) {
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                // The raw reply is stored under "OnlineClass" and the spinner is rebuilt from it.
                ModelManager.getInstance().setClassNameModel("OnlineClass", response);
                setUpAdapterView();
                break;
            case CommunicationConstants.APP_GET_ECLASS_DELETE_KEY:
                try {
                    // The reply is parsed only to check that it is a JSON object, and its content
                    // is not read. If parsing fails, the list is not reloaded.
                    new JSONObject(response);
                    getRecordingData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 50:
                try {
                    GoogleClassModel googleClassModel = new GoogleClassModel(new JSONArray(response));
                    // The list is stored under the group selected when the reply arrives, and the
                    // two calls below read that same key back.
                    ModelManager.getInstance().setGoogleHistoryEclass(selectedClass, googleClassModel.getGoogleClassList());
                    updateErrorMessage();
                    setUpView();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed recordings reply leaves the stored list and the screen as they
                    // were, apart from this message.
                    Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void showHideProgress(boolean show) {
        findViewById(R.id.progressBar).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReqError(int requestCode, VolleyError error) {
        // Errors only hide the progress bar; no message is shown and nothing is retried.
        showHideProgress(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_next:
                // Calendar.add rolls across month and year ends, so one day after the last day of
                // a month gives the first day of the next.
                currentDate.add(Calendar.DAY_OF_MONTH, 1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClass)) {
                    getRecordingData();
                }
                break;
            case R.id.img_prev:
                // Going back one day from the first of a month likewise lands on the last day of
                // the previous month.
                currentDate.add(Calendar.DAY_OF_MONTH, -1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClass)) {
                    getRecordingData();
                }
                break;
            case R.id.img_upload:
                // The history flag is added to the intent that launched this screen, and that
                // intent is then started again.
                getIntent().putExtra("history", true);
                startActivity(getIntent());
                break;
        }
    }

    /**
     * Two-digit day, short month name in the default locale and four-digit year, joined by dashes.
     */
    private void updateSelectedDate() {
        ((TextView) findViewById(R.id.tv_date)).setText(String.format("%1$td-%1$tb-%1$tY", currentDate));
    }

    /**
     * Same text as the label written by updateSelectedDate.
     */
    private String getSelectedDate() {
        return String.format("%1$td-%1$tb-%1$tY", currentDate);
    }

    /**
     * Asks for confirmation first. Cancel only dismisses the dialog. Delete sends
     * APP_GET_ECLASS_DELETE_KEY, and its reply triggers a reload.
     */
    public void onDelete(final EClassModel eClassModel) {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle("DELETE")
                .setMessage("Do you want to delete this EClass?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog is dismissed right after the request is queued; the reply in
                // onReqSuccess does the reload.
                deleteEClass(eClassModel.getEclassId());
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * The reply arrives as APP_GET_ECLASS_DELETE_KEY in onReqSuccess. There the list is refetched
     * rather than the item being removed locally.
     */
    private void deleteEClass(String eclassId) {
        // Unlike the list requests, this URL is built by hand, with eclassId appended as given.
        showHideProgress(true);
        VolleyManager.makeGetServerRequest(
                CommunicationConstants.APP_GET_ECLASS_DELETE_KEY,
                "/API/ERP/DeleteEclass?EclassId=" + eclassId,
                this,
                true,
                this,
                RequestDataManager.getDefaultHeaders(this)
        );
    }
}
