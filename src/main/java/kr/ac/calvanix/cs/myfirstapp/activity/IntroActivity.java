/*
 * Runs an eight-slide onboarding sequence built on the AppIntro library and closes itself when the
 * user skips or finishes it. onCreate builds every slide from a title string, a description
 * string, an image and a background colour, then adds them in order. It also installs an inner
 * page transformer that shrinks and fades pages as they move away from the centre while the user
 * swipes.
 */
package kr.ac.calvanix.cs.myfirstapp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

import kr.ac.calvanix.cs.myfirstapp.R;
import kr.ac.calvanix.cs.myfirstapp.util.DatabaseHelper;

public class IntroActivity extends AppIntro {
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        databaseHelper = new DatabaseHelper(this,"SLEEPDB",null,
                1);

        // Each slide takes two string resources, a drawable and a background colour parsed from a
        // hex string; the slides only appear once passed to addSlide below.
        AppIntroFragment first = AppIntroFragment.newInstance(
                getString(R.string.intro_p1_1),getString(R.string.intro_p1_2),
                R.drawable.p1, Color.parseColor("#baa087"));
        AppIntroFragment second = AppIntroFragment.newInstance(
                getString(R.string.intro_p2_1),getString(R.string.intro_p2_2),
                R.drawable.p2, Color.parseColor("#ffda79"));
        AppIntroFragment third = AppIntroFragment.newInstance(
                getString(R.string.intro_p3_1),getString(R.string.intro_p3_2),
                R.drawable.p3, Color.parseColor("#39c3b1"));
        AppIntroFragment fourth = AppIntroFragment.newInstance(
                getString(R.string.intro_p4_1),getString(R.string.intro_p4_2),
                R.drawable.p4, Color.parseColor("#367985"));
        AppIntroFragment fifth = AppIntroFragment.newInstance(
                getString(R.string.intro_p5_1),getString(R.string.intro_p5_2),
                R.drawable.p5, Color.parseColor("#3582b8"));
        AppIntroFragment sixth = AppIntroFragment.newInstance(
                getString(R.string.intro_p6_1),getString(R.string.intro_p6_2),
                R.drawable.p6, Color.parseColor("#7577d4"));
        AppIntroFragment seventh = AppIntroFragment.newInstance(
                getString(R.string.intro_p7_1),getString(R.string.intro_p7_2),
                R.drawable.p7, Color.parseColor("#f5cf87"));
        AppIntroFragment eighth = AppIntroFragment.newInstance(
                getString(R.string.intro_p8_1),getString(R.string.intro_p8_2),
                R.drawable.p8, Color.parseColor("#d8e286"));
        // Slides are shown in the order they are added, so reordering these calls reorders the
        // intro.
        addSlide(first);
        addSlide(second);
        addSlide(third);
        addSlide(fourth);
        addSlide(fifth);
        addSlide(sixth);
        addSlide(seventh);
        addSlide(eighth);
        setCustomTransformer(new ZoomOutPageTransformer());
    }

    /**
     * The pager calls transformPage for each visible page; position is the page's offset from the
     * centre: 0 is centred, -1 is one full page to the left, 1 is one full page to the right.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            final float minScale = 0.85f;
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Pages more than one page away on either side are made fully transparent rather than
            // scaled.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                // Scale falls linearly with distance but stops at minScale; position 0.1 gives
                // 0.9, and position 0.5 gives max(0.85, 0.5) = 0.85.
                float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
                // Each shrinkage is half the size a dimension loses; for a 1000 by 2000 page at
                // scale 0.9, horizShrinkage is 50 and vertShrinkage is 100.
                float vertShrinkage = (pageHeight * (1 - scaleFactor) / 2);
                float horizShrinkage = (pageWidth * (1 - scaleFactor) / 2);
                // Maps scale 0.85..1 onto alpha 0.5..1; scale 0.9 gives (0.05 / 0.15) * 0.5 + 0.5,
                // about 0.67.
                float alphaFactor=(scaleFactor-minScale)/(1 - minScale)*0.5f +0.5f;
                // Shifts a shrunk page back toward the centre, with left and right pages moved in
                // opposite directions; with the numbers above the shift is 50 - 100/2 = 0.
                if (position < 0) {
                    view.setTranslationX(horizShrinkage - vertShrinkage/2);
                } else {
                    view.setTranslationX(-horizShrinkage + vertShrinkage/2);
                }

                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setAlpha(alphaFactor);
            } else {
                view.setAlpha(0);
            }
        }
    }
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        finish();
    }


}
