/*
 * Shows an about screen: a ViewPager holding three full-size images built in code, three dot
 * images that mark the selected page, and a back image that closes the activity. onCreate inflates
 * the layout, then initViews looks up the views and wires the back listener, then setupPager
 * builds the pages and attaches the page listener. The order matters because each step reads the
 * fields filled by the one before it.
 */
package com.landalia.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landalia.adapter.AboutPagerAdapter;
import com.selbenix.gplay.w2.R;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    ImageView firstDot, secondDot, thirdDot;
    ImageView backButton;
    int currentPage = 0;

    @Override
    public int getActivityId() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById returns null until then and
        // the casts and setOnClickListener would fail.
        setContentView(R.layout.jw_activity_about);

        initViews();

        setupPager();
    }

    public void initViews() {
        firstDot = (ImageView) findViewById(R.id.img_one);
        secondDot = (ImageView) findViewById(R.id.img_two);
        thirdDot = (ImageView) findViewById(R.id.img_three);
        backButton = (ImageView) findViewById(R.id.back_btn);
        viewPager = (ViewPager) findViewById(R.id.about_pager);

        // The activity itself handles the clicks, and onClick tells the back image apart by its
        // id.
        backButton.setOnClickListener(this);
    }

    public void setupPager() {
        // Page order in this list is page position: indexes 0, 1 and 2 line up with the first,
        // second and third dot in onPageSelected.
        List<View> views = new ArrayList<>();
        ImageView img_one = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        img_one.setLayoutParams(params);
        img_one.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The picture is set as the view background, so it stretches to fill the MATCH_PARENT
        // bounds.
        img_one.setBackgroundResource(R.drawable.jw_about_one);
        views.add(img_one);
        ImageView img_two = new ImageView(this);
        img_two.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        img_two.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img_two.setBackgroundResource(R.drawable.jw_about_two);
        views.add(img_two);
        ImageView img_three = new ImageView(this);
        img_three.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        img_three.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img_three.setBackgroundResource(R.drawable.jw_about_three);
        views.add(img_three);
        AboutPagerAdapter adapter = new AboutPagerAdapter(views);
        viewPager.setAdapter(adapter);
        // This listener does not fire for the page shown first, so the dots look as the layout
        // draws them until the user swipes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Exactly one dot gets the _p drawable and the other two get the plain one. For
                // example, swiping to position 1 lights the second dot and clears the first and
                // third.
                switch (position) {
                case 0:
                    firstDot.setImageResource(R.drawable.jw_about_bottom_p);
                    secondDot.setImageResource(R.drawable.jw_about_bottom);
                    thirdDot.setImageResource(R.drawable.jw_about_bottom);
                    break;
                case 1:
                    firstDot.setImageResource(R.drawable.jw_about_bottom);
                    secondDot.setImageResource(R.drawable.jw_about_bottom_p);
                    thirdDot.setImageResource(R.drawable.jw_about_bottom);
                    break;
                case 2:
                    firstDot.setImageResource(R.drawable.jw_about_bottom);
                    secondDot.setImageResource(R.drawable.jw_about_bottom);
                    thirdDot.setImageResource(R.drawable.jw_about_bottom_p);
                    break;

                // With three pages, positions stay within 0 to 2, so this branch leaves the dots
                // unchanged.
                default:
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so any other id falls through without
        // effect.
        switch (v.getId()) {
        case R.id.back_btn:
            AboutActivity.this.finish();
            break;

        default:
            break;
        }
    }
}
