/*
 * Shows the group status page for the handle and action id passed as intent extras.
 */
package scot.gabber.android.gabber;

public class GroupStatusActivity extends PortalPageActivity {

    @Override
    String pageUrl() {
        return "https://portal.example/group/" + getIntent().getStringExtra("Yes2HubHandle")
                + "/status/" + getIntent().getStringExtra("Yes2HubActionId");
    }
}
