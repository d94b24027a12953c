/*
 * Shows library issue records as book_item_layout cards with title, publisher, author, issue date,
 * the planned return date, and the borrower's name and group. Tapping a card opens
 * LibraryBookDetailActivity for that book. The list is held by reference and replaced as a whole
 * through updateData. Its layout and holder are the same as LibraryReturnBooksAdapter's; only the
 * source of the return date differs.
 */
package com.belvinor.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.school.LibraryBookDetailActivity;
import com.belvinor.school.R;
import com.belvinor.school.model.BookModel;

import java.util.ArrayList;

public class LibraryBooksAdapter extends RecyclerView.Adapter<LibraryBooksAdapter.LibraryBookHolder>{
    /**
     * The constructor overwrites this initial empty list, so the field holds whatever list the
     * caller passed in.
     */
    private ArrayList<BookModel> bookList = new ArrayList<>();
    private final Context context;
    public LibraryBooksAdapter(Context context,ArrayList<BookModel> bookList){
        this.bookList=bookList;
        this.context=context;
    }

    /**
     * Swaps the reference and redraws every row; callers can pass a new list, or the same list
     * after changing it.
     */
    public void updateData(ArrayList<BookModel> bookList){
        this.bookList=bookList;
        notifyDataSetChanged();
    }

    @Override
    public LibraryBookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LibraryBookHolder(LayoutInflater.from(context).inflate(R.layout.book_item_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(LibraryBookHolder holder, int position) {
        // Declared final so the click listener below captures this bind's model, rather than
        // looking up a position later.
        final BookModel bookModel = bookList.get(position);
        holder.book_name.setText(bookModel.getTitle());
        holder.tv_publisher.setText(bookModel.getPublisher());
        holder.tv_auther.setText(bookModel.getAuthor());
        holder.tv_issue_date_name.setText(bookModel.getDateofIssueString());
        holder.tv_return_date.setVisibility(View.GONE);
        holder.tv_return_date_name.setVisibility(View.GONE);
        holder.tv_return_date.setVisibility(View.VISIBLE);
        holder.tv_return_date_name.setVisibility(View.VISIBLE);
        // The planned return date from getDateofReturnString goes into tv_return_date_name, while
        // tv_return_date is only made visible and its text is never set here.
        holder.tv_return_date_name.setText(bookModel.getDateofReturnString());
        // The " - " suffix joins the user name to the group name shown in the next view, so the
        // two read as one line.
        holder.tv_issue_user.setText(bookModel.getUserFullName()+" - ");
        holder.tv_issue_user_name.setText(bookModel.getUserGroupName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, LibraryBookDetailActivity.class);
                // The whole BookModel travels in the intent under the key "BookModel", so it must
                // remain Parcelable or Serializable for putExtra to accept it.
                intent.putExtra("BookModel",bookModel);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    /**
     * Looks up all eight text views once for each inflated card.
     */
    class LibraryBookHolder extends RecyclerView.ViewHolder{
        TextView book_name,tv_publisher,tv_auther,tv_issue_date_name,tv_return_date,tv_return_date_name,tv_issue_user,tv_issue_user_name;
        public LibraryBookHolder(View itemView){
            super(itemView);
            book_name= itemView.findViewById(R.id.book_name);
            tv_publisher= itemView.findViewById(R.id.tv_publisher);
            tv_auther= itemView.findViewById(R.id.tv_auther);
            tv_issue_date_name= itemView.findViewById(R.id.tv_issue_date_name);
            tv_return_date= itemView.findViewById(R.id.tv_return_date);
            tv_return_date_name= itemView.findViewById(R.id.tv_return_date_name);
            tv_issue_user= itemView.findViewById(R.id.tv_issue_user);
            tv_issue_user_name= itemView.findViewById(R.id.tv_issue_user_name);
        }
    }
}
