/*
 * Shows the holiday list for the logged-in user's entity. onCreate reuses the list already held in
 * ModelManager when it is non-empty and otherwise requests it from AppHolidayList. The reply is
 * stored in ModelManager and shown through setUpView. The date row and class spinner are hidden,
 * and the holiday request carries only the user entity id, so neither the date nor a selected
 * class changes what is loaded. Any failed request ends in a toast.
 */
package com.belvinor.school;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.adapter.RecycleHolidayAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.Calendar;

/**
 * The activity passes itself as the callback for each request and as the click listener for the
 * previous/next buttons, so replies are routed by request code in onReqSuccess.
 */
public class HolidayActivity extends AppCompatActivity implements ResponseListener<String>,
        View.OnClickListener {
    /**
     * Set only by the spinner listener; the previous/next buttons send a request only while it is
     * non-null.
     */
    private String selectedClassId;
    /**
     * Starts one day before now and is moved one day at a time by the buttons.
     */
    private Calendar currentDate;
    private RecycleHolidayAdapter recycleHolidayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        currentDate = Calendar.getInstance();
        // Calendar.DATE and DAY_OF_MONTH are the same field, so this line and the button handlers
        // shift the same value.
        currentDate.add(Calendar.DATE, -1);
        findViewById(R.id.img_next).setOnClickListener(this);
        findViewById(R.id.img_prev).setOnClickListener(this);
        findViewById(R.id.date_container).setVisibility(View.GONE);
        // The spinner starts hidden and is shown again only by setUpAdapterView.
        findViewById(R.id.spinner_class).setVisibility(View.GONE);

        // A non-empty cached list is shown without a request, and only an empty cache triggers a
        // fetch, so cached holidays are not refreshed while they exist.
        if (ModelManager.getInstance().getHolidayModelList().size() > 0) {
            setUpView();
        }else{
            getHolidayData();
        }
    }

    /**
     * Builds the class spinner from the "TimeTable" list. It runs only when a GET_GROUP_LIST_KEY
     * reply arrives.
     */
    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(
                new ClassSpinnerAdapter(
                        this,
                        ModelManager.getInstance().getClassNameModelList("TimeTable")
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
                            // index 0.
                            selectedClassId = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupId();
                            getHolidayData();
                        } else {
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
        // The layout manager and adapter are attached once; later replies only pass the refreshed
        // list through updateData.
        if (this.recycleHolidayAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recycleHolidayAdapter = new RecycleHolidayAdapter(
                    this,
                    ModelManager.getInstance().getHolidayModelList()
            );
            recyclerView.setAdapter(recycleHolidayAdapter);

        } else {
            recycleHolidayAdapter.updateData(ModelManager.getInstance().getHolidayModelList());
        }

    }

    /**
     * Only the user entity id goes into the query, and neither currentDate nor selectedClassId is
     * sent, so repeated calls ask for the same list.
     */
    private void getHolidayData() {
        VolleyManager.makeGetServerRequest(
                CommunicationConstants.GET_GET_HOLIDAYS_KEY,
                RequestDataManager.getAppendedUrlData(
                        "/API/ERP/AppHolidayList?",
                        RequestDataManager.getHolidaysMap(ModelManager.getInstance().getUserModel().getUserEntityId())
                ),
                this,
                true,
                this,
                RequestDataManager.getDefaultHeaders(this)
        );
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        switch (requestCode) {
            case CommunicationConstants.GET_GROUP_LIST_KEY:
                ModelManager.getInstance().setClassNameModel("TimeTable", response);
                setUpAdapterView();
                break;
            case CommunicationConstants.GET_GET_HOLIDAYS_KEY:
                // The reply replaces the stored holiday list before setUpView reads it back.
                ModelManager.getInstance().setHolidayModel(response);
                setUpView();
                break;
        }
    }

    /**
     * Errors are told with a toast: nothing is retried and the current list stays on screen.
     */
    @Override
    public void onReqError(int requestCode, VolleyError error) {
        Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_next:
                // Calendar.add rolls across month and year ends; the request after it is sent only
                // once a class has been picked.
                currentDate.add(Calendar.DAY_OF_MONTH, 1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClassId)) {
                    getHolidayData();
                }
                break;
            case R.id.img_prev:
                currentDate.add(Calendar.DAY_OF_MONTH, -1);
                updateSelectedDate();
                if (Utility.isNotNULL(selectedClassId)) {
                    getHolidayData();
                }
                break;
        }
    }

    /**
     * Two-digit day, short month name in the default locale and four-digit year, joined by dashes.
     */
    private void updateSelectedDate() {
        ((TextView) findViewById(R.id.tv_date)).setText(String.format("%1$td-%1$tb-%1$tY", currentDate));
    }
}
