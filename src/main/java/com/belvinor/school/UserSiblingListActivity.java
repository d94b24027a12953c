/*
 * Shows the signed-in user's siblings in a two-column grid titled from the "text" extra. onCreate
 * installs an adapter on an empty list and sends a single GET, so the data is not refreshed on
 * resume. The raw reply is handed to ModelManager, and the parsed list is then read back to toggle
 * the empty message and refill the adapter. Errors are ignored.
 */
package com.belvinor.school;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.SiblingListAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;

import java.util.ArrayList;

public class UserSiblingListActivity extends AppCompatActivity implements ResponseListener<String> {

    private RecyclerView sibling_recycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sibling_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        sibling_recycle = findViewById(R.id.sibling_recycle);
        sibling_recycle.setLayoutManager(new GridLayoutManager(this, 2));
        // The empty adapter lets the grid lay out before data arrives, and onReqSuccess relies on
        // this adapter being present when it casts and updates it.
        sibling_recycle.setAdapter(new SiblingListAdapter(this, new ArrayList<>()));
        // APP_Sibling_LIST_DATA_KEY must match the case in onReqSuccess.
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_Sibling_LIST_DATA_KEY, "/API/ERP/AppSiblingList?", this, true, this, RequestDataManager.getDefaultHeaders(this));
    }


    @Override
    public void onReqSuccess(int reqCode, String response) {
        switch (reqCode) {
            case CommunicationConstants.APP_Sibling_LIST_DATA_KEY:
                ModelManager.getInstance().setSiblingModel(response);
                // INVISIBLE rather than GONE, so the message keeps its space in the layout while
                // hidden.
                findViewById(R.id.tv_no_sibling).setVisibility(ModelManager.getInstance().getSiblingModelList().size() == 0 ? View.VISIBLE : View.INVISIBLE);
                ((SiblingListAdapter) sibling_recycle.getAdapter()).updateData(ModelManager.getInstance().getSiblingModelList());
                break;
        }
    }

    /**
     * No feedback is given on failure, so the grid stays empty and the no-sibling message keeps
     * its layout state.
     */
    @Override
    public void onReqError(int reqCode, VolleyError voleyError) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
