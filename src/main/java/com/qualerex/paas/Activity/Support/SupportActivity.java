/*
 * Shows the help screen. It has a toolbar whose back icon closes the activity, and a text link
 * that opens the online FAQ. The page is opened with an ACTION_VIEW intent, so whatever app
 * handles that address displays it, outside this app.
 */
package com.qualerex.paas.Activity.Support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.G;

public class SupportActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // The toolbar comes from the activity's own layout, and its icon, title and back views
        // come from the shared toolbar ids. This is the same setup the settings and tariffs
        // screens use.
        Toolbar toolbar = findViewById(R.id.toolbar_support_activity);
        ((ImageView) toolbar.findViewById(R.id.toolbar_icon)).setImageResource(R.drawable.app_icon);
        ImageView backImageToolbar = toolbar.findViewById(R.id.toolbar_back);
        TextView nameToolbar = toolbar.findViewById(R.id.toolbar_name);
        nameToolbar.setText("راهنما");
        // Shared typeface held as a static field on G.
        nameToolbar.setTypeface(G.fanumFontCopy);
        // Set as the support action bar only after its child views are filled in.
        setSupportActionBar(toolbar);
        backImageToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tap builds a new intent and starts it.
        TextView webClick = findViewById(R.id.more_faq);
        webClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app.example/faq"));
                startActivity(intent);
            }
        });
    }
}
