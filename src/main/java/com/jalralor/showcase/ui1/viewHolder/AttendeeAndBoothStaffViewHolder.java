/*
 * Binds one person row of a RecyclerView, for either an attendee or a booth staff member, into one
 * shared layout. The constructor looks up the five child views once, and each later bind only
 * rewrites them, so a recycled holder shows whatever the latest bind set. Both bind overloads run
 * in the same order: bookmark indicator, photo, text fields, then a row click listener that hands
 * the bound object to the adapter's callback. easyInflater supplies the layout the constructor
 * expects.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.ui1.exhibitor.v6BoothStaffAdapter;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.squareup.picasso.Picasso;

public class AttendeeAndBoothStaffViewHolder extends RecyclerView.ViewHolder {

    private ImageView personImageView;
    private ImageView bookmarkedIndicator;
    private TextView  personName;
    private TextView  personJob;
    private TextView  personCompany;

    public AttendeeAndBoothStaffViewHolder(@NonNull View itemView) {
        super(itemView);

        personImageView   = itemView.findViewById(R.id.iv_photo_view_person);
        bookmarkedIndicator    = itemView.findViewById(R.id.imageView_bookmark_view_person);
        personName        = itemView.findViewById(R.id.tv_name_view_person);
        personJob         = itemView.findViewById(R.id.tv_job_view_person);
        personCompany     = itemView.findViewById(R.id.tv_company_view_person);
    }



    public void bind(Attendee attendee, boolean isBookmarked , v6AttendeeAdapter.onItemClickCallBack onItemClickCallBack ) {

        // INVISIBLE rather than GONE keeps the indicator's space, so the row text does not shift
        // between bookmarked and plain rows.
        if( isBookmarked ){
            bookmarkedIndicator.setVisibility(View.VISIBLE);
        }else{
            bookmarkedIndicator.setVisibility(View.INVISIBLE);
        }

        // Picasso decodes the photo to 150 by 150 pixels, crops it to fill that square, and shows
        // the noface01 drawable until the image arrives.
        Picasso.get().load(attendee.getImageURL()).resize(150,150).centerCrop().placeholder(R.drawable.noface01).into(personImageView);

        TextViewUtilsKt.displayIfNotNull( attendee.getDisplayName() , personName);
        TextViewUtilsKt.displayIfNotNull( attendee.getJobTitle() , personJob);
        TextViewUtilsKt.displayIfNotNull( attendee.getCompanyName() , personCompany);


        // A new listener replaces the previous one on every bind, so a recycled row reports the
        // object it currently shows, not an earlier one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick( attendee );
            }
        });

    }



    public void bind(BoothStaff boothStaff, boolean isBookmarked , v6BoothStaffAdapter.onItemClickCallBack onItemClickCallBack) {

        if( isBookmarked ){
            bookmarkedIndicator.setVisibility(View.VISIBLE);
        }else{
            bookmarkedIndicator.setVisibility(View.INVISIBLE);
        }

        Picasso.get().load(boothStaff.getImageURL()).resize(150,150).centerCrop().placeholder(R.drawable.noface01).into(personImageView);

        TextViewUtilsKt.displayIfNotNull( boothStaff.getDisplayName() , personName);
        TextViewUtilsKt.displayIfNotNull( boothStaff.getJobTitle() , personJob);

        // This overload shows no company line and removes it from the layout with GONE.
        personCompany.setVisibility(View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick( boothStaff );
            }
        });

    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent only supplies
     * layout parameters.
     */
    public static View easyInflater(LayoutInflater inflater, ViewGroup parent ){
        return inflater.inflate(R.layout.view_holder_v6_person , parent , false );  //person is "abstract" to cover the fact it can be a staff or attendee
    }

}
