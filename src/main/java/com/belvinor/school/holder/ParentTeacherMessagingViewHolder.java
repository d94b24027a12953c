/*
 * Binds one message row of a parent–teacher thread, showing its text, time, the first letter of
 * the creator's name and the creator's image. A long press asks the hosting PTMMessagingActivity
 * to delete the message, but only when the signed-in user created it. Plain taps go to an empty
 * click listener.
 */
package com.belvinor.school.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.PTMMessagingActivity;
import com.belvinor.school.R;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.PTMModel;
import com.belvinor.school.util.Utility;

public class ParentTeacherMessagingViewHolder extends BaseViewHolder {
    TextView messaging_item,message_time;
    ImageView circularImageView  ;
    TextView logoText   ;

    public ParentTeacherMessagingViewHolder(View itemView) {
        super(itemView);
        messaging_item = itemView.findViewById(R.id.messaging_item);
        logoText   = itemView.findViewById(R.id.userLogo);
        message_time = itemView.findViewById(R.id.message_time);
        circularImageView = itemView.findViewById(R.id.userProfileImage);

    }

    @Override
    public void bindView(final Context context, final PTMModel ptmModel) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(context instanceof PTMMessagingActivity){
                    // Only messages whose creator id matches the signed-in user's entity id from
                    // ModelManager reach performDelete; in any other context or for another
                    // author, nothing happens.
                    if(ptmModel.getCreatedBy() == ModelManager.getInstance().getUserModel().getUserEntityId())
                    ((PTMMessagingActivity)context).performDelete(ptmModel);
                }
                // Returning false leaves the long press unconsumed, so the view's other long-click
                // handling still runs after a delete request.
                return false;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        messaging_item.setText(ptmModel.getRequestMessage());
        message_time.setText(ptmModel.getCreatedDateString());
        // Shows the creator's initial, for example " sam " trims to "sam" and gives "S". The name
        // needs at least one non-space character, because substring(0,1) of an empty string
        // throws.
        logoText.setText(ptmModel.getCreatedByName().trim().toUpperCase().substring(0,1));
        // Passes a transparent colour resource as the fallback image for the creator's photo.
        Utility.loadImage(context,ptmModel.getCreatedByImage(),circularImageView,android.R.color.transparent);
    }
}
