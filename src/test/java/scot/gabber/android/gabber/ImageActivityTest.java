/*
 * Robolectric tests for the full-screen image viewer. The show helper opens ImageActivity on a
 * bundled drawable through a file URI, waits for the view to load it and checks that the loaded
 * bytes match the source file. Saving is tested by calling the view's internal long-press listener
 * while Gallery, registered under the media store authority, receives the write in a temp file.
 * Gallery.saved must be set and the provider registered before any long press.
 */
package scot.gabber.android.gabber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;

import com.github.piasy.biv.view.BigImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
    /**
     * A relative path, so it resolves against the working directory and the tests must run from
     * the module root.
     */
    private final File image = new File("src/main/res/drawable/tour_groups.png");

    private BigImageView show() throws Exception {
        // A file URI lets the image load without any network access.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("ImageUrl", Uri.fromFile(image.getAbsoluteFile()).toString());
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        final BigImageView view = activity.findViewById(R.id.imageView);
        // Loading is asynchronous, so this blocks until both the loaded file and the main view
        // exist.
        Wait.until(() -> view.getCurrentImageFile() != null && view.getMainView() != null);
        // The loaded copy must match the drawable byte for byte.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(view.getCurrentImageFile().toPath()));
        return view;
    }

    // The gallery, keeping the one image saved into it. Robolectric's own media store refuses the
    // image view's "image/jpg".
    public static class Gallery extends ContentProvider {
        /**
         * Destination for the saved image; the test sets it before the provider is used.
         */
        static File saved;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any fixed row works, because the saved image is written through openFile, which
            // ignores the uri.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every uri maps to the one temp file, opened in whatever mode the writer asks for.
            return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations do nothing, since saving never needs them.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // The image view keeps the long-press listener for its own gesture detector, which needs a drawn image
    private static void longPress(BigImageView view) {
        View.OnLongClickListener listener = ReflectionHelpers.getField(view.getSSIV(), "onLongClickListener");
        // The listener reports the press as handled.
        assertTrue(listener.onLongClick(view.getSSIV()));
        // Idling the main looper runs the save and shows its toast before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheImageAndLongPressSavesIt() throws Exception {
        Gallery.saved = File.createTempFile("gallery", ".jpg");
        // Must come before show, so that the view's inserts reach Gallery instead of the built-in
        // media store.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        BigImageView view = show();
        // No toast before the press, so the next toast can only come from the save.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        longPress(view);
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(Gallery.saved.toPath()));

        // Deleting the loaded file makes the second save fail, which checks the error toast.
        assertTrue(view.getCurrentImageFile().delete());
        longPress(view);
        assertEquals("Error. Image Not Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineWarnsAndStillShowsTheImage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // show still checks that the image loads, since it comes from a local file.
        show();
        assertEquals("Network connection could not be established", ShadowToast.getTextOfLatestToast());
    }
}
