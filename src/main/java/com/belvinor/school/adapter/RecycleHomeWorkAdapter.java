/*
 * Lists homework items by deadline, one homework_data_item row per HomeWorkModel. Binding parses
 * the deadline text with getDate and shows its month, weekday and day of month. It then shows
 * either a document icon or the homework image loaded from its URL. Tapping a row opens a detail
 * screen, or a web view for document homework, with the model passed in the Intent. updateData
 * replaces the list and redraws all rows.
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

import com.belvinor.school.HomeWorkDetailActivity;
import com.belvinor.school.R;
import com.belvinor.school.WebViewActivity;
import com.belvinor.school.model.HomeWorkModel;
import com.belvinor.school.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RecycleHomeWorkAdapter extends
        RecyclerView.Adapter<RecycleHomeWorkAdapter.ViewHolder> {

    private ArrayList<HomeWorkModel> homeWorkList;
    private Activity activity;

    public RecycleHomeWorkAdapter(Activity activity,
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
        // %tb, %ta and %td format the same Calendar as short month name, short weekday name and
        // two-digit day of month in the default locale, so day 7 shows as "07". If getDate
        // returned null, the formatter writes "null" in each field.
        viewHolder.holidayDateMonth.setText(String.format("%1$tb", calendar));
        viewHolder.holidayDay.setText(String.format("%1$ta", calendar));
        viewHolder.holidayDate.setText(String.format("%1$td", calendar));

        Random random = new Random();
        // Alpha 250 out of 255 is nearly opaque; nextInt(254) gives each colour channel a value
        // from 0 to 253.
        int a = 250;
        int r = random.nextInt(254);
        int g = random.nextInt(254);
        int b = random.nextInt(254);
        int colorRandom = Color.argb(a, r, g, b);

        // The listener reads homeWorkList when the row is clicked, so it uses whichever list
        // updateData set last, at the position bound here.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, HomeWorkDetailActivity.class);
                // Document homework goes to WebViewActivity and every other item goes to
                // HomeWorkDetailActivity; both receive the model under the "homework" key.
                if (homeWorkList.get(position).isDocumentHomeWork()) {
                    intent = new Intent(activity, WebViewActivity.class);
                }
                // This compiles only while HomeWorkModel implements Serializable.
                intent.putExtra("homework", homeWorkList.get(position));
                activity.startActivity(intent);
            }
        });

        // Both branches set both views because rows are recycled. INVISIBLE keeps the image's
        // space in the layout, so a row has the same size either way.
        if (homeWorkList.get(position).isDocumentHomeWork()) {
            viewHolder.docIcon.setVisibility(View.VISIBLE);
            viewHolder.img_homework.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.docIcon.setVisibility(View.INVISIBLE);
            viewHolder.img_homework.setVisibility(View.VISIBLE);
            // The URL, the target view and the launcher icon resource are handed to
            // Utility.loadImage; how the resource is used depends on that helper.
            Utility.loadImage(activity, homeWorkList.get(position).getHomeworkImageURL(), viewHolder.img_homework, R.mipmap.ic_launcher);
        }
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
         * Despite their names, these show the homework deadline's month, weekday and day of month.
         */
        TextView holidayDateMonth, holidayDay, holidayDate;
        ImageView img_homework,docIcon;

        public ViewHolder(View view) {
            super(view);
            holidayDateMonth = view.findViewById(R.id.holidayDateMonth);
            holidayDay = view.findViewById(R.id.holidayDay);
            img_homework=view.findViewById(R.id.img_homework_new);
            docIcon = view.findViewById(R.id.docIcon);
            holidayDate = view.findViewById(R.id.holidayDate);
        }
    }
}
