/*
 * Lists users in a RecyclerView, one card per UserItemModel showing name, roll number, father
 * name, primary mobile and photo. The host sets an OnItemSelected listener to learn which card was
 * tapped. Tapping the photo instead opens ViewImageLarge with the name, the photo path and a flag
 * telling whether the path is a local file. updateSelectedItem swaps in an edited model and
 * redraws only its row, while UpdateUsers replaces the whole list.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.ViewImageLarge;
import com.belvinor.school.model.UserItemModel;
import com.belvinor.school.util.Utility;

import java.util.ArrayList;

public class StudentListRecycleAdapter extends RecyclerView.Adapter<StudentListRecycleAdapter.ViewHolder> {

    ArrayList<UserItemModel> userModels;
    Activity context;
    /**
     * May stay null, in which case card taps do nothing.
     */
    OnItemSelected onItemSelected;

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public StudentListRecycleAdapter(Activity context, ArrayList<UserItemModel> userModels) {
        this.context = context;
        this.userModels = userModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_student_layout, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserItemModel userModel = userModels.get(position);
        holder.title.setText(userModel.getUserFullName());
        holder.role.setText("Roll Number : " + userModel.getRollNo());
        // Father name text is set only when Utility.isNotNULL accepts it. Otherwise the view is
        // cleared, so a recycled row shows no other user's father.
        if (Utility.isNotNULL(userModel.getFatherName())) {
            holder.father.setText(" " + userModel.getFatherName());
        } else {
            holder.father.setText("");
        }
        holder.mobile.setText("Primary Mobile : " + userModel.getPrimaryMobile());

        // A local entry is decoded straight from its file path; BitmapFactory.decodeFile returns
        // null when the file cannot be decoded, which leaves the image view empty. Other entries
        // go through Utility.loadImage, which is also passed the launcher icon resource.
        if (userModel.isLocal()) {
            holder.imageView.setImageBitmap(BitmapFactory.decodeFile(userModel.getUserPhotoPath()));
        } else {
            Utility.loadImage(context, userModel.getUserPhotoPath(), holder.imageView, R.mipmap.ic_launcher);
        }
        // The roll number line is visible only when the role id is "5", compared ignoring case.
        // Its text is still set above for every user.
        holder.role.setVisibility(userModel.getUserRoleId().equalsIgnoreCase("5") ? View.VISIBLE : View.GONE);
        // The listener captures this row's model and the position as of this bind, and passes both
        // to onItemSelected.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelected != null) {
                    onItemSelected.onItemSelected(userModel, position);
                }
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the viewer the same values this row used: the name as title, the isLocal
                // flag and the photo path.
                Intent intent = new Intent(context, ViewImageLarge.class);
                intent.putExtra("title", userModel.getUserFullName());
                intent.putExtra("isLocal", userModel.isLocal());
                intent.putExtra("imgPath", userModel.getUserPhotoPath());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userModels.size();
    }

    /**
     * Scans every row and replaces each one whose entity id matches ignoring case, notifying only
     * that index. If several rows share the id, all of them are replaced; if none match, the list
     * is left untouched.
     */
    public void updateSelectedItem(UserItemModel updatedItem) {
        for (int index = 0; index < getItemCount(); index++) {
            if (userModels.get(index).getUserEntityId().equalsIgnoreCase(updatedItem.getUserEntityId())) {
                userModels.set(index, updatedItem);
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every row.
     */
    public void UpdateUsers(ArrayList<UserItemModel> userModels) {
        this.userModels = userModels;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host screen; positon is the adapter position captured when the row was
     * bound.
     */
    public interface OnItemSelected {
        void onItemSelected(UserItemModel userItemModel, int positon);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        TextView title, role, father, mobile;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Card clicks are attached to tv_main_card rather than to the whole item view.
            view = itemView.findViewById(R.id.tv_main_card);
            imageView = itemView.findViewById(R.id.img_profile);
            title = itemView.findViewById(R.id.tv_name);
            role = itemView.findViewById(R.id.tv_roll);
            father = itemView.findViewById(R.id.tv_fatherName);
            mobile = itemView.findViewById(R.id.tv_msisdn);
        }

    }
}
