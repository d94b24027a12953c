/*
 * Shows the homework for one class group on one day, and the day can be changed with previous/next
 * buttons and a date picker. Users allowed to view classes pick a group from a spinner, filled
 * from the cached "Homework" list and refreshed from AppGroupList; other users use their own group
 * id. Changing the group or the day calls getCurrentHomeWorkData, which sends the day and group to
 * AppHomework. The reply replaces the single homework list in ModelManager, and setUpView shows
 * it. Users allowed to upload images also get a button that opens UploadHomeworkDialogFragment
 * with the current day and class.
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.adapter.RecycleHomeWorkAdapter;
import com.belvinor.school.fragment.UploadHomeworkDialogFragment;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Screen showing homework for one class and one day, with optional upload. Request codes
 * GET_GROUP_LIST_KEY (class list) and GET_HOME_WORK_KEY (homework) must match the cases in
 * onReqSuccess.
 */
public class HomeWorkActivity extends AppCompatActivity implements ResponseListener<String>,
        View.OnClickListener {
    /**
     * Group id sent with every homework request. It is null while the placeholder is chosen, and
     * then no request is made.
     */
    private String selectedClass;
    /**
     * Day whose homework is shown; it starts at the current time and is moved by the buttons and
     * the picker.
     */
    private Calendar currentDate;
    /**
     * Created on the first setUpView call and kept afterwards, so later loads only swap its data.
     */
    private RecycleHomeWorkAdapter recycleHomeWorkAdapter;
    /**
     * Name of the picked group, passed to the upload dialog. It stays null for users without the
     * spinner, since only the spinner listener sets it.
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
        currentDate = Calendar.getInstance();
        findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupDateDialogView();
            }
        });
        // Class viewers choose a group; other users are bound to the group on their user model and
        // load its homework at once.
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            // A cached "Homework" group list fills the spinner at once, and the request below
            // still refreshes it.
            if (ModelManager.getInstance().getClassNameModelList("Homework").size()
                    > 0) {
                setUpAdapterView();
            }
            // MenuAction "Homework" matches the key under which onReqSuccess stores the reply and
            // from which the spinner is filled.
            HashMap<String, Object> values = new HashMap<>();
            values.put("MenuAction", "Homework");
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
            // "12".
            selectedClass = "" + ModelManager.getInstance().getUserModel().getGroupId();
            getCurrentHomeWorkData();
        }

        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_prev).setOnClickListener(this);
        findViewById(R.id.img_upload).setOnClickListener(this);
        // The upload button is made visible only for users who may upload images; otherwise it
        // keeps the visibility set in the layout.
        if (ModelManager.getInstance().getUserModel().isCanUploadImage()) {
            findViewById(R.id.img_upload).setVisibility(View.VISIBLE);
        }
        updateSelectedDate();
    }

    /**
     * Opens a date picker preset to currentDate. The chosen day overwrites its year, month and
     * day, and the picker's zero-based month matches Calendar.MONTH. The label is then refreshed
     * and the homework reloaded.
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
                        getCurrentHomeWorkData();
                    }
                },
                currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void setUpView() {
        // getHomeWorkModelList takes no class or day key, so the list shown is whatever was last
        // stored: the latest reply, or the empty list set by onReqError.
        if (this.recycleHomeWorkAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recycleHomeWorkAdapter = new RecycleHomeWorkAdapter(this, ModelManager.getInstance().getHomeWorkModelList());
            recyclerView.setAdapter(recycleHomeWorkAdapter);

        } else {
            recycleHomeWorkAdapter.updateData(ModelManager.getInstance().getHomeWorkModelList());
        }

    }

    /**
     * Fills the spinner from the cached "Homework" list. It runs from onCreate when a cache exists
     * and again on each group-list reply, each time with a new adapter.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(
                new ClassSpinnerAdapter(
                        this,
                        ModelManager.getInstance().getClassNameModelList("Homework")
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
                            getCurrentHomeWorkData();
                        } else {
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
     * Nothing is sent without a selected group. The day goes out as numeric day/month/year with
     * slashes, a different format from the dashed label and from the string passed to the upload
     * dialog.
     */
    private void getCurrentHomeWorkData() {
        if (Utility.isNotNULL(selectedClass)) {
            VolleyManager.makeGetServerRequest(
                    CommunicationConstants.GET_HOME_WORK_KEY,
                    RequestDataManager.getAppendedUrlData(
                            "/API/ERP/AppHomework?",
                            RequestDataManager.getMapSetDataMap(
                                    String.format("%1$td/%1$tm/%1$tY", currentDate),
                                    ModelManager.getInstance().getUserModel().getUserEntityId(),
                                    ModelManager.getInstance().getUserModel().getUserRoleId(),
                                    selectedClass)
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
                ModelManager.getInstance().setClassNameModel("Homework", response);
                setUpAdapterView();
                break;
            case CommunicationConstants.GET_HOME_WORK_KEY:
                // The reply replaces the stored homework list before setUpView reads it back.
                ModelManager.getInstance().setHomeWorkModel(response);
                setUpView();
                break;
        }
    }

    /**
     * Errors are told with a toast, and a failed homework load empties the list, so the previous
     * day's or class's homework does not stay on screen.
     */
    @Override
    public void onReqError(int requestCode, VolleyError error) {
        Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
        if (requestCode == CommunicationConstants.GET_HOME_WORK_KEY) {
            ModelManager.getInstance().setHomeWorkModel("[]");
            setUpView();
        }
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
                    getCurrentHomeWorkData();
                }
                break;
            case R.id.img_prev:
                // Going back one day from the first of a month likewise lands on the last day of
                // the previous month.
                currentDate.add(Calendar.DAY_OF_MONTH, -1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClass)) {
                    getCurrentHomeWorkData();
                }
                break;
            case R.id.img_upload:
                // The dialog gets the displayed date string and the current class id and name.
                // With the placeholder selected, or for users without the spinner, the name is
                // null, and with the placeholder the class id is null as well.
                UploadHomeworkDialogFragment fragment = new UploadHomeworkDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("date", getSelectedDate());
                bundle.putString("classId", selectedClass);
                bundle.putString("className", selectedClassName);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "ConfirmationPhotoDialogFragment");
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
     * Same text as the label; this is the date string handed to the upload dialog.
     */
    private String getSelectedDate() {
        return String.format("%1$td-%1$tb-%1$tY", currentDate);
    }
}
