/*
 * Lists the vehicles returned by one parameterless GET sent from onCreate. onReqSuccess turns the
 * reply into VehicleItemDataModel entries through the model's static parser, and setUpView makes
 * the VehicleListAdapter on the first reply and hands later lists to updateData. No progress bar
 * is toggled, and a failed request leaves the list empty.
 */
package com.belvinor.school;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.VehicleListAdapter;
import com.belvinor.school.model.VehicleItemDataModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;

import java.util.ArrayList;

/**
 * Lists the last known location of every bus (APP_VEHICLE_LIST_DATA_KEY). The homework layout is
 * reused without its date row and class spinner.
 */
public class VehicleListActivity extends AppCompatActivity implements ResponseListener<String> {
    private VehicleListAdapter vehicleListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The homework screen's layout supplies the RecyclerView; its date row and spinner are
        // hidden below.
        setContentView(R.layout.activity_home_work);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        // Sets the window colour behind the list.
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        findViewById(R.id.date_container).setVisibility(View.GONE);
        findViewById(R.id.spinner_class).setVisibility(View.GONE);
        // The request has no parameters, so the path is sent as it is.
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_VEHICLE_LIST_DATA_KEY, "/API/ERP/MapAllLocationData?", this, true, this,
                RequestDataManager.getDefaultHeaders(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The RecyclerView is looked up only when the adapter is first made, because later calls only
     * swap the data.
     */
    private void setUpView(ArrayList<VehicleItemDataModel> vehicleList) {
        if (vehicleListAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            vehicleListAdapter = new VehicleListAdapter(this, vehicleList);
            recyclerView.setAdapter(vehicleListAdapter);
        } else {
            vehicleListAdapter.updateData(vehicleList);
        }
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        switch (requestCode) {
            case CommunicationConstants.APP_VEHICLE_LIST_DATA_KEY:
                // The reply string is parsed by the model's static getVehicleList before it
                // reaches the list.
                setUpView(VehicleItemDataModel.getVehicleList(response));
                break;
        }
    }

    @Override
    public void onReqError(int requestCode, VolleyError error) {
    }
}
