/*
 * Shows a header title above a description that arrives as HTML and is turned into plain text. The
 * two-argument setContent never hides the card, while the three-argument form hides it when the
 * description is null or empty after trimming.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;

public class CustomDetailCardSimpleText extends LinearLayout {
    private CustomDetailCardHeader customDetailCardHeader;
    private TextView descriptionTextView;
    private Context context;

    public CustomDetailCardSimpleText(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomDetailCardSimpleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomDetailCardSimpleText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_v6_basic_detail, this, true);
        customDetailCardHeader = findViewById(R.id.cv_c_header);
        descriptionTextView = findViewById(R.id.cv_tv_show_detail_description);
    }

    /**
     * Passes false, so the card stays visible even with no description.
     */
    public void setContent(String title, String description) {
        setContent(title, description, false);
    }

    public void setContent(String title, String description, boolean hideIfEmpty) {
        customDetailCardHeader.getHeaderTextView().setText(title);
        if (description != null) {
            // Puts a line break after each closing paragraph tag so that paragraphs stay
            // separated; for example "<p>A</p><p>B</p>" becomes "<p>A</p><br/><p>B</p><br/>"
            // before parsing.
            description = description.replace("</p>", "</p><br/>").trim();
            Spanned descriptionFinal = Html.fromHtml(description);
            // On API 24 and up the string is parsed again in compact mode, and that result
            // replaces the one from the legacy call above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                descriptionFinal = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
            }
            // toString drops all spans, so links and styling are lost and only the text is shown.
            descriptionTextView.setText(descriptionFinal.toString());
        }
        // Tests the trimmed string, so a description of only spaces also hides the card. A null
        // description leaves whatever text the view already had.
        if (hideIfEmpty && TextUtils.isEmpty(description)) {
            setVisibility(GONE);
        }
    }
}
