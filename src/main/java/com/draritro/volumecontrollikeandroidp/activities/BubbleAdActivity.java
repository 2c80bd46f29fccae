/*
 * Shows a popup promoting one of three apps, picked at random unless the launching intent's action
 * is "action_knob", which forces the third entry. The four parallel arrays share one index,
 * `selected`, which onCreate sets once. onClick reads that same index again when the icon or
 * download image is tapped to open the store page. The close text just finishes the activity.
 */
package com.draritro.volumecontrollikeandroidp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.helpers.AppHelper;

import java.util.Random;

public class BubbleAdActivity extends Activity implements View.OnClickListener{

    private TextView  closeButton, adTitle, adSubTitle;
    private ImageView appIcon, downloadNowButton;
    private int selected=0;
    /**
     * packageNames, titles, descriptions and iconResIds are parallel: entry i of each describes
     * the same app, so all four must keep the same length and order.
     */
    private String packageNames[] = new String[]{"com.light.bubblee","com.light.paidappssales","com.example.knobbyfree"};
    private String titles[] = new String[]{"Bubbles Charging Animations","Paid Apps Free","Knobby Free"};
    private String descriptions[] = new String[]{"Try free app for cool charging animations", "Get daily updates for free app sales and offers.", "Dashing unique way to control volumes"};
    private int iconResIds[] = new int[]{ R.drawable.bubble_icon, R.drawable.appsales_icon, R.drawable.knobby_icon };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Must precede setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.bubblee_popup);

        // nextInt(3) returns 0, 1 or 2, which is always a valid index into every array.
        selected= new Random().nextInt(packageNames.length);

        // The action match ignores case and overrides the random pick, so this path always shows
        // index 2.
        if (getIntent() != null && getIntent().getAction()!=null && getIntent().getAction().equalsIgnoreCase("action_knob"))
            selected = 2;

        adTitle = findViewById(R.id.txtAdTitle);
        adTitle.setText(titles[selected]);

        adSubTitle = findViewById(R.id.txtAdSubTitle);
        adSubTitle.setText(descriptions[selected]);

        appIcon = findViewById(R.id.imgAppIconAd );
        appIcon.setImageResource(iconResIds[selected]);
        appIcon.setOnClickListener(this);

        closeButton = findViewById(R.id.txtClose);
        closeButton.setOnClickListener(this);
        downloadNowButton = findViewById(R.id.imgDownloadNowAd);
        downloadNowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.txtClose:
                finish();
                break;
            // Both views fall through to one store call that uses the index chosen in onCreate, so
            // the page opened matches the ad shown.
            case R.id.imgAppIconAd:
            case R.id.imgDownloadNowAd:
                AppHelper.openPlayStore(packageNames[selected],this);
                break;
            default:
                break;

        }

    }
}
