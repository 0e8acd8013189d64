/*
 * Offers camera or gallery as the source for a profile picture in a dialog that cannot be
 * cancelled. Each option first requests its runtime permission through RxPermissions bound to the
 * given fragment. Once that permission is granted, it starts an activity for result from that
 * fragment, with request code 0 for the camera and 1 for the gallery, so the fragment's result
 * handler can tell them apart. build() must run before dismiss().
 */
package com.jalralor.showcase.ui1.dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class ProfilePictureDialog {
    private AlertDialog.Builder builder;

    private AlertDialog dialog;

    public ProfilePictureDialog(Activity activity, Context context, Fragment fragment){
        builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated with no parent because the dialog supplies its own container.
        View dialogView = inflater.inflate(R.layout.custom_dialog_profile_picture, null);

        getBuilder().setView(dialogView);

        // Bound to the fragment so permission prompts and their results go through it.
        RxPermissions rxPermissions = new RxPermissions(fragment);

        RelativeLayout cameraRelativeLayout = dialogView.findViewById(R.id.camera_relative_layout);

        cameraRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                rxPermissions
                        .request(Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // If permission is denied nothing happens and the dialog stays
                                // open.
                                if (granted) {
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The captured image comes back to the fragment's
                                    // onActivityResult with request code 0.
                                    fragment.startActivityForResult(cameraIntent, 0);
                                }
                            }
                        });
            }
        });

        RelativeLayout galleryRelativeLayout = dialogView.findViewById(R.id.gallery_relative_layout);

        galleryRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rxPermissions
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    // ACTION_PICK on the external images collection lets the user
                                    // choose an existing image; the result arrives with request
                                    // code 1.
                                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                    fragment.startActivityForResult(pickIntent, 1);
                                }
                            }
                        });
            }
        });
    }

    public AlertDialog.Builder getBuilder(){
        return builder;
    }

    public AlertDialog build(){
        dialog = builder.create();
        // Back and outside touches leave the dialog open, so closing it needs a call to dismiss().
        dialog.setCancelable(false);
        return dialog;
    }

    public void dismiss(){
        dialog.dismiss();
    }

}
