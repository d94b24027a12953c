/*
 * Shows submitted homework, one homework_data_item row per HomeWorkModel, with the deadline's
 * month, weekday and day, the submitter's name and the homework image. The name line is shown only
 * when the signed-in user's role id from ModelManager is 3 or less. Tapping the image opens
 * ViewImageLarge with the image URL. updateData replaces the list and redraws all rows.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.ViewImageLarge;
import com.belvinor.school.model.HomeWorkModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RecycleHomeWorkSubmittedAdapter extends
        RecyclerView.Adapter<RecycleHomeWorkSubmittedAdapter.ViewHolder> {

    private ArrayList<HomeWorkModel> homeWorkList;
    private Activity activity;

    public RecycleHomeWorkSubmittedAdapter(Activity activity,
                                           ArrayList<HomeWorkModel> homeWorkList) {
        this.homeWorkList = homeWorkList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.homework_data_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Returns a Calendar for text in the pattern dd/MMM/yyyy, month name in English, or null if
     * parsing fails.
     */
    public Calendar getDate(String stringDate) {
        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(stringDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateObj);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        HomeWorkModel homeWorkModel = homeWorkList.get(position);
        Calendar calendar = getDate(homeWorkModel.getDeadline());
        // %tb gives the short month, %ta the short weekday and %td the two-digit day, all in the
        // default locale; a null Calendar prints "null".
        viewHolder.holidayDateMonth.setText(String.format("%1$tb", calendar));
        viewHolder.holidayDay.setText(String.format("%1$ta", calendar));
        viewHolder.holidayDate.setText(String.format("%1$td", calendar));
        viewHolder.createdBy.setText(homeWorkModel.getUserFullName());
        Random random = new Random();
        int a = 250;
        int r = random.nextInt(254);
        int g = random.nextInt(254);
        int b = random.nextInt(254);
        int colorRandom = Color.argb(a, r, g, b);

        // The role id is read from the shared ModelManager instance on every bind. Role 3 or less
        // shows the name, while role 4 or higher removes it with GONE so it takes no space.
        viewHolder.createdBy.setVisibility(ModelManager.getInstance().getUserModel().getUserRoleId() > 3 ? View.GONE : View.VISIBLE);
        // Only the image is clickable in this adapter, not the whole row.
        viewHolder.img_homework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ViewImageLarge.class);
                // ViewImageLarge receives three extras: a title built from the submitter's name,
                // isLocal set to false, and the homework image URL under imgPath.
                intent.putExtra("title", "Home work : " + homeWorkList.get(position).getUserFullName());
                intent.putExtra("isLocal", false);
                intent.putExtra("imgPath", homeWorkList.get(position).getHomeworkImageURL());
                activity.startActivity(intent);
            }
        });
        // Called on every bind so that a recycled row's image view is pointed at this item's URL.
        Utility.loadImage(activity, homeWorkList.get(position).getHomeworkImageURL(), viewHolder.img_homework, R.mipmap.ic_launcher);
    }

    @Override
    public int getItemCount() {
        return homeWorkList.size();
    }

    public void updateData(ArrayList<HomeWorkModel> homeWorkList) {
        this.homeWorkList = homeWorkList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * createdBy holds the submitter's name, and onBindViewHolder shows or hides it by role.
         */
        TextView holidayDateMonth, holidayDay,createdBy, holidayDate;
        ImageView img_homework;

        public ViewHolder(View view) {
            super(view);
            holidayDateMonth = view.findViewById(R.id.holidayDateMonth);
            holidayDay = view.findViewById(R.id.holidayDay);
            createdBy=view.findViewById(R.id.createdBy);
            img_homework=view.findViewById(R.id.img_homework_new);
            holidayDate = view.findViewById(R.id.holidayDate);
        }
    }
}
