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
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home_menu, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new HomeAdapter(getHomeItemsFromDb(), this));
        return recyclerView;
    }

    private List<HomeItem> getHomeItemsFromDb() {
        List<HomeItem> homeItems = new ArrayList<>();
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

    @Override
    public void onItemClick(HomeItem homeItem) {
        ((HomeActivity) requireActivity()).openHomeItem(homeItem);
    }
}
