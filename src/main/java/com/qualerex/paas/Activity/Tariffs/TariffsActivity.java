/*
 * Shows the fixed price list as a horizontal carousel. onCreate sets up the toolbar with a closing
 * back icon, then builds four Tariff entries in code. It passes them to TariffAdapter and attaches
 * a zooming, centre-snapping carousel layout to the RecyclerView. The third argument of each
 * Tariff is the key the adapter matches to choose colours and ring progress, so changing that
 * string changes how the card is drawn.
 */
package com.qualerex.paas.Activity.Tariffs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.Activity.Tariffs.adapter.TariffAdapter;
import com.qualerex.paas.Activity.Tariffs.adapter.Tariff;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.G;

import java.util.ArrayList;
import java.util.List;

public class TariffsActivity extends BaseActivity {

    private String tag = "tagRequestTariffs";
    private TariffAdapter adapter;
    private TextView point1Text, point2Text, point3Text;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariffs);

        Toolbar toolbar = findViewById(R.id.toolbar_tariffs_activity);
        ((ImageView) toolbar.findViewById(R.id.toolbar_icon)).setImageResource(R.drawable.app_icon);
        ImageView backImageToolbar = toolbar.findViewById(R.id.toolbar_back);
        TextView nameToolbar = toolbar.findViewById(R.id.toolbar_name);
        nameToolbar.setText(R.string.Tariffs);
        nameToolbar.setTypeface(G.fanumFontCopy);
        setSupportActionBar(toolbar);
        // Looked up here, but nothing else in this activity writes to these three views.
        point1Text = findViewById(R.id.point1);
        point2Text = findViewById(R.id.point2);
        point3Text = findViewById(R.id.point3);

        backImageToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list order is the order of the carousel cards. Each third argument equals one of the
        // four keys tested in TariffAdapter.bindItemView, exactly.
        List<Tariff> tariffList = new ArrayList<>();
        tariffList.add(new Tariff("رایگان", "تا ۲۰ دقیقه", "۲۰ دقیقه", "شارژ نجات"));
        tariffList.add(new Tariff("۴۰,۰۰۰", "تا ۲ ساعت", "۲", "شارژ کامل"));
        tariffList.add(new Tariff("۱۰۰,۰۰۰", "تا ۱۲ ساعت", "۱۲", "روزانه"));
        tariffList.add(new Tariff("۱۵۰,۰۰۰", "هر ۲۴ ساعت", "۲۴", "یک شبانه روز"));

        // The adapter keeps this same list object, so later changes to tariffList would need a
        // notify call to show.
        adapter = new TariffAdapter(this, tariffList);

        // The false argument makes the carousel a plain line of items rather than one that wraps
        // around.
        CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        // Scales each card by its distance from the centre position after layout.
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tariff_recycler);
        recyclerView.setLayoutManager(layoutManager);
        // Valid here because the item count stays at four for the life of the screen.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // After a scroll stops, brings the nearest card to the centre.
        recyclerView.addOnScrollListener(new CenterScrollListener());

    }

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
