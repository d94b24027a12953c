/*
 * Shows parent-teacher meeting requests for one selected day and lets the user move a day back or
 * forward, or pick a date from a calendar. Each date change updates the label and then requests
 * that day's list again. A successful reply is parsed into ptmModelsList, the same list the
 * RecyclerView adapter is given, and updateData refreshes the view. Users with a role id above 3
 * get a button that opens a dialog for adding a request, and a successful add reloads the current
 * day.
 */
package com.belvinor.school;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.ParentTeacherAdapter;
import com.belvinor.school.fragment.AddPTMRequestDialog;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.PTMModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentTeacherMeating extends AppCompatActivity implements ResponseListener<String> {

    /**
     * The selected day. It starts at the current moment and is changed in place by the arrows and
     * the date picker. Both the label and the request read it, so the two always show the same
     * day.
     */
    private Calendar currentDate = Calendar.getInstance();
    /**
     * The adapter receives this list on the first load. Each successful reply clears and refills
     * it in place, so it holds only the rows of the last reply parsed.
     */
    private ArrayList<PTMModel> ptmModelsList = new ArrayList<>();
    private ParentTeacherAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_teacher_meating);
        // Stays hidden until a load result decides whether there is anything to show.
        findViewById(R.id.errorMessage).setVisibility(View.GONE);
        getCurrentPTMRequestData();
        updateSelectedDate();
        findViewById(R.id.tv_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDateDialogView();
            }
        });

        findViewById(R.id.img_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls over month and year boundaries, so 1 March minus one day
                // becomes the last day of February.
                currentDate.add(Calendar.DATE, -1);
                updateSelectedDate();
                getCurrentPTMRequestData();
            }
        });

        findViewById(R.id.img_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.DATE, 1);
                updateSelectedDate();
                getCurrentPTMRequestData();
            }
        });

        // The role id is compared numerically, so 4 or 5 shows the add button and 3 or lower hides
        // it.
        findViewById(R.id.addRequest).setVisibility(ModelManager.getInstance().getUserModel().getUserRoleId() > 3?View.VISIBLE:View.GONE);

        findViewById(R.id.addRequest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPTMRequestDialog addPTMRequestDialog = new AddPTMRequestDialog();
                // After the dialog reports success, the list is reloaded for whatever day is
                // selected at that moment.
                addPTMRequestDialog.setListener(new AddPTMRequestDialog.OnSuccesListener() {
                    @Override
                    public void onUpdate() {
                        getCurrentPTMRequestData();
                    }
                });
                addPTMRequestDialog.show(getSupportFragmentManager(),"AddPTMRequestDialog");

            }
        });

        // These calls need the activity theme to supply an action bar. The title comes from the
        // "text" extra of the starting intent.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like the back button.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This activity is passed as the listener, so the reply arrives in onReqSuccess or onReqError,
     * where the request code is not checked.
     */
    private void getCurrentPTMRequestData() {
        // Uses APP_GET_PTM_REQUEST_LIST_KEY. The date is sent as year-month-day with zero padding,
        // so 5 March 2024 becomes "2024-03-05". The logged-in user's role and entity id go with it.
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_PTM_REQUEST_LIST_KEY,RequestDataManager.getAppendedUrlData("/API/ERP/ServicePTMRequestList?", RequestDataManager.getMapSetDataForPTM(String.format("%1$tY-%1$tm-%1$td",currentDate), ModelManager.getInstance().getUserModel().getUserRoleId(), ModelManager.getInstance().getUserModel().getUserEntityId())),this, true, ParentTeacherMeating.this, RequestDataManager.getDefaultHeaders(this));
    }


    @Override
    public void onReqSuccess(int reqCode, String response) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            // errorCode is compared as a string, ignoring case. Any other value shows the server's
            // errorMessage as a toast and leaves the list and the error view unchanged.
            if(jsonObject.getString("errorCode").equalsIgnoreCase("1"))
            {
                JSONArray data = jsonObject.getJSONArray("data");
                // The list is cleared before refilling so that rows from a previous day do not
                // remain. If parsing fails partway, the rows read so far stay in the list and
                // updateData is not called.
                ptmModelsList.clear();
                for(int i=0;i<data.length();i++)
                {
                    ptmModelsList.add(new PTMModel(data.getJSONObject(i)));
                }
                updateData();
            }
            else
            {
                Toast.makeText(this, jsonObject.getString("errorMessage"), Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException jsex)
        {
            jsex.printStackTrace();
            // The error view is shown only when no rows are held after the parse failure.
            findViewById(R.id.errorMessage).setVisibility(ptmModelsList.size()>0?View.GONE:View.VISIBLE);
        }
    }

    private void updateData()
    {
        // The first load sets up the RecyclerView and adapter. Later loads pass the refilled list
        // to pudateData.
        if(adapter == null)
        {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new ParentTeacherAdapter(this,ptmModelsList);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            adapter.pudateData(ptmModelsList);
        }
        // An empty reply shows the error view, and any rows hide it.
        findViewById(R.id.errorMessage).setVisibility(ptmModelsList.size()>0?View.GONE:View.VISIBLE);
    }

    private void setupDateDialogView() {
        // The picker's month is zero-based, like Calendar.MONTH, so it passes straight through.
        // Picking March gives month 2.
        new DatePickerDialog(this, R.style.DatePickerDialogStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date fields are set, so the time of day carried in currentDate stays
                // the same.
                currentDate.set(Calendar.YEAR, year);
                currentDate.set(Calendar.MONTH,month);
                currentDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                updateSelectedDate();
                getCurrentPTMRequestData();
            }
        }, currentDate.get(Calendar.YEAR),currentDate.get(Calendar.MONTH),currentDate.get(Calendar.DAY_OF_MONTH)).show();

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The label shows day, short month name and year, for example "05-Mar-2024". The month name
     * follows the default locale.
     */
    private void updateSelectedDate() {
        ((TextView)findViewById(R.id.tv_date)).setText(String.format("%1$td-%1$tb-%1$tY", currentDate));
    }

    @Override
    public void onReqError(int reqCode, VolleyError error) {
        // A network failure keeps any rows already shown, and shows the error view only when there
        // are none.
        findViewById(R.id.errorMessage).setVisibility(ptmModelsList.size()>0?View.GONE:View.VISIBLE);
    }
}
