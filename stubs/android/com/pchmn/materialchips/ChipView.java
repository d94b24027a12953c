// Stand-in for the materialchips library's ChipView: a small chip made of a label and, when
// deletable, a "✕" delete control whose click runs the listener given to setOnDeleteClicked.
// Only the members the app calls, plus getLabel() for tests. The delete control carries the
// content description "Delete <label>" so a test can find it like a user would.
package com.pchmn.materialchips;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChipView extends LinearLayout {

    private final TextView label;
    private final TextView delete;

    public ChipView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(8);
        setPadding(dp(12), dp(4), pad, dp(4));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(4), dp(4), dp(4), dp(4));
        setLayoutParams(lp);

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setSingleLine(true);
        addView(label);

        delete = new TextView(context);
        delete.setText("\u2715");
        delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        delete.setPadding(pad, 0, 0, 0);
        delete.setClickable(true);
        delete.setVisibility(GONE);
        addView(delete);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows or hides the delete control. */
    public void setDeletable(boolean deletable) {
        delete.setVisibility(deletable ? VISIBLE : GONE);
    }

    public void setLabelColor(int color) {
        label.setTextColor(color);
        delete.setTextColor(color);
    }

    public void setLabel(String text) {
        label.setText(text);
        delete.setContentDescription("Delete " + text);
    }

    public String getLabel() {
        return label.getText().toString();
    }

    /** Clicking the delete control calls this listener with the control as the view. */
    public void setOnDeleteClicked(View.OnClickListener listener) {
        delete.setOnClickListener(listener);
    }
}
