/*
 * Full-screen image preview that loads filePath with Glide into a zoomable view. In "view" mode it
 * shows rotation buttons; in any other mode it shows a submit button that confirms through
 * ConfirmSelected and closes. Rotation keeps a running angle in currentRotate and reloads the file
 * for each tap with a RotateTransformation for that angle, so every turn is applied to the
 * original image rather than to the last result.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jsibbold.zoomage.ZoomageView;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.interfaces.ConfirmSelected;

import java.security.MessageDigest;

public class ImagePreviewDialog extends Dialog {

    private Activity context;

    private FloatingActionButton submit;
    private TextView info;
    private ConfirmSelected confirmSelected;
    private String filePath, type;

    /**
     * The angle in degrees, moved in steps of 90 and kept between 0 and 360 by the two click
     * handlers.
     */
    int currentRotate = 0;

    public ImagePreviewDialog(Activity context, String type, String filePath, ConfirmSelected confirmSelected) {
        super(context, R.style.AlertDialogFullScreenTheme);
        this.context = context;
        this.filePath = filePath;
        this.type = type;
        this.confirmSelected = confirmSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_attachment_preview_full);
        dialogPosition();
        ImageView imgBack = findViewById(R.id.imgBack);
        LinearLayout rotateControls = findViewById(R.id.rotateontrolers);

        submit = findViewById(R.id.submit);
        // type must be non-null, and only "view" reveals the rotation controls.
        if (!type.equals("view")) {
            submit.setVisibility(View.VISIBLE);
        } else {
            rotateControls.setVisibility(View.VISIBLE);
        }

        submit.setOnClickListener(view -> {
            confirmSelected.onConfirm(true);
            dismiss();
        });
        imgBack.setOnClickListener(view -> {
            dismiss();
        });
        ZoomageView img = findViewById(R.id.img);
        try {
            // Exceptions thrown while starting the load are printed and swallowed, so the dialog
            // still opens.
            Glide.with(context).load(filePath).into(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView rotate = findViewById(R.id.rotate);
        ImageView rotateBack = findViewById(R.id.rotate_);

        rotate.setOnClickListener(view -> {
            // The angle stops growing at 360. From 0, four taps give 90, 180, 270 and 360, and a
            // fifth leaves it at 360.
            if (currentRotate < 360) {
                currentRotate += 90;
            }
            Log.e("currentRotate", ":" + currentRotate);

            Glide.with(context)
                    .load(filePath)
                    .transform(new RotateTransformation(currentRotate))
                    .into(img);
        });

        rotateBack.setOnClickListener(view -> {
            // This mirrors the forward button but stops at 0, so from 360 four taps return to the
            // unrotated image.
            if (currentRotate > 0) {
                currentRotate -= 90;
            }

            Glide.with(context)
                    .load(filePath)
                    .transform(new RotateTransformation(currentRotate))
                    .into(img);
        });
    }

    private void dialogPosition() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Glide bitmap transformation that turns the decoded bitmap by a fixed angle.
     */
    public class RotateTransformation extends BitmapTransformation {

        private float rotationAngle = 0f;

        public RotateTransformation(float rotationAngle) {
            this.rotationAngle = rotationAngle;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            // Rotates the whole source with filtering on. For 90 or 270 degrees the result's width
            // and height are swapped, and outWidth and outHeight are not consulted.
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest digest) {
            // Each angle gets its own cache key, for example "rotate90.0" for 90 because the float
            // is concatenated, so Glide does not reuse a bitmap cached for a different angle.
            digest.update(("rotate" + rotationAngle).getBytes());
        }
    }
}
