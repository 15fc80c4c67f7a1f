package com.fendabex.drariria.core.offerwall.adv.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fendabex.drariria.util.ResId;

/**
 * An ImageView that, on API 21 and above, uses the "nps_bg_rounding" drawable as its background
 * and clips its content to the view outline, so the image takes that background's shape. Both
 * constructors apply this, and older versions get a plain ImageView.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
        setRoundedCorner(context);
    }

    private void setRoundedCorner(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground((GradientDrawable) context.getDrawable(ResId.getDrawableId(context, "nps_bg_rounding")));
            setClipToOutline(true);
        }
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRoundedCorner(context);
    }
}
