/*
 * Builds a checklist of students for marking attendance, one mark_attandance_item row per
 * AbsentItemModel. A SparseBooleanArray keyed by adapter position records which rows are checked.
 * The constructor checks every row, the checkbox listener adds or removes positions, and
 * getSelected turns the checked positions into a comma-separated list of user entity ids.
 * updateData swaps the list and clears every check, so afterwards no row is checked until the user
 * taps one.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.AbsentItemModel;
import com.belvinor.school.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RecycleMarkAttandanceAdapter extends
        RecyclerView.Adapter<RecycleMarkAttandanceAdapter.ViewHolder> {

    private ArrayList<AbsentItemModel> studentList;
    private Activity activity;
    private boolean isAdminRole;
    /**
     * Keys are positions in studentList, and only checked positions are stored because unchecking
     * deletes the key; size() is therefore the number of checked rows.
     */
    private SparseBooleanArray sparseBooleanArray;

    public RecycleMarkAttandanceAdapter(Activity activity,
                                        ArrayList<AbsentItemModel> studentList, boolean isAdminRole) {
        this.studentList = studentList;
        this.activity = activity;
        this.isAdminRole = isAdminRole;
        sparseBooleanArray = new SparseBooleanArray();
        // Every position starts checked, so with no taps getSelected returns every student's id.
        for (int i = 0; i < studentList.size(); i++) {
            sparseBooleanArray.append(i, true);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.mark_attandance_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Parses dd/MMM/yyyy with month names in the device's default locale. If parsing fails it
     * prints the stack trace and returns null.
     */
    public Calendar getDate(String stringDate) {
        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MMM/yyyy");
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
        AbsentItemModel studentModel = studentList.get(position);
        Calendar calendar = getDate(studentModel.getDate());
        boolean isRole = isAdminRole;
        // The roll number, father's name and mobile lines are each removed with GONE when
        // Utility.isNotNULL rejects the value, so empty fields take no space.
        viewHolder.tv_roll.setVisibility(Utility.isNotNULL(studentList.get(position).getRollNo()) ? View.VISIBLE : View.GONE);
        viewHolder.tv_fatherName.setVisibility(Utility.isNotNULL(studentList.get(position).getFatherName()) ? View.VISIBLE : View.GONE);
        viewHolder.tv_msisdn.setVisibility(Utility.isNotNULL(studentList.get(position).getPrimaryMobile()) ? View.VISIBLE : View.GONE);
        viewHolder.tv_roll.setText("Roll Number:" + studentList.get(position).getRollNo());
        viewHolder.tv_fatherName.setText(" " + studentList.get(position).getFatherName());
        viewHolder.tv_msisdn.setText(studentList.get(position).getPrimaryMobile());
        viewHolder.title.setText(studentList.get(position).getUserFullName());
        // The listener is set before setChecked. Otherwise, on a recycled row, the listener left
        // from the row's previous position could fire and change that position's entry. The new
        // listener only sees the value already stored for this position, so the array stays the
        // same.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sparseBooleanArray.put(position, true);
                else
                    sparseBooleanArray.delete(position);
            }
        });
        // get returns false for a missing key, so positions never checked, or deleted, are shown
        // unchecked.
        viewHolder.checkBox.setChecked(sparseBooleanArray.get(position));

    }

    @Override
    public int getItemCount() {
        return studentList.size();
    }

    public void updateData(ArrayList<AbsentItemModel> studentList) {
        this.studentList = studentList;
        // Clearing the array after replacing the list keeps checks from the old list's positions
        // from carrying over to the new one.
        sparseBooleanArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Walks the keys in ascending order. With rows 0 and 2 checked and ids 11 and 13 it returns
     * "11,13"; with nothing checked it returns an empty string.
     */
    public String getSelected() {
        StringBuilder absentUserId = new StringBuilder();
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            // A comma goes before every id except the first, so there is no leading or trailing
            // separator.
            if (i != 0) {
                absentUserId.append(",");
            }
            absentUserId.append(studentList.get(sparseBooleanArray.keyAt(i)).getUserEntityId());
        }
        return absentUserId.toString();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, tv_roll, tv_fatherName, tv_msisdn;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            tv_roll = view.findViewById(R.id.tv_roll);
            tv_fatherName = view.findViewById(R.id.tv_fatherName);
            tv_msisdn = view.findViewById(R.id.tv_msisdn);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }
}
