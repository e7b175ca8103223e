/*
 * Runs a paged tour of the app. On creation it asks for camera, storage, accounts and location
 * permissions, then adds five AppIntro slides, each built from a heading, body text, drawable and
 * background colour. Skipping and finishing both lead to the same step: LoginActivity is started
 * and this activity is closed.
 */
package scot.gabber.android.gabber;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.vistrav.ask.Ask;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // go() returns without waiting for the user's answers, so the slides below are added
        // whatever is granted; the request runs again each time onCreate runs.
        Ask.on(this)
                .forPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) //you can ask single or multiple permissions once
                .withRationales("CAMERA permission required to take & upload photos",
                        "ACCESS STORAGE to select media to upload",
                        "ACCESS CONTACTS to get Google account info for push notifications",
                        "ACCESS LOCATION to show events within 30 miles of your position"
                )
                .go();

        // Each slide's values are grouped as locals; parseColor turns the six-digit hex strings
        // into ARGB ints with full alpha, since that form carries no alpha digits.
        final String SlideHeading1 = "Follow Groups";
        final String SlideText1 = "Follow groups nearby or that you are interested in and receive notifications of new content as soon as it's posted.";
        final int SlideColor1 = Color.parseColor("#8BC34A");
        final int SlideImage1 = R.drawable.tour_groups;

        final String SlideHeading2 = "Find Articles";
        final String SlideText2 = "Browse & read articles from over 300 political groups around Scotland";
        final int SlideColor2 = Color.parseColor("#00BCD4");
        final int SlideImage2 = R.drawable.tour_timeline;

        final String SlideHeading3 = "Attend Events";
        final String SlideText3 = "Find events around your area, get directions & up-to-date weather information";
        final int SlideColor3 = Color.parseColor("#e57373");
        final int SlideImage3 = R.drawable.tour_events;

        final String SlideHeading4 = "Be The Media";
        final String SlideText4 = "Watch livestreams & videos, listen to podcasts, directly in the app. We'll tell you when they go live";
        final int SlideColor4 = Color.parseColor("#e37f35");
        final int SlideImage4 = R.drawable.tour_media;

        final String SlideHeading5 = "Share With The World";
        final String SlideText5 = "Found something interesting? Use our intelligent Tap to Share feature to share on other Social Media platforms";
        final int SlideColor5 = Color.parseColor("#009688");
        final int SlideImage5 = R.drawable.tour_share;



        // Slides page in the order they are added, here groups, articles, events, media, sharing;
        // newInstance takes the image before the colour, the reverse of how the locals are
        // declared.
        addSlide(AppIntroFragment.newInstance(
                SlideHeading1,
                SlideText1,
                SlideImage1,
                SlideColor1
        ));

        addSlide(AppIntroFragment.newInstance(
                SlideHeading2,
                SlideText2,
                SlideImage2,
                SlideColor2
        ));

        addSlide(AppIntroFragment.newInstance(
                SlideHeading3,
                SlideText3,
                SlideImage3,
                SlideColor3
        ));

        addSlide(AppIntroFragment.newInstance(
                SlideHeading4,
                SlideText4,
                SlideImage4,
                SlideColor4
        ));

        addSlide(AppIntroFragment.newInstance(
                SlideHeading5,
                SlideText5,
                SlideImage5,
                SlideColor5
        ));


    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The superclass runs its own skip handling before this activity moves on to login.
        super.onSkipPressed(currentFragment);

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the tour from the back stack, so Back from the login screen does not
        // reopen it.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {

        super.onDonePressed(currentFragment);

        // Done leads to the same login handoff as skip; the two paths differ only in what the
        // superclass call does.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
