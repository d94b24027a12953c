/*
 * Shows the details of one library book issue and, for library users, offers return and delete
 * actions. onCreate reads the BookModel from the intent and updateViewData fills the labels once.
 * updateViewData also sets which buttons show, based on whether an actual return date exists and
 * whether the user is a library user. Both buttons send a GET request with this activity as
 * listener. onReqSuccess treats either reply the same way: it closes the screen when errorCode is
 * 1 and otherwise shows the server's message.
 */
package com.belvinor.school;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.model.BookModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryBookDetailActivity extends AppCompatActivity implements ResponseListener<String> {
    /**
     * Set once in onCreate from the "BookModel" extra. It must be non-null, because updateViewData
     * reads it without a check.
     */
    private BookModel bookModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_book_detail);
        bookModel = (BookModel) getIntent().getSerializableExtra("BookModel");
        getSupportActionBar().setTitle("Book Detail");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Labels are filled only here. No reply refreshes them, because a successful action
        // finishes the activity instead.
        updateViewData();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void updateViewData() {
        ((TextView) findViewById(R.id.book_name)).setText(bookModel.getTitle());
        ((TextView) findViewById(R.id.tv_publisher)).setText(bookModel.getPublisher());
        ((TextView) findViewById(R.id.tv_auther)).setText(bookModel.getAuthor());
        ((TextView) findViewById(R.id.tv_issue_date_name)).setText(bookModel.getDateofIssueString());
        ((TextView) findViewById(R.id.tv_return_date)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_return_date_name)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_return_date)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_return_date_name)).setVisibility(View.VISIBLE);
        // The user's library flag decides whether the return and delete buttons can appear. After
        // the four visibility calls above, both return-date views end up visible.
        boolean isLibraryUser = ModelManager.getInstance().getUserModel().isLibrary();
        // When an actual return date exists, the actual-return views appear and the return button
        // is hidden for every user. When it does not, only library users get the return button.
        if (Utility.isNotNULL(bookModel.getActualDateofReturnString())) {
            ((TextView) findViewById(R.id.tv_return_date_actual_name)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_return_date_actual)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.button_return)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tv_return_date_actual_name)).setText(bookModel.getActualDateofReturnString());
        } else {
            ((TextView) findViewById(R.id.button_return)).setVisibility(isLibraryUser ? View.VISIBLE : View.GONE);
        }
        // Unlike return, delete shows for library users whether or not the book has been returned.
        findViewById(R.id.button_delete).setVisibility(isLibraryUser ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is keyed by LibraryBookLogId and carries the acting user's entity and
                // role ids. Request id APP_GET_BOOK_DELETE_KEY.
                String url = RequestDataManager.getAppendedUrlData("/API/ERP/ServiceLibraryDelete?", RequestDataManager.getDeleteData(
                        bookModel.getLibraryBookLogId(), ModelManager.getInstance().getUserModel().getUserEntityId(),
                        ModelManager.getInstance().getUserModel().getUserRoleId()));
                // The reply goes to onReqSuccess, which does not tell a delete reply from a return
                // reply.
                VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_BOOK_DELETE_KEY, url, LibraryBookDetailActivity.this,
                        true, LibraryBookDetailActivity.this, RequestDataManager.getDefaultHeaders(LibraryBookDetailActivity.this));
            }
        });
        findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return date comes from the device clock as year-month-day, with month and day
                // zero-padded. The penalty amount is sent in its string form. Request id
                // APP_GET_BOOK_RETURN_KEY.
                String url = RequestDataManager.getAppendedUrlData("/API/ERP/ServiceLibraryReturn?", RequestDataManager.getReturnData(String.format("%1$tY-%1$tm-%1$td", Calendar.getInstance()), bookModel.getPenaltyAmount() + "",
                        bookModel.getLibraryBookLogId(), ModelManager.getInstance().getUserModel().getUserEntityId(),
                        ModelManager.getInstance().getUserModel().getUserRoleId()));
                // Return uses the same listener and progress flag as delete, so both replies share
                // one success and error path.
                VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_BOOK_RETURN_KEY, url, LibraryBookDetailActivity.this,
                        true, LibraryBookDetailActivity.this, RequestDataManager.getDefaultHeaders(LibraryBookDetailActivity.this));
            }
        });
        ((TextView) findViewById(R.id.tv_return_date_name)).setText(bookModel.getDateofReturnString());
        ((TextView) findViewById(R.id.tv_issue_user)).setText(bookModel.getUserFullName() + " - ");
        ((TextView) findViewById(R.id.tv_issue_user_name)).setText(bookModel.getUserGroupName());
    }

    /**
     * reqId is not examined. Delete and return replies are handled alike.
     */
    @Override
    public void onReqSuccess(int reqId, String data) {
        try {
            JSONObject js = new JSONObject(data);
            // errorCode 1 means success: it shows the server message, or "Success" when none is
            // given, and finishes back to the previous screen. Any other code keeps the screen
            // open with the message or "Please try Again.".
            if (js.getInt("errorCode") == 1) {
                Toast.makeText(LibraryBookDetailActivity.this, js.optString("errorMessage", "Success"), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(LibraryBookDetailActivity.this, js.optString("errorMessage", "Please try Again."), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A body that is not JSON, or has no errorCode, only prints a stack trace. No toast
            // appears and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onReqError(int reqId, VolleyError error) {
        // Network failures show the same generic retry message and keep the screen open.
        Toast.makeText(LibraryBookDetailActivity.this, "Please try Again.", Toast.LENGTH_SHORT).show();
    }
}
