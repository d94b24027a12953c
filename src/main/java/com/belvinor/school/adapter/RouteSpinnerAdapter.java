/*
 * Feeds a Spinner with a prompt row and then one row per route. Each row is built from
 * route_spinner_item and filled with the driver, vehicle and route name from the RouteModel list.
 * getCount, getItem and both view methods share one offset: getCount adds one for the prompt, and
 * the view methods subtract one before they call getItem. The closed spinner view and the dropdown
 * rows are built by identical code, so a change to one usually needs the same change in the other.
 */
package com.belvinor.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.RouteModel;

import java.util.ArrayList;

/**
 * Spinner adapter whose position 0 is a "Select Route" prompt row. Spinner position p (p ≥ 1)
 * shows route p - 1 from routeModels.
 */
public class RouteSpinnerAdapter extends ArrayAdapter<RouteModel> {
    /**
     * This field is the only data source. The superclass's own item list stays empty because the
     * constructor passes it no objects, and this field keeps the caller's list by reference.
     */
    private ArrayList<RouteModel> routeModels;
    private Context context;

    public RouteSpinnerAdapter(Context context, ArrayList<RouteModel> routeModels) {
        super(context, R.layout.route_spinner_item);
        this.context = context;
        this.routeModels = routeModels;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Takes an index into routeModels, not a spinner position; an index equal to the list size
     * throws IndexOutOfBoundsException. That is why the view methods pass position - 1 here.
     */
    @Override
    public RouteModel getItem(int position) {
        return routeModels.get(position);
    }


    /**
     * Adds one row for the prompt: with 3 routes the spinner has positions 0 to 3, and an empty
     * list still yields the prompt row alone.
     */
    @Override
    public int getCount() {
        return routeModels.size() + 1;
    }


    /**
     * Inflates a fresh row on every call and ignores convertView. Both branches set all three
     * optional views explicitly, so a row never depends on the layout's default visibility.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View dropdownView = LayoutInflater.from(context).
                inflate(R.layout.route_spinner_item, parent, false);

        dropdownView.setBackgroundResource(R.drawable.background_round_rect);

        // For the prompt row, the driver, vehicle and car image are removed from the layout,
        // leaving only the route name text that is set after the branch.
        if (position == 0) {
            dropdownView.findViewById(R.id.tv_route_driver).setVisibility(View.GONE);
            dropdownView.findViewById(R.id.tv_route_vehicle).setVisibility(View.GONE);
            dropdownView.findViewById(R.id.image_car).setVisibility(View.GONE);

        } else {
            // For position 2, this branch shows the driver and vehicle of route index 1.
            dropdownView.findViewById(R.id.tv_route_driver).setVisibility(View.VISIBLE);
            dropdownView.findViewById(R.id.tv_route_vehicle).setVisibility(View.VISIBLE);
            dropdownView.findViewById(R.id.image_car).setVisibility(View.VISIBLE);
            ((TextView) dropdownView.findViewById(R.id.tv_route_driver)).
                    setText(getItem(position - 1).getDriver());
            ((TextView) dropdownView.findViewById(R.id.tv_route_vehicle)).
                    setText(getItem(position - 1).getVehicle());
        }

        ((TextView) dropdownView.findViewById(R.id.tv_route_name)).
                setText(position == 0 ? "Select Route" : getItem(position - 1).getRouteName());
        return dropdownView;
    }

    /**
     * Produces the same row as getView, here for each entry of the opened dropdown list.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropdownView = LayoutInflater.from(context).
                inflate(R.layout.route_spinner_item, parent, false);

        dropdownView.setBackgroundResource(R.drawable.background_round_rect);


        if (position == 0) {
            dropdownView.findViewById(R.id.tv_route_driver).setVisibility(View.GONE);
            dropdownView.findViewById(R.id.tv_route_vehicle).setVisibility(View.GONE);
            dropdownView.findViewById(R.id.image_car).setVisibility(View.GONE);
        } else {

            dropdownView.findViewById(R.id.tv_route_driver).setVisibility(View.VISIBLE);
            dropdownView.findViewById(R.id.tv_route_vehicle).setVisibility(View.VISIBLE);
            dropdownView.findViewById(R.id.image_car).setVisibility(View.VISIBLE);
            ((TextView) dropdownView.findViewById(R.id.tv_route_driver)).
                    setText(getItem(position - 1).getDriver());
            ((TextView) dropdownView.findViewById(R.id.tv_route_vehicle)).
                    setText(getItem(position - 1).getVehicle());
        }

        ((TextView) dropdownView.findViewById(R.id.tv_route_name)).
                setText(position == 0 ? "Select Route" : getItem(position - 1).getRouteName());


        return dropdownView;
    }
}
