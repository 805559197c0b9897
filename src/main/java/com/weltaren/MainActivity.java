/*
 * Shows the main layout and opens ShortVideoActivity each time the tvOne text view is tapped; the
 * activity keeps no other state.
 */
package com.weltaren;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.weltaren.ui.home.ShortVideoActivity;

public class MainActivity extends AppCompatActivity {

    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv = findViewById(R.id.tvOne);
        // Every tap starts a new ShortVideoActivity without calling finish, so this activity stays
        // underneath it on the back stack.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ShortVideoActivity.class);
                startActivity(intent);

            }
        });

    }
}
