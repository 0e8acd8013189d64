/*
 * A compound view that shows one exhibitor's logo, name, booth, address, contact and a marketplace
 * badge. initializeViews inflates the layout into this LinearLayout and caches its children. bind
 * fills them from an Exhibitor, a logo URL and a MarketPlaceFeature, hiding each part that has
 * nothing to show.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.exhibitor.feature.MarketPlaceFeature;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;

public class ExhibitorInfoCustomView extends LinearLayout {

    private ImageView exhibitorLogo, marketPlaceIndicator;
    private TextView exhibitorNameTextView, boothTextView, addressTextView, contactTextView;

    public ExhibitorInfoCustomView(Context context) {
        super(context);

        initializeViews(context);
    }

    public ExhibitorInfoCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeViews(context);
    }

    public ExhibitorInfoCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initializeViews(context);
    }

    /**
     * Inflating with attachToRoot true adds the layout's views under this LinearLayout, so the
     * findViewById calls below resolve against it.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_v6_exhibitor_info, this, true);

        exhibitorLogo = findViewById(R.id.iv_exhibitor_logo);
        marketPlaceIndicator = findViewById(R.id.iv_market_place);
        exhibitorNameTextView = findViewById(R.id.tv_exhibitor_name);
        boothTextView = findViewById(R.id.tv_booth);
        addressTextView = findViewById(R.id.tv_address);
        contactTextView = findViewById(R.id.tv_contact);
    }

    public void bind(Exhibitor exhibitor, String url, MarketPlaceFeature marketPlaceFeature) {
        if (!TextUtils.isEmpty(url)) {
            // The logo stays hidden while Picasso loads and is shown only from onSuccess, so a
            // failed load or an empty URL leaves no blank image area.
            exhibitorLogo.setVisibility(GONE);
            Picasso.get().load(url).into(exhibitorLogo, new Callback() {
                @Override
                public void onSuccess() {
                    exhibitorLogo.setVisibility(VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    exhibitorLogo.setVisibility(GONE);
                }
            });
        } else {
            exhibitorLogo.setVisibility(GONE);
        }

        TextViewUtilsKt.displayIfNotNull(exhibitor.getName(), exhibitorNameTextView);

        if (!TextUtils.isEmpty(exhibitor.getBooth())) {
            // A booth of 12A is shown as "Booth : 12A".
            boothTextView.setText(MessageFormat.format("Booth : {0}", exhibitor.getBooth()));
            boothTextView.setVisibility(VISIBLE);
        } else {
            boothTextView.setVisibility(GONE);
        }

        // getAddress and getContact are dereferenced without a check, so the exhibitor must carry
        // both objects.
        TextViewUtilsKt.displayIfNotNull(exhibitor.getAddress().getAddressDisplay(true), addressTextView);
        TextViewUtilsKt.displayIfNotNull(exhibitor.getContact().getDisplayContact(), contactTextView);

        // The badge appears only when the exhibitor's key id is in the feature's set, and its
        // image comes from the feature's one logo URL, shared by every listed exhibitor.
        if (marketPlaceFeature.getMarketPlaceExhibitorHashSet().contains(exhibitor.getKeyId())) {
            String marketPlaceLogoUrl = marketPlaceFeature.getMarketPlaceLogoUrl();

            Picasso.get().load(marketPlaceLogoUrl).centerCrop().into(marketPlaceIndicator);
            marketPlaceIndicator.setVisibility(VISIBLE);
        } else {
            marketPlaceIndicator.setVisibility(GONE);
        }
    }
}
