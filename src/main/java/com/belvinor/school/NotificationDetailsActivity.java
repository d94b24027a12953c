/*
 * Fills a profile header and then requests the alert list for one person: the user passed in the
 * intent when there is one, or else the logged-in user. Both branches send APP_GET_ALERT_KEY with
 * the logged-in user's entity id and role id as the viewer; only the target entity id and the
 * header fields differ. onReqSuccess parses the response into NotificationModel items, and
 * setUpView creates the list adapter on the first result and updates it afterwards. A failed
 * request or an unparsable response only hides the progress bar.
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
import com.belvinor.school.adapter.NotifiactionsAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.NotificationModel;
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

/**
 * Shows a profile header and the alert list (APP_GET_ALERT_KEY) for either the UserItemModel passed
 * as the "UserModel" extra or the logged-in user.
 */
public class NotificationDetailsActivity extends AppCompatActivity implements ResponseListener<String> {

    /**
     * Person whose alerts are shown when the intent carries one; null selects the logged-in user
     * instead.
     */
    private UserItemModel userModel;
    private UserModel userSelf;
    /**
     * Replaced by a new list on every successful parse, and each new list is handed to the
     * adapter.
     */
    private ArrayList<NotificationModel> notificationList;
    private RecyclerView recyclebookList;
    private NotifiactionsAdapter adapter;
    private String selectedClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_books_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        userModel = (UserItemModel) getIntent().getSerializableExtra("UserModel");
        userSelf = ModelManager.getInstance().getUserModel();
        selectedClass = getIntent().getStringExtra("selectedClass");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // without a passed user, show the logged-in user's own alerts
        if (userModel == null) {
            getSupportActionBar().setTitle(userSelf.getUserFullName());
            ((TextView) findViewById(R.id.tv_name)).setText(userSelf.getUserFullName());
            ((TextView) findViewById(R.id.tv_roll)).setText("Roll Number : " + userSelf.getRollNo());
            // The roll number row is hidden when the value fails Utility.isNotNULL.
            findViewById(R.id.tv_roll).setVisibility(Utility.isNotNULL(userSelf.getRollNo()) ? View
                    .VISIBLE : View.GONE);
            // The logged-in user's header has no father name row.
            findViewById(R.id.tv_fatherName).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_msisdn)).setText("Primary Mobile : " + userSelf.getPrimaryMobile());
            findViewById(R.id.tv_msisdn).setVisibility(!Utility.isNotNULL(userSelf.getPrimaryMobile())
                    ? View.GONE : View.VISIBLE);
            Utility.loadImage(NotificationDetailsActivity.this, userSelf.getUserPhotoPath(),
                    findViewById(R.id.profile_image), R.drawable.ic_profile_setting);
            // Here the target entity id is the logged-in user's own, converted to a String, so
            // viewer and target are the same person.
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_ALERT_KEY, RequestDataManager.getAppendedUrlData(
                    "/API/ERP/GetAlertList?", RequestDataManager.getAlertDataMap(ModelManager.getInstance().getUserModel()
                            .getUserEntityId(), userSelf.getUserEntityId() + "", ModelManager.getInstance()
                            .getUserModel().getUserRoleId())), NotificationDetailsActivity.this,
                    true, NotificationDetailsActivity.this, RequestDataManager.getDefaultHeaders(this));
        } else {
            getSupportActionBar().setTitle(userModel.getUserFullName());
            ((TextView) findViewById(R.id.tv_name)).setText(userModel.getUserFullName());
            ((TextView) findViewById(R.id.tv_roll)).setText("Roll Number : " + userModel.getRollNo());
            findViewById(R.id.tv_roll).setVisibility(Utility.isNotNULL(userModel.getRollNo()) ? View
                    .VISIBLE : View.GONE);
            // Father name text is set only when present; this branch leaves the row's visibility
            // as the layout defines it.
            if (Utility.isNotNULL(userModel.getFatherName())) {
                ((TextView) findViewById(R.id.tv_fatherName)).setText(" " + userModel.getFatherName());
            }
            ((TextView) findViewById(R.id.tv_msisdn)).setText("Primary Mobile : " + userModel.getPrimaryMobile());
            findViewById(R.id.tv_msisdn).setVisibility(!Utility.isNotNULL(userModel.getPrimaryMobile())
                    ? View.GONE : View.VISIBLE);
            Utility.loadImage(NotificationDetailsActivity.this, userModel.getUserPhotoPath(),
                    findViewById(R.id.profile_image), R.mipmap.ic_launcher);
            // The target is the passed user's entity id while the viewer is still the logged-in
            // user.
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_ALERT_KEY, RequestDataManager.getAppendedUrlData(
                    "/API/ERP/GetAlertList?", RequestDataManager.getAlertDataMap(ModelManager.getInstance().getUserModel().
                            getUserEntityId(), userModel.getUserEntityId(), ModelManager.getInstance().getUserModel().
                            getUserRoleId())), NotificationDetailsActivity.this,
                    true, NotificationDetailsActivity.this, RequestDataManager.getDefaultHeaders(this));
        }
        // This must be assigned before the APP_GET_ALERT_KEY response is handled, because setUpView
        // uses it.
        recyclebookList = findViewById(R.id.recyclebookList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showHideProgress(boolean show) {
        findViewById(R.id.progressBar3).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReqSuccess(int requestId, String response) {
        // Hidden for every response, before the request id is checked.
        showHideProgress(false);
        switch (requestId) {
            case CommunicationConstants.APP_GET_ALERT_KEY: {
                try {
                    // On a parse failure the stack trace is printed and setUpView is skipped, so
                    // the previous list stays on screen.
                    notificationList = new NotificationModel(new JSONArray(response)).getNotificationModels();
                    setUpView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void setUpView() {
        // The layout manager and adapter are set once; later results only replace the adapter's
        // data.
        if (adapter == null) {
            recyclebookList.setLayoutManager(new LinearLayoutManager(NotificationDetailsActivity.this));
            adapter = new NotifiactionsAdapter(this, notificationList);
            recyclebookList.setAdapter(adapter);
        } else {
            adapter.updateData(notificationList);
        }
    }

    @Override
    public void onReqError(int requestId, VolleyError error) {
        // Errors only stop the progress indicator; no message is shown and the list keeps its
        // earlier contents.
        showHideProgress(false);
    }
}
