package com.dorvinia.pencilsketch.main;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinia.pencilsketch.R;

import java.util.ArrayList;
import java.util.List;

import model.CropDataModel;

/**
 * Launcher screen: the device's pictures as a grid of thumbnails, newest first. A tap opens the
 * sketch screen, a long press the share screen.
 */
public class MainActivity extends Activity implements ThumbnailAdapter.Listener {

    private static final String READ_PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    private final List<Uri> uris = new ArrayList<>();
    private ThumbnailAdapter thumbnailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView grid = findViewById(R.id.recylr_gallery);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        thumbnailAdapter = new ThumbnailAdapter(this, uris);
        thumbnailAdapter.setListener(this);
        grid.setAdapter(thumbnailAdapter);
        if (checkSelfPermission(READ_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{READ_PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        uris.clear();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
        thumbnailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, Uri selecteduri) {
        Intent intent = new Intent(this, PencilSketchActivity.class);
        intent.putExtra("CROP_DATA_MODEL", new CropDataModel(selecteduri));
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(int pos, Uri uri) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(uri);
        intent.putExtra("activity", "MainActivity");
        startActivity(intent);
    }
}
