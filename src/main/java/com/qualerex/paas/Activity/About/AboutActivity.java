/*
 * Shows an about screen with a toolbar, a version line, a long description, and buttons that open
 * the site in a viewer app or start an email to the support address. onCreate sets the layout
 * first, then initViews looks up and fills the views, and only after that are click listeners
 * attached. The button fields stay null until initViews runs, so listeners cannot be set any
 * earlier.
 */
package com.qualerex.paas.Activity.About;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.Utils.TextViewEx;

public class AboutActivity extends BaseActivity {

    private Button telButton;
    private Button emailButton;
    private Button webButton;

    private TextViewEx aboutText;

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById searches the content view
        // and returns null before one exists.
        setContentView(R.layout.about);

        initViews();

        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is read from string resources at click time, and ACTION_VIEW with
                // that Uri lets the system choose which app opens it.
                String site = getResources().getString(R.string.site_address);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(site));
                startActivity(intent);
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                // EXTRA_EMAIL takes an array of recipients, so the single support address is
                // wrapped in a one-element array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
                        { getResources().getString(R.string.email_address) });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                // createChooser makes the system show an app picker titled with the support text
                // instead of going straight to a default app.
                startActivity(Intent.createChooser(emailIntent, getResources()
                        .getString(R.string.support_text)));
            }
        });
    }


    private void initViews() {
        telButton = (Button) findViewById(R.id.tel_btn);
        emailButton = (Button) findViewById(R.id.email_btn);
        webButton = (Button) findViewById(R.id.web_btn);

        versionText = (TextView) findViewById(R.id.app_version);
        aboutText = (TextViewEx) findViewById(R.id.about_txt);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_about);

        // The icon, back arrow and title are looked up inside the toolbar, not the whole layout,
        // so ids are matched only within it.
        ImageView icon = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        ImageView back_button = (ImageView) toolbar.findViewById(R.id.toolbar_back);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_name);

        back_button.setImageResource(R.drawable.left_arrow);
        title.setText(R.string.about_label);
        title.setTypeface(G.fanumFontCopy);

        setSupportActionBar(toolbar);

        // The version is a fixed literal appended after the label, so the label followed by "
        // 1.3.1" is shown.
        versionText.setText(getResources().getString(R.string.version_label) + " 1.3.1");

        // The four description strings are joined, with a line break only between the second and
        // third.
        aboutText.setText(getResources().getString(R.string.about_activity_description_one)
                + getResources().getString(R.string.about_activity_description_two) + '\n'
                + getResources().getString(R.string.about_activity_description_three)
                + getResources().getString(R.string.about_activity_description_four), true);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing closes this screen and returns to the one below it on the back stack.
                AboutActivity.this.finish();
            }
        });
    }
}
