/*
 * Shows the fee installments of either the signed-in user or a user passed in through the
 * "UserModel" extra; a null extra means the signed-in user's own fees. onCreate fills the profile
 * header from whichever model applies. onResume calls fetchData, which sends a GET whose reply
 * comes back to onReqSuccess under the same request code. The reply is parsed into FeeModel rows,
 * and setUpView builds the adapter once and afterwards only swaps its data. The progress view is
 * hidden on both success and error.
 */
package com.belvinor.school;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.FeeListAdapter;
import com.belvinor.school.model.FeeModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.UserItemModel;
import com.belvinor.school.model.UserModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UserPaymentDetailsActivity extends AppCompatActivity implements ResponseListener<String> {

    /**
     * The signed-in user from ModelManager; used for the header in self mode and always read for
     * the role id.
     */
    private UserModel userSelf;
    /**
     * Null selects self mode; fetchData and onCreate both branch on it.
     */
    private UserItemModel userModel;
    private String selectedClass;
    private RecyclerView recyclebookList;
    private ArrayList<FeeModel> feeList;
    private FeeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_books_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Null when the starting intent has no "UserModel" extra, which switches every later step
        // to the signed-in user.
        userModel = (UserItemModel) getIntent().getSerializableExtra("UserModel");
        userSelf = ModelManager.getInstance().getUserModel();
        selectedClass = getIntent().getStringExtra("selectedClass");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In self mode the roll and father views are removed, because only the viewed user's model
        // carries those values.
        if (userModel == null) {
            getSupportActionBar().setTitle(userSelf.getUserFullName());
            ((TextView) findViewById(R.id.tv_name)).setText(userSelf.getUserFullName());
            findViewById(R.id.tv_roll).setVisibility(View.GONE);
            findViewById(R.id.tv_fatherName).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_msisdn)).setText("Primary Mobile : " + userSelf.getPrimaryMobile());
            Utility.loadImage(this, userSelf.getUserPhotoPath(), findViewById(R.id.profile_image), R.mipmap.ic_launcher);
            recyclebookList = findViewById(R.id.recyclebookList);
        } else {
            getSupportActionBar().setTitle(userModel.getUserFullName());
            ((TextView) findViewById(R.id.tv_name)).setText(userModel.getUserFullName());
            ((TextView) findViewById(R.id.tv_roll)).setText("Roll Number : " + userModel.getRollNo());
            // When there is no father name, the view keeps whatever text the layout gives it.
            if (Utility.isNotNULL(userModel.getFatherName()))
                ((TextView) findViewById(R.id.tv_fatherName)).setText(" " + userModel.getFatherName());
            ((TextView) findViewById(R.id.tv_msisdn)).setText("Primary Mobile : " + userModel.getPrimaryMobile());
            Utility.loadImage(this, userModel.getUserPhotoPath(), findViewById(R.id.profile_image), R.mipmap.ic_launcher);
            recyclebookList = findViewById(R.id.recyclebookList);
        }
    }

    /**
     * APP_GET_FEE_DETAILS_KEY must match the case in onReqSuccess. The role id always comes from
     * the signed-in user. For self, the group id is sent; for another user, the "selectedClass"
     * extra is sent.
     */
    private void fetchData() {
        if (userModel == null) {
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_FEE_DETAILS_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/GetAppFeeList?", RequestDataManager.getMapSetDataMap(ModelManager.getInstance().getUserModel().getUserEntityId(), ModelManager.getInstance().getUserModel().getUserRoleId(), "" + userSelf.getGroupId())), this, true, this, RequestDataManager.getDefaultHeaders(this));
        } else {
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_FEE_DETAILS_KEY, RequestDataManager.getAppendedUrlData("/API/ERP/GetAppFeeList?", RequestDataManager.getMapSetDataMap(userModel.getUserEntityId(), ModelManager.getInstance().getUserModel().getUserRoleId(), selectedClass)), this, true, this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the list is fetched again whenever the
        // screen comes back to the front, including after the payment screen started from a fee
        // row.
        fetchData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation acts like Back; the method still falls through to super and
                // returns its result.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showHideProgress(boolean isShow) {
        findViewById(R.id.progressBar3).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReqSuccess(int reqCode, String response) {
        // Hidden before parsing, so a parse failure does not leave the spinner showing.
        showHideProgress(false);
        switch (reqCode) {
            case CommunicationConstants.APP_GET_FEE_DETAILS_KEY:
                try {
                    // On a JSONException the stack trace is printed, feeList is not reassigned and
                    // setUpView is skipped, so the previous list stays on screen.
                    feeList = new FeeModel(new JSONArray(response)).getFeeModels();
                    setUpView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void setUpView() {
        // The layout manager and adapter are attached only on the first successful reply; later
        // replies, for example from each onResume, only replace the adapter's list.
        if (adapter == null) {
            recyclebookList.setLayoutManager(new LinearLayoutManager(this));
            adapter = new FeeListAdapter(this, feeList);
            recyclebookList.setAdapter(adapter);
        } else {
            adapter.updateData(feeList);
        }
    }

    @Override
    public void onReqError(int reqCode, VolleyError voleyError) {
        // An error only hides the spinner; the list keeps its earlier rows, or stays empty if no
        // reply has yet succeeded.
        showHideProgress(false);
    }
}
