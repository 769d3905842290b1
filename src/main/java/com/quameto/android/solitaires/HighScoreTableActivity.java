package com.quameto.android.solitaires;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HighScoreTableActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // Adding again on restore would lay a second table over the restored one.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HighScoreTableFragment())
                    .commit();
        }
    }
}
