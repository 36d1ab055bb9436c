/*
 * Shows six language images that share one LanguageSelectListener, plus a confirm button handled
 * by LanguageConfirmListener. Both listeners receive this activity, and selectedLanguage and
 * selectedView, empty and null at start, hold the current choice that they can read and update.
 */
package com.caltalio.krishidiary.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.listeners.LanguageConfirmListener;
import app.ui.listeners.LanguageSelectListener;
import app.ui.listeners.LocaleBaseActivity;

import com.caltalio.krishidiary.R;

public class LanguageActivity extends LocaleBaseActivity {

    public ImageView englishImage,
            hindiImage,
            punjabiImage,
            marathiImage,
            teluguImage,
            tamilImage;

    public Button confirmButton;

    public TextView titleView;

    public String selectedLanguage = "";

    public View selectedView = null;


    /**
     * Built when the activity is constructed, before onCreate binds the views, so the listener
     * gets only the activity reference at that point.
     */
    public View.OnClickListener languageClickListener = new LanguageSelectListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        englishImage = findViewById(R.id.english);
        marathiImage = findViewById(R.id.marathi);
        hindiImage = findViewById(R.id.hindi);
        punjabiImage = findViewById(R.id.punjabi);
        teluguImage = findViewById(R.id.telegu);
        tamilImage = findViewById(R.id.tamil);
        confirmButton = findViewById(R.id.confirm_btn);
        titleView = findViewById(R.id.title);

        englishImage.setOnClickListener(languageClickListener);
        hindiImage.setOnClickListener(languageClickListener);
        punjabiImage.setOnClickListener(languageClickListener);
        marathiImage.setOnClickListener(languageClickListener);
        teluguImage.setOnClickListener(languageClickListener);
        tamilImage.setOnClickListener(languageClickListener);
        // A new confirm listener per creation, given the same activity whose selection fields the
        // image listener works with.
        confirmButton.setOnClickListener(new LanguageConfirmListener(this));
    }
}
