/*
 * Fills a profile header and then asks the server for that person's book list, taking the person
 * either from the serialized UserItemModel extra or from ModelManager's logged-in UserModel.
 * onCreate sends at most one GET through VolleyManager with this activity as the listener.
 * onReqSuccess parses the JSON array reply into UserBookModel entries, and setUpView shows them,
 * creating the UserBooksAdapter on the first reply and passing new data to it on later ones. Both
 * reply callbacks hide the progress bar.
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
import com.belvinor.school.adapter.UserBooksAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.UserBookModel;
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
 * Shows a profile header and the borrowed books (APP_GET_APP_BOOK_LIST_KEY) for either the
 * UserItemModel passed as the "UserModel" extra or the logged-in user.
 */
public class UserBooksDetailsActivity extends AppCompatActivity implements ResponseListener<String> {

    /**
     * Person passed in by the caller; when it is null the screen shows the logged-in user instead.
     */
    private UserItemModel userModel;
    /**
     * Logged-in user from ModelManager, used for the header and request in the self branch.
     */
    private UserModel userSelf;
    private ArrayList<UserBookModel> userBookList;
    private RecyclerView recyclebookList;
    private UserBooksAdapter adapter;
    private String selectedClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_books_details);
        setSupportActionBar(findViewById(R.id.toolbar));
        // getSerializableExtra gives null when no "UserModel" extra was sent, and that null
        // selects the self branch below.
        userModel = (UserItemModel) getIntent().getSerializableExtra("UserModel");
        userSelf = ModelManager.getInstance().getUserModel();
        selectedClass = getIntent().getStringExtra("selectedClass");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclebookList = findViewById(R.id.recyclebookList);
        // without a passed user, show the logged-in user's own books (for a parent the
        // ActiveSiblingId header tells the server whose)
        if (userModel == null) {
            getSupportActionBar().setTitle(userSelf.getUserFullName());
            ((TextView) findViewById(R.id.tv_name)).setText(userSelf.getUserFullName());
            ((TextView) findViewById(R.id.tv_roll)).setText("Roll Number : " + userSelf.getRollNo());
            // The roll row is shown only when Utility.isNotNULL accepts the roll number, so a bare
            // "Roll Number : " label never appears.
            findViewById(R.id.tv_roll).setVisibility(Utility.isNotNULL(userSelf.getRollNo()) ? View
                    .VISIBLE : View.GONE);
            // The logged-in user's header has no father's name, so that row is hidden.
            findViewById(R.id.tv_fatherName).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_msisdn)).setText("Primary Mobile : " + userSelf.getPrimaryMobile());
            // The double negation hides the mobile row when isNotNULL rejects the number and shows
            // it otherwise.
            findViewById(R.id.tv_msisdn).setVisibility(!Utility.isNotNULL(userSelf.getPrimaryMobile())
                    ? View.GONE : View.VISIBLE);
            Utility.loadImage(UserBooksDetailsActivity.this, userSelf.getUserPhotoPath(),
                    findViewById(R.id.profile_image), R.drawable.ic_profile_setting);
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_APP_BOOK_LIST_KEY, RequestDataManager.getAppendedUrlData(
                    "/API/ERP/GetAppBookList?", RequestDataManager.getUserEntityMap(userSelf.getUserEntityId())),
                    UserBooksDetailsActivity.this, true, UserBooksDetailsActivity.this,
                    RequestDataManager.getDefaultHeaders(this));
        } else {
            getSupportActionBar().setTitle(userModel.getUserFullName());
            ((TextView) findViewById(R.id.tv_name)).setText(userModel.getUserFullName());
            ((TextView) findViewById(R.id.tv_roll)).setText("Roll Number : " + userModel.getRollNo());
            findViewById(R.id.tv_roll).setVisibility(Utility.isNotNULL(userModel.getRollNo()) ? View
                    .VISIBLE : View.GONE);
            // The father's name is written only when present; the row's visibility is left as the
            // layout sets it.
            if (Utility.isNotNULL(userModel.getFatherName())) {
                ((TextView) findViewById(R.id.tv_fatherName)).setText(" " + userModel.getFatherName());
            }
            ((TextView) findViewById(R.id.tv_msisdn)).setText("Primary Mobile : " + userModel.getPrimaryMobile());
            findViewById(R.id.tv_msisdn).setVisibility(!Utility.isNotNULL(userModel.getPrimaryMobile())
                    ? View.GONE : View.VISIBLE);
            Utility.loadImage(UserBooksDetailsActivity.this, userModel.getUserPhotoPath(),
                    findViewById(R.id.profile_image), R.mipmap.ic_launcher);
            try {
                // The passed model holds its entity id as text, so it is parsed first: "57"
                // becomes 57, while text that is not a whole number throws before any request is
                // made.
                VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_APP_BOOK_LIST_KEY, RequestDataManager.getAppendedUrlData(
                        "/API/ERP/GetAppBookList?", RequestDataManager.getUserEntityMap(Integer.parseInt(userModel.getUserEntityId()))),
                        UserBooksDetailsActivity.this, true, UserBooksDetailsActivity.this,
                        RequestDataManager.getDefaultHeaders(this));
            } catch (NumberFormatException e) {
                // No request was sent, so nothing will call back; the progress bar is hidden here
                // and the list stays empty.
                showHideProgress(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts like the Back key.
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
        // The bar is hidden before the request key is checked, so a reply for any key clears it.
        showHideProgress(false);
        switch (requestId) {
            case CommunicationConstants.APP_GET_APP_BOOK_LIST_KEY: {
                try {
                    // The reply must be a JSON array; if parsing fails, the exception is printed
                    // and the earlier list and adapter stay as they were.
                    userBookList = new UserBookModel(new JSONArray(response)).getUserBookModels();
                    setUpView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void setUpView() {
        // The first reply wires the layout manager and adapter, and later replies only swap the
        // adapter's data.
        if (adapter == null) {
            recyclebookList.setLayoutManager(new LinearLayoutManager(UserBooksDetailsActivity.this));
            adapter = new UserBooksAdapter(this, userBookList);
            recyclebookList.setAdapter(adapter);
        } else {
            adapter.updateData(userBookList);
        }
    }

    @Override
    public void onReqError(int requestId, VolleyError error) {
        // A failed request leaves the list as it was and only hides the progress bar.
        showHideProgress(false);
    }
}
