/*
 * Gives notifications a dismiss action. The pending intent built by getDismissIntent carries a
 * notification id, and firing it starts this activity, which cancels that id and closes without
 * showing anything.
 */
package scot.gabber.android.gabber;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// Opened by a notification's DISMISS action: removes that notification and ends
public class NotificationActivity extends Activity {

    /**
     * Extra key shared by getDismissIntent, which writes the id, and onCreate, which reads it.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(getIntent().getIntExtra(NOTIFICATION_ID, -1));
        finish();
    }

    public static PendingIntent getDismissIntent(int notificationId, Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        // NEW_TASK lets the intent start from a notification outside any task, and CLEAR_TASK
        // keeps this activity from landing on top of an existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(NOTIFICATION_ID, notificationId);
        // Using the notification id as request code keeps each notification's pending intent
        // separate, and FLAG_CANCEL_CURRENT replaces an older one with the same code, so the extra
        // is always current.
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
