/*
 * Screen that only inflates the activity_issue_book layout; its code wires no views, data or
 * listeners.
 */
package com.belvinor.school.library;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belvinor.school.R;

public class IssueBookActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_book);
    }
}
