/*
 * Shows the account's siblings in a RecyclerView and lets a tap switch which one is active. The
 * active choice lives on the user model held by the ModelManager singleton, not in this adapter.
 * Binding reads that model's active sibling id to decide whether a row's check icon shows. A tap
 * writes the sibling's id, name, photo, group, mobile and roll number onto that model and then
 * redraws every row.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.SiblingModel;
import com.belvinor.school.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SiblingListAdapter extends RecyclerView.Adapter<SiblingListAdapter.ViewHolder> {

    /**
     * updateData replaces this list wholesale. The caller's list is kept by reference.
     */
    private ArrayList<SiblingModel> siblingList;
    private Activity activity;

    public SiblingListAdapter(Activity activity, ArrayList<SiblingModel> siblingList) {
        this.siblingList = siblingList;
        this.activity = activity;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.sibling_item_layout, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Parses slash-separated text made of a two-digit day, an abbreviated month name and a
     * four-digit year, reading the month in the default locale. On a ParseException it prints the
     * stack trace and returns null, so callers must check for null.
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

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SiblingModel siblingModel = siblingList.get(position);

        holder.className.setText(siblingModel.getUserGroupName());
        holder.userName.setText(siblingModel.getUserFullName());

        Utility.loadImage(activity, siblingModel.getUserPhotoPath(), holder.imageView, R.mipmap.ic_launcher);

        // The id match ignores case, and a null active sibling id makes equalsIgnoreCase return
        // false, which hides the icon. INVISIBLE keeps the icon's space, so selected and
        // unselected rows have the same layout.
        holder.selectedIon.setVisibility(siblingModel.getUserEntityId().
                equalsIgnoreCase(ModelManager.getInstance().getUserModel().
                        getActiveSiblingId()) ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies all six fields so the shared user model describes the chosen sibling as a
                // whole, not just its id.
                ModelManager.getInstance().getUserModel().setActiveSiblingId(siblingModel.getUserEntityId());
                ModelManager.getInstance().getUserModel().setUserFullName(siblingModel.getUserFullName());
                ModelManager.getInstance().getUserModel().setUserPhotoPath(siblingModel.getUserPhotoPath());
                ModelManager.getInstance().getUserModel().setClassName(siblingModel.getUserGroupName());
                ModelManager.getInstance().getUserModel().setPrimaryMobile(siblingModel.getPrimaryMobile());
                ModelManager.getInstance().getUserModel().setRollNo(siblingModel.getRollNo());
                // A full refresh is used instead of a single-item change because the previously
                // selected row must also rebind to hide its icon.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return siblingList.size();
    }

    public void updateData(ArrayList<SiblingModel> siblingList) {
        this.siblingList = siblingList;
        notifyDataSetChanged();
    }


    /**
     * Looks up the four child views once per holder, so each bind reuses them instead of calling
     * findViewById again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView userName, className;
        ImageView imageView;
        ImageView selectedIon;

        public ViewHolder(View view) {
            super(view);
            className = view.findViewById(R.id.tv_class_name);
            userName = view.findViewById(R.id.tv_userName);
            imageView = view.findViewById(R.id.img_profile);
            selectedIon = view.findViewById(R.id.img_active);
        }
    }
}
