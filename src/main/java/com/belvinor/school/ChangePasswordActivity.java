/*
 * Lets the signed-in user set a new password, typed twice and checked on the device before a
 * change-password request is sent with the user's entity id. A successful reply, judged by its
 * Status field, saves the new password to preferences and shows an alert that closes the screen
 * when dismissed. Any failure shows an alert that keeps the screen open for another try.
 */
package com.belvinor.school;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.preference.StoreManager;
import com.belvinor.school.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements ResponseListener<String> {

    /**
     * Whether the confirm field currently shows plain text; it starts false, which matches the
     * masked state.
     */
    private boolean isVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title comes from the text extra of the launching intent.
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_change_password);
        findViewById(R.id.image_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm field is toggled; a null transformation shows plain text, and
                // the icon switches to match.
                isVisible = !isVisible;
                ((EditText) findViewById(R.id.conf_password)).setTransformationMethod(isVisible ? null : new PasswordTransformationMethod());
                ((ImageView) view).setImageResource(isVisible ? R.drawable.ic_visibility_black_24dp : R.drawable.ic_visibility_off_black_24dp);
            }
        });
        animateBottom();

        findViewById(R.id.email_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless verify passes; otherwise a toast explains both
                // conditions.
                if (verify()) {
                    // The entity id is concatenated into a String, and the new password is taken
                    // from the first field.
                    String url = RequestDataManager.getAppendedUrlData("/API/ERP/AppChangePassword?", RequestDataManager.getChangePassMap(ModelManager.getInstance().getUserModel().getUserEntityId() + "", ((EditText) findViewById(R.id.password)).getText().toString()));
                    VolleyManager.makeGetServerRequest(CommunicationConstants.APP_CHANGE_PASSWORD_KEY, url, ChangePasswordActivity.this, true, ChangePasswordActivity.this, RequestDataManager.getDefaultHeaders(ChangePasswordActivity.this));
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "Please check Password and Confirm password should same and not blank.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * True only when the first field passes Utility.isNotNULL and its text equals the confirm
     * field exactly, so any difference in case or spacing fails.
     */
    private boolean verify() {
        return (Utility.isNotNULL(((EditText) findViewById(R.id.password)).getText().toString()) && ((EditText) findViewById(R.id.password)).getText().toString().equals(((EditText) findViewById(R.id.conf_password)).getText().toString()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the form visible and slides it in with the bottom-up animation.
     */
    private void animateBottom() {
        Animation bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.bottom_up_animation);
        findViewById(R.id.email_login_form).setVisibility(View.VISIBLE);
        findViewById(R.id.email_login_form).startAnimation(bottomUp);
        findViewById(R.id.email_login_form).setVisibility(View.VISIBLE);
    }

    @Override
    public void onReqSuccess(int requestType, String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // optBoolean gives false when Status is missing, so such a reply counts as a failure;
            // optString gives an empty message when Message is missing.
            boolean status = jsonObject.optBoolean("Status");
            if (status) {
                String message = jsonObject.optString("Message");
                // The saved password is read from the field when the reply arrives, not when the
                // request was sent.
                StoreManager.getInstance(this).savePreferences("USER_Pass", ((EditText) findViewById(R.id.password)).getText().toString());
                showAlert(false, message);
            } else {
                showAlert(true, "Something went wrong, Please try again Later");
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed ends in the same error alert as a false Status.
            e.printStackTrace();
            showAlert(true, "Something went wrong, Please try again Later");
        }
    }

    /**
     * The alert cannot be cancelled, so the user must press Ok. Only a success alert finishes the
     * activity; error alerts leave the typed text in place for a retry.
     */
    private void showAlert(final boolean isErrorMsg, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(message).setTitle(getString(R.string.app_name)).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if (!isErrorMsg) {
                    finish();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void onReqError(int requestType, VolleyError errorResponse) {
        // Network failures share the generic error alert and keep the screen open.
        showAlert(true, "Something went wrong, Please try again Later");
    }
}
