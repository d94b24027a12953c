/*
 * Shows one e-class item passed in as a serialized EClassModel. It fills the three text views from
 * the model and hands the model's URL to a VideoView, which starts playback straight away under a
 * MediaController.
 */
package com.belvinor.school;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvinor.school.model.EClassModel;

/**
 * Shows one e-class item (the "eclass" extra): its description, file and upload date, and plays
 * its audio or video with playback controls.
 */
public class EClassDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eclass_detail);
        // The "eclass" extra must be present, because every line below dereferences eClassModel.
        EClassModel eClassModel = (EClassModel) getIntent().getSerializableExtra("eclass");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(eClassModel.getClassName());
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        ((TextView) findViewById(R.id.tv_description)).setText(eClassModel.getFileDescription());
        ((TextView) findViewById(R.id.tv_file_name)).setText("File : " + eClassModel.getFileName() + " (" + eClassModel.getFileExtension() + ")");
        ((TextView) findViewById(R.id.tv_uploaded_date)).setText("Uploaded on : " + eClassModel.getUploadedDate());
        VideoView videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the VideoView places the playback controls over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(eClassModel.getEclassURL()));
        // VideoView records this start request and begins playing once the media has been
        // prepared.
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
