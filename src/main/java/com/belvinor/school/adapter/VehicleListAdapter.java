/*
 * Lists vehicle location records in a RecyclerView, one row per VehicleItemDataModel. Each row
 * shows the location time text, the address, the GPS device name and the route name. Rows are
 * plain text with no click handling, and updateData swaps in a new list and redraws all rows.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.VehicleItemDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.ViewHolder> {

    /**
     * updateData replaces this list wholesale. The caller's list is kept by reference.
     */
    private ArrayList<VehicleItemDataModel> vehicleList;
    private Activity activity;

    public VehicleListAdapter(Activity activity, ArrayList<VehicleItemDataModel> vehicleList) {
        this.vehicleList = vehicleList;
        this.activity = activity;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.vehicle_list_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Parses day/abbreviated-month/four-digit-year text with the default locale. On a
     * ParseException it prints the trace and returns null, so any caller must check for null.
     */
    public Calendar getDate(String inputDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy");
        Date newDate = null;
        try {
            newDate = format.parse(inputDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(newDate);
            return cal;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each field is copied as-is from the model. The time arrives as preformatted text and does
     * not go through getDate.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final VehicleItemDataModel model = vehicleList.get(position);
        holder.time.setText(model.getLocationDateString());

        holder.location.setText(model.getValidAddress());
        holder.deviceNam.setText(model.getGPSDeviceName());
        holder.routeName.setText(model.getRouteName());

    }

    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

    /**
     * Takes the given list itself and refreshes all rows, since there is no item-level diff.
     */
    public void updateData(ArrayList<VehicleItemDataModel> vehicleList) {
        this.vehicleList = vehicleList;
        notifyDataSetChanged();
    }


    /**
     * Looks up the four text views once per holder. The field names differ from the view ids, so
     * check the id before reusing a field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView routeName,
                location,
                time,
                deviceNam;


        public ViewHolder(View view) {
            super(view);
            routeName = view.findViewById(R.id.tv_route_my_name);
            deviceNam = view.findViewById(R.id.tv_device_name);
            location = view.findViewById(R.id.tv_location_name);
            time = view.findViewById(R.id.tv_location_time);
        }
    }
}
