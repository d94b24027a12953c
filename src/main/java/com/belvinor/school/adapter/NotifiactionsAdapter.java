/*
 * Shows alert notifications as item_notification rows with the sender's name, the message, the
 * time and a reformatted date. The date arrives as text, getDate parses it into a Calendar, and
 * the Calendar is then printed as an upper-case weekday, day, month and year. The list is held by
 * reference and swapped through updateData.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.NotificationModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotifiactionsAdapter extends RecyclerView.Adapter<NotifiactionsAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<NotificationModel> notificationList;

    public NotifiactionsAdapter(Activity activity, ArrayList<NotificationModel> notificationList) {
        this.notificationList = notificationList;
        this.activity=activity;

    }

    @Override
    public NotifiactionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_notification, parent, false);
        return new NotifiactionsAdapter.ViewHolder(view);
    }

    /**
     * Parses "dd/MMM/yyyy" with English month names, as the server writes them. Returns null when
     * the text does not match.
     */
    public Calendar getDate(String date) {

        // A fresh SimpleDateFormat is made on each call because instances are not thread-safe.
        // Locale.ENGLISH keeps month abbreviations parsing the same on devices set to other
        // languages.
        SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
               Date reDate = null;

        try {
            reDate = inputFormat.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(reDate);


            return cal;

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Reached only when parsing fails, in which case the caller receives null.
        return null;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NotificationModel notificationModel = notificationList.get(position);

        // getDate returns null when the text does not match the "dd/MMM/yyyy" pattern.
        Calendar cal=getDate(notificationModel.getDateString());

        // HolidayName receives the sender's full name and PublisherName receives the alert
        // message.
        holder.HolidayName.setText(notificationModel.getUserFullName());
        holder.PublisherName.setText(notificationModel.getAlertMessage());
        holder.notiTime.setText(notificationModel.getTimeString());
       // Every specifier reads the same first argument: %1$ta gives the short weekday, td the
       // two-digit day, tb the short month and ty the two-digit year. The names come from the
       // device's default locale, unlike the English parse.
       holder.notiDate.setText(String.format("%1$ta %1$td %1$tb,%1$ty",cal).toUpperCase());
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView notiTime, HolidayName, notiDate, PublisherName;

        public ViewHolder(View itemView) {
            super(itemView);


            notiTime = itemView.findViewById(R.id.notiTime);

            HolidayName = itemView.findViewById(R.id.HolidayName);
            notiDate = itemView.findViewById(R.id.notiDate);
            PublisherName = itemView.findViewById(R.id.PublisherName);

        }
    }
    /**
     * Swaps the list reference and redraws every row.
     */
    public void updateData(ArrayList<NotificationModel> dataList){
        notificationList=dataList;
        notifyDataSetChanged();
    }
}
