/*
 * Shows one PTM request's message thread and keeps it current by polling while the screen is in
 * the foreground. onResume sets isAlive and fetches; each detail response, successful or failed,
 * schedules the next fetch 1500 ms later through the handler only while isAlive is true, and
 * removing pending callbacks first keeps one poll queued at a time. Sending and deleting go
 * through their own requests, and a reply that parses as a JSON object triggers an immediate
 * fetch, which also restarts the polling cycle. The fetched messages replace the contents of the
 * list the adapter was built with.
 */
package com.belvinor.school;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.ParentTeacherMessagingAdapter;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.PTMModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message thread for the PTM request passed as the "PTM" extra. While the screen is resumed it
 * polls APP_GET_PTM_REQUEST_DETAIL_KEY every 1500 ms. APP_GET_PTM_SEND_MESSAGE_KEY sends a message
 * and APP_GET_PTM_DELETE_MESSAGE_KEY deletes one.
 */
public class PTMMessagingActivity extends AppCompatActivity implements ResponseListener<String> {

    /**
     * Created while the activity is constructed on the main thread, so the poll runnable runs
     * there and may touch views.
     */
    private Handler handler = new Handler();
    private PTMModel ptmModel;
    private EditText editText;
    /**
     * Only calls fetchData; it is removed and reposted on each poll so at most one is pending.
     */
    private Runnable runnable;
    private RecyclerView recyclerView;
    /**
     * The same list object is given to the adapter at construction and refilled on each successful
     * fetch.
     */
    private ArrayList<PTMModel> ptmModelsList;
    private ParentTeacherMessagingAdapter adapter;
    /**
     * True between onResume and onPause; read when a detail response arrives to decide whether to
     * schedule another poll.
     */
    private boolean isAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ptmmessaging);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(PTMMessagingActivity.this));
        ptmModelsList = new ArrayList<>();
        adapter = new ParentTeacherMessagingAdapter(PTMMessagingActivity.this, ptmModelsList);
        recyclerView.setAdapter(adapter);
        // The PTM extra must be present, since the title below and every request read its fields.
        ptmModel = (PTMModel) getIntent().getSerializableExtra("PTM");
        editText = findViewById(R.id.editText);
        runnable = new Runnable() {
            @Override
            public void run() {
                fetchData();
            }
        };
        findViewById(R.id.imgSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before sendMessage checks it, so whitespace-only input sends
                // nothing.
                sendMessage(editText.getText().toString().trim());
            }
        });
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A role id of 3 or below titles the screen with the student name, otherwise with the
        // teacher name.
        if (ModelManager.getInstance().getUserModel().getUserRoleId() <= 3) {
            getSupportActionBar().setTitle(ptmModel.getStudentName());
        } else {
            getSupportActionBar().setTitle(ptmModel.getTeacherName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlive = true;
        fetchData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A poll already posted still runs once after this, but its response then schedules no
        // further poll.
        isAlive = false;
    }

    private void fetchData() {
        // The PTM request id goes straight into the query string rather than through
        // getAppendedUrlData.
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_PTM_REQUEST_DETAIL_KEY, "/API/ERP/ServicePTMRequestDetailById?PTMRequestId=" + ptmModel
                .getPTMRequestId(), PTMMessagingActivity.this, true, PTMMessagingActivity.this,
                RequestDataManager.getDefaultHeaders(this));
    }

    /**
     * The id sent is the PTMRequestId of the message chosen in performDelete.
     */
    private void deleteMessage(int messageId) {
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_PTM_DELETE_MESSAGE_KEY, "/API/ERP/DeletePTMRequest?PTMRequestId=" + messageId,
                PTMMessagingActivity.this, true, PTMMessagingActivity.this,
                RequestDataManager.getDefaultHeaders(this));
    }

    private void sendMessage(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.trim().length() != 0) {
            // The field is cleared and the progress shown before the request goes out; the text is
            // not put back if the send fails.
            editText.setText("");
            showHideProgress(true);
            VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_PTM_SEND_MESSAGE_KEY, RequestDataManager.getAppendedUrlData(
                    "/API/ERP/ServiceRequestLog?", RequestDataManager.getMapSetDataForSendMessage(
                            ptmModel.getPTMRequestId(), msg, ModelManager.getInstance().getUserModel()
                                    .getUserEntityId())), PTMMessagingActivity.this,
                    true, PTMMessagingActivity.this, RequestDataManager.getDefaultHeaders(this));
        }
    }

    private void showHideProgress(boolean show) {
        findViewById(R.id.messagingProgress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReqSuccess(int requestId, String response) {
        switch (requestId) {
            case CommunicationConstants.APP_GET_PTM_REQUEST_DETAIL_KEY: {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only an errorCode of 1 refreshes the list; any other code shows the server's
                    // errorMessage and leaves the list as it was.
                    if (object.getString("errorCode").equalsIgnoreCase("1")) {
                        JSONArray data = object.getJSONArray("data");
                        // Cleared and refilled in place because the adapter holds this same list.
                        ptmModelsList.clear();
                        for (int i = 0; i < data.length(); i++) {
                            ptmModelsList.add(new PTMModel(data.getJSONObject(i)));
                        }
                        adapter.pudateData(ptmModelsList);
                        // Targets the list size, one past the last index, so the thread scrolls to
                        // its end.
                        recyclerView.smoothScrollToPosition(ptmModelsList.size());
                    } else {
                        Toast.makeText(PTMMessagingActivity.this, object.getString("errorMessage"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // keep polling for new messages while the screen is visible
                if (isAlive) {
                    // Removing before posting keeps a single pending poll even when a send or
                    // delete has started an extra fetch.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 1500);
                }
                break;
            }
            case CommunicationConstants.APP_GET_PTM_SEND_MESSAGE_KEY: {
                showHideProgress(false);
                try {
                    // The parsed object is discarded; the parse only decides whether the thread is
                    // refetched, and a reply that is not a JSON object leads to no refetch.
                    new JSONObject(response);
                    fetchData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case CommunicationConstants.APP_GET_PTM_DELETE_MESSAGE_KEY: {
                showHideProgress(false);
                try {
                    new JSONObject(response);
                    fetchData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onReqError(int requestId, VolleyError error) {
        // Progress is hidden for any failed request, but only a failed detail fetch keeps the
        // polling cycle going while the screen is resumed; a failed send or delete triggers no
        // fetch.
        showHideProgress(false);
        if (isAlive) {
            if (requestId == CommunicationConstants.APP_GET_PTM_REQUEST_DETAIL_KEY) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1500);
            }
        }
    }

    public void performDelete(final PTMModel message) {
        // Asks for confirmation before deleting; only the Delete button sends the request.
        AlertDialog dialog = new AlertDialog.Builder(PTMMessagingActivity.this, R.style.MyAlertDialogStyle)
                .setTitle("DELETE")
                .setMessage("Do you want to delete this message?")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessage(message.getPTMRequestId());
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}
