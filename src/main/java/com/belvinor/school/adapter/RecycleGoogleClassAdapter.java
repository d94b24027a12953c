/*
 * Lists online class sessions as cards. Each card shows a date split into month, weekday and day,
 * the group, subject, teacher, description, and start and end times, plus a button that opens a
 * link. The isForHistory flag, fixed at construction, chooses both the button label and the link:
 * Watch with the recording link, or Join with the meeting link. The link is sent to the system as
 * a VIEW intent, so whichever installed app handles that URI opens it.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.GoogleClassModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RecycleGoogleClassAdapter extends RecyclerView.Adapter<RecycleGoogleClassAdapter.ViewHolder> {
    private ArrayList<GoogleClassModel> googleClassList;
    private Activity activity;
    /**
     * True when the list shows past sessions. It is read on each bind and on each button tap.
     */
    private boolean isForHistory;


    public RecycleGoogleClassAdapter(Activity activity, ArrayList<GoogleClassModel> googleClassList,boolean isForHistory) {
        this.googleClassList = googleClassList;
        this.activity = activity;
        this.isForHistory=isForHistory;
    }

    @Override
    public RecycleGoogleClassAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.googleclass_data_item, parent, false);
        return new RecycleGoogleClassAdapter.ViewHolder(v);
    }

    /**
     * Expects a slash-separated day, short English month name and four-digit year, as the server
     * writes them. Returns null on failure, which then shows as "null" in each date field.
     */
    public Calendar getDate(String stringDate) {
        SimpleDateFormat formatStringToDate = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatStringToDate.parse(stringDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecycleGoogleClassAdapter.ViewHolder holder, int position) {
        final GoogleClassModel googleClassModel = googleClassList.get(position);
        Calendar c = getDate(googleClassModel.getDate());
        holder.holidayDateMonth.setText(String.format("%1$tb", c));
        holder.holidayDay.setText(String.format("%1$ta", c));
        holder.holidayDate.setText(String.format("%1$td", c));
        // Every field is rewritten on each bind, so a recycled card never shows a previous
        // session's text.
        holder.className.setText(googleClassModel.getGroupName());
        holder.subName.setText(googleClassModel.getSubjectName());
        holder.desc.setText( googleClassModel.getDescription());
        holder.teacherName.setText(googleClassModel.getTeacherName());
        // A new random colour is picked on every bind, so the same session can get a different
        // tile colour each time it scrolls back into view. Each colour channel is drawn from 0 to
        // 253, and alpha is fixed at 250 out of 255, so the tile is almost opaque.
        Random rnd = new Random();
        int color = Color.argb(250, rnd.nextInt(254), rnd.nextInt(254), rnd.nextInt(254));
        holder.dateContainer.setBackgroundColor(color);
        // The times are shown exactly as the model provides them, without parsing.
        holder.endTime.setText(googleClassModel.getEndTime());
        holder.startTime.setText(googleClassModel.getStartTime());
        // The label here and the link chosen in the listener both follow isForHistory, so they
        // always match.
        holder.join_button.setText(isForHistory?"Watch":"Join");
        holder.join_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // past classes open the recording, upcoming ones the meeting
                Intent browserIntent = new Intent();
                browserIntent.setAction("android.intent.action.VIEW");
                // The link comes from the model captured at bind time, so a tap always uses the
                // session that row was bound to.
                Uri uri = Uri.parse(isForHistory?googleClassModel.getRecordingLink():googleClassModel.getMeetingLink());
                browserIntent.setData(uri);
                activity.startActivity(browserIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return googleClassList.size();
    }

    /**
     * Replaces the list reference and rebinds every row; each rebind also picks new tile colours.
     */
    public void updateData(ArrayList<GoogleClassModel> googleClassList) {
        this.googleClassList = googleClassList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView holidayDateMonth,  holidayDay ,startTime ,endTime, holidayDate ;
           TextView subName ;
           TextView className  ;
           TextView teacherName;
           TextView desc ;
        AppCompatButton join_button ;
        View dateContainer ;

        public ViewHolder(View view) {
            super(view);
            holidayDateMonth = view.findViewById(R.id.holidayDateMonth);
            holidayDay = view.findViewById(R.id.holidayDay);
            startTime= view.findViewById(R.id.startTime);
            endTime= view.findViewById(R.id.endTime);
            holidayDate = view.findViewById(R.id.holidayDate);
            subName = view.findViewById(R.id.tv_subject_name);
            className  = view.findViewById(R.id.tv_class_name);
            teacherName = view.findViewById(R.id.tv_teacher_name);
            desc  = view.findViewById(R.id.tv_desc) ;
            join_button = view.findViewById(R.id.join_button) ;
            dateContainer = view.findViewById(R.id.date_container) ;
        }

    }
}
