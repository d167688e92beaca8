package com.dorvinia.pencilsketch.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinia.pencilsketch.Host;
import com.dorvinia.pencilsketch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.CropDataModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsPicturesAfterPermissionAndOpensTheChosenOne() throws Exception {
        Uri older = Host.addPicture("older.png", 40, 30);
        Thread.sleep(1100);
        Uri newer = Host.addPicture("newer.png", 40, 30);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recylr_gallery);
        assertEquals(0, grid.getAdapter().getItemCount());

        // The user allows reading the pictures.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.waitFor(() -> grid.getChildCount() == 2
                && Host.thumbnailShown(grid.getChildAt(0).findViewById(R.id.thumbnail_image))
                && Host.thumbnailShown(grid.getChildAt(1).findViewById(R.id.thumbnail_image)));

        grid.getChildAt(0).findViewById(R.id.thumbnail_image).performClick();
        Intent sketch = shadowOf(activity).getNextStartedActivity();
        assertEquals(PencilSketchActivity.class.getName(), sketch.getComponent().getClassName());
        CropDataModel model = sketch.getParcelableExtra("CROP_DATA_MODEL");
        assertEquals(newer, model.uri);

        grid.getChildAt(1).findViewById(R.id.thumbnail_image).performLongClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older, share.getData());
        assertEquals("MainActivity", share.getStringExtra("activity"));
    }
}
