/*
 * Starts UpgradeAccount with a return URL where Robolectric offers no billing service, and expects
 * the activity to finish on its own, show the not-available toast and open nothing.
 */
package scot.gabber.android.gabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAccountTest {

    @Test
    public void withoutBillingItSaysSoAndEndsUnpaid() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeAccount.class)
                .putExtra(Intent.EXTRA_TEXT, "https://portal.example/upgraded");
        UpgradeAccount activity = Robolectric.buildActivity(UpgradeAccount.class, intent).setup().get();
        // The billing failure arrives after setup returns, so the main looper is pumped until the
        // activity finishes.
        Wait.until(activity::isFinishing);
        assertEquals("Billing is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
