/*
 * Lists attendance records in one of two forms, fixed at construction. For the admin role each row
 * is a student card with name, father's name, mobile, photo and a time badge; otherwise it is a
 * date tile with day, short month and weekday. The role flag chooses both the inflated layout and
 * the bind branch, so the two stay matched. One ViewHolder looks up the views of both layouts, and
 * each branch uses only its own. Dates are parsed by getDate before they are formatted.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.AttendanceModel;
import com.belvinor.school.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecycleAttandenceAdapter extends RecyclerView.Adapter<RecycleAttandenceAdapter.ViewHolder> {
    private ArrayList<AttendanceModel> attendanceList;
    private Activity activity;
    private boolean isAdminRole;


    public RecycleAttandenceAdapter(Activity activity, ArrayList<AttendanceModel> attendanceList,boolean isAdminRole) {
        this.attendanceList = attendanceList;
        this.activity = activity;
        this.isAdminRole=isAdminRole;
    }

    @Override
    public RecycleAttandenceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(isAdminRole?R.layout.item_student_layout:R.layout.absent_date_item, parent, false);
        return new RecycleAttandenceAdapter.ViewHolder(v);
    }


    /**
     * Expects a slash-separated day, short English month name and four-digit year, as the server
     * writes them. Returns null on failure.
     */
    public Calendar getDate(String stringDate) {
        // A fresh formatter is built on each call, so parsing one row never shares state with
        // another.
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
    public void onBindViewHolder(RecycleAttandenceAdapter.ViewHolder holder, int position) {
        AttendanceModel attendanceModel = attendanceList.get(position);
        if(isAdminRole){
            holder.title.setText(attendanceModel.getUserFullName());
            holder.role.setText("Roll Number : "+attendanceModel.getRollNo());
            // The else branch clears the text so that a recycled holder does not keep the previous
            // row's father name.
            if(Utility.isNotNULL(attendanceModel.getFatherName()))
                holder.father.setText(" "+ attendanceModel.getFatherName());
            else
                holder.father.setText("");



            holder.mobile.setText("Primary Mobile : "+attendanceModel.getPrimaryMobile());
            Utility.loadImage(activity,attendanceModel.getUserPhotoPath(),holder.imageView,R.mipmap.ic_launcher);
            // the roll number view is reused as a badge showing the attendance time
            holder.role.setVisibility(View.VISIBLE);
            holder.role.setTextColor(ContextCompat.getColor(activity,R.color.colorAccent));
            // Padding is given in raw pixels: 10 on the left and right, 8 on the top and bottom.
            holder.role.setPadding(10,8,10,8);
            holder.role.setBackgroundResource(R.drawable.background_round_rect_belvinor_color);
            // Overwrites the roll number text set above, so only the time is displayed.
            holder.role.setText(attendanceModel.getTime());


        }else {
            // If parsing fails, the Calendar is null and each field reads null instead of
            // throwing.
            Calendar c = getDate(attendanceList.get(position).getDate());
            // The day of month is zero-padded, so 7 shows as 07. Month and weekday names come out
            // in the device's default locale.
            holder.Date.setText(String.format("%1$td", c));
            holder.Month.setText(String.format("%1$tb", c));
            holder.Day.setText(String.format("%1$ta", c));


        }

    }


    @Override
    public int getItemCount() {
        return attendanceList.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void updateData(ArrayList<AttendanceModel> attendanceList){
        this.attendanceList = attendanceList;

            notifyDataSetChanged();

    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView Day, Date, Month;
        View view;


        ImageView imageView;
        TextView title,
                role,father,mobile;
        public ViewHolder(View view) {
            super(view);
            Day = view.findViewById(R.id.holidayDay);
            Date = view.findViewById(R.id.holidayDate);
            Month = view.findViewById(R.id.holidayDateMonth);
            this.view = view.findViewById(R.id.tv_main_card);

            imageView =  view.findViewById(R.id.img_profile);
            title = view.findViewById(R.id.tv_name);

            role = view.findViewById(R.id.tv_roll);
            father = view.findViewById(R.id.tv_fatherName);

            mobile = view.findViewById(R.id.tv_msisdn);
        }

    }
}
