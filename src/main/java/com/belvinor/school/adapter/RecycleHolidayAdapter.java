/*
 * Shows holiday entries in a RecyclerView, one item_holiday row per HolidayModel in the list it
 * was given. onCreateViewHolder inflates a row, and ViewHolder looks up its views once;
 * onBindViewHolder then fills in the start date, end date and reason for one position. Both dates
 * are shown as the raw strings from the model, and updateData swaps the whole list and redraws
 * every row.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.HolidayModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RecycleHolidayAdapter extends
        RecyclerView.Adapter<RecycleHolidayAdapter.ViewHolder> {

    /**
     * Read by onBindViewHolder and getItemCount; replaced as a whole by updateData and never
     * edited in place here.
     */
    private ArrayList<HolidayModel> holidayList;
    private Activity activity;

    public RecycleHolidayAdapter(Activity activity,
                                 ArrayList<HolidayModel> holidayList) {
        this.holidayList = holidayList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false, so RecyclerView rather than the inflater adds the row to the
        // parent; the parent is still passed so the layout params from the XML apply.
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.item_holiday, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Parses text in the pattern dd/MMM/yyyy, with the month name read in English.
     * Returns null when parsing fails; the stack trace is printed and nothing is thrown.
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
        HolidayModel holidayModel = holidayList.get(position);
        Calendar calendar = getDate(holidayModel.getHolidayStartDate());
        viewHolder.holidayFrom.setText(holidayModel.getHolidayStartDate());

        calendar = getDate(holidayModel.getHolidayEndDate());
        // The empty-string prefix turns the value into text, so a null end date is shown as
        // "null".
        viewHolder.holidayTo.setText("" + holidayModel.getHolidayEndDate());
        // Rows are recycled, so the end-date container is made visible on every bind instead of
        // keeping whatever state an earlier row left it in.
        viewHolder.toContainer.setVisibility(View.VISIBLE);

        viewHolder.HolidayName.setText(holidayModel.getReason());
    }

    @Override
    public int getItemCount() {
        return holidayList.size();
    }

    public void updateData(ArrayList<HolidayModel> holidayList) {
        this.holidayList = holidayList;
        // notifyDataSetChanged makes RecyclerView read getItemCount again and rebind every visible
        // row, without per-item animations.
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each field holds one findViewById result, so binding does not search the row again on
         * every scroll.
         */
        TextView holidayFrom, holidayTo, HolidayName;
        View toContainer;

        public ViewHolder(View view) {
            super(view);
            holidayFrom = view.findViewById(R.id.HolidayDateFrom);
            HolidayName = view.findViewById(R.id.HolidayName);
            holidayTo = view.findViewById(R.id.HolidayDateTo);
            toContainer = view.findViewById(R.id.ll_to_container);
        }
    }
}
