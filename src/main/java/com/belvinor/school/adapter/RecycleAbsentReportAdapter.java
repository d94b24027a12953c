/*
 * Lists absence records as rows from a single layout. In the admin role a row shows the absentee's
 * name; otherwise it shows the absence date as day, short month and weekday. Every field is filled
 * on each bind, and the role flag only decides which fields are hidden. Dates go through getDate,
 * which parses the day/short-month/year text into a Calendar.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.AbsentItemModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecycleAbsentReportAdapter extends RecyclerView.Adapter<RecycleAbsentReportAdapter.ViewHolder> {
    private ArrayList<AbsentItemModel> absentList;
    private Activity activity;
    private boolean isAdminRole;


    public RecycleAbsentReportAdapter(Activity activity, ArrayList<AbsentItemModel> absentList, boolean isAdminRole) {
        this.absentList = absentList;
        this.activity = activity;
        this.isAdminRole = isAdminRole;
    }

    @Override
    public RecycleAbsentReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.absent_date_item, parent, false);
        return new RecycleAbsentReportAdapter.ViewHolder(v);
    }


    /**
     * Reads a two-digit day, a short English month name and a four-digit year separated by
     * slashes. On a ParseException it logs the trace and returns null.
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
    public void onBindViewHolder(RecycleAbsentReportAdapter.ViewHolder holder, int position) {
        // The date is parsed even for admin rows, where it ends up hidden. A null result prints as
        // the text null rather than failing.
        Calendar c = getDate(absentList.get(position).getDate());
        holder.holidayDateMonth.setText(String.format("%1$tb", c));
        holder.holidayDay.setText(String.format("%1$ta", c));
        holder.holidayDate.setText(String.format("%1$td", c));

        // Visibility is only ever set one way for each role. Since the role never changes for this
        // adapter, recycled holders never need it reset.
        if (isAdminRole){
            holder.holidayDateMonth.setVisibility(View.GONE);
            holder.holidayDay.setVisibility(View.GONE);
            holder.holidayDate.setVisibility(View.GONE);
        }else {
            holder.user.setVisibility(View.GONE);
        }
            // Filled in both roles; for non-admin rows the text is set but the view stays hidden.
            holder.user.setText(absentList.get(position).getUserFullName());

    }

    @Override
    public int getItemCount() {
        return absentList.size();
    }

    public void updateData(ArrayList<AbsentItemModel> absentList) {
        this.absentList = absentList;
        notifyDataSetChanged();

    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView holidayDateMonth, holidayDay, holidayDate;
        TextView user;

        public ViewHolder(View view) {
            super(view);
            holidayDateMonth = view.findViewById(R.id.holidayDateMonth);
            holidayDay = view.findViewById(R.id.holidayDay);
            holidayDate = view.findViewById(R.id.holidayDate);
            user = view.findViewById(R.id.absentUser);
        }

    }
}
