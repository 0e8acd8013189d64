/*
 * Binds one home menu tile: a title, an icon, and a click that passes the HomeItem to the adapter
 * callback. Icons take one of two paths: regular items load a server image found by key id through
 * ImageWebservices, while planner items pick a bundled drawable by net code, falling back to the
 * item's own icon URL and then a default icon, tinted black. The context captured in the
 * constructor resolves colors and the image service, and the getters expose the views and that
 * context to callers.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.ui1.home.homemenu.adapter.HomeAdapter;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.squareup.picasso.Picasso;

public class HomeViewHolder extends RecyclerView.ViewHolder  {

    /**
     * Taken from the item view once, so every bind uses the context the row was inflated with.
     */
    Context context;

    ImageView imageView;
    TextView textView;


    public HomeViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        imageView = itemView.findViewById(R.id.imageView_view_home_item);
        textView = itemView.findViewById(R.id.textViewItem_view_home_item);
    }


    public void bind( HomeItem homeItem , HomeAdapter.onItemClickCallBack callBack  ){
        TextViewUtilsKt.displayIfNotNull( homeItem.getTitle(),  textView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onItemClick( homeItem );
            }
        });

        if( !homeItem.isPlannerIcon() ){

            // Cleared because holders are reused: a tile last bound as a planner item would
            // otherwise keep its black tint.
            imageView.clearColorFilter();
            Picasso.get().load(ImageWebservices.getInstance(context).getHomeMenuIconImageUrl(homeItem.getKeyId())).placeholder(R.drawable.default_menu_icon).into(imageView);

        }else{
            imageView.setColorFilter( context.getResources().getColor(R.color.black) );

            // Net codes 41, 42, 43, 45, 100, 40 and 10 each map to a fixed drawable; any other
            // code falls through to the icon URL checks below.
            if( homeItem.getNetCode() ==  41 ){
                Picasso.get()
                        .load( R.drawable.ic_my_barcode )
                        .into(imageView);
                imageView.setColorFilter( context.getResources().getColor(R.color.black) );
            }else if( homeItem.getNetCode() ==  42){
                Picasso.get()
                        .load( R.drawable.ic_my_notes )
                        .into(imageView );
                imageView.setColorFilter( context.getResources().getColor(R.color.black) );
            }else if( homeItem.getNetCode() ==  43){
                Picasso.get()
                        .load( R.drawable.ic_beta_shows )
                        .into(imageView );
                imageView.setColorFilter( context.getResources().getColor(R.color.black) );
            }else if( homeItem.getNetCode() ==  45){
                Picasso.get()
                        .load( R.drawable.ic_logout )
                        .into(imageView );
                imageView.setColorFilter( context.getResources().getColor(R.color.black) );
            }else if( homeItem.getNetCode() ==  100){
                Picasso.get().load( R.drawable.ic_my_agenda ).into(imageView );
                imageView.setColorFilter( context.getResources().getColor(R.color.black) );
            }  else if( homeItem.getNetCode() ==  40){
                Picasso.get().load( R.drawable.ic_access_time_black_24dp ).into(imageView );
                imageView.setColorFilter( context.getResources().getColor(R.color.black) );
            } else if( homeItem.getNetCode() ==  10){
                Picasso.get().load( R.drawable.ic_settings_black_24dp ).into(imageView );
                imageView.setColorFilter( context.getResources().getColor(R.color.black) );
            } else if( !TextUtils.isEmpty( homeItem.getIconUrl() ) ){
                Picasso.get().load( homeItem.getIconUrl()  ).placeholder(R.drawable.default_menu_icon).into(imageView);

            }else{

                Picasso.get().load(R.drawable.default_menu_icon).into(imageView);

            }

        }

    }



    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Inflates view_home_item without attaching it, since RecyclerView adds the row to its parent
     * itself.
     */
    public static View easyInflater(LayoutInflater inflater, ViewGroup parent ){
        return inflater.inflate(R.layout.view_home_item, parent , false );
    }


}
