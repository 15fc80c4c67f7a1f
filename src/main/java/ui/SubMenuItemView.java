/*
 * A centred TextView whose setCheck sets the flag and the look in one step, so getCheck always
 * matches what is shown. The accent colour comes from the current theme through
 * ResourceStyleUtils, and the gray from a fixed resource.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.fendabex.drariria.util.ResId;

/**
 * One sub-menu entry under the offerwall and history headers. The checked entry is bold and in the
 * theme's accent colour; the others are gray.
 */
public class SubMenuItemView extends TextView {
    private boolean checked;

    public SubMenuItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setCheck(false);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setCheck(boolean check) {
        this.checked = check;
        setTypeface(null, check ? Typeface.BOLD : Typeface.NORMAL);
        if (check) {
            // The accent colour is resolved at the time of this call, so a later theme change
            // shows only after setCheck runs again.
            setTextColor(ResourceStyleUtils.getColorByName(getContext(), "_accent"));
        } else {
            setTextColor(getResources().getColor(ResId.getColorId(getContext(), "nps_text_gray")));
        }
    }

    public boolean getCheck() {
        return checked;
    }
}
