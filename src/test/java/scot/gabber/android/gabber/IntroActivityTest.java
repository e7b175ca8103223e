/*
 * Robolectric test of the app tour in one pass: starting IntroActivity requests five permissions
 * and shows a camera rationale toast, the pager holds five slides with fixed titles, and both skip
 * and done open LoginActivity.
 */
package scot.gabber.android.gabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;

import com.github.paolorotolo.appintro.AppIntroFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void tourAsksPermissionsShowsFiveSlidesAndSkipOrDoneOpensLogin() {
        // Saying a rationale should be shown for the camera makes the activity show its
        // explanatory toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Lists are compared element by element, so the request order is part of what is checked.
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION), List.of(request.requestedPermissions));
        assertEquals("CAMERA permission required to take & upload photos", ShadowToast.getTextOfLatestToast());

        ViewPager pager = (ViewPager) activity.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Slides are read from the adapter instead of by swiping, and each title comes from
            // the fragment's arguments.
            AppIntroFragment slide = (AppIntroFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            titles.add(String.valueOf(slide.getArguments().get("title")));
        }
        assertEquals(List.of("Follow Groups", "Find Articles", "Attend Events", "Be The Media", "Share With The World"), titles);

        activity.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        // getNextStartedActivity removes the intent it returns, so the done check below sees a new
        // one.
        assertEquals(new ComponentName(activity, LoginActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
        // Called directly with a null fragment; it must start LoginActivity again even though the
        // activity is already finishing.
        activity.onDonePressed(null);
        assertEquals(new ComponentName(activity, LoginActivity.class), shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
