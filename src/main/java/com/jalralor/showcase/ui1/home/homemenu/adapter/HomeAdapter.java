/*
 * Binds a list of HomeItem rows to HomeViewHolder views. Each bind gets the same click callback,
 * so a tapped holder reports its item back to whoever built the adapter.
 */
package com.jalralor.showcase.ui1.home.homemenu.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.ui1.viewHolder.HomeViewHolder;

import java.util.List;

/**
 * Menu tiles (home grid, My Planner list); a tap goes to the callback.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeViewHolder> {

    /**
     * Kept by reference, not copied. Changes the caller makes to this list show only after the
     * adapter is notified.
     */
    private final List<HomeItem> homeItems;
    private final onItemClickCallBack callBack;

    public HomeAdapter(List<HomeItem> homeItems, onItemClickCallBack callBack) {
        this.homeItems = homeItems;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public HomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeViewHolder(HomeViewHolder.easyInflater(LayoutInflater.from(parent.getContext()), parent));
    }

    @Override
    public void onBindViewHolder(@NonNull HomeViewHolder holder, int position) {
        // Position comes from RecyclerView and is always below getItemCount, the size of the same
        // list.
        holder.bind(homeItems.get(position), callBack);
    }

    @Override
    public int getItemCount() {
        return homeItems.size();
    }

    /**
     * HomeMenuFragment implements this and forwards the item to HomeActivity.
     */
    public interface onItemClickCallBack {
        void onItemClick(HomeItem homeItem);
    }
}
