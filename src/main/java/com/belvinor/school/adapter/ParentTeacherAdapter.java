/*
 * Shows a list of PTMModel entries in a RecyclerView. Each row inflates the same item layout, and
 * ParentTeacherViewHolder fills it from the entry at that position. The adapter keeps a reference
 * to the caller's list rather than a copy, so edits to that list appear only after a notify;
 * pudateData swaps in a new list and redraws.
 */
package com.belvinor.school.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvinor.school.R;
import com.belvinor.school.holder.ParentTeacherViewHolder;
import com.belvinor.school.model.PTMModel;

import java.util.ArrayList;

public class ParentTeacherAdapter extends RecyclerView.Adapter<ParentTeacherViewHolder> {
private Context context;
private ArrayList<PTMModel> dataList;


public ParentTeacherAdapter(Context context, ArrayList<PTMModel> dataList){
    this.context = context;
    this.dataList = dataList;

}

    @Override
    public ParentTeacherViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ParentTeacherViewHolder(LayoutInflater.from(context).inflate(R.layout.parent_teacher_item_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ParentTeacherViewHolder viewHolder, int position) {

    viewHolder.bindView(context,dataList.get(position));

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Replaces the whole list. notifyDataSetChanged then makes the RecyclerView rebind every
     * visible row, because no finer-grained change events are sent.
     */
    public void pudateData(ArrayList<PTMModel> dataList){
    this.dataList = dataList;
    notifyDataSetChanged();
    }

}
