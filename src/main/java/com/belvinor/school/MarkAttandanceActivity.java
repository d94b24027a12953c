/*
 * Lets a user pick a date and, for class viewers, a class, then loads that class's user list for
 * the date and submits the users picked in the list. currentDate and selectedClass are the shared
 * state: the date picker, the previous and next buttons and the spinner change them, and each
 * change goes through getCurrentAbsentData, which sends nothing while selectedClass is null.
 * Responses land in onReqSuccess, which stores the class list or user list in ModelManager before
 * rebuilding the spinner or the list view, so the views read what was just stored. A confirmed
 * submission is followed by a fresh load of the same date and class.
 */
package com.belvinor.school;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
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
import com.belvinor.school.adapter.RecycleMarkAttandanceAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Screen for marking attendance of one class on a chosen date. Responses are routed by request id:
 * GET_GROUP_LIST_KEY loads the class list, APP_USER_LIST_FOR_MARK_KEY loads the users for the
 * date and class, and GET_GET_MARK_ATTANDANCE_KEY confirms a submission.
 */
public class MarkAttandanceActivity extends AppCompatActivity implements ResponseListener<String>, View.OnClickListener {

    /**
     * Date that is shown and requested; it starts at the moment the screen is created and is
     * changed in place by the picker and by the previous and next buttons.
     */
    private Calendar currentDate;
    /**
     * Group id sent with each list request; null means no class is chosen, which blocks both
     * loading and submitting.
     */
    private String selectedClass;
    /**
     * Null until the first user list arrives; the mark button checks this before reading any
     * selection.
     */
    private RecycleMarkAttandanceAdapter recycleMarkAttandanceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_attandance);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        currentDate = Calendar.getInstance();

        findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDateDialogView();
            }
        });

        // Class viewers choose a class from the spinner; other users are tied to their own group
        // id and get their list right away.
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            // A cached class list fills the spinner at once, and the server request below
            // refreshes it.
            if (ModelManager.getInstance().getClassNameModelList("MarkAttendance").size() > 0) {
                setUpAdapterView();
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("MenuAction", "MarkAttendance");
            params.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
            params.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GROUP_LIST_KEY, RequestDataManager.getAppendedUrlData(
                    "/API/ERP/AppGroupList?", params), MarkAttandanceActivity.this, true, MarkAttandanceActivity.this,
                    RequestDataManager.getDefaultHeaders(this));
        } else {
            findViewById(R.id.spinner_class).setVisibility(View.GONE);
            // Concatenation with an empty string turns the group id into the String form the
            // request takes.
            selectedClass = ModelManager.getInstance().getUserModel().getGroupId() + "";
            getCurrentAbsentData();
        }
        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_prev).setOnClickListener(this);
        findViewById(R.id.fab_mark_attandance).setOnClickListener(this);

        // Shows the starting date in the header in both branches.
        updateSelectedDate();
    }

    private void setupDateDialogView() {
        new DatePickerDialog(this, R.style.DatePickerDialogStyle,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, the same as Calendar.MONTH, so it is
                        // stored without adjustment.
                        currentDate.set(Calendar.YEAR, year);
                        currentDate.set(Calendar.MONTH, monthOfYear);
                        currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateSelectedDate();
                        // Reloads for the new date; nothing is sent if no class is chosen.
                        getCurrentAbsentData();
                    }
                },
                currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Runs from the cache in onCreate and again after the GET_GROUP_LIST_KEY response, so each call
     * replaces the spinner's adapter and listener.
     */
    private void setUpAdapterView() {
        ClassSpinnerAdapter classSpinnerAdapter = new ClassSpinnerAdapter(MarkAttandanceActivity.this, ModelManager
                .getInstance().getClassNameModelList("MarkAttendance"));
        AppCompatSpinner spinner = findViewById(R.id.spinner_class);
        spinner.setAdapter(classSpinnerAdapter);
        findViewById(R.id.spinner_class).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the placeholder entry, real classes start at 1
                if (position != 0) {
                    // The spinner index is one ahead of the list index because of the placeholder,
                    // so position 1 reads item 0 and position 3 reads item 2.
                    selectedClass = ((ClassSpinnerAdapter) parent.getAdapter()).getItem(position-1).getGroupId();
                    getCurrentAbsentData();
                } else {
                    // Choosing the placeholder clears the class, so later date changes send no
                    // request until a real class is picked, while the list already shown stays.
                    selectedClass = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow in the action bar behaves the same as the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onReqSuccess(int requestId, String response) {
        switch (requestId) {
            case CommunicationConstants.GET_GROUP_LIST_KEY: {
                // Stored before the spinner is rebuilt, since setUpAdapterView reads the list back
                // from ModelManager under the same key.
                ModelManager.getInstance().setClassNameModel("MarkAttendance", response);
                setUpAdapterView();
                break;
            }
            case CommunicationConstants.APP_USER_LIST_FOR_MARK_KEY: {
                // Stored first because setUpView reads the user list back from ModelManager.
                ModelManager.getInstance().setAbsentItemModel(response);
                setUpView();
                break;
            }
            case CommunicationConstants.GET_GET_MARK_ATTANDANCE_KEY: {
                Toast.makeText(MarkAttandanceActivity.this, "Attandance marked Succesfully", Toast.LENGTH_LONG).show();
                // Reloads the same date and class so the list reflects the state after the
                // submission.
                getCurrentAbsentData();
                break;
            }
        }
    }


    @Override
    public void onReqError(int requestId, VolleyError error) {
        // Shown for every failed request, whatever its id.
        Toast.makeText(MarkAttandanceActivity.this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
        // A failed load leaves no list of the previous date or class under the new one.
        if (requestId == CommunicationConstants.APP_USER_LIST_FOR_MARK_KEY) {
            ModelManager.getInstance().setAbsentItemModel("[]");
            setUpView();
        }
    }

    /**
     * The adapter is built once, on the first APP_USER_LIST_FOR_MARK_KEY response. The layout
     * chosen then stays for the activity's life: a single column for class viewers, a 4-column grid
     * otherwise.
     */
    public void setUpView() {
        if (recycleMarkAttandanceAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.VISIBLE);
            if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            }
            boolean isTeacher = false;
            // Role ids of 3 or below are passed to the adapter as a teacher; role 2 gives true and
            // role 4 gives false.
            if (ModelManager.getInstance().getUserModel().getUserRoleId() <= 3) {
                isTeacher = true;
            }
            recycleMarkAttandanceAdapter = new RecycleMarkAttandanceAdapter(this, ModelManager.getInstance()
                    .getAbsentItemModelList(), isTeacher);
            recyclerView.setAdapter(recycleMarkAttandanceAdapter);
        } else {
            // Later loads only swap the data, so the layout manager picked on the first load is
            // kept.
            recycleMarkAttandanceAdapter.updateData(ModelManager.getInstance()
                    .getAbsentItemModelList());
        }
    }

    private void getCurrentAbsentData() {
        // Without a chosen class no request is made, so callers may invoke this whenever the date
        // or class changes.
        if (Utility.isNotNULL(selectedClass)) {
            // The date goes out as two-digit day, two-digit month and four-digit year separated by
            // slashes, so the 5th of March is sent as 05/03/ followed by the year.
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_USER_LIST_FOR_MARK_KEY, RequestDataManager.getAppendedUrlData(
                    "/API/ERP/AppUserListForMark?",
                    RequestDataManager.getMapSetDataMap(String.format("%1$td/%1$tm/%1$tY", currentDate),
                    ModelManager.getInstance().getUserModel().getUserEntityId(),
                    ModelManager.getInstance().getUserModel().getUserRoleId(), selectedClass)
                    ), this, true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    private void submitAttandance(String selected) {
        // The request carries only the selected users and the login entity id; the class check
        // only stops a submission when no class is chosen.
        if (Utility.isNotNULL(selectedClass)) {
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GET_MARK_ATTANDANCE_KEY, RequestDataManager.getAppendedUrlData(
                    "/API/ERP/AppMarkAttendance?",
                    RequestDataManager.getMarkAttandanceMap(selected,
                    ModelManager.getInstance().getUserModel().getUserEntityId())
            ), this, true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_prev: {
                // Calendar.add carries across month boundaries, so stepping back from the 1st of
                // March lands on the last day of February.
                currentDate.add(Calendar.DAY_OF_MONTH, -1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClass)) {
                    getCurrentAbsentData();
                }
                break;
            }
            case R.id.img_next: {
                currentDate.add(Calendar.DAY_OF_MONTH, 1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClass)) {
                    getCurrentAbsentData();
                }
                break;
            }
            case R.id.fab_mark_attandance: {
                // The confirmation opens only when the adapter exists and its selection passes
                // Utility.isNotNULL; otherwise a toast asks for a selection.
                if (recycleMarkAttandanceAdapter != null && Utility.isNotNULL(recycleMarkAttandanceAdapter.getSelected())) {
                    // The dialog cannot be dismissed by back or an outside tap, so one of its two
                    // buttons has to close it.
                    AlertDialog dialog = new AlertDialog.Builder(MarkAttandanceActivity.this, R.style.MyAlertDialogStyle)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.msg_confirm_mark_attandance))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.msg_mark_attandance),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The selection is read at the moment of confirmation, not
                                    // when the dialog opened.
                                    submitAttandance(recycleMarkAttandanceAdapter.getSelected());
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                } else {
                    Toast.makeText(MarkAttandanceActivity.this, "Please select at least one user first.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The header shows day, abbreviated month name and year separated by dashes, for example
     * 05-Mar- followed by the year; the month name follows the default locale.
     */
    private void updateSelectedDate() {
        ((TextView) findViewById(R.id.tv_date)).setText(String.format("%1$td-%1$tb-%1$tY", currentDate));
    }
}
