/*
 * Shows one image in a zoomable BigImageView, loaded through Glide with a pie-shaped progress
 * indicator, taking its address from the launching intent's "ImageUrl" string extra. onCreate sets
 * up the loader, warns by toast when there is no network, starts loading the image, and makes a
 * long press save it to the gallery, with a callback that reports success or failure by toast.
 */
package scot.gabber.android.gabber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator;
import com.github.piasy.biv.loader.glide.GlideImageLoader;
import com.github.piasy.biv.view.BigImageView;
import com.github.piasy.biv.view.ImageSaveCallback;

import java.util.Iterator;
import java.util.Set;

public class ImageActivity extends Activity {

    static final String TAG = "Yes2Hub GCM";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Glide-backed loader is installed before the layout is inflated, because the
        // BigImageView found below loads through this global setup.
        BigImageViewer.initialize(GlideImageLoader.with(getApplicationContext()));

        super.onCreate(savedInstanceState);

        // The network check only warns; the activity still inflates its layout and tries to load
        // the image.
        if (!DetectConnection.checkInternetConnection(this)) {

            Toast.makeText(getApplicationContext(), "Network connection could not be established", Toast.LENGTH_SHORT).show();
        }

        setContentView(R.layout.image_view);
        Intent intent = getIntent();

        dumpIntent(intent);

        String imageURL = intent.getStringExtra("ImageUrl");
        final BigImageView bigImageView = findViewById(R.id.imageView);
        bigImageView.setProgressIndicator(new ProgressPieIndicator());

        // The string is parsed into a Uri, and the view loads it in the background while the pie
        // indicator shows progress.
        bigImageView.showImage(Uri.parse(imageURL));

        // A long press saves the image into the gallery
        bigImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                bigImageView.saveImageIntoGallery();
                // Returning true consumes the long press, so no other long-click handling runs
                // after the save starts.
                return true;
            }
        });

        bigImageView.setImageSaveCallback(new ImageSaveCallback() {
            @Override public void onSuccess(String uri) {
                Toast.makeText(ImageActivity.this,  "Image Saved", Toast.LENGTH_SHORT ).show();
            }

            @Override public void onFail(Throwable t) {
                t.printStackTrace();
                Toast.makeText(ImageActivity.this,  "Error. Image Not Saved", Toast.LENGTH_SHORT ).show();
            }
        });
    }

    public static void dumpIntent(Intent i){
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
            }
        }
    }
}
