/*
 * Shows a row with an icon and a caption that opens a web link when tapped. Only the four-argument
 * constructor stores these values and inflates the layout. The other constructors, used for XML
 * inflation, leave the view empty, with no children and no click handling.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

public class SocialMediaLinkView extends LinearLayout {

    private Drawable icon;

    private String displayText;

    private String link;

    /**
     * The fields must be assigned before init, because init reads them to fill the inflated views.
     */
    public SocialMediaLinkView(Context context, Drawable drawable, String displayText, String link) {
        super(context);
        this.icon = drawable;
        this.displayText = displayText;
        this.link = link;
        init(context);
    }

    public SocialMediaLinkView(Context context) {
        super(context);
    }

    public SocialMediaLinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialMediaLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context) {
        // Passing this as the root attaches the layout's children to this view, so the returned
        // view is this row itself.
        final View view = View.inflate(context, R.layout.v_social_media_link, this);

        final TextView textView = (TextView) view.findViewById(R.id.text_social_media_link);
        final ImageView imageView = (ImageView) view.findViewById(R.id.icon_social_media);

        textView.setText(displayText);
        imageView.setImageDrawable(icon);

        // Clicks anywhere on the row pass through Transformers.applySingleClick() before the
        // stored link is launched with the constructor's context.
        RxView.clicks(view)
                .compose(Transformers.applySingleClick())
                .subscribe(v -> Utilities.launchWebLinkIntent(context, link));
    }
}
