/*
 * Activity started for a result: it shows the photo file named by the path and name extras, with
 * an optional background resource and button color, and on submit returns RESULT_OK with the
 * entered text under descriptionExtra. Leaving any other way sends no result of its own, so the
 * caller gets the default cancelled result.
 */
package com.zaldalor.shipping.photologging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a new photo and returns the description entered for it.
 */
public class PhotoDetailsActivity extends Activity {
    public static final String descriptionExtra = "description";
    public static final String photoPathExtra = "photoPath";
    public static final String photoNameExtra = "photoName";
    public static final String backgroundExtra = "background";
    public static final String submitButtonColorExtra = "submitButtonColor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arl_photo_details);
        Intent intent = getIntent();

        int background = intent.getIntExtra(backgroundExtra, 0);
        // 0 is the default when the extra is absent and means the layout's own background is kept.
        if (background != 0) {
            findViewById(R.id.arl_photo_details_root).setBackgroundResource(background);
        }
        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // empty.
        File photo = new File(intent.getStringExtra(photoPathExtra), intent.getStringExtra(photoNameExtra));
        ((ImageView) findViewById(R.id.arl_photo_details_image)).setImageBitmap(BitmapFactory.decodeFile(photo.getAbsolutePath()));

        EditText description = findViewById(R.id.arl_photo_details_description);
        Button submit = findViewById(R.id.arl_photo_details_submit);
        // Without the extra the button is opaque black, ARGB 0xFF000000.
        submit.setBackgroundColor(intent.getIntExtra(submitButtonColorExtra, 0xFF000000));
        submit.setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra(descriptionExtra, description.getText().toString()));
            finish();
        });
    }
}
