/*
 * Runs one event-list request off the UI thread and turns each DATA row of the JSON answer into an
 * Event with a thumbnail address. processStart runs on the UI thread before the request and
 * processFinish after it, so both delegates must be set. Any read or parse failure yields a
 * response that carries only an error message and no event list.
 */
package com.jalralor.showcase.dbdownload;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.ImageWebservices;
import com.jalralor.showcase.webservices.type.JsonFormattedWebservices;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portal build: fetches the list of every client's shows from the server.
 */
public class ContainerAppAsyncTask extends AsyncTask<Void, Void, ContainerAppResponse> {
    /**
     * Held weakly so the task does not keep the activity alive; the activity must still exist when
     * doInBackground starts, because its application context is taken there.
     */
    private WeakReference<Activity> activityWeakReference;
    private AsyncPre preDelegate;
    private AsyncPost postDelegate;

    public interface AsyncPre {
        void processStart();
    }

    public interface AsyncPost {
        void processFinish(ContainerAppResponse response);
    }

    public ContainerAppAsyncTask(Activity activity, AsyncPre preDelegate, AsyncPost postDelegate) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        preDelegate.processStart();
    }

    @Override
    protected ContainerAppResponse doInBackground(Void... voids) {
        ContainerAppResponse response = new ContainerAppResponse();
        Context context = activityWeakReference.get().getApplicationContext();
        try {
            String json = new Server().run(JsonFormattedWebservices.getInstance(context).getEventList(null));
            JSONArray data = new JSONObject(json).getJSONArray("DATA");
            List<Event> eventList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);
                Event event = new Event();
                // optString with a null fallback leaves a field null when its key is absent,
                // instead of filling in an empty string.
                event.setShowKey(row.optString("show_key", null));
                event.setClientKey(row.optString("client_key", null));
                event.setShowName(row.optString("show_name", null));
                event.setCustomDate(row.optString("custom_date", null));
                // custom_date1 and custom_date2 become the start and end dates, while custom_date
                // is kept as its own field.
                event.setStartDate(row.optString("custom_date1", null));
                event.setEndDate(row.optString("custom_date2", null));
                event.setVenue(row.optString("venue", null));
                event.setCity(row.optString("city", null));
                event.setState(row.optString("state", null));
                event.setCountry(row.optString("country", null));
                event.setDescription(row.optString("description", null));
                event.setUpdated(row.optString("updated", null));
                event.setStatus(row.optString("status", null));
                // The thumbnail address depends on the show key read above, so it must be set
                // after setShowKey.
                event.setImageUrl(ImageWebservices.getInstance(context).getShowThumbnail(event.getShowKey()));
                eventList.add(event);
            }
            response.setEventList(eventList);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            response.setErrorMessage("Problem reaching server domain");
        }
        return response;
    }

    @Override
    protected void onPostExecute(ContainerAppResponse response) {
        postDelegate.processFinish(response);
    }
}
