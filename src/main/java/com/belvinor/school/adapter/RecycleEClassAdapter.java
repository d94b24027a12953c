/*
 * Shows uploaded class material as cards. Each card has the upload date split into short month,
 * weekday and day, plus the class name and a file description. Tapping a card opens
 * EClassDetailActivity with the model as an extra. A long press passes the model to the hosting
 * EClassActivity's onDelete, so the host must be an EClassActivity or the cast fails. updateData
 * swaps the list and redraws all rows.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvinor.school.EClassActivity;
import com.belvinor.school.EClassDetailActivity;
import com.belvinor.school.R;
import com.belvinor.school.model.EClassModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class RecycleEClassAdapter extends RecyclerView.Adapter<RecycleEClassAdapter.ViewHolder> {
    private ArrayList<EClassModel> eClassList;
    private Activity activity;


    public RecycleEClassAdapter(Activity activity, ArrayList<EClassModel> eClassList) {
        this.eClassList = eClassList;
        this.activity = activity;
    }

    @Override
    public RecycleEClassAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.eclass_data_item, parent, false);
        return new RecycleEClassAdapter.ViewHolder(v);
    }

    /**
     * Parses a slash-separated day, short English month name and four-digit year. On a
     * ParseException it logs the trace and returns null, and the date fields then show the text
     * null.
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
    public void onBindViewHolder(RecycleEClassAdapter.ViewHolder holder, int position) {
        final EClassModel eClassModel = eClassList.get(position);
        Calendar c = getDate(eClassModel.getUploadedDate());
        holder.holidayDateMonth.setText(String.format("%1$tb", c));
        holder.holidayDay.setText(String.format("%1$ta", c));
        holder.holidayDate.setText(String.format("%1$td", c));
        // Every text field is set on each bind, so a recycled card never keeps another row's
        // values.
        holder.className.setText(eClassModel.getClassName());
        Random rnd = new Random();
        Color.argb(250, rnd.nextInt(254), rnd.nextInt(254), rnd.nextInt(254));

        // A new listener is attached on each bind, replacing the one left from the holder's
        // previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read when the tap happens, using the position captured at bind time.
                Intent intent = new Intent(activity, EClassDetailActivity.class);
                // This compiles only while EClassModel is Serializable. The model is stored under
                // the key "eclass".
                intent.putExtra("eclass",eClassList.get(position));
                activity.startActivity(intent);
            }
        });
        // The model passed on is the one captured at bind time; it is not read from the list
        // again.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((EClassActivity)activity).onDelete(eClassModel);
                // Consumed, so lifting the finger does not also open the detail screen.
                return true;
            }
        });

        holder.textDescription.setText(eClassModel.getFileDescription());

    }

    @Override
    public int getItemCount() {
        return eClassList.size();
    }

    /**
     * Replaces the list reference and rebinds every visible row, so the listeners capture the new
     * models.
     */
    public void updateData(ArrayList<EClassModel> eClassList) {
        this.eClassList = eClassList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView holidayDateMonth, textDescription, holidayDay, createdBy, className, holidayDate;
        VideoView img_homework;

        public ViewHolder(View view) {
            super(view);
            holidayDateMonth = view.findViewById(R.id.holidayDateMonth);
            textDescription = view.findViewById(R.id.textDescription);
            holidayDay = view.findViewById(R.id.holidayDay);
            createdBy = view.findViewById(R.id.createdBy);
            className = view.findViewById(R.id.className);
            img_homework = view.findViewById(R.id.img_homework_new);
            holidayDate = view.findViewById(R.id.holidayDate);
        }

    }
}
