/*
 * Opens the camera barcode scanner for the user passed in, and sends each decoded code to the
 * server together with that user's and the logged-in user's entity ids. The scanner view is built
 * in onCreate, started in onResume and stopped in onPause. The server reply, a network error and
 * the back button all set an activity result and finish. Server replies include a "message" extra,
 * and the back button sets "IS_FROM_BACK" so the caller can tell them apart.
 */
package com.belvinor.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.belvinor.school.fragment.EditDialogFragment;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.UserItemModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans a book barcode for the user passed in the "data" extra, logs it with
 * APP_GET_BOOK_ASSIGN_KEY, and returns the outcome to the caller.
 */
public class ScanForBarcodeActivtiy extends AppCompatActivity implements ZXingScannerView.ResultHandler, ResponseListener<String> {
    /**
     * Created in setUpScanner during onCreate, before onResume runs, so the null checks in the
     * lifecycle methods pass.
     */
    private ZXingScannerView mScannerView;
    private UserItemModel userItemModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_for_barcode_activtiy);
        // The caller must put a serialized UserItemModel under "data". callAPI reads its entity
        // id.
        userItemModel = (UserItemModel) getIntent().getSerializableExtra("data");
        getSupportActionBar().setTitle("Scan Book");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Opens an edit dialog as an alternative to scanning.
        findViewById(R.id.edit_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialogFragment dialog = new EditDialogFragment();
                dialog.show(getSupportFragmentManager(),"EditDialogFragment");
            }
        });
        setUpScanner();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground. This pairs with
        // startCamera in onResume.
        if(mScannerView!= null)
        mScannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mScannerView!= null)
        {
            // The handler is set again on each resume before the camera starts.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    private void setUpScanner()
    {
        mScannerView = new ZXingScannerView(this); // Programmatically initialize the scanner view
        // Decoding is limited to the listed formats, which cover 1D product and industrial codes
        // and the 2D types.
        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);

        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.QR_CODE);


        // other formats
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.MAXICODE);
        mScannerView.setFormats(formats);
        mScannerView.setAutoFocus(true);
        LinearLayout container = findViewById(R.id.container_scan);
        // The container is cleared so that it holds only this one scanner view.
        container.removeAllViews();
    container.addView(mScannerView);
}

    @Override
    public void handleResult(Result result) {
        // A null result is ignored and no request is sent.
        if(result!= null)
        {
            callAPI(result.getText());
        }
    }
    /**
     * Sends three query parameters: the scanned text, the selected user's entity id and the
     * logged-in user's entity id. The reply arrives in onReqSuccess or onReqError on this
     * activity.
     */
    public void callAPI(String code){
        HashMap<String, Object> params = new HashMap<>();
        params.put("BarCodeId",code);
        params.put("UserEntityId",userItemModel.getUserEntityId());
        params.put("LoginEntityId",ModelManager.getInstance().getUserModel().getUserEntityId());
        VolleyManager.makeGetServerRequest(CommunicationConstants.APP_GET_BOOK_ASSIGN_KEY,RequestDataManager.getAppendedUrlData("/API/ERP/ServiceLibraryLogInsert?",params),this, true, ScanForBarcodeActivtiy.this, RequestDataManager.getDefaultHeaders(this));
    }

    /**
     * reqCode is not checked, so any success reply is treated as the reply to the book-assign
     * request.
     */
    @Override
    public void onReqSuccess(int reqCode, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // errorCode is compared as an int here. Both branches return the server message and
            // differ only in result code. A parse failure returns as a network error does.
            if (jsonObject.getInt("errorCode") == 1) {
                Intent intent = new Intent();
                intent.putExtra("message",jsonObject.getString("errorMessage"));
                 setResult(Activity.RESULT_OK,intent);
                 finish();

            }
            else {
                Intent intent = new Intent();
                intent.putExtra("message",jsonObject.getString("errorMessage"));
                setResult(Activity.RESULT_CANCELED,intent);
                finish();
            }
        }catch (JSONException e){
            e.printStackTrace();
            // No intent is attached, so the caller receives null data.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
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
    public void onReqError(int reqCode, VolleyError error) {
        // Null data here makes the caller show its generic failure message.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back, including the Up arrow routed here by onOptionsItemSelected, cancels with
        // IS_FROM_BACK set to true. This tells the caller not to show a message.
        Intent intent = new Intent();
        intent.putExtra("IS_FROM_BACK",true);
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }
}
