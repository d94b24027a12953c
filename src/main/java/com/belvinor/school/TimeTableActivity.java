/*
 * Shows one class's timetable for the day held in currentDate. The date can be changed with the
 * picker dialog or the next and previous arrows. Each change mutates currentDate in place, updates
 * the label and then calls getTimeTableData. The class comes from the "TimeTable" group spinner,
 * or is fixed to the user's own group for users who cannot view other classes. onReqSuccess
 * dispatches on the request code into ModelManager and then rebuilds the spinner or refreshes the
 * list.
 */
package com.belvinor.school;

import android.app.DatePickerDialog;
import android.os.Bundle;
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
import com.belvinor.school.adapter.RecycleTimeTableAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Screen showing the timetable of one class for one day. Class viewers pick the class from the
 * "TimeTable" group list (GET_GROUP_LIST_KEY); others see their own group. GET_TIME_TABLE_KEY
 * loads the day.
 */
public class TimeTableActivity extends AppCompatActivity implements ResponseListener<String>,
        View.OnClickListener {
    /**
     * Null while the spinner is on its placeholder, and no timetable request is sent then.
     */
    private String selectedClassId;
    /**
     * A single Calendar that the picker and both arrows change in place, so every request uses the
     * latest day.
     */
    private Calendar currentDate;
    private RecycleTimeTableAdapter recycleTimeTableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        // Starts at the current day and time in the device's default zone.
        currentDate = Calendar.getInstance();
        findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDateDialogView();
            }
        });
        // Both arrows share onClick, which tells them apart by view id.
        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_prev).setOnClickListener(this);
        // The date label is filled in before any class is known or any request is sent.
        updateSelectedDate();
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            // A cached group list shows the spinner immediately. The request below then refreshes
            // it.
            if (ModelManager.getInstance().getClassNameModelList("TimeTable").size() > 0) {
                setUpAdapterView();
            }
            HashMap<String, Object> values = new HashMap<>();
            values.put("MenuAction", "TimeTable");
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
            findViewById(R.id.spinner_class).setVisibility(View.GONE);
            // String concatenation gives the group id in the String form that the request map
            // receives.
            selectedClassId = "" + ModelManager.getInstance().getUserModel().getGroupId();
            getTimeTableData();
        }
    }

    private void setupDateDialogView() {
        // The picker opens on the day currently held in currentDate.
        new DatePickerDialog(
                this,
                R.style.DatePickerDialogStyle,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        currentDate.set(Calendar.YEAR, year);
                        // DatePicker reports months from 0, just like Calendar.MONTH, so the value
                        // is stored unchanged.
                        currentDate.set(Calendar.MONTH, month);
                        currentDate.set(Calendar.DAY_OF_MONTH, day);
                        // The label is updated before the request, so it shows the new day while
                        // the reply is pending.
                        updateSelectedDate();
                        getTimeTableData();
                    }
                },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(
                new ClassSpinnerAdapter(
                        this,
                        ModelManager.getInstance().getClassNameModelList("TimeTable")
                )
        );
        findViewById(R.id.spinner_class).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // position 0 is the spinner's placeholder entry
                        if (position != 0) {
                            // The placeholder sits at 0, so the group index is position - 1. For
                            // example, position 1 reads item 0.
                            selectedClassId = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupId();
                            getTimeTableData();
                        } else {
                            // The date still changes the label afterwards, but no request is sent
                            // until a class is chosen again.
                            selectedClassId = null;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setUpView() {
        // The RecyclerView is built once. Later replies only pass the new list to updateData.
        if (this.recycleTimeTableAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recycleTimeTableAdapter = new RecycleTimeTableAdapter(
                    this,
                    ModelManager.getInstance().getTimeTableModelList()
            );
            recyclerView.setAdapter(recycleTimeTableAdapter);
        } else {
            recycleTimeTableAdapter.updateData(ModelManager.getInstance().getTimeTableModelList());
        }
    }

    /**
     * Requests the selected class's timetable for currentDate (dd/MM/yyyy). Nothing is sent
     * without a class.
     */
    private void getTimeTableData() {
        if (Utility.isNotNULL(selectedClassId)) {
            VolleyManager.makeGetServerRequest(
                    CommunicationConstants.GET_TIME_TABLE_KEY,
                    RequestDataManager.getAppendedUrlData(
                            "/API/ERP/AppTimeTable?",
                            RequestDataManager.getMapSetDataMap(
                                    String.format("%1$td/%1$tm/%1$tY", currentDate),
                                    ModelManager.getInstance().getUserModel().getUserEntityId(),
                                    ModelManager.getInstance().getUserModel().getUserRoleId(),
                                    selectedClassId)
                    ),
                    this,
                    true,
                    this,
                    RequestDataManager.getDefaultHeaders(this)
            );
        }
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        switch (requestCode) {
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                ModelManager.getInstance().setClassNameModel("TimeTable", response);
                setUpAdapterView();
                break;
            case CommunicationConstants.GET_TIME_TABLE_KEY:
                // Each reply overwrites the one stored timetable before setUpView reads it.
                ModelManager.getInstance().setTimeTableModel(response);
                setUpView();
                break;
        }
    }

    @Override
    public void onReqError(int requestCode, VolleyError error) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_next:
                // Calendar.add carries into the month and year. For example, adding one day to the
                // 31st of a 31-day month gives the 1st of the next month.
                currentDate.add(Calendar.DAY_OF_MONTH, 1);
                updateSelectedDate();
                getTimeTableData();
                break;
            case R.id.img_prev:
                // Going back one day from the 1st lands on the last day of the previous month.
                currentDate.add(Calendar.DAY_OF_MONTH, -1);
                updateSelectedDate();
                getTimeTableData();
                break;
        }
    }

    /**
     * Fills the label with the day, the month abbreviation in the default locale and the year,
     * joined by hyphens. For example, day 7 of September shows as "07-Sep-" followed by the year.
     */
    private void updateSelectedDate() {
        ((TextView) findViewById(R.id.tv_date)).setText(String.format("%1$td-%1$tb-%1$tY", currentDate));
    }
}
