/*
 * Backs the home screen's grid of menu tiles: each HomeCategoryModel becomes one home_grid_item
 * cell showing its title and icon, and tapping a cell starts the activity chosen by the model's
 * menu action string. The adapter keeps the caller's list by reference, so updateDataList swaps in
 * a new list and redraws every cell. Several actions read the signed-in user from the ModelManager
 * singleton at tap time, either to choose between a list screen and a personal detail screen or to
 * pass the route id. That user model must therefore be loaded before any of those tiles is tapped.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.AbsentReportActivity;
import com.belvinor.school.AttandanceReportActivity;
import com.belvinor.school.EClassActivity;
import com.belvinor.school.FeeUsersListActivity;
import com.belvinor.school.GoogleClassRoomActivity;
import com.belvinor.school.HolidayActivity;
import com.belvinor.school.HomeWorkActivity;
import com.belvinor.school.LibraryUsersListActivity;
import com.belvinor.school.MarkAttandanceActivity;
import com.belvinor.school.NotificationDetailsActivity;
import com.belvinor.school.ParentTeacherMeating;
import com.belvinor.school.ProfileActivity;
import com.belvinor.school.R;
import com.belvinor.school.SyllabusActivityActivity;
import com.belvinor.school.TimeTableActivity;
import com.belvinor.school.TrackingMapsActivity;
import com.belvinor.school.UserBooksDetailsActivity;
import com.belvinor.school.UserListActivity;
import com.belvinor.school.UserPaymentDetailsActivity;
import com.belvinor.school.VehicleListActivity;
import com.belvinor.school.library.AdminLibraryDashboardActivity;
import com.belvinor.school.model.HomeCategoryModel;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.util.Utility;

import java.util.ArrayList;

public class HomeRecycleGridAdapter extends RecyclerView.Adapter<HomeRecycleGridAdapter.HomeViewHolder> {
    /**
     * An Activity rather than a plain Context, because it both inflates the cells and launches
     * every target screen through startActivity.
     */
    private Activity  context;
    /**
     * Held by reference and not copied, so changes the owner makes to this list appear only after
     * a notify call such as the one in updateDataList.
     */
    private ArrayList<HomeCategoryModel> dataList;
    public HomeRecycleGridAdapter(Activity context,ArrayList<HomeCategoryModel> dataList){
        this.context=context;
        this.dataList=dataList;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that RecyclerView adds the view itself, while passing the
        // parent still lets the item layout's own layout params apply.
        View view= LayoutInflater.from(context).inflate(R.layout.home_grid_item,parent,false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, final int position) {
        // Title and icon come from the same list entry that the click handler later reads for its
        // action, so label and destination stay in step.
        holder.textView.setText(dataList.get(position).getCatTitle());
        // The trailing 0 is forwarded unchanged to Utility.loadImage, which decides what it means.
        Utility.loadImage(context,dataList.get(position).getCatIconRes(),holder.imageView,0);
        // A new listener is set on every bind and replaces the one left by the holder's previous
        // row, so a recycled cell opens the screen of the row it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Matching is exact and case-sensitive, and the switch has no default, so an
                // action string with no case here makes the tap do nothing. Most cases pass the
                // tile's title under the "text" extra.
                switch (dataList.get(position).getMenuAction()) {
                    case "Profile":
                        Intent profileIntent = new Intent(context, ProfileActivity.class);
                        profileIntent.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(profileIntent);
                        break;

                    case "Transportation":

                         Intent transportIntent = new Intent(context, TrackingMapsActivity.class);
                        // Sends the signed-in user's route id, not the tile title, under the key
                        // "deviceId".
                        transportIntent.putExtra("deviceId", ModelManager.getInstance().getUserModel().getRouteId());
                        context.startActivity(transportIntent);

                        break;

                    case "BusLocations":

                        // Opens the vehicle list with the tile title and needs no user data,
                        // unlike Transportation, which goes straight to a map.
                        Intent busLocations = new Intent(context, VehicleListActivity.class);
                        busLocations.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(busLocations);

                        break;
                    case "Homework":
                        Intent homeworkIntent = new Intent(context, HomeWorkActivity.class);
                        homeworkIntent.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(homeworkIntent);
                        break;
                    case "AbsentReport":

                        Intent absent = new Intent(context, AbsentReportActivity.class);
                        absent.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(absent);
                        break;
                    case "Attendance":
                        Intent intent = new Intent(context, AttandanceReportActivity.class);
                        intent.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(intent);
                        break;
                    case "MarkAttendance":
                        Intent markAttandanceIntent = new Intent(context, MarkAttandanceActivity.class);
                        markAttandanceIntent.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(markAttandanceIntent);
                        break;
                    case "TimeTable":
                        Intent iTimeTable = new Intent(context, TimeTableActivity.class);
                        iTimeTable.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(iTimeTable);
                        break;

                    case "Syllabus":
                        Intent iSyllabus = new Intent(context, SyllabusActivityActivity.class);
                        iSyllabus.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(iSyllabus);
                        break;
                    case "Fee":


                        // Users for whom isCanViewClass is true get the list of users' fees
                        // together with the tile title. All others go directly to their own
                        // payment details, and that intent carries no extras.
                        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {

                            Intent feeIntent = new Intent(context, FeeUsersListActivity.class);
                            feeIntent.putExtra("text", dataList.get(position).getCatTitle());
                            context.startActivity(feeIntent);
                        } else {

                            // No "text" extra is sent on this branch, so the screen gets no title
                            // from the tile.
                            Intent fee = new Intent(context, UserPaymentDetailsActivity.class);
                            context.startActivity(fee);
                        }
                        break;
                    case "Library":

                        // Uses the same split as Fee: users with class access open the library
                        // admin dashboard, and everyone else sees only the books issued to them.
                        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {

                            Intent library = new Intent(context, AdminLibraryDashboardActivity.class);
                            library.putExtra("text", dataList.get(position).getCatTitle());
                            context.startActivity(library);
                        } else {

                            Intent userBook = new Intent(context, UserBooksDetailsActivity.class);

                            context.startActivity(userBook);
                        }

                        break;

                    case "Holiday":

                        Intent holiday = new Intent(context, HolidayActivity.class);
                        // Sends the fixed label "Holidays" instead of the tile's title, so
                        // renaming this tile does not change the heading sent here.
                        holiday.putExtra("text", "Holidays");
                        context.startActivity(holiday);
                        break;
                    case "PTM":

                        Intent ptm = new Intent(context, ParentTeacherMeating.class);
                        ptm.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(ptm);
                        break;
                    case "UserList":
                        Intent userList = new Intent(context, UserListActivity.class);
                        userList.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(userList);
                        break;
                    case "AlertReport":

                        // With class access this opens LibraryUsersListActivity with isAlert set
                        // to true, which reuses the user list for alerts. Otherwise it opens the
                        // user's own notification details with no extras.
                        if (ModelManager.getInstance().getUserModel().isCanViewClass()) {

                            Intent notiAlert = new Intent(context, LibraryUsersListActivity.class);
                            notiAlert.putExtra("text", dataList.get(position).getCatTitle());
                            notiAlert.putExtra("isAlert", true);
                            context.startActivity(notiAlert);
                        } else {

                            Intent userNoti = new Intent(context, NotificationDetailsActivity.class);
                            context.startActivity(userNoti);
                        }
                        break;
                    case "OnlineClass":

                        // The online class and e-class tiles both forward only the title; the
                        // screens they open are chosen by action, not by title.
                        Intent i = new Intent(context, GoogleClassRoomActivity.class);
                        i.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(i);
                        break;

                    case "Exam":
                         break;

                    case "EClass":

                         Intent eResources = new Intent(context, EClassActivity.class);
                        eResources.putExtra("text", dataList.get(position).getCatTitle());
                        context.startActivity(eResources);
                        break;
                    }


            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts whichever list is held now, which may be one swapped in by updateDataList.
        return dataList.size();
    }

    /**
     * Looks up the title and icon views once for each inflated cell, so later binds avoid calling
     * findViewById again.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        ImageView imageView;
       public HomeViewHolder(View view){
           super(view);
           textView=view.findViewById(R.id.title_item);
           imageView=view.findViewById(R.id.catIcon);
       }
    }

    /**
     * Replaces the list reference and redraws all cells. Because notifyDataSetChanged refreshes
     * everything, cells get no per-item animation, and any tap after this is resolved against the
     * new list.
     */
    public void updateDataList(ArrayList<HomeCategoryModel> dataList){
        this.dataList=dataList;
        notifyDataSetChanged();
    }
}
