/*
 * Shows a cropped picture in a pencil-sketch style, lets the user choose styles, strength and
 * frames, then snapshots the result and saves it to the gallery. On creation, LoadImageTask reads
 * the crop data from the launching intent, scales the bitmap to the screen, builds a
 * SketchProcessor and shows its first style. FilterTask reruns applyStyle whenever the style list
 * or the seek bar changes. The Done button snapshots the layout on the UI thread and processes it
 * on a worker; saveImage then adds a watermark unless the application reports it removed, writes a
 * PNG and moves on to the share screen. Worker results pass through fields such as sketchBitmap,
 * saveResult and errorTrace, which each progress dialog's dismiss listener reads back on the UI
 * thread, and failures open a dialog that offers an email report.
 */
package com.dorvinia.pencilsketch.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinia.pencilsketch.R;
import com.dorvinia.pencilsketch.SketchApplication;

import model.CropDataModel;

import adapter.FilterAdapter;
import adapter.FrameAdapter;

import filters.ImageFilters;

import callback.ShareCallback;

import utils.AppUtils;
import utils.BitmapUtils;
import utils.ImageSaver;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Acts as its own click listener for the toggle button, and as the ShareCallback handed to the ad
 * helper after a successful save; openShareScreen is its override.
 */
public class PencilSketchActivity extends Activity implements View.OnClickListener, ShareCallback {

    /**
     * Holds the last bitmap handed to saveImage; being static and public, it outlives this
     * activity instance and is readable from any class.
     */
    public static Bitmap sharedBitmap;
    private RecyclerView effectRecycler;
    private RelativeLayout mainLayout;
    private ImageView mainImageView;
    private Typeface typeface;
    /**
     * Seek bar maximum and starting value, and the strength used for the first render in
     * LoadImageTask.
     */
    private int defaultProgress = 100;
    private ImageButton doneButton;
    private ImageButton toggleButton;
    private ImageButton backButton;
    private RelativeLayout bottomLayout;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private RecyclerView frameRecycler;
    /**
     * Style index passed to applyStyle; it starts at 2, so the first render uses that style, and
     * each tap on a non-zero entry of the style list replaces it.
     */
    private int filterIndex = 2;
    private ProgressDialog progressDialog;
    /**
     * Bounds for scaling the loaded bitmap, set in onCreate before LoadImageTask runs.
     */
    private float screenWidth;
    private float screenHeight;
    /**
     * Scaled source picture; entry 0 of the style list shows it unchanged, and its size sets the
     * size of mainLayout.
     */
    private Bitmap originalBitmap;
    private SketchProcessor sketchProcessor;
    private Bitmap watermarkBitmap;
    private Bitmap sketchBitmap;
    private LinearLayout logoLayout;
    /**
     * Stays null when the application object is not a SketchApplication; then every save gets a
     * watermark, and a successful save opens the share screen directly instead of going through
     * the ad helper.
     */
    private SketchApplication app = null;
    /**
     * Outcome of the latest gallery write, set by the save worker and read by the dismiss listener
     * and by openShareScreen.
     */
    private ImageSaver.SaveResult saveResult;
    private RelativeLayout effectButtonLayout;
    private ImageView sketchButton;
    private TextView sketchText;
    private RelativeLayout sketchLayout;
    private RelativeLayout frameButtonLayout;
    private ImageView frameButton;
    private TextView frameText;
    private RelativeLayout frameLayout;
    private ImageView frameImageView;
    /**
     * Shows the style panel and hides the frame panel, swapping text colours and icons so the
     * selected tab stands out.
     */
    View.OnClickListener effectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sketchLayout.setVisibility(View.VISIBLE);
            sketchText.setTextColor(getResources().getColor(R.color.textColor));
            sketchButton.setBackgroundResource(R.drawable.ic_effect);

            frameLayout.setVisibility(View.GONE);
            frameText.setTextColor(getResources().getColor(R.color.textColor2));
            frameButton.setBackgroundResource(R.drawable.ic_frame1);

        }

    };
    /**
     * Mirror image of effectClickListener: the frame panel becomes visible and the style panel
     * GONE, so only one list shows at a time.
     */
    View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            frameLayout.setVisibility(View.VISIBLE);
            frameText.setTextColor(getResources().getColor(R.color.textColor));
            frameButton.setBackgroundResource(R.drawable.ic_frame);

            sketchLayout.setVisibility(View.GONE);
            sketchText.setTextColor(getResources().getColor(R.color.textColor2));
            sketchButton.setBackgroundResource(R.drawable.ic_effect1);
        }
    };
    private FilterAdapter filterAdapter;
    private FrameAdapter frameAdapter;
    /**
     * Stack trace of the last failure in either worker thread, shown in the report dialog when a
     * result field is left null; it is only overwritten on a new failure, never cleared.
     */
    private String errorTrace="";
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showBackDialog();
        }
    };
    /**
     * Done starts the snapshot, process and save chain on mainLayout.
     */
    View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            generateSketch(mainLayout);
        }
    };
    SeekBar seekBar;
    ProgressBar progressBar;

    /**
     * Generates a bitmap image from the hierarchy of views in the supplied layout.
     *
     * @param layout Layout to take a snapshot of.
     */


    private void generateSketch(final RelativeLayout layout) {

        // A non-cancelable dialog blocks input while the worker runs, and its dismissal is the
        // signal that drives the next step, either saving or reporting.
        String str = getResources().getString(R.string.processing_image);
        progressDialog = new ProgressDialog(PencilSketchActivity.this);
        progressDialog.setMessage(AppUtils.styleText(this, typeface, str));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The worker waits for the UI thread to take the snapshot, processes it with
        // ImageFilters.processSnapshot off the UI thread, then dismisses the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    // The layout belongs to the UI thread, so the snapshot is taken there while
                    // this thread waits for it.
                    FutureTask<Bitmap> capture = new FutureTask<>(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() {
                            // The drawing cache has to be enabled before getDrawingCache returns
                            // the view's rendered bitmap, and the new bitmap is built from it
                            // before the cache is switched off again.
                            layout.setDrawingCacheEnabled(true);
                            Bitmap snapshot = Bitmap.createBitmap(layout.getDrawingCache());
                            layout.setDrawingCacheEnabled(false);
                            return snapshot;
                        }
                    });
                    // get blocks this worker until the UI thread has run the callable; an
                    // exception inside the callable comes back here wrapped in an
                    // ExecutionException and lands in the catch below.
                    runOnUiThread(capture);
                    sketchBitmap = capture.get();


                    sketchBitmap = ImageFilters.processSnapshot(sketchBitmap);

                    // Keeps the dialog up for one more second after processing finishes.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    sketchBitmap = null;
                    errorTrace = Log.getStackTraceString(e);
                }
                // Dismissal runs even if capture threw. In that case sketchBitmap is null.
                progressDialog.dismiss();

            }
        }).start();

        // Dialog dismissal is delivered on the UI thread, so saveImage, which touches views,
        // starts from there.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Save only when the snapshot succeeded. Otherwise its error is reported.
                if (sketchBitmap != null) {
                    saveImage(sketchBitmap);
                } else {
                    showReportDialog(errorTrace);
                }

            }
        });

    }

    /**
     * Slides the bottom panel and the toggle button down; the panel becomes GONE only when the
     * animation ends, otherwise it would vanish before the slide is seen. Each call replaces the
     * single listener on the shared animation object.
     */
    private void hideBottomLayout() {
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomLayout.startAnimation(slideDownAnimation);
        toggleButton.startAnimation(slideDownAnimation);
        // The toggle icon switches here so that the next tap reads as show.
        toggleButton.setBackgroundResource(R.drawable.visible);
    }

    /**
     * Binds views, loads the typeface, sets up both horizontal lists and wires every listener. It
     * must run before LoadImageTask, whose dialogs use typeface and whose result is drawn into
     * these views.
     */
    private void initViews() {
        typeface = Typeface.createFromAsset(getResources().getAssets(), "font.TTF");
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up1);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down1);
        mainImageView = findViewById(R.id.main_iv);
        frameImageView = findViewById(R.id.frame_iv);
        seekBar = findViewById(R.id.simpleSeekBar);
        progressBar = findViewById(R.id.pb);
        backButton = findViewById(R.id.btn_bck);
        doneButton = findViewById(R.id.done);
        toggleButton = findViewById(R.id.btn_up_down);
        sketchLayout = findViewById(R.id.sketch_lay);
        frameLayout = findViewById(R.id.frame_lay);
        effectButtonLayout = findViewById(R.id.btn_effect_lay);
        frameButtonLayout = findViewById(R.id.btn_frame_lay);
        mainLayout = findViewById(R.id.main_lay);
        bottomLayout = findViewById(R.id.bottom_lay);
        logoLayout = findViewById(R.id.logo_ll);
        frameButton = findViewById(R.id.btn_frame);
        sketchButton = findViewById(R.id.btn_sketch);
        frameText = findViewById(R.id.txt_frame);
        sketchText = findViewById(R.id.txt_sketch);
        // The style list is backed by ImageFilters.filters, and its positions are passed straight
        // to applyStyle as the style index.
        filterAdapter = new FilterAdapter(this, ImageFilters.filters);
        effectRecycler = findViewById(R.id.recylr_filter);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(PencilSketchActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        effectRecycler.setLayoutManager(layoutManager);
        effectRecycler.setHasFixedSize(true);
        effectRecycler.setAdapter(filterAdapter);

        // Frame list entries are drawable resource names in ImageFilters.frames, looked up by name
        // when tapped.
        frameAdapter = new FrameAdapter(this,ImageFilters.frames);
        frameRecycler = findViewById(R.id.recylr_frames);
        LinearLayoutManager layoutManager2
                = new LinearLayoutManager(PencilSketchActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager2);
        frameRecycler.setHasFixedSize(true);
        frameRecycler.setAdapter(frameAdapter);

        // Entry 0 restores the unstyled picture without touching filterIndex; any other entry
        // stores its position and renders it at the current seek bar strength.
        effectRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(PencilSketchActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        try {

                            if (position == 0) {
                                mainImageView.setImageBitmap(originalBitmap);
                            } else {
                                filterIndex = position;
                                new FilterTask().execute();
                            }
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpvideowm), Toast.LENGTH_SHORT).show();
                        }

                    }
                })
        );


        frameRecycler.addOnItemTouchListener(
                new RecyclerItemClickListener(PencilSketchActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        try {

                            // Entry 0 removes the frame overlay by setting background resource 0.
                            if (position == 0) {
                                frameImageView.setBackgroundResource(0);
                            } else {

                                // getIdentifier returns 0 when no drawable has that name, which
                                // likewise leaves the overlay without a background.
                                frameImageView.setBackgroundResource(getResources().getIdentifier(ImageFilters.frames[position], "drawable", getPackageName()));
                            }
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpvideowm), Toast.LENGTH_SHORT).show();
                        }

                    }
                })
        );
        // The style is re-rendered only when the user releases the thumb, not on every progress
        // change, so each drag starts one FilterTask.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The small progress bar is shown only while the thumb is held.
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {

                    progressBar.setVisibility(View.INVISIBLE);

                    new FilterTask().execute();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.picUpvideowm), Toast.LENGTH_SHORT).show();
                }

            }
        });

        backButton.setOnClickListener(backClickListener);
        // The toggle button uses the activity's own onClick, which checks the view id.
        toggleButton.setOnClickListener(this);
        doneButton.setOnClickListener(doneClickListener);
        effectButtonLayout.setOnClickListener(effectClickListener);
        frameButtonLayout.setOnClickListener(frameClickListener);
    }

    /**
     * Called from the dismiss listener on the UI thread with the processed snapshot; it captures
     * the watermark, writes the file on a worker, and branches on the outcome in the dialog's
     * dismiss listener.
     */
    private void saveImage(final Bitmap finalBitmap) {
        sharedBitmap = finalBitmap;
        // The logo layout is made visible only long enough to render it into the drawing cache,
        // which gives the watermark bitmap, and is then hidden again.
        logoLayout.setVisibility(View.VISIBLE);

        logoLayout.setDrawingCacheEnabled(true);

        watermarkBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());

        logoLayout.setDrawingCacheEnabled(false);
        logoLayout.setVisibility(View.INVISIBLE);
        String str = getResources().getString(R.string.save_image_);
        progressDialog = new ProgressDialog(PencilSketchActivity.this);
        progressDialog.setMessage(AppUtils.styleText(this, typeface, str));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A result left from an earlier save must not stand for this one.
        saveResult = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Bitmap workingBitmap;

                    // The logo is added when there is no SketchApplication or when it reports the
                    // watermark not removed; only in the removed case is the bitmap saved exactly
                    // as it came in.
                    if (app != null) {
                        if (app.isWatermarkRemoved()) {
                            workingBitmap = sharedBitmap;
                        } else {
                            workingBitmap = ImageFilters.addWatermark(sharedBitmap, watermarkBitmap);
                        }
                    } else {
                        workingBitmap = ImageFilters.addWatermark(sharedBitmap, watermarkBitmap);
                    }

                    // Names the PNG after the current time in milliseconds.
                    String imageFileName = "Image_" + System.currentTimeMillis() + ".png";

                    // If this call throws, saveResult stays null and errorTrace holds the trace.
                    saveResult = ImageSaver.saveToGallery(PencilSketchActivity.this, workingBitmap, imageFileName, "Pencil Sketch");
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    errorTrace= Log.getStackTraceString(e);

                }
                // Dismissing after the catch means the listener runs whether or not saving threw.
                progressDialog.dismiss();

            }
        }).start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                 // Null means the worker failed before the saver returned; a result with a null
                 // uri means the saver itself reported failure with its own message; otherwise the
                 // file was written.
                 if(saveResult==null){
                     showReportDialog(errorTrace);
                }else {
                    if (saveResult.uri != null) { // saved successfully

                        // With the application present, the ad helper receives this activity as
                        // the ShareCallback; without it, the share screen opens at once.
                        if (app != null) {
                            app.adHelper.showAd(PencilSketchActivity.this, PencilSketchActivity.this);



                        } else {
                            openShareScreen();
                        }


                    } else {

                        showReportDialog(saveResult.errorMessage);


                    }
                }
            }
        });
    }
    /**
     * Modal dialog used when a style cannot be rendered; its OK button finishes the activity as
     * well as closing the dialog.
     */
    private void showErrorDialog() {
        final Dialog dialog = new Dialog(PencilSketchActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.error_dialog);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        final Button ok = dialog.findViewById(R.id.btn_ok);
        ok.setTypeface(typeface);
        ok.setText(getResources().getString(R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers to email the given error text together with device details; the dialog cannot be
     * cancelled with back or an outside tap, so one of its two buttons has to be used.
     */
    private void showReportDialog(final String errorMsg){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);

        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(false);

        TextView header_txt = dialog.findViewById(R.id.header_text);
        header_txt.setText(getResources().getString(R.string.error));
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "font.TTF");
        header_txt.setTypeface(custom_font);
        TextView msg = dialog.findViewById(R.id.msg);
        msg.setText(getResources().getString(R.string.report_issue_msg)+" "+getResources().getString(R.string.saving)+" "+getResources().getString(R.string.image)+". "+getResources().getString(R.string.report_msg));
        msg.setTypeface(custom_font);
        // The button with id btn_yes carries the decline label and only closes the dialog; the
        // btn_no button becomes the report action.
        Button no = dialog.findViewById(R.id.btn_yes);
        no.setText(getResources().getString(R.string.no1));
        no.setTypeface(custom_font);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();


            }
        });

        Button report = dialog.findViewById(R.id.btn_no);
        report.setText(getResources().getString(R.string.report));
        report.setTypeface(custom_font);
        report.setVisibility(View.VISIBLE);
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Recipient, subject and body are set as extras; the body joins resource text, the
                // error text and AppUtils device info, separated by blank lines.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dev_mail)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V1.3 4");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_message)+" "+getResources().getString(R.string.image)+".\n\n"+errorMsg+"\n\n"+ getResources().getString(R.string.do_not_edit_info)+"\n"+AppUtils.getDeviceInfo(PencilSketchActivity.this));

                // With no email app to handle the intent, startActivity throws
                // ActivityNotFoundException, which is only logged, and no email is sent.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        if(dialog.getWindow()!=null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Visibility is set before the animation starts so the panel is drawn while it slides up.
     */
    private void showBottomLayout() {
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.startAnimation(slideUpAnimation);
        toggleButton.startAnimation(slideUpAnimation);
        toggleButton.setBackgroundResource(R.drawable.hide);

    }

    /**
     * Confirms leaving the screen, reached from both the on-screen back button and the system back
     * key; Yes dismisses and finishes, No only dismisses.
     */
    public void showBackDialog() {
        final Dialog dialog = new Dialog(PencilSketchActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.back_dialog);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView titleText=dialog.findViewById(R.id.txtapp);
        TextView messageText=dialog.findViewById(R.id.txt2);
        final Button btnNo=dialog.findViewById(R.id.btn_no);
        final Button btnYes=dialog.findViewById(R.id.btn_yes);
        titleText.setTypeface(typeface);
        messageText.setTypeface(typeface);
        btnNo.setTypeface(typeface);
        btnYes.setTypeface(typeface);
        messageText.setText(getResources().getString(R.string.leavepage_alert));
        titleText.setText(getResources().getString(R.string.alert));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // The window animation style is set before show so it applies to the opening transition.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Expects saveResult to hold a successful save, since its uri becomes the intent data; the
     * extra names this activity as the caller.
     */
    @Override
    public void openShareScreen() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(saveResult.uri);
        intent.putExtra("activity","PencilSketchActivity");
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Only the toggle button is registered with this listener, and the panel's current
        // visibility decides whether to hide or show it.
        if (view.getId() == R.id.btn_up_down) {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                hideBottomLayout();
            } else {
                showBottomLayout();
            }
        }
    }

    /**
     * Fullscreen flags are set before setContentView, and the screen size is read before initViews
     * and LoadImageTask because the task scales the picture to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_sketch);

        if (getApplication() instanceof SketchApplication) {
            app = (SketchApplication) getApplication();
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        // 95 dp is subtracted from the usable height; if dpToPx works at density 3, a
        // 1920-pixel-tall display leaves 1920 - 285 = 1635 pixels.
        screenHeight = displaymetrics.heightPixels - AppUtils.dpToPx(getApplicationContext(), 95.0F);

        initViews();
        new LoadImageTask().execute();
    }

    @Override
    public void onBackPressed() {
        showBackDialog();
    }

    /**
     * Re-renders the loaded picture with the current filterIndex and seek bar strength, showing
     * its own blocking dialog from onPreExecute to onPostExecute; it needs the sketchProcessor
     * built by LoadImageTask.
     */
    private class FilterTask extends AsyncTask<String, String, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                return sketchProcessor.applyStyle(
                        filterIndex,
                        seekBar.getProgress()
                );
            } catch (Exception | Error e) {
                // Any failure, Error included, becomes a null result, so onPostExecute opens the
                // error dialog, which ends the activity.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            progressDialog.dismiss();
            if (bitmap != null) {
                mainImageView.setImageBitmap(bitmap);
            } else {
                showErrorDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(PencilSketchActivity.this);
            progressDialog.setMessage(AppUtils.styleText(PencilSketchActivity.this, typeface, getResources().getString(R.string.processing_image)));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    /**
     * Loads the cropped picture described by the intent's CROP_DATA_MODEL extra, scales it, builds
     * sketchProcessor and renders the first style at defaultProgress strength.
     */
    private class LoadImageTask extends AsyncTask<String, String, Bitmap> {
        ProgressDialog progressDialog;

        @Override
        protected Bitmap doInBackground(String... params) {
            try {

                CropDataModel cropDataModel = getIntent().getParcelableExtra("CROP_DATA_MODEL");
                originalBitmap = ImageFilters.loadBitmap(cropDataModel, PencilSketchActivity.this);
                // Scale the bitmap to fit the available screen area
                originalBitmap = BitmapUtils.scaleToFit(originalBitmap, (int) screenWidth, (int) screenHeight);

                // A null bitmap from loading or scaling skips processing and ends with a null
                // result.
                if (originalBitmap != null) {


                    try {

                        sketchProcessor = new SketchProcessor.Builder(
                                PencilSketchActivity.this,
                                originalBitmap
                        ).build();

                        return sketchProcessor.applyStyle(
                                filterIndex,
                                defaultProgress
                        );
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // Posting onto mainLayout's queue runs the resize after the current UI work;
            // mainLayout is sized to the scaled picture and centred, so the later snapshot has the
            // picture's size.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {

                    if (bitmap != null) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(originalBitmap.getWidth(), originalBitmap.getHeight());
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        mainLayout.setLayoutParams(params);

                        // Max and progress both equal defaultProgress, 100, so the slider starts
                        // at full strength, matching the first render.
                        seekBar.setMax(defaultProgress);
                        seekBar.setProgress(defaultProgress);
                        //Draw img
                        mainImageView.setImageBitmap(bitmap);
                    } else {
                        showErrorDialog();
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(PencilSketchActivity.this);
            progressDialog.setMessage(AppUtils.styleText(PencilSketchActivity.this, typeface, getResources().getString(R.string.plzwait)));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

}
