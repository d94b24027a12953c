/*
 * Shows one class's syllabus, which ModelManager stores without a class key. onCreate either
 * builds the class spinner from the cached "Syllabus" group list and requests a fresh one, or
 * fixes selectedClass to the user's own group and loads at once. A spinner choice sets
 * selectedClass and calls getSyllabusData. onReqSuccess dispatches on the request code, stores the
 * reply in ModelManager and then rebuilds the spinner or refreshes the list.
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

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.ClassSpinnerAdapter;
import com.belvinor.school.adapter.RecycleSyllabusAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.HashMap;

/**
 * Screen showing the syllabus of one class. Class viewers pick the class from the "Syllabus" group
 * list (GET_GROUP_LIST_KEY); others see their own group. The homework layout is reused without its
 * date row.
 */
public class SyllabusActivityActivity extends AppCompatActivity implements ResponseListener<String> {
    /**
     * Null while the spinner is on its placeholder, which stops getSyllabusData from sending
     * anything.
     */
    private String selectedClass;
    /**
     * Created on the first syllabus reply and fed new data after that.
     */
    private RecycleSyllabusAdapter recycleSyllabusAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        findViewById(R.id.date_container).setVisibility(View.GONE);
        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {
            // A cached group list shows the spinner immediately. The request below then replaces
            // it with the server's current list.
            if (ModelManager.getInstance().getClassNameModelList("Syllabus").size() > 0) {
                setUpAdapterView();
            }
            HashMap<String, Object> values = new HashMap<>();
            values.put("MenuAction", "Syllabus");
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
            // Users without the class picker are locked to their own group, and their syllabus
            // loads right away.
            selectedClass = "" + ModelManager.getInstance().getUserModel().getGroupId();
            getSyllabusData();
        }
    }

    private void setUpAdapterView() {
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setAdapter(
                new ClassSpinnerAdapter(
                        this,
                        ModelManager.getInstance().getClassNameModelList("Syllabus")
                )
        );
        findViewById(R.id.spinner_class).setVisibility(View.VISIBLE);
        ((AppCompatSpinner) findViewById(R.id.spinner_class)).setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // position 0 is the spinner's placeholder entry
                        if (position != 0) {
                            // The adapter's items start at position 1, so position - 1 is the list
                            // index. For example, position 2 reads item 1.
                            selectedClass = ((ClassSpinnerAdapter) adapterView.getAdapter()).getItem(position - 1).getGroupId();
                            getSyllabusData();
                        } else {
                            // Choosing the placeholder clears the class but leaves the last
                            // syllabus on screen.
                            selectedClass = null;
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
        // The RecyclerView is set up once. Later replies only pass the new list to updateData.
        if (this.recycleSyllabusAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The list is read without a class key, so it holds whatever the latest syllabus reply
            // stored.
            recycleSyllabusAdapter = new RecycleSyllabusAdapter(this, ModelManager.getInstance().getSyllabusList());
            recyclerView.setAdapter(recycleSyllabusAdapter);
        } else {
            recycleSyllabusAdapter.updateData(ModelManager.getInstance().getSyllabusList());
        }
    }

    /**
     * Requests the selected class's syllabus. Nothing is sent without a class.
     */
    private void getSyllabusData() {
        if (Utility.isNotNULL(selectedClass)) {
            // Unlike the e-class screen, no progress bar is shown; the list simply updates when
            // the reply arrives.
            VolleyManager.makeGetServerRequest(
                    CommunicationConstants.GET_SYLLABUS_KEY,
                    RequestDataManager.getAppendedUrlData(
                            "/API/ERP/AppSyllabus?",
                            RequestDataManager.getMapSetDataMapUserEntity(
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
                // The group list is replaced first and the spinner is rebuilt from it with a fresh
                // adapter.
                ModelManager.getInstance().setClassNameModel("Syllabus", response);
                setUpAdapterView();
                break;
            case CommunicationConstants.GET_SYLLABUS_KEY:
                // The reply is parsed into ModelManager before setUpView reads it back.
                ModelManager.getInstance().setSyllabusModel(response);
                setUpView();
                break;
        }
    }

    @Override
    public void onReqError(int requestCode, VolleyError error) {
    }
}
