/*
 * Runs the first-launch tutorial as pages in a ViewPager, with a worm-animated indicator bound to
 * the same pager and arrow buttons that step through it. Arrow images are refreshed during
 * scrolling so that each end of the tutorial shows a disabled arrow. Both ways out, Next on the
 * last page and the jump hint, go through finishIntro. finishIntro logs completion, records that
 * the intro was seen, and posts an event naming the login screen before it closes the activity.
 */
package com.qualerex.paas.Activity.Introduction;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualerex.paas.Activity.BaseActivity.BaseActivity;
import com.qualerex.paas.R;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.Utils.context.ContextKey;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import org.greenrobot.eventbus.EventBus;

public class IntroActivity extends BaseActivity {
    IntroPagerAdapter pagerAdapter;
    ViewPager viewPager;
    PageIndicatorView pageIndicator;
    ImageView nextArrow, backArrow;
    TextView jumpHintText;
    private RelativeLayout introBackground;
    private FirebaseAnalytics analytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_layout);

        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        introBackground=findViewById(R.id.intro_bg);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (PageIndicatorView) findViewById(R.id.pageIndicatorView);
        pageIndicator.setAnimationType(AnimationType.WORM);
        pageIndicator.setViewPager(viewPager);
        analytics = FirebaseAnalytics.getInstance(this);
        nextArrow = findViewById(R.id.arrow_next);
        backArrow = findViewById(R.id.arrow_back);
        jumpHintText = findViewById(R.id.jump_from_hint);
        jumpHintText.setTypeface(G.iranSansFont);
        // Only API 23 and up get the drawable background; older devices keep the layout's own
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            introBackground.setBackgroundResource(R.drawable.intro_bg);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back on the first page, position 0, does nothing instead of asking for position
                // -1.
                if (viewPager.getCurrentItem() == 0)
                    return;
                else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });


        jumpHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips to the end from any page by passing the adapter's item at its last
                // position, for example position 3 when getCount reports 4.
                finishIntro(pagerAdapter.getItem(pagerAdapter.getCount() - 1));
            }
        });
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next on the last page finishes instead of paging.
                if (viewPager.getCurrentItem() + 1 == pagerAdapter.getCount()) {
                    finishIntro(pagerAdapter.getItem(viewPager.getCurrentItem()));
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Called on every scroll step, so the images follow getCurrentItem as it changes.
                // The last page turns only the forward image off, the first page turns only the
                // back image off, and any page in between turns both on.
                if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    nextArrow.setImageResource(R.drawable.forward_off);
                } else if (viewPager.getCurrentItem() == 0) {
                    backArrow.setImageResource(R.drawable.backward_off);
                } else {
                    backArrow.setImageResource(R.drawable.backward_on);
                    nextArrow.setImageResource(R.drawable.forward_on);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        analytics.logEvent("tutorial_begin", null);
    }

    public void finishIntro(Fragment currentFragment) {
        analytics.logEvent("tutorial_complete", null);
        // LoadingActivity reads this flag at start-up, so a user without a token is sent to login
        // instead of back to this tutorial.
        G.preferences.edit().putBoolean("isShowedIntroApp", true).apply();
        // The login activity is named by a class path built from the package name, and the event's
        // subscriber does the navigation; finish then closes the tutorial.
        EventBus.getDefault().post(new ContextKey(this, getPackageName() + ".Activity.Login.LoginActivity"));
        finish();
    }

}
