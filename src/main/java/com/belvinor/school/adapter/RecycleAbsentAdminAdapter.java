/*
 * Lists absence records in one of two forms, chosen once at construction. For the admin role each
 * row is a student card with name, father's name, mobile and photo; otherwise it is a date tile
 * with day of month, short month and weekday. The role flag picks both the layout inflated in
 * onCreateViewHolder and the branch taken in onBindViewHolder, so the two always match. The single
 * ViewHolder looks up the views of both layouts, and each branch touches only its own. Date
 * strings go through getDate into a Calendar before formatting.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.AbsentItemModel;
import com.belvinor.school.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecycleAbsentAdminAdapter extends RecyclerView.Adapter<RecycleAbsentAdminAdapter.ViewHolder> {
    private ArrayList<AbsentItemModel> absentList;
    private Activity activity;
    private boolean isAdminRole;


    public RecycleAbsentAdminAdapter(Activity activity, ArrayList<AbsentItemModel> absentList,boolean isAdminRole) {
        this.absentList = absentList;
        this.activity = activity;
        this.isAdminRole=isAdminRole;
    }

    @Override
    public RecycleAbsentAdminAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(isAdminRole?R.layout.item_student_layout:R.layout.absent_date_item, parent, false);
        return new RecycleAbsentAdminAdapter.ViewHolder(v);
    }


    /**
     * Parses a two-digit day, a short month name and a four-digit year, separated by slashes.
     * Month names are read in English, as the server writes them. Returns null when parsing fails.
     */
    public Calendar getDate(String stringDate) {
        // A new formatter is built on each call, so no parsing state is shared between binds.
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
    public void onBindViewHolder(RecycleAbsentAdminAdapter.ViewHolder holder, int position) {
        AbsentItemModel absentItemModel = absentList.get(position);
        if(isAdminRole){
            holder.title.setText(absentItemModel.getUserFullName());
            holder.role.setText("Roll Number : "+absentItemModel.getRollNo());
          // The else branch clears the text so that a recycled holder does not keep the previous
          // row's father name.
          if(Utility.isNotNULL(absentItemModel.getFatherName()))
            holder.father.setText(" "+ absentItemModel.getFatherName());
          else
            holder.father.setText("");

            holder.mobile.setText("Primary Mobile : "+absentItemModel.getPrimaryMobile());
            Utility.loadImage(activity,absentItemModel.getUserPhotoPath(),holder.imageView,R.mipmap.ic_launcher);
            // The roll number text is set above, but the view is then hidden, so this list does
            // not display it.
            holder.role.setVisibility(View.GONE);

        }else {
            // If the date fails to parse, c is null and each format call prints the text null
            // instead of throwing.
            Calendar c = getDate(absentList.get(position).getDate());
            // %td gives the zero-padded day of month (5 becomes 05), %tb the short month name and
            // %ta the short weekday. The names use the device's default locale, unlike the English
            // parse.
            holder.Date.setText(String.format("%1$td", c));
            holder.Month.setText(String.format("%1$tb", c));
            holder.Day.setText(String.format("%1$ta", c));
        }

    }


    @Override
    public int getItemCount() {
        return absentList.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void updateData(ArrayList<AbsentItemModel> absentList){
        this.absentList = absentList;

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
