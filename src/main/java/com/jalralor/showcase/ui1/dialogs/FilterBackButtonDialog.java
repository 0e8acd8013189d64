package com.jalralor.showcase.ui1.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.filter.FilteringDataBroker;

/**
 * Asked on Back after the filter choice changed: apply the new choice, or keep the one the screen
 * opened with. Either way the filter screen closes with its result.
 */
public class FilterBackButtonDialog {
    private final Activity activity;
    private final int type;
    private final FilteringDataBroker.Configurator current;
    private final FilteringDataBroker.Configurator preset;

    public FilterBackButtonDialog(Activity activity, Context context, int type,
                                  FilteringDataBroker.Configurator current, FilteringDataBroker.Configurator preset) {
        this.activity = activity;
        this.type = type;
        this.current = current;
        this.preset = preset;
    }

    public AlertDialog build() {
        return new AlertDialog.Builder(activity)
                .setMessage("You have changed the filter. Would you like to apply it?")
                .setPositiveButton("Apply", (dialog, which) -> close(current))
                .setNegativeButton("Discard", (dialog, which) -> close(preset))
                .create();
    }

    private void close(FilteringDataBroker.Configurator configurator) {
        FilteringDataBroker.Configurator.Helper.save(activity, type, configurator);
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
