/*
 * Shows attendance for one class on one day, with arrows and a date picker to move the day and,
 * for users allowed to view classes, a spinner to choose the class. Those users first fetch a
 * group list under the Attendance menu action; it is stored in ModelManager and turned into
 * spinner entries. Other users are pinned to their own group id, and their data is fetched at
 * once. Every attendance request reads currentDate and selectedClass, and each reply is stored in
 * ModelManager before setUpView reads it back into one RecycleAttandenceAdapter.
 */
package com.belvinor.school;

import android.app.DatePickerDialog;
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
import com.belvinor.school.adapter.RecycleAttandenceAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.Calendar;
import java.util.HashMap;

public class AttandanceReportActivity extends AppCompatActivity implements ResponseListener<String>, View.OnClickListener {

    /**
     * Day being shown; the label and the request parameter are both derived from it, so it must be
     * updated before refetching.
     */
    private Calendar currentDate;

    /**
     * Created on the first reply and reused after that; later replies only call updateData.
     */
    private RecycleAttandenceAdapter recycleAttandenceAdapter;

    /**
     * Group id for requests; for class viewers it stays null until a real spinner entry is picked,
     * which keeps getCurrentAttendanceData from sending.
     */
    private String selectedClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Shares the homework layout for its date label, arrows, spinner and list.
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);

        currentDate = Calendar.getInstance();
        findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDateDialogView();
            }
        });

        // Class viewers wait for the group list and a spinner choice before any attendance request
        // is sent.
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            HashMap<String, Object> params = new HashMap<>();
            // Attendance is also the key setUpAdapterView uses to read the stored class list.
            params.put("MenuAction", "Attendance");
            params.put("LoginEntityId", ModelManager.getInstance().getUserModel().getUserEntityId());
            params.put("UserRoleId", ModelManager.getInstance().getUserModel().getUserRoleId());
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_GROUP_LIST_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppGroupList?", params), this, true, this, RequestDataManager.getDefaultHeaders(this));
        } else {
            ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.GONE);

            // Concatenation turns the user's group id into the same String form a spinner choice
            // would give.
            selectedClass = ModelManager.getInstance().getUserModel().getGroupId() + "";
            getCurrentAttendanceData();
        }

        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_prev).setOnClickListener(this);

        updateSelectedDate();
    }

    private void setupDateDialogView() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker and Calendar both count months from zero, so the values pass through
                // unchanged before the label and data refresh.
                currentDate.set(Calendar.YEAR, year);
                currentDate.set(Calendar.MONTH, month);
                currentDate.set(Calendar.DATE, day);
                updateSelectedDate();
                getCurrentAttendanceData();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));

        datePickerDialog.show();
    }

    /**
     * Runs only after the group-list reply is stored, since it reads that list from ModelManager.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(new ClassSpinnerAdapter(this, ModelManager.getInstance().getClassNameModelList("Attendance")));
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner position 0 holds no group, so position n reads adapter item n - 1; for
                // example, position 1 reads item 0. Choosing position 0 only clears selectedClass
                // and keeps the rows already shown.
                if (position != 0) {
                    selectedClass = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupId();
                    getCurrentAttendanceData();
                } else {
                    selectedClass = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the superclass also handles the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setUpView() {
        if (recycleAttandenceAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setVisibility(View.VISIBLE);
            // Single-class users see a three-column grid and class viewers a vertical list; the
            // same flag is also passed to the adapter.
            if (!ModelManager.getInstance().getUserModel().isCanViewClass()) {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            }

            recycleAttandenceAdapter = new RecycleAttandenceAdapter(this, ModelManager.getInstance().getAttendanceModelList(), ModelManager.getInstance().getUserModel().isCanViewClass());
            recyclerView.setAdapter(recycleAttandenceAdapter);
        } else {
            recycleAttandenceAdapter.updateData(ModelManager.getInstance().getAttendanceModelList());
        }
    }


    private void getCurrentAttendanceData() {
        if (Utility.isNotNULL(selectedClass)) {
            // The date goes out as two-digit day and month and four-digit year separated by
            // slashes; for example, day 9 of the twelfth month becomes 09/12 followed by the year.
            VolleyManager.makeGetServerRequest(CommunicationConstants.GET_ATTANDANCE_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/AppAttendance?", RequestDataManager.getMapSetDataMap(String.format("%1$td/%1$tm/%1$tY", currentDate), ModelManager.getInstance().getUserModel().getUserEntityId(), ModelManager.getInstance().getUserModel().getUserRoleId(), selectedClass)), this, true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    /**
     * requestType is the key given with the request, and it separates attendance replies from the
     * group-list reply.
     */
    @Override
    public void onReqSuccess(int requestType, String response) {
        if (requestType == CommunicationConstants.GET_ATTANDANCE_KEY) {
            // Stored first because setUpView reads the list back from ModelManager.
            ModelManager.getInstance().setAttendanceModel(response);
            setUpView();
        } else if (requestType == CommunicationConstants.GET_GROUP_LIST_KEY) {
            ModelManager.getInstance().setClassNameModel("Attendance", response);
            setUpAdapterView();
        }
    }

    @Override
    public void onReqError(int requestType, VolleyError errorResponse) {
        // Any failure shows the toast. A failed attendance request also stores an empty JSON
        // array, so the list is cleared rather than still showing the previous day.
        Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
        if (requestType == CommunicationConstants.GET_ATTANDANCE_KEY) {
            ModelManager.getInstance().setAttendanceModel("[]");
            setUpView();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_next:
                // Calendar.add carries over month and year boundaries, and the class check stops a
                // request while no class is chosen.
                currentDate.add(Calendar.DATE, 1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClass)) {
                    getCurrentAttendanceData();
                }
                break;
            case R.id.img_prev:
                currentDate.add(Calendar.DATE, -1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClass)) {
                    getCurrentAttendanceData();
                }
                break;
        }
    }

    /**
     * The label shows day, abbreviated month name in the default locale and year, joined by
     * dashes.
     */
    private void updateSelectedDate() {
        ((TextView) findViewById(R.id.tv_date)).setText(String.format("%1$td-%1$tb-%1$tY", currentDate));
    }
}
