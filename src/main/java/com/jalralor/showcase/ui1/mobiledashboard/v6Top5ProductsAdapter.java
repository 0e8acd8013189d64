/*
 * Shows Product items as tiles and forwards a tap on a tile to the registered callback. Holders
 * bind no product data; each bind only sets the click listener for the product at that position.
 */
package com.jalralor.showcase.ui1.mobiledashboard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid tiles of products; a tap goes to the callback. Product carries no fields yet, so a tile
 * shows only its frame.
 */
public class v6Top5ProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    /**
     * Starts empty so getItemCount works before updateData. updateData needs a non-null list,
     * because getItemCount calls size() on it.
     */
    private List<Product> products = new ArrayList<>();
    private onItemClickCallBack callBack;

    public v6Top5ProductsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnItemClickCallBack(onItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void updateData(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
        // tile. Inflating against the parent without attaching gives the tile its layout params.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_holder_v6_product, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Product product = products.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a callback is set are ignored.
                if (callBack != null) {
                    callBack.onItemClick(product);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public interface onItemClickCallBack {
        void onItemClick(Product product);
    }
}
