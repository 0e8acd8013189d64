/*
 * Row of the filter list: a checkbox for one Configurator item plus a colour swatch that is shown
 * only while the item is unchecked and has an RGB value. bind writes the item's state into the
 * views and installs a click listener that flips the item's selected flag, updates the swatch and
 * notifies the Callback. FilterActivity implements that Callback to recount its tab label and
 * results and to record that the user made a change.
 */
package com.jalralor.showcase.filter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;

public class FilterViewHolder extends RecyclerView.ViewHolder {
    private ImageView checkBoxColorIV;
    private CheckBox checkBox;
    private Callback cb;
        FilterViewHolder(View itemView,Callback cb) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.session_check_box);
        checkBoxColorIV = itemView.findViewById(R.id.checkbox_image_view);
        this.cb = cb;
    }

    public void bind(FilteringDataBroker.Configurator.FilterOptions.Item item){
        checkBox.setText(item.getTitle()); // Set checkbox title
        if (item.isSelected()) {
            checkBox.setChecked(true);
            checkBoxColorIV.setVisibility(View.GONE);
        } else {
            checkBox.setChecked(false);
            if (item.getRgbValue() != null){
                checkBoxColorIV.setVisibility(View.VISIBLE);
                // The value is read as a comma-separated triple such as "255, 128, 0"; each part
                // is trimmed and parsed as an int, and Color.rgb packs the three into an opaque
                // colour.
                String[] rgb = item.getRgbValue().split(",");
                int red = Integer.parseInt(rgb[0].trim());
                int green = Integer.parseInt(rgb[1].trim());
                int blue = Integer.parseInt(rgb[2].trim());
                int rgbPixelValue = Color.rgb(red,green,blue);
                checkBoxColorIV.setBackgroundColor(rgbPixelValue); // Set color
            } else {
                checkBoxColorIV.setVisibility(View.GONE);
            }
        }
        // A new listener replaces the previous one on every bind, so a recycled row acts on the
        // item it shows now.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's flag, not the checkbox, decides the direction; the checkbox toggles
                // itself on click, so the two stay in step.
                if (!item.isSelected()) {
                    item.setSelected(true);
                    // The flag is changed before the callback so FilterActivity's recount already
                    // sees the new state.
                    cb.changeBoxesSelected(item.getKeyId());
                    cb.setHasClicked();
                    if (item.getRgbValue() != null)
                        checkBoxColorIV.setVisibility(View.GONE);
                } else {
                    item.setSelected(false);
                    cb.changeBoxesSelected(item.getKeyId());
                    cb.setHasClicked();
                    if (item.getRgbValue() != null) {
                        checkBoxColorIV.setVisibility(View.VISIBLE);
                        String[] rgb = item.getRgbValue().split(",");
                        int red = Integer.parseInt(rgb[0].trim());
                        int green = Integer.parseInt(rgb[1].trim());
                        int blue = Integer.parseInt(rgb[2].trim());
                        int rgbPixelValue = Color.rgb(red,green,blue);
                        checkBoxColorIV.setBackgroundColor(rgbPixelValue); // Set color
                    }else {
                        checkBoxColorIV.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Inflates the row layout without attaching it, because RecyclerView adds the view to the list
     * itself.
     */
    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup container) {
        return layoutInflater.inflate(R.layout.view_holder_v6_filter, container, false);
    }

    public interface Callback {
        void changeBoxesSelected(String key_id);
        void setHasClicked();
    }
}
