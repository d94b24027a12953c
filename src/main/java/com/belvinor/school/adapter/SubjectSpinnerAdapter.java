/*
 * Supplies a Spinner with a "Select Subject" prompt at position 0 and then the subject names,
 * where spinner position p shows subject p - 1. Both the closed view and each dropdown row are
 * inflated fresh from class_spinner_item. The layout's root is cast directly to TextView, then
 * tinted with colorBelvinor and given the rounded background.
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
import com.belvinor.school.model.SubjectModel;

import java.util.ArrayList;

public class SubjectSpinnerAdapter extends ArrayAdapter<SubjectModel> {
    /**
     * The only data source. The superclass list stays empty because no objects are passed to
     * super.
     */
    private ArrayList<SubjectModel> subjectModels;
    private Context context;

    public SubjectSpinnerAdapter(Context context, ArrayList<SubjectModel> subjectModels) {
        super(context, R.layout.class_spinner_item);
        this.context = context;
        this.subjectModels = subjectModels;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Takes a list index, not a spinner position; getView and getDropDownView subtract one before
     * calling it.
     */
    @Override
    public SubjectModel getItem(int position) {
        return subjectModels.get(position);
    }


    /**
     * Adds one row for the prompt: 4 subjects give 5 spinner positions, and an empty list leaves
     * just the prompt.
     */
    @Override
    public int getCount() {
        return subjectModels.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The text is chosen before inflation, and position 0 never reaches getItem, which would
        // otherwise be called with -1.
        String text = (position == 0) ? "Select Subject" : getItem(position - 1).getSubjectName();

        View dropdownView = LayoutInflater.from(context).
                inflate(R.layout.class_spinner_item, parent, false);

        ((TextView) dropdownView).setTextColor(ContextCompat.getColor(context, R.color.colorBelvinor));
        dropdownView.setBackgroundResource(R.drawable.background_round_rect);
        ((TextView) dropdownView).setText(text);
        return dropdownView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String text = (position == 0) ? "Select Subject" : getItem(position - 1).getSubjectName();

        View dropdownView = LayoutInflater.from(context).
                inflate(R.layout.class_spinner_item, parent, false);

        ((TextView) dropdownView).setTextColor(ContextCompat.getColor(context, R.color.colorBelvinor));
        dropdownView.setBackgroundResource(R.drawable.background_round_rect);

        ((TextView) dropdownView).setText(text);
        return dropdownView;
    }
}
