/*
 * Builds the home tab from the show database. getHomeItemsFromDb reads every menu row into
 * HomeItem objects, and onCreateView splits them into two groups. Items with net codes 36 and 53
 * become animated banner views stacked in the banner container; every other item becomes a tile in
 * a three-column grid. The fragment is also the adapter's click callback and hands a tapped tile
 * to HomeActivity.openHomeItem. Rows are reread each time the view is created.
 */
package com.jalralor.showcase.ui1.home.homemenu;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.customviews.CustomBannerView;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.home.homemenu.adapter.HomeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: the grid of the show's menu items; a tap opens the item's screen.
 */
public class HomeMenuFragment extends BottomNavLinkedFragment implements HomeAdapter.onItemClickCallBack {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_menu, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.home_menu_rv);
        // Three columns, so ten tiles fill rows of 3, 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        List<HomeItem> tiles = new ArrayList<>();
        for (HomeItem homeItem : getHomeItemsFromDb()) {
            // Each item takes exactly one branch, so banner items never reach the adapter and
            // every other item becomes a tile, kept in query order.
            if (homeItem.getNetCode() == 36 || homeItem.getNetCode() == 53) { // rotating banners, above the tiles
                CustomBannerView banner = new CustomBannerView(getContext());
                ((ViewGroup) view.findViewById(R.id.home_menu_banners)).addView(banner);
                // The banner is attached to the container before its animation is built.
                // requireActivity throws if the fragment is no longer attached.
                banner.buildAnimation(requireActivity(), homeItem.getNetCode());
            } else {
                tiles.add(homeItem);
            }
        }
        recyclerView.setAdapter(new HomeAdapter(tiles, this));
        return view;
    }

    private List<HomeItem> getHomeItemsFromDb() {
        List<HomeItem> homeItems = new ArrayList<>();
        // try-with-resources closes the cursor even when a column lookup throws.
        // getColumnIndexOrThrow makes a missing column fail with IllegalArgumentException instead
        // of reading index -1.
        try (Cursor cursor = DatabaseHelper.getInstance(requireContext()).db.rawQuery(QueryLibrary.ShowDb.with(requireContext()).findHomeItems(), null)) {
            while (cursor.moveToNext()) {
                HomeItem homeItem = new HomeItem();
                homeItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                homeItem.setKeyId(cursor.getString(cursor.getColumnIndexOrThrow("key_id")));
                homeItem.setNetCode(cursor.getInt(cursor.getColumnIndexOrThrow("net_code")));
                homeItems.add(homeItem);
            }
        }
        return homeItems;
    }

    /**
     * Casts the host to HomeActivity, so this fragment may only live in that activity; any other
     * host gives a ClassCastException on tap.
     */
    @Override
    public void onItemClick(HomeItem homeItem) {
        ((HomeActivity) requireActivity()).openHomeItem(homeItem);
    }
}
