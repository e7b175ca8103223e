package scot.gabber.android.gabber;

/**
 * Shows the portal's messages page through the shared web page screen.
 */
public class MessageActivity extends PortalPageActivity {

    @Override
    String pageUrl() {
        return "https://portal.example/messages";
    }
}
