/*
 * Shows timetable periods, one timetable_data_item row per TimeTableModel, with its date, class,
 * subject, teacher and start and end times. onBindViewHolder parses the date text with getDate to
 * show the month, weekday and day of month, and paints the date block in a random colour.
 * updateData replaces the list and redraws all rows.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.TimeTableModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RecycleTimeTableAdapter extends
        RecyclerView.Adapter<RecycleTimeTableAdapter.ViewHolder> {

    private ArrayList<TimeTableModel> timeTableList;
    private Activity activity;

    public RecycleTimeTableAdapter(Activity activity,
                                   ArrayList<TimeTableModel> timeTableList) {
        this.timeTableList = timeTableList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.timetable_data_item, viewGroup, false);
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
        TimeTableModel timeTableModel = timeTableList.get(position);
        Calendar calendar = getDate(timeTableModel.getDate());
        // %tb, %ta and %td give the short month, short weekday and two-digit day in the default
        // locale; if parsing failed, calendar is null and each field shows "null".
        viewHolder.holidayDateMonth.setText(String.format("%1$tb", calendar));
        viewHolder.holidayDay.setText(String.format("%1$ta", calendar));
        viewHolder.holidayDate.setText(String.format("%1$td", calendar));
        viewHolder.className.setText(timeTableModel.getClassName());

        viewHolder.subName.setText(timeTableModel.getSubjectName());
        viewHolder.teacherName.setText(timeTableModel.getTeacherName());

        // Start and end times are shown as the model's strings, with no parsing.
        viewHolder.startTime.setText(timeTableModel.getStartTime());
        viewHolder.endTime.setText(timeTableModel.getEndTime());

        // A new random colour is chosen on every bind, so a row can change colour each time it is
        // rebound, for example after scrolling off screen and back.
        Random random = new Random();
        int a = 250;
        // Each channel is 0 to 253 and alpha is 250 out of 255; for example r 10, g 200, b 30
        // gives a nearly opaque green.
        int r = random.nextInt(254);
        int g = random.nextInt(254);
        int b = random.nextInt(254);
        int colorRandom = Color.argb(a, r, g, b);
        // Only the date container is coloured; the rest of the row keeps the background from its
        // layout.
        viewHolder.dateContainer.setBackgroundColor(colorRandom);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return timeTableList.size();
    }

    public void updateData(ArrayList<TimeTableModel> timeTableList) {
        this.timeTableList = timeTableList;
        // Rebinding every row also gives each visible row a new random date colour.
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView holidayDateMonth, holidayDate, subName;
        TextView startTime, endTime, className, teacherName;
        TextView holidayDay;
        /**
         * Receives the random background colour in onBindViewHolder.
         */
        View dateContainer;

        public ViewHolder(View view) {
            super(view);
            holidayDateMonth = view.findViewById(R.id.holidayDateMonth);
            holidayDay = view.findViewById(R.id.holidayDay);
            holidayDate = view.findViewById(R.id.holidayDate);
            subName = view.findViewById(R.id.tv_subject_name);

            startTime = view.findViewById(R.id.tv_start_time);
            endTime = view.findViewById(R.id.tv_end_time);
            className = view.findViewById(R.id.tv_class_name);
            teacherName = view.findViewById(R.id.tv_teacher_name);
            dateContainer = view.findViewById(R.id.date_container);
        }
    }
}
