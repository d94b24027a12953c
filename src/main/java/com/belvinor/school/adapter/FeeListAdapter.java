/*
 * Binds one fee installment per row: due date, installment, academic year, total, and a paid or
 * pending state derived from the paid status. Rows whose status is not "Unpaid" also show the
 * payment date, the paid amount and the remainder. Unpaid rows show the total as the remainder.
 * The receipt button opens a server report for the fee's collection id in whatever app handles the
 * view intent. The pay button starts PaymentGatewayActivity with the FeeModel attached. The list
 * is replaced wholesale through updateData.
 */
package com.belvinor.school.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.R;
import com.belvinor.school.application.BelvinorSchoolApp;
import com.belvinor.school.model.FeeModel;
import com.belvinor.school.paymentgateway.PaymentGatewayActivity;
import com.belvinor.school.util.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FeeListAdapter extends RecyclerView.Adapter<FeeListAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<FeeModel> feeList;

    public FeeListAdapter(Activity activity, ArrayList<FeeModel> feeList) {
        this.feeList = feeList;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_fee_layout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Expects day/abbreviated month/four-digit year, with the month name read in English, as the
     * server writes it. Returns null when the text does not parse.
     */
    public Calendar getDate(String dateTime) {
        // A new formatter is built on each call, and the fixed English locale keeps month names
        // parsing the same on devices set to other languages.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        try {
            Date parseDate = formatter.parse(dateTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parseDate);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FeeModel feeModel = feeList.get(position);
        Calendar date = getDate(feeModel.getPaymentDueDate());
        // Prints abbreviated weekday, two-digit day, abbreviated month and two-digit year in the
        // default locale, then uppercases it; if the due date did not parse, each conversion
        // prints null and the title reads NULL NULL NULL,NULL.
        holder.tv_due_date_title.setText(String.format("%1$ta %1$td %1$tb,%1$ty", date).toUpperCase());
        holder.tv_installment.setText(feeModel.getInstallment());
        holder.tv_acadmic.setText(feeModel.getAcademicYearName());
        holder.tv_total.setText("\u20B9 " + feeModel.getTotalAmount());
        // Any status other than "Unpaid", ignoring case, is treated as paid and shows the payment
        // and remainder sections.
        if (!feeModel.getPaidStatus().equalsIgnoreCase("Unpaid")) {
            Calendar paymentDate = getDate(feeModel.getPaymentDate());
            holder.HolidayDateTo.setText(String.format("%1$ta %1$td %1$tb,%1$ty", paymentDate).toUpperCase());
            holder.tv_paid.setText("\u20B9 " + feeModel.getPaidAmount());
            holder.ll_to_container.setVisibility(View.VISIBLE);
            holder.ll_paid.setVisibility(View.VISIBLE);
            holder.tv_remain.setText("\u20B9 " + feeModel.getRemainAmount());
        } else {
            // With nothing paid, the remainder shown is the full total.
            holder.tv_remain.setText("\u20B9 " + feeModel.getTotalAmount());
            holder.ll_to_container.setVisibility(View.GONE);
            holder.ll_paid.setVisibility(View.GONE);
        }
        holder.submitted_icon.setVisibility(View.VISIBLE);
        // True once the current time is after the parsed due date, which has no time of day; false
        // when the due date does not parse.
        boolean pastDue = date != null && Calendar.getInstance().compareTo(date) > 0;
        boolean unpaid = feeModel.getPaidStatus().equalsIgnoreCase("Unpaid");
        holder.submitted_icon.setColorFilter(ContextCompat.getColor(activity, unpaid ? R.color.colorPrimary : R.color.Present));
        holder.submitted_icon.setImageResource(unpaid ? R.drawable.ic_pending : R.drawable.ic_paid);
        // The icon is hidden only for an unpaid fee whose due date has not passed; an overdue
        // unpaid fee shows the pending icon in the primary color, and a paid fee shows the paid
        // icon.
        holder.submitted_icon.setVisibility(!pastDue && unpaid ? View.GONE : View.VISIBLE);
        // Pay now appears only when the fee allows gateway payment and is still unpaid.
        holder.payNow.setVisibility(feeModel.getPaymentGetway() && unpaid ? View.VISIBLE : View.GONE);
        // The receipt button needs both a collection id and a status other than "Unpaid".
        holder.downloadReciept.setVisibility(Utility.isNotNULL(feeModel.getFeeCollectionId()) && !unpaid ? View.VISIBLE : View.GONE);
        holder.downloadReciept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent();
                myIntent.setAction(Intent.ACTION_VIEW);
                // The report address is the app's host address followed by the receipt path and
                // the collection id.
                myIntent.setData(Uri.parse(BelvinorSchoolApp.HOST_ADDRESS + "/PrintReport?ReportName=appReceipt&FeeCollectionId=" + feeModel.getFeeCollectionId()));
                activity.startActivity(myIntent);
            }
        });
        holder.payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent payNowIntent = new Intent(activity, PaymentGatewayActivity.class);
                payNowIntent.putExtra("email", "test");
                payNowIntent.putExtra("mobileNumber", "test");
                payNowIntent.putExtra("FeeModel", feeModel);
                activity.startActivity(payNowIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return feeList.size();
    }

    /**
     * Keeps the given list by reference and rebinds all rows.
     */
    public void updateData(ArrayList<FeeModel> feeList) {
        this.feeList = feeList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_installment;
        Button payNow, downloadReciept;
        TextView tv_due_date_title, tv_acadmic, HolidayDateTo, tv_total;
        ImageView submitted_icon;
        TextView tv_paid, tv_remain;
        View ll_paid, ll_to_container;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_installment = itemView.findViewById(R.id.tv_installment);
            payNow = itemView.findViewById(R.id.payNow);
            downloadReciept = itemView.findViewById(R.id.downloadReciept);
            tv_due_date_title = itemView.findViewById(R.id.tv_due_date_title);
            tv_acadmic = itemView.findViewById(R.id.tv_acadmic);
            HolidayDateTo = itemView.findViewById(R.id.HolidayDateTo);
            tv_total = itemView.findViewById(R.id.tv_total);
            submitted_icon = itemView.findViewById(R.id.submitted_icon);
            // Starts hidden; every bind then sets its visibility again.
            submitted_icon.setVisibility(View.GONE);
            tv_paid = itemView.findViewById(R.id.tv_paid);
            ll_to_container = itemView.findViewById(R.id.ll_to_container);
            ll_paid = itemView.findViewById(R.id.ll_paid);
            tv_remain = itemView.findViewById(R.id.tv_remain);
        }
    }
}
