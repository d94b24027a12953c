/*
 * Handles signing in. signIn checks the three fields and strips trailing slashes from the server
 * address. It stores the address in BelvinorSchoolApp.HOST_ADDRESS and sends the login GET
 * request. onReqSuccess accepts the reply only when UserEntityId is positive. It then hands the
 * response to ModelManager and either shows a forced update dialog, or saves address and
 * credentials to StoreManager and opens the dashboard. onCreate reads the same three preferences,
 * so a saved login triggers signIn without user input.
 */
package com.belvinor.school;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.application.BelvinorSchoolApp;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.UserModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.preference.StoreManager;
import com.belvinor.school.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: signs in to the school's server with a login id and password. A saved server address,
 * login id and password sign in again by themselves.
 */
public class LoginActivity extends AppCompatActivity implements ResponseListener<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Manual and automatic sign-in both go through signIn, so they share the same checks.
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        String host = StoreManager.getInstance(this).getPrefByKey(CommunicationConstants.HOST_ADD_KEY);
        String userName = StoreManager.getInstance(this).getPrefByKey(CommunicationConstants.USER_NAME);
        String password = StoreManager.getInstance(this).getPrefByKey(CommunicationConstants.USER_Pass);
        // The saved address is filled in even without saved credentials, so a returning user only
        // types the login id and password.
        if (Utility.isNotNULL(host)) {
            ((EditText) findViewById(R.id.server_address)).setText(host);
        }
        // All three saved: sign in again without waiting for the user.
        if (Utility.isNotNULL(host) && Utility.isNotNULL(userName) && Utility.isNotNULL(password)) {
            ((EditText) findViewById(R.id.login_id)).setText(userName);
            ((EditText) findViewById(R.id.password)).setText(password);
            signIn();
        }
    }

    private void signIn() {
        // The address and login id are trimmed, but the password is kept exactly as typed, spaces
        // included.
        String host = ((EditText) findViewById(R.id.server_address)).getText().toString().trim();
        String userName = ((EditText) findViewById(R.id.login_id)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        // The first empty field shows a toast and returns before any network call. The checks run
        // in the order address, login id, password.
        if (!Utility.isNotNULL(host)) {
            Toast.makeText(this, "Please enter the school server address", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utility.isNotNULL(userName)) {
            Toast.makeText(this, "Please enter Login Id", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utility.isNotNULL(password)) {
            Toast.makeText(this, "Please enter Password", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every request path starts with '/', so the address keeps no trailing one.
        while (host.endsWith("/")) {
            // One slash is dropped per pass. For example, "abc//" becomes "abc" after two passes.
            host = host.substring(0, host.length() - 1);
        }
        // Set before the request is sent. The same normalized value is what gets saved to
        // preferences on success.
        BelvinorSchoolApp.HOST_ADDRESS = host;
        showHideProgress(true);
        VolleyManager.makeGetServerRequest(CommunicationConstants.LOGIN_KEY,
                RequestDataManager.getAppendedUrlData("/API/ERP/AppLoginUser?", RequestDataManager.getLoginMap(userName, password)),
                this, false, this, RequestDataManager.getDefaultHeaders(this));
    }

    private void showHideProgress(boolean show) {
        findViewById(R.id.login_progress).setVisibility(show ? View.VISIBLE : View.GONE);
        // The button stays disabled while the request runs, so repeated taps cannot send a second
        // login.
        findViewById(R.id.sign_in_button).setEnabled(!show);
    }

    @Override
    public void onReqSuccess(int requestId, String response) {
        showHideProgress(false);
        switch (requestId) {
            case CommunicationConstants.LOGIN_KEY:
                try {
                    JSONObject object = new JSONObject(response);
                    // optInt falls back to -1 when UserEntityId is missing or not a number. A
                    // missing, non-numeric, zero or negative id therefore counts as a failed
                    // login.
                    if (object.optInt("UserEntityId", -1) > 0) {
                        ModelManager.getInstance().setUserModel(response);
                        UserModel userModel = ModelManager.getInstance().getUserModel();
                        // When an update is required, nothing is saved and the dashboard is not
                        // opened, so the user stays on this screen.
                        if (userModel.isRequiredAndroid()) {
                            showUpdateDialog(userModel);
                        } else {
                            // Credentials are saved only after a successful login with no update
                            // required. The values come from the fields: the trimmed login id and
                            // the untrimmed password.
                            StoreManager.getInstance(this).savePreferences(CommunicationConstants.HOST_ADD_KEY, BelvinorSchoolApp.HOST_ADDRESS);
                            StoreManager.getInstance(this).savePreferences(CommunicationConstants.USER_NAME, ((EditText) findViewById(R.id.login_id)).getText().toString().trim());
                            StoreManager.getInstance(this).savePreferences(CommunicationConstants.USER_Pass, ((EditText) findViewById(R.id.password)).getText().toString());
                            startActivity(new Intent(this, DashboardActivity.class));
                            // Finishing here means back from the dashboard does not return to the
                            // login screen.
                            finish();
                        }
                    } else {
                        String message = object.optString("Message");
                        // The server's Message is shown when it is non-empty; otherwise a fixed
                        // text is shown.
                        Toast.makeText(this, Utility.isNotNULL(message) ? message : "Invalid Login Id or Password", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON gets the same generic toast as a network error.
                    e.printStackTrace();
                    Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The server asks for a newer app: the only way on is its download page.
     */
    private void showUpdateDialog(final UserModel userModel) {
        // The dialog cannot be cancelled and has one button. Update closes it and opens the
        // download page; coming back shows the login screen, and the next sign-in repeats the
        // check.
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle(getString(R.string.app_name))
                .setMessage(userModel.getAndroidMessage())
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(userModel.getAndroidURL())));
                    }
                }).create().show();
    }

    @Override
    public void onReqError(int requestId, VolleyError error) {
        // Every failure gives the same toast and re-enables the sign-in button.
        showHideProgress(false);
        Toast.makeText(this, "Something went wrong, Please try again Later", Toast.LENGTH_LONG).show();
    }
}
