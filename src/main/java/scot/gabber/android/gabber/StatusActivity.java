package scot.gabber.android.gabber;

/**
 * Shows the status page for the handle and action id passed as intent extras.
 */
public class StatusActivity extends PortalPageActivity {

    @Override
    String pageUrl() {
        return "https://portal.example/" + getIntent().getStringExtra("Yes2HubHandle")
                + "/status/" + getIntent().getStringExtra("Yes2HubActionId");
    }
}
