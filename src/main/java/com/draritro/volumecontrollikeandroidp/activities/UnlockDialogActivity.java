/*
 * A dialog-style screen with no title and two actions: the buy view opens the store listing for a
 * fixed package through AppHelper.openPlayStore, and the close text finishes the activity.
 */
package com.draritro.volumecontrollikeandroidp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.helpers.AppHelper;

public class UnlockDialogActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_unlock_dialog);
        findViewById(R.id.viewBuyNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openPlayStore("com.example.androidpvolumeslider", UnlockDialogActivity.this);
            }
        });
        findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
