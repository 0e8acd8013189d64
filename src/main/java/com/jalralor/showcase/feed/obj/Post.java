package com.jalralor.showcase.feed.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * One social feed post as the feed API sends it (Gson). position orders the feed: the next page
 * starts below the last post's position. likedBy and reportedBy hold badge ids.
 */
public class Post {
    private String id;
    private int position;
    private String text;
    private String photoUrl;
    private String created;
    private int likes;
    private List<String> likedBy = new ArrayList<>();
    private List<String> reportedBy = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    private UserPosting userPosting;

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getCreated() {
        return created;
    }

    public int getLikes() {
        return likes;
    }

    public boolean isLikedBy(String badgeId) {
        return likedBy.contains(badgeId);
    }

    public boolean isReportedBy(String badgeId) {
        return reportedBy.contains(badgeId);
    }

    public List<Comment> getComments() {
        return comments;
    }

    public UserPosting getUserPosting() {
        return userPosting;
    }

    /**
     * Sets whether the given badge likes this post, keeping the count in step. False when nothing
     * changed.
     */
    public boolean setLikedBy(String badgeId, boolean liked) {
        if (liked == isLikedBy(badgeId)) {
            return false;
        }
        if (liked) {
            likedBy.add(badgeId);
            likes++;
        } else {
            likedBy.remove(badgeId);
            likes--;
        }
        return true;
    }

    public void setReportedBy(String badgeId, boolean reported) {
        reportedBy.remove(badgeId);
        if (reported) {
            reportedBy.add(badgeId);
        }
    }

    /**
     * Takes over the server's counts, marks and comments for this post.
     */
    public void copyStateFrom(Post post) {
        likes = post.likes;
        likedBy = post.likedBy;
        reportedBy = post.reportedBy;
        comments = post.comments;
    }

    public static class UserPosting {
        public User user;
    }

    public static class User {
        public String badgeId;
        public String firstName;
        public String lastName;
        public String imageUrl;

        public String getFullName() {
            return (firstName == null ? "" : firstName) + (lastName == null ? "" : " " + lastName);
        }
    }

    public static class Comment {
        private String text;
        private String created;
        private User user;

        public String getText() {
            return text;
        }

        public String getCreated() {
            return created;
        }

        public User getUser() {
            return user;
        }
    }
}
