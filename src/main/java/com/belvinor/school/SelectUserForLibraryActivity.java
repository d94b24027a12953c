/*
 * Lists library users and filters them on the server as the search text changes. Tapping a user
 * checks the camera permission and opens the barcode scanner for that user with request code 1234.
 * Each successful reply refills userItemModels, which the adapter shows and the tap handler reads
 * by position. onActivityResult turns the scanner's result into a toast and closes this screen
 * only when the scan succeeds.
 */
package com.belvinor.school;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.adapter.StudentListRecycleAdapter;
import com.belvinor.school.model.UserItemModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectUserForLibraryActivity extends AppCompatActivity implements ResponseListener<String>{

    /**
     * Created on the first successful reply. Later replies only update it.
     */
    private StudentListRecycleAdapter adapter;
    /**
     * Refilled in place on each reply. The tap handler reads the selected user from this list by
     * position.
     */
    private ArrayList<UserItemModel> userItemModels = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_for_library);
        ((EditText)findViewById(R.id.search_data)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends an APP_GET_LIBRARY_USER_KEY request. Each response
                // replaces the list in the order it arrives.
                getLibraryUserList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Setting empty text fires onTextChanged, which reloads the unfiltered list.
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText)findViewById(R.id.search_data)).setText("");
            }
        });
        getSupportActionBar().setTitle("Select User");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Initial load with an empty search string.
        getLibraryUserList("");
    }

    /**
     * The search text is turned into query parameters by getLibraryUserData. The reply arrives in
     * onReqSuccess.
     */
    private void getLibraryUserList(String text)
    {
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_LIBRARY_USER_KEY,RequestDataManager.getAppendedUrlData("/API/ERP/ServiceLibraryUserData?", RequestDataManager.getLibraryUserData(text)),this, true, this, RequestDataManager.getDefaultHeaders(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReqSuccess(int reqCode, String response) {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 when errorCode is missing or not numeric, so such replies count as
            // failures. Any value other than 1 leaves the list unchanged and shows nothing.
            if(jsonObject.optInt("errorCode")==1)
            {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Cleared before refilling so the list shows only the latest result.
                userItemModels.clear();
                for(int i=0;i<jsonArray.length();i++)
                {
                    userItemModels.add(new UserItemModel(jsonArray.getJSONObject(i)));
                }
                if(adapter== null)
                {
                    adapter = new StudentListRecycleAdapter(this,userItemModels);
                    adapter.setOnItemSelected(new StudentListRecycleAdapter.OnItemSelected() {
                        @Override
                        public void onItemSelected(UserItemModel item, int position) {
                            // Without camera permission the system permission request is started
                            // and this tap does nothing more.
                            if(checkRequiredPermissionsCamGranted(SelectUserForLibraryActivity.this,1212)) {
                                Intent intent = new Intent(SelectUserForLibraryActivity.this, ScanForBarcodeActivtiy.class);
                                // The user is taken from userItemModels by position rather than
                                // from the item argument.
                                intent.putExtra("data",userItemModels.get(position));
                                // The request code 1234 is matched in onActivityResult.
                                startActivityForResult(intent,1234);
                            }
                        }
                    });
                    ((RecyclerView)findViewById(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(this));
                    ((RecyclerView)findViewById(R.id.recyclerView)).setAdapter(adapter);
                }
                else {
                    adapter.UpdateUsers(userItemModels);
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * A network failure leaves the current list as it is and shows no message.
     */
    @Override
    public void onReqError(int reqCode, VolleyError error) {

    }

    /**
     * Returns true only when the camera permission is already granted. Otherwise it starts the
     * permission request with the given code and returns false at once, before the user has
     * answered.
     */
    public static boolean checkRequiredPermissionsCamGranted(@NonNull Activity activity, int permissionRequestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            return false;
        }
        return true;
    }

    /**
     * The result is only passed to super, so after granting the permission the user must tap the
     * row again to open the scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success, the message is shown and this screen closes. On cancel, the screen stays
        // open. Null data there comes from the scanner's network-error or unreadable-reply path,
        // and IS_FROM_BACK suppresses the message.
        if(requestCode == 1234)
        {
            if(resultCode == RESULT_OK)
            {
                if(data!= null) {
                    Toast.makeText(this, data.getStringExtra("message"), Toast.LENGTH_SHORT).show();

                }
                else {
                    // Shown when an OK result comes without an intent.
                    Toast.makeText(this,"SuccessfullyAdded",Toast.LENGTH_SHORT).show();
                }
                finish();
            }
            else if(resultCode ==  RESULT_CANCELED){
                if(data!= null) {
                    // With data present and no IS_FROM_BACK flag, the cancel came from a server
                    // reply whose errorCode was not 1, and its message is shown.
                    if(!data.getBooleanExtra("IS_FROM_BACK",false))
                        Toast.makeText(this, data.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(this,"Something Went wrong. Please try again",Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
}
