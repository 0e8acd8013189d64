/*
 * Fills a person's detail screen from the object the hosting IndividualDetailActivity decoded. It
 * installs the layout's toolbar, loads the photo, and shows name, job and company. It then looks
 * up the biography in the show database, strips its HTML, and adds Bookmark and Note buttons keyed
 * by the person's key id. The fields are protected and getBookmarkType can be overridden, so a
 * subclass can reuse this layout with another bookmark type.
 */
package com.jalralor.showcase.ui1.individual;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.obj.IndividualObject;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A person's photo, name, job, company and biography, with Bookmark and Note buttons. Attendees
 * and booth staff share the attendee bookmarks (sub_type 12).
 */
public class IndividualDetailFragment extends BottomNavLinkedFragment {
    /**
     * Set in onCreateView; the cast requires the host to be IndividualDetailActivity.
     */
    protected IndividualDetailActivity detailActivity;
    protected IndividualObject individual;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_individual_detail, container, false);
        detailActivity = (IndividualDetailActivity) requireActivity();
        individual = detailActivity.getSelectedIndividual();
        detailActivity.setSupportActionBar(view.findViewById(R.id.toolbar));
        // Title cleared; the name is shown in tv_individual_name instead.
        detailActivity.getSupportActionBar().setTitle("");
        ToolBarUtilsKt.setToolBarForDetail(detailActivity.getSupportActionBar(), detailActivity, -1);

        // Picasso loads asynchronously and shows the placeholder meanwhile. resize then centerCrop
        // scales the photo to cover 150 by 150 pixels and trims the overflow.
        Picasso.get().load(individual.getImageURL()).resize(150, 150).centerCrop().placeholder(R.drawable.noface01)
                .into((ImageView) view.findViewById(R.id.iv_individual_photo));
        TextViewUtilsKt.displayIfNotNull(individual.getDisplayName(), view.findViewById(R.id.tv_individual_name));
        TextViewUtilsKt.displayIfNotNull(individual.getJobTitle(), view.findViewById(R.id.tv_individual_job));
        TextViewUtilsKt.displayIfNotNull(individual.getCompanyName(), view.findViewById(R.id.tv_individual_company));
        String biography = findBiography();
        // The stored biography is HTML. Html.fromHtml reduces it to plain text, and trim removes
        // the blank lines left at the ends by block tags.
        TextViewUtilsKt.displayIfNotNull(biography == null ? null : Html.fromHtml(biography).toString().trim(),
                view.findViewById(R.id.tv_individual_bio));

        List<CustomButton> buttons = new ArrayList<>();
        // Both buttons get the same type and key, so a person's bookmark and note are stored under
        // one pair.
        buttons.add(new BookmarkButton(detailActivity, getBookmarkType(), individual.getKeyId()));
        buttons.add(new NoteButton(detailActivity, getBookmarkType(), individual.getKeyId()));
        ((CustomDetailButtonView) view.findViewById(R.id.cv_buttons)).setButtons(buttons);
        return view;
    }

    /**
     * Bookmark type for this screen; a subclass can return another.
     */
    protected int getBookmarkType() {
        return 12;
    }

    /**
     * The newest biography (net_code 1018) of the show record or the person; null when none.
     */
    private String findBiography() {
        Cursor c = null;
        try {
            c = DatabaseHelper.getInstance(detailActivity).db.rawQuery(QueryLibrary.ShowDb.with(detailActivity).getCrmDetail(individual), null);
            // Only the first row is used.
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex("description"));
            }
        } catch (Exception e) {
            // Any database error is logged and the method falls through to return null, so the bio
            // view receives null.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
