/*
 * Holds one cell of the detail button grid and binds it to a CustomButton subtype. bind checks the
 * button's concrete type, loads its picture with Picasso, shows its label through
 * displayIfNotNull, and sets a click listener that calls that button's own handler. The Callback
 * given at construction serves every bind of this holder: bookmark and note clicks pass it to the
 * button, and a note click also calls updateUI on it afterwards. easyInflater builds the item view
 * whose three child views the constructor looks up.
 */
package com.jalralor.showcase.detailbuttongroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.buttons.AppointmentButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.EmailButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MapButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MessageButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.detailbuttongroup.buttons.RateButton;
import com.jalralor.showcase.detailbuttongroup.buttons.WebsiteButton;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

/**
 * ViewHolder for the button items
 */

public class CustomGridViewHolder extends RecyclerView.ViewHolder{

    private MaterialButton materialButton;
    private ImageView imageView;
    private TextView textView;
    /**
     * NoteButton clicks call updateUI on this directly, so it must be non-null whenever a note
     * button is bound.
     */
    private Callback callback;

    public CustomGridViewHolder(View itemView, Callback callback) {
        super(itemView);

        this.callback = callback;

        // These ids must exist in the layout inflated by easyInflater; otherwise findViewById
        // returns null and bind fails on first use.
        materialButton = itemView.findViewById(R.id.custom_button);
        imageView = itemView.findViewById(R.id.custom_button_image);
        textView = itemView.findViewById(R.id.custom_button_text);
    }

    /**
     * The type checks form separate chains: a bookmark check, a note/website/map/email/rate
     * else-if chain, then standalone appointment and message checks. Each setOnClickListener
     * replaces the holder's previous listener, so a recycled holder bound to a subtype matching
     * none of these keeps the old picture, label and listener.
     */
    public void bind(CustomButton customButton) {

        if (customButton instanceof BookmarkButton) {

            BookmarkButton button = (BookmarkButton) customButton;
            // checkData runs before getPicture and getLabel are read, and only bookmark and note
            // buttons call it.
            button.checkData();

                Picasso.get().load(button.getPicture()).into(imageView);

            TextViewUtilsKt.displayIfNotNull(button.getLabel(), textView);

            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the button bound here, so a click acts on that item
                    // until the holder is bound again.
                    button.onButtonClick(callback);
                }
            });
        }

        if (customButton instanceof NoteButton) {

            NoteButton button = (NoteButton) customButton;

            button.checkData();

            Picasso.get().load(button.getPicture()).into(imageView);

            TextViewUtilsKt.displayIfNotNull(button.getLabel(), textView);

            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    button.onButtonClick(callback);
                    // updateUI is called right after the note's handler returns, on every note
                    // click.
                    callback.updateUI();
                }
            });
        }

        else if (customButton instanceof WebsiteButton) {

            WebsiteButton button = (WebsiteButton) customButton;

            Picasso.get().load(button.getPicture()).into(imageView);

            TextViewUtilsKt.displayIfNotNull(button.getLabel(), textView);

            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Website clicks use onDialogButtonClick, and unlike bookmark and note clicks
                    // they get no callback.
                    button.onDialogButtonClick();
                }
            });

        }

        else if (customButton instanceof MapButton) {
            MapButton button = (MapButton) customButton;

            Picasso.get().load(button.getPicture()).into(imageView);

            TextViewUtilsKt.displayIfNotNull(button.getLabel(), textView);

            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    button.onButtonClick();
                }
            });

        }

        else if (customButton instanceof EmailButton) {
            EmailButton button = (EmailButton) customButton;

            Picasso.get().load(button.getPicture()).into(imageView);

            TextViewUtilsKt.displayIfNotNull(button.getLabel(), textView);

            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    button.onButtonClick();
                }
            });

        }

        else if (customButton instanceof RateButton) {
            RateButton button = (RateButton) customButton;

            Picasso.get().load(button.getPicture()).into(imageView);

            TextViewUtilsKt.displayIfNotNull(button.getLabel(), textView);

            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    button.onButtonClick();
                }
            });
        }

        // This check is outside the else-if chain, so it is evaluated even after an earlier branch
        // has bound the button.
        if (customButton instanceof AppointmentButton) {
            AppointmentButton button = (AppointmentButton) customButton;

            Picasso.get().load(button.getPicture()).into(imageView);

            TextViewUtilsKt.displayIfNotNull(button.getLabel(), textView);

            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    button.onButtonClick();
                }
            });

        }

        if (customButton instanceof MessageButton) {
            MessageButton button = (MessageButton) customButton;

            Picasso.get().load(button.getPicture()).into(imageView);

            TextViewUtilsKt.displayIfNotNull(button.getLabel(), textView);

            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    button.onButtonClick();
                }
            });
        }
    }

    /**
     * attachToRoot is false so RecyclerView adds the view itself, while the parent still supplies
     * the layout params.
     */
    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.view_detail_button, viewGroup, false);
    }

    /**
     * Implemented by the holder's owner; the only call is made after a note button click.
     */
    public interface Callback {
       void updateUI();
    }

}
