/*
 * Binds one row of the parent–teacher conversation list, and a tap opens PTMMessagingActivity for
 * that conversation. The title and avatar depend on the signed-in user's role id from
 * ModelManager: roles up to 3 see the student's name and image, and higher roles see the
 * teacher's.
 */
package com.belvinor.school.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.school.PTMMessagingActivity;
import com.belvinor.school.R;
import com.belvinor.school.model.ModelManager;
import com.belvinor.school.model.PTMModel;
import com.belvinor.school.util.Utility;

public class ParentTeacherViewHolder extends BaseViewHolder {

    TextView tvMessage,tvTitle;
    ImageView circularImageView ;

    public ParentTeacherViewHolder(View itemView) {
        super(itemView);
        circularImageView = itemView.findViewById(R.id.circularImageView);
        tvMessage = itemView.findViewById(R.id.tvMessage);
        tvTitle = itemView.findViewById(R.id.tvTitle);
    }
    @Override
    public void bindView(final Context context, final PTMModel ptmModel) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             Intent intent = new Intent(context ,PTMMessagingActivity.class);
                // The whole model is attached under the key "PTM", which is the name the receiving
                // activity must use to read it back.
                intent.putExtra("PTM",ptmModel);
                context.startActivity(intent);
            }
        });
        tvMessage.setText(ptmModel.getRequestMessage());
        // Roles up to 3 see the student, others see the teacher
        if(ModelManager.getInstance().getUserModel().getUserRoleId()<=3) {
            tvTitle.setText(ptmModel.getStudentName());

        }
        else {
            tvTitle.setText(ptmModel.getTeacherName());
        }
        // Uses the same role split as the title, written the other way round: role 4 or above
        // loads the teacher image and role 3 or below the student image, with ub__support_agent as
        // the fallback drawable.
        Utility.loadImage(context,ModelManager.getInstance().getUserModel().getUserRoleId()>3?ptmModel.getTeacherImage():ptmModel.getStudentImage(),circularImageView, R.drawable.ub__support_agent);


    }
}
