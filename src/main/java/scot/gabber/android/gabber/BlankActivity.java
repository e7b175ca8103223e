package scot.gabber.android.gabber;

import android.app.Activity;

/**
 * Blank activity that displays nothing.
 */
public class BlankActivity extends Activity {

}
