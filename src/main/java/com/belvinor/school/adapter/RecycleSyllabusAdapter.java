/*
 * Lists syllabus entries, one syllabus_data_item row per SyllabusModel, showing its class name and
 * description. onCreateViewHolder inflates the rows, and onBindViewHolder fills them from the
 * current list. updateData replaces the list and redraws all rows.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.SyllabusModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RecycleSyllabusAdapter extends
        RecyclerView.Adapter<RecycleSyllabusAdapter.ViewHolder> {

    private ArrayList<SyllabusModel> syllabusList;
    private Activity activity;

    public RecycleSyllabusAdapter(Activity activity,
                                  ArrayList<SyllabusModel> syllabusList) {
        this.syllabusList = syllabusList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false, so RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.syllabus_data_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Parses dd/MMM/yyyy with month names in the default locale. If parsing fails it prints the
     * stack trace and returns null.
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
        // Only the class name and description are shown; the model's text is set directly with no
        // formatting.
        SyllabusModel syllabusModel = syllabusList.get(position);
        viewHolder.className.setText(syllabusModel.getClassName());
        viewHolder.syllabus.setText(syllabusModel.getSyllabusDescription());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return syllabusList.size();
    }

    /**
     * The adapter keeps a reference to the given list, so later changes a caller makes to it
     * appear at the next bind.
     */
    public void updateData(ArrayList<SyllabusModel> syllabusList) {
        this.syllabusList = syllabusList;
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per row in the constructor and reused on every bind.
         */
        TextView className, syllabus;

        public ViewHolder(View view) {
            super(view);
            className = view.findViewById(R.id.tv_class_name);
            syllabus = view.findViewById(R.id.tv_syllabus);
        }
    }
}
