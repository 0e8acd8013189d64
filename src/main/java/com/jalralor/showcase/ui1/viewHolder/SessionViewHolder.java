/*
 * Binds one session row: bookmark indicator, title, a canceled marker, an info line and a set of
 * pill chips. Every view is rewritten on each bind, chips included, so nothing from a recycled
 * row's earlier session stays visible. The SessionObject formats the info line from the supplied
 * SessionDisplayConfig, and a tap forwards the session to the adapter's callback.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.customviews.CustomPillView;
import com.jalralor.showcase.ui1.session.SessionAdapter;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;
import com.jalralor.showcase.ui1.session.SessionPillFeature;
import com.jalralor.showcase.utils.TextViewUtilsKt;

import java.util.List;

public class SessionViewHolder extends RecyclerView.ViewHolder {

    private ImageView   bookmarkImageView;
    private TextView    sessionTitleTextView;
    private TextView    canceledIndicator;
    private TextView    sessionInfoTextView;
    private CustomPillView sessionPillView;

    public SessionViewHolder(@NonNull View itemView) {
        super(itemView);
        bookmarkImageView       = itemView.findViewById(R.id.imageView_bookmark_view_session);
        sessionTitleTextView    = itemView.findViewById(R.id.textView_title_view_session);
        canceledIndicator       = itemView.findViewById(R.id.textView_canceled_view_session);
        sessionInfoTextView     = itemView.findViewById(R.id.textView_info_session);
        sessionPillView         = itemView.findViewById(R.id.session_list_custom_pill_view);
    }




    public void bind(Activity activity ,
                     SessionObject sessionObject ,
                     boolean isBookmarked ,
                     SessionDisplayConfig config ,
                     SessionAdapter.onItemClickCallBack onItemClickCallBack ,
                     List<SessionPillFeature.Pill> pillsForSession ) {

        // Both branches remove old chips first; new chips are added only for a non-null, non-empty
        // list, so null and empty both leave the pill view blank.
        if( pillsForSession != null && pillsForSession.size() > 0 ){
            sessionPillView.removeAllViews();
            sessionPillView.setChips( activity , pillsForSession  , CustomPillView.SESSION_LIST );
        }else{
            sessionPillView.removeAllViews();
        }

        // INVISIBLE keeps the bookmark's space so titles stay aligned across rows.
        if( isBookmarked ){
            bookmarkImageView.setVisibility(View.VISIBLE);
        }else{
            bookmarkImageView.setVisibility(View.INVISIBLE);
        }

        TextViewUtilsKt.displayIfNotNull( sessionObject.getSessionTitle() , sessionTitleTextView);

        if( sessionObject.isCanceled() ){
            canceledIndicator.setVisibility(View.VISIBLE);
        }else{
            // GONE collapses the marker, so rows that are not canceled keep no space for it.
            canceledIndicator.setVisibility(View.GONE);
        }

        // Sessions ask for the "L" form, while ScheduleViewHolder passes "D" to its own
        // getInformationWith.
        String infoLine = sessionObject.getInformationWith(config  , "L");
        TextViewUtilsKt.displayIfNotNull( infoLine, sessionInfoTextView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick( sessionObject );
            }
        });


    }





    public static View easyInflater(LayoutInflater inflater, ViewGroup parent){
        return inflater.inflate(R.layout.view_holder_v6_session , parent , false );
    }
}
