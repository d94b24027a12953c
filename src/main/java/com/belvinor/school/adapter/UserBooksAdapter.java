/*
 * Shows a user's borrowed books in a RecyclerView, reusing the item_holiday row layout. The
 * holiday date fields hold the issue and return dates, and the holiday name field holds the book
 * title. The ViewHolder constructor fixes the visibilities that are the same for every book.
 * onBindViewHolder then shows or hides the return-date block and the returned block for each book.
 * updateData swaps in a new list and redraws every row.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.model.UserBookModel;
import com.belvinor.school.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UserBooksAdapter extends RecyclerView.Adapter<UserBooksAdapter.ViewHolder> {

    /**
     * updateData replaces this list. The caller's list is kept by reference.
     */
    private ArrayList<UserBookModel> bookList;
    private Activity activity;

    public UserBooksAdapter(Activity activity, ArrayList<UserBookModel> bookList) {
        this.bookList = bookList;
        this.activity = activity;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_holiday, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Parses day/abbreviated-month/four-digit-year text, reading the month name in the default
     * locale. On a ParseException it prints the trace and returns null, so callers must handle
     * null.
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

        final UserBookModel model = bookList.get(position);

        // Concatenating with "" yields a String, and a null issue date is displayed as the text
        // "null".
        holder.issueDate.setText("" + model.getDateofIssue());

        // Because of the concatenation, isNotNULL never receives null: a null return date arrives
        // as the text "null", so whether the block is shown then rests on how isNotNULL treats
        // that text. When the block is hidden, returnDate keeps whatever text it had before.
        if (Utility.isNotNULL("" + model.getDateofReturn())) {
            holder.returnDate.setText(model.getDateofReturn());
            holder.toContainer.setVisibility(View.VISIBLE);
        } else {
            holder.toContainer.setVisibility(View.GONE);
        }

        holder.HolidayName.setText(model.getTitle());
        holder.PublisherName.setText(model.getPublisherName());

        // For a book not yet returned, the actual-return block and the submitted icon are hidden,
        // because a recycled holder may still show them from a returned book.
        if (!model.isReturned()) {
            holder.ll_return_container.setVisibility(View.GONE);
            holder.submitted_icon.setVisibility(View.GONE);
            holder.submitted_icon.setVisibility(View.GONE);
        } else {

            holder.ll_return_container.setVisibility(View.VISIBLE);
            holder.submitted_icon.setVisibility(View.VISIBLE);
            holder.UserReturnDate.setText("" + model.getActualDateofReturn());
            // MULTIPLY tints the icon with the Present colour while keeping its shape.
            holder.submitted_icon.setColorFilter(ContextCompat.getColor(activity,
                    R.color.Present), PorterDuff.Mode.MULTIPLY);
            // Inside this branch isReturned() is true, so to_date_resource is the background that
            // gets applied.
            holder.return_state.setBackgroundResource(model.isReturned() ? R.drawable.to_date_resource :
                    R.drawable.from_date_resource);

        }
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    public void updateData(ArrayList<UserBookModel> bookList) {
        this.bookList = bookList;
        notifyDataSetChanged();
    }


    /**
     * Field names follow the holiday layout this row borrows; issueDate and returnDate sit in the
     * from and to date slots.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView issueDate,
                HolidayName,
                returnDate,
                UserReturnDate,
                PublisherName;

        ImageView submitted_icon;
        View toContainer;
        View ll_return_container;
        View return_state;

        public ViewHolder(View view) {
            super(view);
            issueDate = view.findViewById(R.id.HolidayDateFrom);
            HolidayName = view.findViewById(R.id.HolidayName);
            returnDate = view.findViewById(R.id.HolidayDateTo);
            UserReturnDate = view.findViewById(R.id.ReturnDateByUser);
            PublisherName = view.findViewById(R.id.PublisherName);
            submitted_icon = view.findViewById(R.id.submitted_icon);
            toContainer = view.findViewById(R.id.ll_to_container);
            ll_return_container = view.findViewById(R.id.ll_return_container);
            return_state = view.findViewById(R.id.return_state);

            // These visibilities are set once per holder rather than on each bind, so they hold
            // for every book. submitted_icon starts hidden until a returned book shows it.
            PublisherName.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_return_date_actual).setVisibility(View.VISIBLE);
            view.findViewById(R.id.return_date_bullet).setVisibility(View.GONE);
            view.findViewById(R.id.tv_issue_date).setVisibility(View.VISIBLE);
            view.findViewById(R.id.issue_date_bullet).setVisibility(View.GONE);
            submitted_icon.setVisibility(View.GONE);
        }
    }
}
