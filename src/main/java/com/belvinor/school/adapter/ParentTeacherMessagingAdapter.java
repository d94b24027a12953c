/*
 * Shows a conversation of PTMModel messages as a chat. Each row is classed by whether the current
 * user wrote it, and that class picks a right-aligned or left-aligned layout. getItemViewType runs
 * before onCreateViewHolder for a row, so the type it returns is the viewType received there. The
 * current user comes from the ModelManager singleton, which must already hold a user model before
 * any row is bound.
 */
package com.belvinor.school.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvinor.school.R;
import com.belvinor.school.holder.ParentTeacherMessagingViewHolder;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.PTMModel;

import java.util.ArrayList;

public class ParentTeacherMessagingAdapter extends RecyclerView.Adapter<ParentTeacherMessagingViewHolder> {

    private Context context;
    private ArrayList<PTMModel> dataList;


    public ParentTeacherMessagingAdapter(Context context, ArrayList<PTMModel> dataList){
        this.context = context;
        this.dataList = dataList;

    }

    @Override
    public ParentTeacherMessagingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

      // Type 1 gets the right-side layout, and any other value, including 2, gets the left one.
      if(viewType == 1)
          return new ParentTeacherMessagingViewHolder(LayoutInflater.from(context).inflate(R.layout.parent_teacher_messaging_item_right, viewGroup, false));

       else
          return new ParentTeacherMessagingViewHolder(LayoutInflater.from(context).inflate(R.layout.parent_teacher_messaging_item_left, viewGroup, false));

    }

    @Override
    public void onBindViewHolder(ParentTeacherMessagingViewHolder viewHolder, int position) {

        viewHolder.bindView(context,dataList.get(position));

    }

    // 1 = message written by the current user (right side), 2 = anyone else (left side)
    @Override
    public int getItemViewType(int position) {

    return (dataList.get(position).getCreatedBy() == ModelManager.getInstance().getUserModel().getUserEntityId()) ? 1: 2;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Swaps the list and redraws every row; view types are recomputed per position as rows rebind.
     */
    public void pudateData(ArrayList<PTMModel> dataList){
        this.dataList = dataList;
        notifyDataSetChanged();
    }

}
