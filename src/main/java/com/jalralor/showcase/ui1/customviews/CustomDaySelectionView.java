/*
 * Shows a list of day strings as a horizontal row of cards and keeps one of them selected.
 * setContent builds a new adapter that colours the selected card with the theme's top colour and
 * reports taps to a callback. The list is kept here as well, so clickOnItem can find a day by
 * name, scroll to it and then tap its row. That tap goes through the same click path as a user's
 * tap.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ColorUtilsKt;

import java.util.ArrayList;
import java.util.List;

public class CustomDaySelectionView extends LinearLayout{

    /**
     * Same list instance handed to the adapter, searched by clickOnItem; null until setContent has
     * been called.
     */
    private List<String> daySelection;
    private RecyclerView recyclerView;



    public CustomDaySelectionView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomDaySelectionView(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    /**
     * Inflates the views in the layout.
     *
     * @param context
     *           the current context for the view.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_v6_days_selection, this, true);

        recyclerView = findViewById(R.id.rv_days_selection);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

    }


    public CustomDaySelectionView(Context context,
                                  AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    /**
     * Each call builds a fresh adapter, so the selection goes back to the first day. The callback
     * is read only when a row is clicked, so setting it after updateData still covers every click.
     */
    public void setContent(Theme theme, List<String> daySelection, DaySelectionAdapter.onItemClickCallBack onItemClickCallBack){
        DaySelectionAdapter daySelectionAdapter = new DaySelectionAdapter(theme);
        recyclerView.setAdapter(daySelectionAdapter);
        this.daySelection = daySelection;
        daySelectionAdapter.updateData(daySelection);
        daySelectionAdapter.setOnItemClickCallBack(onItemClickCallBack);
    }

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    /**
     * Finds the first day that matches case-insensitively. For example, with ["Mon, 3", "Tue, 4"]
     * and "tue, 4" the position is 1. When nothing matches, or setContent has not run, nothing
     * happens.
     */
    public void clickOnItem(String day){
        int position = -1;
        int i = 0;
        if(daySelection != null){
            for(String string: daySelection){
                if(string.equalsIgnoreCase(day)){
                    position = i;
                    break;
                }
                i++;
            }
        }

        if(position != -1){
            final int p = position;
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one. The scroll at 100 ms runs first so the row can be laid out and
            // given a ViewHolder before the click at 300 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(p);
                }
            },100);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The row is not there when the list is not laid out or holds fewer days by now.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(p);
                    if (holder != null) holder.itemView.performClick();
                }
            } ,300);

        }
    }

    public static class DaySelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private List<String> daySelections = new ArrayList<>();
        private int selectedColor;
        /**
         * Starts at 0, so the first day is drawn highlighted before any tap.
         */
        private int selectedPos = 0;
        private onItemClickCallBack onItemClickCallBack;

        public void setOnItemClickCallBack(onItemClickCallBack onItemClickCallBack) {
            this.onItemClickCallBack = onItemClickCallBack;
        }

        DaySelectionAdapter(Theme theme) {
            selectedColor = theme.getThemeColorTop();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return DayViewHolder.inflate(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final DayViewHolder viewHolder = (DayViewHolder) holder;
            viewHolder.bind(daySelections.get(position), position, selectedPos, selectedColor);
            // The listener is set again on every bind and holds that bind's position. Example:
            // with 0 selected, tapping 2 rebinds row 0 without the highlight and row 2 with it.
            // Tapping the selected row rebinds it and still calls the callback.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        notifyItemChanged(selectedPos);
                        selectedPos = position;
                        notifyItemChanged(selectedPos);
                        // Reports the day string as stored, not the text shown on the card.
                        onItemClickCallBack.onItemClick(daySelections.get(position));
                    }catch (ClassCastException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        public interface onItemClickCallBack{
            void onItemClick(String day);
        }

        /**
         * Keeps the caller's list by reference and rebinds every row; selectedPos is not reset.
         */
        public void updateData(List<String> daySelections) {
            this.daySelections = daySelections;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return daySelections.size();
        }

        private static class DayViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView sessionDateLabel;
            CardView cardView;

            DayViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                sessionDateLabel = itemView.findViewById(R.id.session_date_title_date_list_session_list_fragment);
                cardView = itemView.findViewById(R.id.card_view_session_date_list_session_list_fragment);
            }

            /**
             * Holds the card colour last applied, so the text colour can be chosen against it.
             */
            int backgroundColor = -1;

            public void bind(String day, int position, int selectedPos, int selectedColor) {
                // Splits the label onto lines, so "Mon, 3" is shown as "Mon" above "3".
                String text = day.replace(", ", "\n");
                sessionDateLabel.setText(text);

                if(selectedPos == position){
                    cardView.setBackgroundColor(selectedColor);
                    sessionDateLabel.setTypeface(Typeface.DEFAULT_BOLD);
                    backgroundColor = selectedColor;
                }else{
                    cardView.setBackgroundColor(Color.WHITE);
                    sessionDateLabel.setTypeface(null);
                    backgroundColor = Color.WHITE;
                }

                // White text goes on a card that isColorDark reports as dark, and black text
                // otherwise, so an unselected white card always gets black text.
                if (ColorUtilsKt.isColorDark(backgroundColor)) {
                    sessionDateLabel.setTextColor(Color.WHITE);
                }else{
                    sessionDateLabel.setTextColor(Color.BLACK);
                }
            }

            public static View easyInflater(LayoutInflater inflater, ViewGroup parent) {
                // attachToRoot is false because RecyclerView attaches item views itself.
                return inflater.inflate(R.layout.card_view_session_date, parent, false);
            }

            public static DayViewHolder inflate(LayoutInflater inflater, ViewGroup parent) {
                return new DayViewHolder(easyInflater(inflater, parent));
            }
        }
    }

}
