/*
 * Shows the logged-in user's profile. onReqSuccess stores the raw reply in ModelManager, and
 * setUpProfileData reads the model back from there. getProfileData fills the header views and
 * builds the rows, and setUpProfileData inflates one block for each category and one row for each
 * key/value pair. Role id 5 adds admission, class and roll number rows.
 */
package com.belvinor.school;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.ProfileModel;
import com.belvinor.school.network.CommunicationConstants;
import com.belvinor.school.network.RequestDataManager;
import com.belvinor.school.network.ResponseListener;
import com.belvinor.school.network.VolleyManager;
import com.belvinor.school.util.Utility;

import java.util.ArrayList;

/**
 * Shows the logged-in user's profile. It is fetched once in onCreate under GET_USER_PROFILE_KEY.
 */
public class ProfileActivity extends AppCompatActivity implements CommunicationConstants, ResponseListener<String> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The layout's toolbar must be installed before the getSupportActionBar calls below, or
        // those calls would have no action bar to act on.
        setSupportActionBar(findViewById(R.id.toolbar));
        // Only the Up arrow is shown, not the home icon. The title comes from the "text" extra.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("text"));
        getWindow().setBackgroundDrawableResource(R.color.colorWindowBackground);
        // GET_USER_PROFILE_KEY must match the case handled in onReqSuccess.
        VolleyManager.makeGetServerRequest(GET_USER_PROFILE_KEY,RequestDataManager.getAppendedUrlData("/API/ERP/AppUseProfile?", RequestDataManager.getUserEntityMap(ModelManager.getInstance().getUserModel().getUserEntityId())),this, true, this, RequestDataManager.getDefaultHeaders(ProfileActivity.this));
    }


    /**
     * Also fills the photo and the school name, address and phone header views as a side effect.
     * It returns a single category with an empty title whose rows follow a fixed order.
     */
    public ArrayList<CategoryItem> getProfileData(ProfileModel profileModel)
    {
        Utility.loadImage(ProfileActivity.this,profileModel.getUserPhotoPath(),findViewById(R.id.profile_image),R.mipmap.ic_launcher);
        ((TextView)findViewById(R.id.tv_schoolName)).setText(profileModel.getSchoolName());
        ((TextView)findViewById(R.id.tv_school_address)).setText(profileModel.getSchoolAddress());
        ((TextView)findViewById(R.id.tv_school_contact)).setText("Ph. No :" + profileModel.getSchoolPhoneNo());
        ArrayList<CategoryItem> categoryItems = new ArrayList<>();
        // The empty title means the category heading TextView shows nothing.
        CategoryItem item = new CategoryItem("");
        item.addKeyValue(new KeyValue("Full Name",profileModel.getUserFullName()));
        // For role 5 only, three rows are inserted between Full Name and Guardian's Name.
        if(ModelManager.getInstance().getUserModel().getUserRoleId()==5) {
            item.addKeyValue(new KeyValue("Admission Number", profileModel.getAdmissionNo()));
            item.addKeyValue(new KeyValue("Class Name", profileModel.getUserGroupName()));
            item.addKeyValue(new KeyValue("Roll Number", profileModel.getRollNo()));
        }
        item.addKeyValue(new KeyValue("Guardian's Name",profileModel.getFatherName()));
        item.addKeyValue(new KeyValue("Primary Mobile",profileModel.getPrimaryMobile()));
        item.addKeyValue(new KeyValue("Email ID",profileModel.getUserEmailId()));
        item.addKeyValue(new KeyValue("Address",profileModel.getUserAddress()));
        item.addKeyValue(new KeyValue("Route",profileModel.getRouteName()));
        item.addKeyValue(new KeyValue("Vehicle Number",profileModel.getVehicleNumber()));
        item.addKeyValue(new KeyValue("Driver",profileModel.getDriverName()));
        item.addKeyValue(new KeyValue("Driver Mobile",profileModel.getDriverMobileNo()));
        categoryItems.add(item);

        return categoryItems;
    }

    @Override
    public void onReqSuccess(int requestCode, String response) {
        switch (requestCode)
        {
            // Replies for any other request code are ignored.
            case GET_USER_PROFILE_KEY:
            {
                // The raw string is handed over. setUpProfileData then reads the model back
                // through getProfileModel.
                ModelManager.getInstance().setProfileModel(response);
                setUpProfileData();
            }
            break;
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

    private void setUpProfileData()
    {
        LinearLayout mainContainer = findViewById(R.id.ll_values_container);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Old rows are removed so that a repeated success does not add a second copy.
        mainContainer.removeAllViews();
        ArrayList<CategoryItem> categoryItems = getProfileData(ModelManager.getInstance().getProfileModel());

        /* Loop For Category */
        for(CategoryItem item: categoryItems)
        {
            // The parent is passed only for layout params. The block is attached after its rows
            // are added.
            View view = layoutInflater.inflate(R.layout.profile_category_data,mainContainer,false);
            ((TextView)view.findViewById(R.id.tv_category)).setText(item.getCatTitle());
            LinearLayout categoryContainer = view.findViewById(R.id.ll_category_item_container);
             /* Now Loop for Category Items */
            for(KeyValue value : item.getDataItems())
            {
                // Rows are inflated with mainContainer's layout params but added to this
                // category's container.
                View keyValueItem = layoutInflater.inflate(R.layout.profile_item_layout,mainContainer,false);
                ((TextView)keyValueItem.findViewById(R.id.tv_key)).setText(value.getKey());
                ((TextView) keyValueItem.findViewById(R.id.tv_value)).setText(value.getValue());

                categoryContainer.addView(keyValueItem);
            }
            mainContainer.addView(view);
        }


    }


    /**
     * On failure the layout keeps its default contents and no message is shown.
     */
    @Override
    public void onReqError(int requestCode, VolleyError error) {

    }

    /**
     * A titled group of key/value rows. The row list is created on the first add, so getDataItems
     * returns null for a category with no rows. setUpProfileData iterates over it directly, so
     * each category it receives needs at least one row.
     */
    class CategoryItem
    {
        String catTitle;

        ArrayList<KeyValue> dataItems;
        CategoryItem(String title)
        {
            catTitle = title;
        }
        public void addKeyValue(KeyValue keyValue)
        {
            if(dataItems== null)
            {
                dataItems = new ArrayList<>();
            }
            dataItems.add(keyValue);
        }

        /**
         * Adds a whole list at once, using the same lazy creation as the single-item add.
         */
        public void addKeyValue(ArrayList<KeyValue> data)
        {
            if(dataItems== null)
            {
                dataItems = new ArrayList<>();
            }
            dataItems.addAll(data);
        }

        public String getCatTitle() {
            return catTitle;
        }

        public ArrayList<KeyValue> getDataItems() {
            return dataItems;
        }
    }

    /**
     * A label/value pair shown as one row in the profile.
     */
    class KeyValue{
        String key;
        String value;
        public KeyValue(String key,String value){
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
