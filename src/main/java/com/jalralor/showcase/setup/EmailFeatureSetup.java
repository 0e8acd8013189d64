/*
 * Decides whether an email action is offered for the exhibitor or speaker given to the
 * constructor. hasEmailFunction asks MobileSetup for the hide key that matches the stored type and
 * returns true when that setup is absent.
 */
package com.jalralor.showcase.setup;

import android.content.Context;

import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.Speaker;

public class EmailFeatureSetup {
    private Context context;
    private Object object;

    public EmailFeatureSetup(Context context, Exhibitor exhibitor) {
        this.context = context;
        object = exhibitor;
    }

    public EmailFeatureSetup(Context context, Speaker speaker) {
        this.context = context;
        object = speaker;
    }

    public boolean hasEmailFunction(){

        if(object instanceof Exhibitor){
            MobileSetup mobileSetup = new MobileSetup(context);
            return !mobileSetup.hasThisSetup("hide_exh_email");
        }

        else if(object instanceof  Speaker){
            MobileSetup mobileSetup = new MobileSetup(context);
            return !mobileSetup.hasThisSetup("hide_speaker_email");
        }

        // Reached only when the stored object is null, because each constructor accepts only one
        // of the two checked types.
        return false;

    }
}
