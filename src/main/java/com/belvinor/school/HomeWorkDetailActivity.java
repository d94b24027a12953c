/*
 * Shows one homework item and the submissions made against it. onCreate takes the HomeWorkModel
 * from the intent, fills the toolbar and image, wires the upload dialog and the full-size image
 * viewer, and sends one detail request through getData. The reply arrives in onReqSuccess, which
 * parses a JSON array of submissions, keeps the ones the current user may see, and passes them to
 * setUpView to create or refresh the RecyclerView adapter. The user's role id from ModelManager
 * decides both whether the upload button shows and how much of the list is kept.
 */
package com.belvinor.school;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.RecycleHomeWorkSubmittedAdapter;
import com.belvinor.school.fragment.UploadHomeworkStudentFragment;
import com.belvinor.school.model.HomeWorkModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeWorkDetailActivity extends AppCompatActivity implements ResponseListener<String> {
    private RecycleHomeWorkSubmittedAdapter recycleHomeWorkSubmittedAdapter;
    private HomeWorkModel homeWorkModel;
    /**
     * Filtered submissions from the last reply. It stays null until a reply parses as a JSON
     * array.
     */
    private ArrayList<HomeWorkModel> homeWorkListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work_detail);
        // Every later step reads this model directly, so the launching intent must put a
        // HomeWorkModel under "homework".
        homeWorkModel = (HomeWorkModel) getIntent().getSerializableExtra("homework");
        findViewById(R.id.upload_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadHomeworkStudentFragment fragment = new UploadHomeworkStudentFragment();
                Bundle args = new Bundle();
                // The dialog gets the same model under the key "homeworkModel".
                args.putSerializable("homeworkModel", homeWorkModel);
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "ConfirmationPhotoDialogFragment");
            }
        });
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage("Homework :" + homeWorkModel.getDeadline(), homeWorkModel.getHomeworkImageURL());
            }
        });
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Homework :" + homeWorkModel.getDeadline());
        Utility.loadImage(this, homeWorkModel.getHomeworkImageURL(), findViewById(R.id.imageView), R.mipmap.ic_launcher);
        getData();
        // Only role ids above 3 see the upload button. For example, 4 shows it and 3 hides it.
        findViewById(R.id.upload_homework).setVisibility(ModelManager.getInstance().getUserModel().getUserRoleId() > 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    private void getData() {

        HashMap<String, Object> map = new HashMap<>();
        // The homework id is the only query parameter added to the detail URL.
        map.put("HomeworkId", homeWorkModel.getHomeworkId());
        String url = RequestDataManager.getAppendedUrlData("/API/ERP/AppHomeworkDetailById?", map);
        // Request id APP_GET_HOME_WORK_SUBMITTED_KEY. onReqSuccess does not check the id because
        // this is the only request this screen makes.
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_HOME_WORK_SUBMITTED_KEY, url, HomeWorkDetailActivity.this,
                true, this, RequestDataManager.getDefaultHeaders(this));
    }

    private void showImage(String title, String imgpath) {
        Intent intent = new Intent(HomeWorkDetailActivity.this, ViewImageLarge.class);
        intent.putExtra("title", title);
        // The image is passed as the model's URL and flagged as not local.
        intent.putExtra("isLocal", false);
        intent.putExtra("imgPath", imgpath);
        startActivity(intent);
    }

    @Override
    public void onReqSuccess(int reqId, String data) {
        try {
            JSONArray submissionsJsonArray = new JSONArray(data);
            // Each reply builds a new list, so older results are not merged in.
            homeWorkListData = new ArrayList<>();
            for (int i = 0; i < submissionsJsonArray.length(); i++) {
                try {
                    final HomeWorkModel submissionModel = new HomeWorkModel(submissionsJsonArray.getJSONObject(i));
                    // Role ids up to 3 keep every submission. Higher roles keep only their own.
                    // For example, user entity 12 with role 4, given submissions created by 12, 7
                    // and 12, keeps two.
                    if (ModelManager.getInstance().getUserModel().getUserRoleId() <= 3 || (ModelManager.getInstance().getUserModel().getUserEntityId() == submissionModel.getCreatedBy()))
                        homeWorkListData.add(submissionModel);
                } catch (JSONException e) {
                    // A malformed element is skipped and the rest of the array is still read.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // If the body is not a JSON array, the list keeps its earlier value, which is null on
            // the first reply, and setUpView still runs.
            e.printStackTrace();
        }
        setUpView();
    }

    public void setUpView() {
        // The first call creates the adapter, using an empty list when nothing parsed. Once the
        // adapter exists, it is handed the homework list held by ModelManager.
        if (recycleHomeWorkSubmittedAdapter == null) {
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recycleHomeWorkSubmittedAdapter = new RecycleHomeWorkSubmittedAdapter(this, homeWorkListData == null ? new ArrayList<HomeWorkModel>() : homeWorkListData);
            recyclerView.setAdapter(recycleHomeWorkSubmittedAdapter);
        } else
            recycleHomeWorkSubmittedAdapter.updateData(ModelManager.getInstance().getHomeWorkModelList());
    }

    /**
     * Failed requests show no message and leave the list unchanged.
     */
    @Override
    public void onReqError(int reqId, VolleyError error) {

    }
}
