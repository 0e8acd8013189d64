/*
 * Binds one exhibitor row in a RecyclerView list. The constructor looks up the row's views once
 * and keeps the lookup sets and map taken from four feature objects. bind() then repaints the row
 * from an Exhibitor, its bookmark flag and a click callback. Because holders are reused for
 * different exhibitors, bind() sets visibility and background in both branches so earlier state
 * does not carry over. easyInflater() supplies the layout whose view ids the constructor looks up.
 */
package com.jalralor.showcase.ui1.exhibitor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.exhibitor.feature.AppointmentFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.BoothLabelFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.HighlightedExhibitorFeature;
import com.jalralor.showcase.ui1.exhibitor.feature.MarketPlaceFeature;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.HashSet;

public class v6ExhibitorViewHolder extends RecyclerView.ViewHolder {

    private ImageView marketPlaceIndicator, appointmentIndicator, bookmarkedIndicator;
    private TextView exhibitorBoothNumber, exhibitorCompany;
    private View clickableView;
    private int highlightedExhibitorColor = Exhibitor.DEFAULT_HIGHLIGHTED_EXHIBITOR_BACKGROUND_COLOR;
    private MarketPlaceFeature marketPlaceFeature;
    /**
     * These empty sets are replaced in the constructor by the sets the features return, and are
     * queried by exhibitor key id.
     */
    private HashSet<String> marketPlaceHash = new HashSet<>();
    private HashSet<String> highlightedExhibitorHash = new HashSet<>();
    private HashSet<String> appointmentExhibitorsHash = new HashSet<>();
    private HashMap<String, String> exhibitorWithCustomBoothLabelHashMap;

    /**
     * Runs once per holder, not once per row, so everything done here is shared by every exhibitor
     * this holder later binds.
     */
    public v6ExhibitorViewHolder(View itemView, HighlightedExhibitorFeature highlightedExhibitorFeature, MarketPlaceFeature marketPlaceFeature, AppointmentFeature appointmentFeature, BoothLabelFeature boothLabelFeature) {
        super(itemView);
        marketPlaceIndicator = itemView.findViewById(R.id.imageView_marketPlace_view_exhibitor);
        appointmentIndicator = itemView.findViewById(R.id.imageView_appointment_view_exhibitor);
        bookmarkedIndicator = itemView.findViewById(R.id.imageView_bookmark_view_exhibitor);
        exhibitorBoothNumber = itemView.findViewById(R.id.tv_booth_view_exhibitor);
        exhibitorCompany = itemView.findViewById(R.id.tv_company_view_exhibitor);
        clickableView = itemView.findViewById(R.id.click_view);

        highlightedExhibitorColor = highlightedExhibitorFeature.getHighlightedExhibitorColor();
        highlightedExhibitorHash = highlightedExhibitorFeature.getHighlightedExhibitorHashSet();
        this.marketPlaceFeature = marketPlaceFeature;
        marketPlaceHash = marketPlaceFeature.getMarketPlaceExhibitorHashSet();
        appointmentExhibitorsHash = appointmentFeature.getAppointmentExhibitorsHash();
        // The logo is loaded only when at least one market place exhibitor exists and a logo URL
        // is set; bind() later only shows or hides the indicator.
        if(marketPlaceHash.size() > 0 && marketPlaceFeature.getMarketPlaceLogoUrl() != null){
            Picasso.get().load(marketPlaceFeature.getMarketPlaceLogoUrl()).into(marketPlaceIndicator);
        }

        exhibitorWithCustomBoothLabelHashMap = boothLabelFeature.getExhibitorWithCustomBoothLabelHashMap();
    }


    private boolean isMarketPlaceExhibitor(String exhibitorKeyId) {
        return marketPlaceHash.contains(exhibitorKeyId);
    }

    private boolean isHighlightedExhibitor(String exhibitorKeyId) {
        return highlightedExhibitorHash.contains(exhibitorKeyId);
    }

    private boolean isAppointmentExhibitor(String exhibitorKeyId){
        return appointmentExhibitorsHash.contains(exhibitorKeyId);
    }

    public void bind(final Activity activity, final Exhibitor exhibitor, boolean isBookmarked, final v6ExhibitorAdapter.onItemClickCallBack onItemClickCallBack) {

        if (isBookmarked) {
            bookmarkedIndicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bookmark icon's space in the layout, while the appointment and
            // market place icons use GONE and collapse.
            bookmarkedIndicator.setVisibility(View.INVISIBLE);
        }

        String keyId = exhibitor.getKeyId();
        //set exhibitor background color
        if (isHighlightedExhibitor(keyId)) {
            itemView.setBackgroundColor(highlightedExhibitorColor);
        } else {
            itemView.setBackgroundColor(Exhibitor.DEFAULT_EXHIBITOR_WHITE_BACKGROUND_COLOR);
        }


        if (isAppointmentExhibitor(keyId)){
            appointmentIndicator.setVisibility(View.VISIBLE);
        } else { //no appoinment with this exhibitor
            appointmentIndicator.setVisibility(View.GONE);
        }

        //set exhibitor MarketPlace
        if (isMarketPlaceExhibitor(keyId)) {
            marketPlaceIndicator.setVisibility(View.VISIBLE);
            marketPlaceIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The landing page comes from the feature without the exhibitor as an
                    // argument, so every market place exhibitor opens the same page.
                    InAppWebBrowserActivity.openWithBrowser(activity, marketPlaceFeature.getMarketPlaceExhibitorLandingWebPage());
                }
            });

        } else {
            marketPlaceIndicator.setVisibility(View.GONE);
        }


        TextViewUtilsKt.displayIfNotNull(exhibitor.getName(), exhibitorCompany);


        // Hidden first and shown again only for a non-empty booth; getBooth() must not return
        // null, because equals() is called on its result.
        exhibitorBoothNumber.setVisibility(View.GONE);
        if(!exhibitor.getBooth().equals("")){
            String boothLabelText;
            // A custom label wins over the default. For example, a mapped label "Stand" with booth
            // "A12" gives "Stand : A12", and an unmapped exhibitor gives "Booth : A12".
            if(exhibitorWithCustomBoothLabelHashMap.containsKey(exhibitor.getKeyId())){
                boothLabelText = exhibitorWithCustomBoothLabelHashMap.get(exhibitor.getKeyId());
            } else {
                boothLabelText = "Booth";
            }

            TextViewUtilsKt.displayIfNotNull(boothLabelText + " : " + exhibitor.getBooth(), exhibitorBoothNumber);
            exhibitorBoothNumber.setVisibility(View.VISIBLE);
        }

        exhibitorCompany.setVisibility(View.VISIBLE);
        // The listener is replaced on every bind, so the callback receives the exhibitor currently
        // shown rather than one bound earlier.
        clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick(exhibitor);
            }
        });
    }

    public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the layout parameters resolve.
        return inflater.inflate(R.layout.view_holder_v6_exhibitor, parent, false);
    }


}
