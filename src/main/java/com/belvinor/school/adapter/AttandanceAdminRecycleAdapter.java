/*
 * Binds a list of users into cards that show name, roll number, father name and mobile. Tapping a
 * card reports the user and its position to an optional listener. The whole list can be swapped
 * through either of two identical methods, and a single user can be replaced in place, matched by
 * entity id. The list passed in is held by reference, so changes the caller makes to it show up
 * after a notify.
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
import com.belvinor.school.model.UserItemModel;
import com.belvinor.school.util.Utility;

import java.util.ArrayList;

public class AttandanceAdminRecycleAdapter extends RecyclerView.Adapter<AttandanceAdminRecycleAdapter.ViewHolder> {

    Activity context;
    ArrayList<UserItemModel> userModels;
    /**
     * Stays null until setOnItemSelected is called; until then taps are ignored.
     */
    OnItemSelected onItemSelected;

    public AttandanceAdminRecycleAdapter(Activity context, ArrayList<UserItemModel> userModels) {
        this.context = context;
        this.userModels = userModels;
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.attandance_item_view_admin, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final UserItemModel userModel = userModels.get(position);
        holder.title.setText(userModel.getUserFullName());
        holder.role.setText("Roll Number : " + userModel.getRollNo());
        // The father view shows the name when one is present, else it is cleared.
        if (Utility.isNotNULL(userModel.getFatherName())) {
            holder.father.setText("" + userModel.getFatherName());
        } else {
            holder.father.setText("");
        }
        holder.mobile.setText(userModel.getPrimaryMobile());
        // The roll-number line is shown only when the role id equals "5", ignoring case; for every
        // other role it is removed from the layout.
        holder.role.setVisibility(userModel.getUserRoleId().equalsIgnoreCase("5") ? View.VISIBLE : View.GONE);
        // A new listener is made on each bind and captures the model and position from that bind,
        // so it reports the row as it was when last bound.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemSelected != null) {
                    onItemSelected.onItemSelected(userModel, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return userModels.size();
    }

    /**
     * Swaps the held list reference and rebinds every row; UpdateUsers below does exactly the
     * same.
     */
    public void updatedData(ArrayList<UserItemModel> models) {
        this.userModels = models;
        notifyDataSetChanged();
    }

    /**
     * Compares entity ids ignoring case and replaces every matching row, notifying each one; for
     * example, ids "a1" and "A1" both match an incoming "A1".
     */
    public void updateSelectedItem(UserItemModel userModel) {
        for (int i = 0; i < getItemCount(); i++) {
            if (userModels.get(i).getUserEntityId().equalsIgnoreCase(userModel.getUserEntityId())) {
                userModels.set(i, userModel);
                notifyItemChanged(i);
            }
        }
    }

    public void UpdateUsers(ArrayList<UserItemModel> userModelArrayList) {
        this.userModels = userModelArrayList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        TextView title;
        TextView role, mobile, father;

        public ViewHolder(View itemView) {
            super(itemView);
            // Clicks attach to this inner card view, not to the item root, so taps outside the
            // card do nothing.
            view = itemView.findViewById(R.id.tv_main_card);
            imageView = itemView.findViewById(R.id.img_profile);
            title = itemView.findViewById(R.id.tv_name);
            role = itemView.findViewById(R.id.tv_roll);
            father = itemView.findViewById(R.id.tv_fatherName);
            mobile = itemView.findViewById(R.id.tv_msisdn);
        }
    }

    public interface OnItemSelected {
        void onItemSelected(UserItemModel userModel, int pos);
    }
}
