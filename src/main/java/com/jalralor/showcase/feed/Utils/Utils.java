/*
 * Fills in the authors' profile image URLs on feed posts. Each author's badge id is looked up in
 * the show database's con_parent table, and an image URL is built from the matching row's parent
 * key. The Post objects are changed in place, and the same list is returned.
 */
package com.jalralor.showcase.feed.Utils;

import android.content.Context;
import android.database.Cursor;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.util.List;

/**
 * Feed helpers.
 */
public class Utils {

    /**
     * Gives the author of each post and of each comment the profile image of the person whose badge
     * it is (SHOW_DB.con_parent order_number); authors not found keep their image.
     */
    public List<Post> setPostUserImageUrls(List<Post> posts, Context context) {
        for (Post post : posts) {
            // A post with no userPosting is skipped, but its comments are still handled.
            if (post.getUserPosting() != null) {
                setImageUrl(post.getUserPosting().user, context);
            }
            for (Post.Comment comment : post.getComments()) {
                setImageUrl(comment.getUser(), context);
            }
        }
        return posts;
    }

    private void setImageUrl(Post.User user, Context context) {
        if (user == null || user.badgeId == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // Only active rows of type 605 or 657 for the current show key match, with the badge
            // id bound as order_number.
            cursor = DatabaseHelper.getInstance(context).db.rawQuery("select parent_key from SHOW_DB.con_parent where "
                    + "order_number = ? and show_id = ? and type in (605,657) and active = 1",
                    new String[]{user.badgeId, KeyKeeper.getInstance(context).getShowKey()});
            // When several rows match, only the first one is used.
            if (cursor.moveToFirst()) {
                user.imageUrl = ImageWebservices.getInstance(context).getCrmImage(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
