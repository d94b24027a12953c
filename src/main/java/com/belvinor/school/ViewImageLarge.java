/*
 * Reads the title, the path and the local flag from the intent and fills one ImageView, decoding a
 * device file or loading a remote image.
 */
package com.belvinor.school;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.belvinor.school.util.Utility;

/**
 * Shows one image full size: extras "title", "isLocal" (a file on this device) and "imgPath" (the
 * file path or the image URL).
 */
public class ViewImageLarge extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image_large);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        String imgPath = getIntent().getStringExtra("imgPath");
        ImageView imageView = findViewById(R.id.imageView);
        // Without the "isLocal" extra the path is treated as remote and goes through
        // Utility.loadImage with the launcher icon as placeholder.
        if (getIntent().getBooleanExtra("isLocal", false)) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(imgPath));
        } else {
            Utility.loadImage(this, imgPath, imageView, R.mipmap.ic_launcher);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
