/*
 * Shows a screen with two assurance cards and a custom toolbar. Tapping the family card only shows
 * a top flash message taken from a string resource, while tapping the responsible card opens the
 * ResponsibleAssurance screen. onCreate must call initViews before attaching the card listeners,
 * because initViews is what assigns both card fields. The toolbar's back icon closes the activity.
 */
package com.qualerex.paas.Activity.OtherAssurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.ResponsibleAssurance.ResponsibleAssurance;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.G;

public class OtherAssuranceActivity extends BaseActivity {
    private Toolbar toolbar;
    private CardView familyCard, responsibleCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_assurance);
        // Must run after setContentView so the lookups find the inflated views, and before the
        // listeners below, which would otherwise hit null card fields.
        initViews();
        familyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showTopFlashbar(getResources().getString(R.string.notYetTxt),R.drawable.ic_info,OtherAssuranceActivity.this);
            }
        });
        responsibleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OtherAssuranceActivity.this, ResponsibleAssurance.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_assurance);
        // The icon, back button and title are looked up inside the toolbar view, so they must
        // exist in the toolbar's own layout, not just somewhere in the activity.
        ImageView appIcon = (ImageView) toolbar.findViewById(R.id.toolbar_icon);
        ImageView appBack = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_name);
        appIcon.setImageResource(R.drawable.app_icon);
        title.setText("تضمین پاوربانک");
        title.setTypeface(G.fanumFontCopy);
        setSupportActionBar(toolbar);

        appBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Card ids are resolved from the whole activity layout, unlike the toolbar children above.
        familyCard = (CardView)findViewById(R.id.familyRasha);
        responsibleCard = (CardView)findViewById(R.id.Responsible);
    }
}
