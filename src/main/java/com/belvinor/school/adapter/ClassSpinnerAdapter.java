/*
 * Backs a class spinner whose first row is a fixed "Select Class/Group" prompt followed by one row
 * per ClassNameModel. Spinner position n greater than 0 maps to list index n-1. The collapsed view
 * and the drop-down view are built the same way and inflate a fresh row each time, without reusing
 * convertView.
 */
package com.belvinor.school.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.ClassNameModel;

import java.util.ArrayList;

public class ClassSpinnerAdapter extends ArrayAdapter<ClassNameModel> {

    private ArrayList<ClassNameModel> classNameModels;
    private Context context;

    public ClassSpinnerAdapter(Context context, ArrayList<ClassNameModel> classNameModels) {
        // Super is given no list, so the item count and the items come only from the overrides
        // below.
        super(context, R.layout.class_spinner_item);
        this.context = context;
        this.classNameModels = classNameModels;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Indexes the raw list with no offset, so a caller holding spinner position p must pass p-1;
     * position 0 is the prompt and has no item.
     */
    @Override
    public ClassNameModel getItem(int position) {
        return classNameModels.get(position);
    }

    // One extra row for the "Select Class/Group" placeholder at position 0
    @Override
    public int getCount() {
        return classNameModels.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemVIew = LayoutInflater.from(context).inflate(R.layout.class_spinner_item, parent, false);
        TextView tvspinneritem = ((TextView) itemVIew);
        tvspinneritem.setTextColor(ContextCompat.getColor(context, R.color.colorBelvinor));
        itemVIew.setBackgroundResource(R.drawable.background_round_rect);
        // Example: spinner position 1 shows the group name of list element 0, and position 0 shows
        // the prompt text.
        tvspinneritem.setText(position == 0 ? "Select Class/Group" : getItem(position - 1).getGroupName());
        return itemVIew;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View itemVIew = LayoutInflater.from(context).inflate(R.layout.class_spinner_item, parent, false);
        TextView tvspinneritem = ((TextView) itemVIew);
        tvspinneritem.setTextColor(ContextCompat.getColor(context, R.color.colorBelvinor));
        itemVIew.setBackgroundResource(R.drawable.background_round_rect);
        tvspinneritem.setText(position == 0 ? "Select Class/Group" : getItem(position - 1).getGroupName());
        return itemVIew;
    }
}
