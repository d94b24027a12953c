/*
 * Abstract RecyclerView row holder: subclasses look up their views in the constructor and fill
 * them from a PTMModel in bindView.
 */
package com.belvinor.school.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvinor.school.model.PTMModel;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(Context context, PTMModel ptmModel);
}
