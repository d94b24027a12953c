/*
 * Reads a serialized HomeWorkModel from the intent, shows its deadline in the title and its
 * description and instructions as text rows, and loads its document URL into a WebView.
 */
package com.belvinor.school;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belvinor.school.model.HomeWorkModel;
import com.belvinor.school.util.Utility;

/**
 * Shows a document homework (the "homework" extra): its description and instructions above the
 * document (doc/pdf URL) in a WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        HomeWorkModel homeWorkModel = (HomeWorkModel) getIntent().getSerializableExtra("homework");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The deadline is appended straight after "Homework :".
        getSupportActionBar().setTitle("Homework :" + homeWorkModel.getDeadline());
        ((TextView) findViewById(R.id.tv_homework_desc)).setText(homeWorkModel.getHomeworkDesc());
        // Each text row is hidden when Utility.isNotNULL rejects its value, so empty rows take no
        // space.
        findViewById(R.id.tv_homework_desc).setVisibility(Utility.isNotNULL(homeWorkModel.getHomeworkDesc()) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_instructions)).setText(homeWorkModel.getInstructions());
        findViewById(R.id.tv_instructions).setVisibility(Utility.isNotNULL(homeWorkModel.getInstructions()) ? View.VISIBLE : View.GONE);
        WebView webView = findViewById(R.id.webView);
        // Links open inside this WebView rather than handing over to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The WebView loads whatever URL the model holds; nothing checks the file type first.
        webView.loadUrl(homeWorkModel.getHomeworkImageURL());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
