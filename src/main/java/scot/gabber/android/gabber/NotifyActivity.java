/*
 * Supplies the notifications address as this portal page activity's pageUrl.
 */
package scot.gabber.android.gabber;

public class NotifyActivity extends PortalPageActivity {

    @Override
    String pageUrl() {
        return "https://portal.example/notifications";
    }
}
