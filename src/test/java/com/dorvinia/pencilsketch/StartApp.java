package com.dorvinia.pencilsketch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import model.CropDataModel;

/**
 * The app's start in Robolectric, its host here (README: "Start"); no test, so the test command
 * leaves it out. The pictures of the folder -Dpictures go into the MediaStore, the launcher
 * activity that the manifest names starts, the user grants the permission it asks for, and the
 * grid is printed. With -Dtap=N, thumbnail N is tapped and the sketch screen it opens is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File[] files = new File(System.getProperty("pictures")).listFiles(File::isFile);
        Arrays.sort(files);
        for (File file : files) {
            Host.addFile(file.getName(), Files.readAllBytes(file.toPath()));
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Starting " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            System.out.println("It asks for " + Arrays.toString(request.requestedPermissions) + "; the user allows.");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        RecyclerView grid = activity.findViewById(R.id.recylr_gallery);
        List<Uri> uris = ReflectionHelpers.getField(grid.getAdapter(), "uris");
        Host.waitFor(() -> (uris.isEmpty() || grid.getChildCount() > 0) && allShown(grid));
        System.out.println("The grid shows " + uris.size() + " thumbnails, " + grid.getChildCount() + " on screen:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail_image)).getDrawable()).getBitmap();
            System.out.println("  " + i + ": " + nameOf(uris.get(i)) + ", shown as " + shown.getWidth() + "x" + shown.getHeight());
        }
        String tap = System.getProperty("tap");
        if (tap != null) {
            grid.getChildAt(Integer.parseInt(tap)).findViewById(R.id.thumbnail_image).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            CropDataModel model = next.getParcelableExtra("CROP_DATA_MODEL");
            System.out.println("Tapping " + tap + " opens " + next.getComponent().getClassName() + " with " + nameOf(model.uri));
            ImageView image = Host.openSketch(model.uri).findViewById(R.id.main_iv);
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            System.out.println("The sketch screen shows a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " sketch of it.");
        }
    }

    private static boolean allShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!Host.thumbnailShown(grid.getChildAt(i).findViewById(R.id.thumbnail_image))) {
                return false;
            }
        }
        return true;
    }

    private static String nameOf(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
