/*
 * Shows a paged list of posts in a RecyclerView and routes taps on each row to actions. Posts load
 * through the nested RetrieveSocialFeedFromAws AsyncTask: position -1 asks for a full reload (on
 * view creation, pull-to-refresh and after a pending post is sent), and any other position appends
 * a further page when the list is scrolled to its bottom. postsListMemory is the list handed to
 * the adapter, and currentCallingState keeps loads from overlapping. onItemClick stores the tapped
 * row in recyclerViewPosition before acting. deletePost, onActivityResult and
 * handleReturnFromFeedImageDetail later reuse that row, so a tap must come before them.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalralor.showcase.R;
import com.jalralor.showcase.feed.FeedAddPostActivity;
import com.jalralor.showcase.feed.FeedDetailActivity;
import com.jalralor.showcase.feed.FeedFragment;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.utils.AttendeeFromBadge;
import com.jalralor.showcase.utils.FeaturePermission;
import com.jalralor.showcase.utils.InternetHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

/**
 * The adapter calls onItemClick with a WHAT_ACTION code naming which control in a row was tapped.
 */
public class SocialFeedListFragment extends BottomNavLinkedFragment implements SocialFeedAdapter.onItemClickCallBack {
    /**
     * Action codes passed from the adapter. WHAT_ACTION_THREE_DOT also serves as the request code
     * when the add-post screen is started from the host activity.
     */
    public static final int WHAT_ACTION_THREE_DOT = 300;
    public static final int WHAT_ACTION_COMMENT_A_POST = 400;
    public static final int WHAT_ACTION_LIKES = 500;
    /**
     * The _NO_MORE variants pass true as the boolean flag to the like and flag routines.
     */
    public static final int WHAT_ACTION_LIKES_NO_MORE = 550;
    public static final int WHAT_ACTION_REPORT_SPAMMED = 600;
    public static final int WHAT_ACTION_REPORT_SPAMMED_NO_MORE = 650;
    public static final int WHAT_ACTION_SEE_PROFILE = 700;
    public static final int WHAT_ACTION_LET_ME_TAKE_A_LOOK_AT_THE_IMAGE = 800;
    /**
     * Replaced on a full reload and appended to on later pages. Rows are removed from it by index
     * using recyclerViewPosition.
     */
    private List<Post> postsListMemory = new ArrayList<>();
    /**
     * Request code for the detail screen. A RESULT_OK reply removes the tapped row.
     */
    private static final int DELETE_POST_REQUEST = 1;
    private RelativeLayout noPostsLayout;
    private SocialFeedAdapter socialFeedAdapter;
    private RecyclerView recyclerView;
    private CustomViewAddPost customViewAddPost;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager layoutManager;
    private Activity activity;
    /**
     * True while a load is in flight, so refresh and scroll loads cannot overlap. processFinish
     * sets it back to false, as does an offline attempt.
     */
    private boolean currentCallingState = false;
    /**
     * Position value of the last loaded post, or 0 when the list is empty. The next page is
     * requested with lastPosition - 1.
     */
    private int lastPosition = 0;
    /**
     * Adapter row of the most recent tap, set in onItemClick and read by the delete and return
     * handlers.
     */
    private int recyclerViewPosition = 0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity=(Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getActivity when onAttach received a Context that is not an Activity.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_v6_social_feed, container, false);
        customViewAddPost = v.findViewById(R.id.cv_posting_function);
        recyclerView = v.findViewById(R.id.rv_social_feeds);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_feed);
        noPostsLayout = v.findViewById(R.id.no_posts_layout);

        socialFeedAdapter = new SocialFeedAdapter(activity);
        socialFeedAdapter.setOnItemClickCallBack(this);
        recyclerView.setAdapter(socialFeedAdapter);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        customViewAddPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before the permission check, so offline users get only
                // the toast.
                if (!InternetHelper.isInternetAccessible(activity)) {
                    Toast.makeText(getActivity(), "No internet connection",
                            Toast.LENGTH_LONG).show();
                } else {
                    if (new FeaturePermission(getContext())
                            .check(true)) {
                        Intent intent = new Intent(getActivity(),
                                FeedAddPostActivity.class);
                        // Started from the host activity, so Android delivers the result to that
                        // activity's onActivityResult rather than to this fragment's.
                        Objects.requireNonNull(getActivity()).startActivityForResult(intent, WHAT_ACTION_THREE_DOT);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // -1 requests a full reload, which replaces the list.
                loadSocialFeedFromAwsWebservices(-1);
            }
        });

        recyclerView.addOnScrollListener(scrollListener());

        // Initial load. From here on, currentCallingState keeps a scroll-triggered load from
        // starting while this one is running.
        loadSocialFeedFromAwsWebservices(-1);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the empty-state layout on every resume. processFinish shows it again if the list
        // is still empty after a load.
        if (noPostsLayout.getVisibility() == View.VISIBLE) {
            noPostsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one page of posts and pushes the list to the adapter. A call made while another load
     * is running is dropped, but the scroll listener is still re-registered at the end.
     */
    private void loadSocialFeedFromAwsWebservices(final int position){
        if (!currentCallingState) {
            currentCallingState = true;
            if (!InternetHelper.isInternetAccessible(activity)){
                new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Reset right away because no task was started, so no processFinish will clear the
                // flag.
                currentCallingState = false;
            } else {
                // The task gets the application context, and it holds that context only through a
                // WeakReference.
                new RetrieveSocialFeedFromAws(activity.getApplicationContext(), position, new RetrieveSocialFeedFromAws.AsyncPre() {
                    @Override
                    public void processStart() {
                        // The refresh spinner appears only for full reloads. Scroll-triggered
                        // pages show just the toast.
                        if (position == -1) {
                            swipeRefreshLayout.setRefreshing(true);
                        }

                        Toast.makeText(activity.getApplicationContext(),
                                "calling",
                                Toast.LENGTH_SHORT).show();
                    }
                }, new RetrieveSocialFeedFromAws.AsyncPost() {
                    @Override
                    public void processFinish(List<Post> post) {

                        // Also stops a spinner that a swipe turned on while a page load was
                        // already in flight.
                        if (position == -1 || swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        // -1 means a full reload, any other position appends the next page
                        if (position == -1) {
                            // The list reference is swapped for the task's result, which
                            // updateData then passes to the adapter.
                            postsListMemory = post;
                        } else {
                            postsListMemory.addAll(post);
                        }

                        currentCallingState = false;
                        // An empty result on a full reload resets paging to 0 and shows the
                        // empty-state layout.
                        if (postsListMemory.size() < 1) {
                            lastPosition = 0;
                            if (noPostsLayout.getVisibility() == View.GONE) {
                                noPostsLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Example: if the last post has position 41, lastPosition becomes 41,
                            // and the next scroll to the bottom requests position 40.
                            lastPosition = postsListMemory.get(postsListMemory.size()-1).getPosition();
                            if (noPostsLayout.getVisibility() == View.VISIBLE) {
                                noPostsLayout.setVisibility(View.GONE);
                            }
                        }

                        socialFeedAdapter.updateData(postsListMemory);
                    }
                }).execute();
            }
        }
        // clearOnScrollListeners removes every scroll listener on the RecyclerView, so exactly one
        // listener from this fragment remains afterwards.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener());
    }

    /**
     * Does nothing for a null post. In the dialog, only the first item ("Delete") acts; "Cancel"
     * just closes it.
     */
    private void openPostOptions(Post post) {
        if (post != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

// add a list
            String[] options = {"Delete", "Cancel"};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        deletePost(post);
                    }
                }
            });

// create and show the alert dialog
            builder.show();
        }
    }

    /**
     * The server delete is handed to a new FeedFragment instance. The local removal uses
     * recyclerViewPosition, which onItemClick set before the dialog opened.
     */
    private void deletePost(Post post) {
        new FeedFragment().deletePost(post, getActivity());
        postsListMemory.remove(recyclerViewPosition);
        socialFeedAdapter.notifyDataSetChanged();
    }

    private RecyclerView.OnScrollListener scrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // load the next page once the list reaches its bottom
                if (!recyclerView.canScrollVertically(1)) {
                    // When lastPosition is 0 this passes -1 and so becomes a full reload. Repeated
                    // scroll events during a load are dropped by currentCallingState.
                    loadSocialFeedFromAwsWebservices(lastPosition - 1);
                }
            }
        };
    }

    @Override
    public void onItemClick(Post post, int whatAction, int recyclerViewPosition) {
        // Stored before dispatch so later removals target this row.
        this.recyclerViewPosition = recyclerViewPosition;
        // Created for every action, though only the like and flag branches use the token.
        SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(activity);
        switch (whatAction) {
            case WHAT_ACTION_THREE_DOT:
                openPostOptions(post);
                break;

            case WHAT_ACTION_COMMENT_A_POST:
                Intent intent = new Intent(activity, FeedDetailActivity.class);
                intent.putExtra("POST", new Gson().toJson(post, Post.class));
                // Started on the fragment itself, so the DELETE_POST_REQUEST result arrives in
                // this fragment's onActivityResult.
                startActivityForResult(intent, DELETE_POST_REQUEST);
                break;

            case WHAT_ACTION_LIKES:
            case WHAT_ACTION_LIKES_NO_MORE:
                // Liking is a network call, so it runs off the main thread. Only a successful call
                // triggers the adapter refresh on the UI thread; on an exception the trace is
                // printed and the list is not redrawn.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SocialFeedPostLikeSubRoutine.likePostById(activity, securityTokenRoutine.findToken(), post, whatAction == WHAT_ACTION_LIKES_NO_MORE);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    socialFeedAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            case WHAT_ACTION_REPORT_SPAMMED:
            case WHAT_ACTION_REPORT_SPAMMED_NO_MORE:
                // Flagging runs in the background and does not refresh the list on success or
                // failure.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SocialFeedPostFlagSubRoutine.flagPostById(activity, securityTokenRoutine.findToken(), post.getId(), whatAction == WHAT_ACTION_REPORT_SPAMMED_NO_MORE);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            case WHAT_ACTION_SEE_PROFILE:
                // The profile opens only when attendee-list access is granted. The attendee is
                // looked up by the poster's badge id.
                if (new AttendeeProfileAccessFeature(activity).hasAttendeeListAccess()) {
                    Attendee attendee = (Attendee) AttendeeFromBadge.get(post.getUserPosting().user.badgeId, getActivity(), true);
                    attendee.openDetailActivity(activity);
                }
                break;

            case WHAT_ACTION_LET_ME_TAKE_A_LOOK_AT_THE_IMAGE:
                Intent intent1 = new Intent(activity, SocialFeedImageDetailActivity.class);
                intent1.putExtra("post", new Gson().toJson(post));
                // Started from the host activity with request code 200.
                Objects.requireNonNull(getActivity()).startActivityForResult(intent1, 200);
                break;
        }
    }

    /**
     * A null liked leaves likes untouched, true likes and false unlikes, and the adapter then
     * updates its copy of the post. commenting opens the detail screen. Both actions reuse the row
     * stored by the previous tap.
     */
    public void handleReturnFromFeedImageDetail(String postInJson, boolean commenting, Boolean liked) {
        Post post = new Gson().fromJson(postInJson, Post.class);
        if (liked != null) {
            if (liked) {
                onItemClick(post, WHAT_ACTION_LIKES, recyclerViewPosition);
            } else {
                onItemClick(post, WHAT_ACTION_LIKES_NO_MORE, recyclerViewPosition);
            }
            socialFeedAdapter.updatePostIfDifferent(post, liked);
        }
        if (commenting) {
            onItemClick(post, WHAT_ACTION_COMMENT_A_POST, recyclerViewPosition);
        }
    }

    /**
     * Shows a progress dialog, sends the post on a background thread, then dismisses the dialog on
     * the UI thread. A full reload follows only when the send returned a post.
     */
    public void sendPendingPost(String pendingPostInJson) {
        final ProgressDialog pd = new ProgressDialog(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.setMessage("loading");
                        pd.show();
                    }
                });


                FeedAddPostActivity.PendingPost pendingPost = new Gson().fromJson(pendingPostInJson, FeedAddPostActivity.PendingPost.class);
                SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(activity);
                // Stays null when sending throws, which skips the toast and the reload below.
                Post sentPost = null;
                try {
                    sentPost = SocialFeedSendPostSubRoutine.sendPost(activity, securityTokenRoutine.findToken(),  pendingPost);
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

                // A final copy is needed so the UI-thread Runnable can read the result.
                final Post finalSentPost = sentPost;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }

                        if (finalSentPost != null) {
                            Toast.makeText(activity, pendingPostInJson, Toast.LENGTH_SHORT).show();
                            loadSocialFeedFromAwsWebservices(-1);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DELETE_POST_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // Removes the row stored by the tap that opened the detail screen.
                postsListMemory.remove(recyclerViewPosition);
                socialFeedAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * An AsyncTask that calls processStart on the UI thread before the work, fetches posts in the
     * background, and hands the result to processFinish on the UI thread.
     */
    public static class RetrieveSocialFeedFromAws extends AsyncTask<Void,Void,List<Post>> {
        private AsyncPost postDelegate;
        private WeakReference<Context> contextWeakReference;
        private AsyncPre preDelegate;
        /**
         * -1 requests a full reload. The constructor always overwrites this default.
         */
        private int position = -1;

        public RetrieveSocialFeedFromAws(Context context, int position, AsyncPre preDelegate, AsyncPost postDelegate) {
            this.contextWeakReference = new WeakReference<>(context);
            this.preDelegate = preDelegate;
            this.postDelegate = postDelegate;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            preDelegate.processStart();
        }

        @Override
        protected List<Post> doInBackground(Void... voids) {
            // If the token lookup or fetch throws, this empty list is returned, and the fragment
            // handles it like an empty page.
            List<Post> postsListMemory = new ArrayList<>();
            SecurityTokenRoutine securityTokenRoutine = new SecurityTokenRoutine(contextWeakReference.get());
            try {
                String token = securityTokenRoutine.findToken();
                // position is passed through as the paging value for the request.
                postsListMemory = SocialFeedPostRetrieveSubRoutine.getPostsFrom(contextWeakReference.get(), token, position);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return postsListMemory;
        }

        @Override
        protected void onPostExecute(List<Post> postList) {
            postDelegate.processFinish(postList);
        }

        public interface  AsyncPost {
            void processFinish(List<Post> output);
        }

        public interface  AsyncPre {
            void processStart();
        }
    }
}
