/*
 * Shows a saved sketch from the launching Intent's data Uri and offers sharing, going home, a
 * store page and a three-face rating panel that leads to feedback mail or the store listing.
 * onCreate reads preferences and the SketchApplication, then initViews wires every view, and all
 * clicks route through onClick. A result from PremiumActivity (request 1111) can trigger
 * saveImage, which re-saves PencilSketchActivity.sharedBitmap on a worker thread and reloads the
 * viewer; a return from mail or the store (2299) collapses the feedback panel. Ads, premium checks
 * and the more-apps block all depend on sketchApplication and are skipped when it is null.
 */
package com.dorvinia.pencilsketch.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorvinia.pencilsketch.PremiumActivity;
import com.dorvinia.pencilsketch.R;
import com.dorvinia.pencilsketch.SketchApplication;

import ads.AdManager;
import callback.ShareCallback;

import utils.BitmapUtils;
import utils.ImageSaver;

/**
 * Acts as its own click listener for every button, and as the ShareCallback that the ad manager is
 * handed before sharing.
 */
public class ShareActivity extends Activity implements View.OnClickListener, ShareCallback {

    /**
     * Zoomable viewer, loaded from imageUri in initViews and again after saveImage.
     */
    SubsamplingScaleImageView imageView;
    /**
     * Uri of the shown image: set from the Intent data, replaced by the Uri that saveImage gets
     * back, and passed to the share sheet. It stays null when the Intent carried no data.
     */
    private Uri imageUri = null;
    /**
     * Name of the launching screen, from the "activity" extra; the empty default sends initViews
     * to the branch that hides the premium bar.
     */
    private String activity = "";
    private LinearLayout helpFeedbackLayout, instructionsLayout;
    private TextView premiumText;
    /**
     * Opens PremiumActivity and asks it to offer a reward video of the WATERMARK type; the answer
     * arrives in onActivityResult under request code 1111.
     */
    View.OnClickListener premiumClickListener = v -> {
        Intent intent = new Intent(ShareActivity.this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", true);
        intent.putExtra("rewardVideoDialogType", PremiumActivity.RewardType.WATERMARK);
        startActivityForResult(intent, 1111);
    };
    private RelativeLayout premiumLayout;
    /**
     * The three arrays share one index order, 0 bad, 1 good, 2 excellent, which onClick and the
     * two highlight helpers rely on.
     */
    private View[] faceViews = new View[3];
    private RelativeLayout[] rateLayouts = new RelativeLayout[3];
    private TextView[] rateTextViews = new TextView[3];
    /**
     * Null when the Application is not a SketchApplication; every ad and premium check tests for
     * that.
     */
    private SketchApplication sketchApplication = null;
    /**
     * Mutable copy made by saveImage, recycled in onDestroy.
     */
    private Bitmap sketchBitmap;
    /**
     * Reader and editor over the same private "MY_PREFS_NAME" file, used only for the "feedBack"
     * flag.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences defaultPrefs;
    private Typeface typeface;

    /**
     * Re-saves the current sketch and shows it. A non-cancelable dialog blocks input while a
     * worker thread copies PencilSketchActivity.sharedBitmap, hands the copy to ImageSaver with
     * the current imageUri and keeps the Uri it returns. Errors are only printed; the dialog is
     * dismissed either way, so the screen does not stay blocked.
     */
    private void saveImage() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", this.getString(R.string.save_image_), true);
        progressDialog.setCancelable(false);

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    sketchBitmap = PencilSketchActivity.sharedBitmap.copy(PencilSketchActivity.sharedBitmap.getConfig(), true);
                    imageUri = ImageSaver.saveBitmap(ShareActivity.this, sketchBitmap, imageUri);
                    // Holds the dialog up for one more second after the save finishes.
                    Thread.sleep(1000);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The view work is left to the dismiss listener below rather than done on this
                // thread.
                progressDialog.dismiss();
            }
        });
        thread.start();
        progressDialog.setOnDismissListener(dialogInterface -> {
            try {
                // After a save the premium bar and view1 are hidden, and the viewer reloads from
                // the Uri the save returned.
                findViewById(R.id.premium_lay).setVisibility(View.GONE);
                findViewById(R.id.view1).setVisibility(View.GONE);
                imageView.setImage(ImageSource.uri(imageUri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a mailto: Uri with an empty cc, the app name plus a fixed suffix as the subject and
     * the email_msg text as the body, each passed through Uri.encode so spaces and symbols
     * survive. It starts for request 2299 so that returning collapses the feedback panel in
     * onActivityResult; with no mail app a toast is shown instead.
     */
    private void sendFeedbackEmail() {
        String emailId = "feedback@mail.example";
        String subject = ShareActivity.this.getResources().getString(R.string.app_name) + " V1.3 4";

        String body = ShareActivity.this.getResources().getString(R.string.email_msg);
        String uriText = "mailto:" + emailId +
                "?cc=" +
                "&subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(body);

        Uri uri = Uri.parse(uriText);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        try {
            startActivityForResult(intent, 2299);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ShareCallback entry point: the ad manager receives this activity in onClick, and the
     * no-application path calls it directly. It shares imageUri with the sharetext1 text, the app
     * name and a blank line, and passes the premium state, where a null sketchApplication counts
     * as not premium.
     */
    @Override
    public void shareImage() {
        String shareStr = ShareActivity.this.getResources().getString(R.string.sharetext1) + " " + ShareActivity.this.getResources().getString(R.string.app_name) + "\n\n";

        BitmapUtils.share(this, imageUri, ShareActivity.this.getResources().getString(R.string.app_name), shareStr, sketchApplication != null && sketchApplication.isPremium(), ImageSaver.MediaType.IMAGE);
    }


    /**
     * Must run after prefs and sketchApplication are set, as onCreate does, because both are read
     * here.
     */
    public void initViews() {
        typeface = Typeface.createFromAsset(ShareActivity.this.getResources().getAssets(), "font.TTF");
        premiumText = this.findViewById(R.id.premium_txt);
        premiumLayout = findViewById(R.id.premium_lay);
        imageView = this.findViewById(R.id.image);
        premiumText.setTypeface(this.typeface);
        // The viewer is loaded only when the Intent carries a data Uri; otherwise imageUri stays
        // null and activity stays empty.
        if (this.getIntent() != null && this.getIntent().getData() != null) {
            this.imageUri = this.getIntent().getData();
            this.activity = this.getIntent().getStringExtra("activity");
            imageView.setImage(ImageSource.uri(imageUri));
        }
        // Coming straight from PencilSketchActivity shows a one-button notice naming the Pictures
        // folder; any other caller hides the premium bar and view1 instead.
        if (activity.equals("PencilSketchActivity")) {
            final Dialog dialog = new Dialog(ShareActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            dialog.setContentView(R.layout.exitalert_dialog);
            dialog.setCancelable(true);
            TextView header = dialog.findViewById(R.id.header_text);
            TextView msg = dialog.findViewById(R.id.msg);
            Button yes = dialog.findViewById(R.id.btn_yes);
            Button no = dialog.findViewById(R.id.btn_no);
            Resources res = getResources();
            header.setText(res.getString(R.string.save_img_title));

            msg.setText(getResources().getString(R.string.saved) + " " + Environment.DIRECTORY_PICTURES +" :-> Pencil Sketch");
            no.setText(res.getString(R.string.ok));
            // The dialog layout has two buttons; only the relabelled "no" button stays, and it
            // just closes the dialog.
            yes.setVisibility(View.GONE);

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Set before show so that the dialog's entry uses this animation.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
        } else {
            findViewById(R.id.premium_lay).setVisibility(View.GONE);
            findViewById(R.id.view1).setVisibility(View.GONE);
        }
        this.findViewById(R.id.btn_back).setOnClickListener(this);
        this.findViewById(R.id.btn_home).setOnClickListener(this);
        this.findViewById(R.id.btn_share_lay).setOnClickListener(this);
        this.findViewById(R.id.btn_more_lay).setOnClickListener(this);

        // Premium users never see the premium bar, whichever branch above ran.
        if (sketchApplication != null && sketchApplication.isPremium()) {
            premiumLayout.setVisibility(View.GONE);
        }
        // The more-apps ad uses the same font asset and the app colors and is placed in
        // moreAppAd_rel, whose visibility the feedback check below decides.
        if (sketchApplication != null) {
            AdManager.AdStyle templateStyle = new AdManager.AdStyle();
            templateStyle.primaryColor = getResources().getColor(R.color.colorPrimary);
            templateStyle.primaryFont = "font.TTF";
            templateStyle.backgroundColor = getResources().getColor(R.color.backgroundColor);
            templateStyle.secondaryFont = "font.TTF";
            sketchApplication.adManager.showMoreAppsAd(ShareActivity.this, findViewById(R.id.moreAppAd_rel), templateStyle);
        }

        findViewById(R.id.lay_good).setOnClickListener(this);
        findViewById(R.id.lay_bad).setOnClickListener(this);
        findViewById(R.id.lay_excellent).setOnClickListener(this);
        findViewById(R.id.lay_good_Hide).setOnClickListener(this);
        findViewById(R.id.lay_bad_Hide).setOnClickListener(this);
        findViewById(R.id.lay_excellent_Hide).setOnClickListener(this);

        // Order bad, good, excellent matches the drawables that onClick assigns by index.
        faceViews[0] = findViewById(R.id.img_b);
        faceViews[1] = findViewById(R.id.img_g);
        faceViews[2] = findViewById(R.id.img_e);

        rateTextViews[0] = findViewById(R.id.txt_b);
        rateTextViews[1] = findViewById(R.id.txt_g);
        rateTextViews[2] = findViewById(R.id.txt_e);

        rateLayouts[0] = findViewById(R.id.lay_UseBad);
        rateLayouts[1] = findViewById(R.id.lay_UseGood);
        rateLayouts[2] = findViewById(R.id.lay_UseExcellent);
        rateLayouts[0].setOnClickListener(this);
        rateLayouts[1].setOnClickListener(this);
        rateLayouts[2].setOnClickListener(this);


        helpFeedbackLayout = findViewById(R.id.lay_helpFeedback);
        instructionsLayout = findViewById(R.id.lay_instructions);

        // Once any feedback tab has been tapped, the flag is stored, and later launches open with
        // the feedback panel gone and the more-apps block shown; until then it is the reverse.
        if (prefs.getBoolean("feedBack",

                false)) {
            helpFeedbackLayout.setVisibility(View.GONE);
            RelativeLayout moreAppsRelLayout = findViewById(R.id.moreAppAd_rel);
            moreAppsRelLayout.setVisibility(View.VISIBLE);


        } else {
            helpFeedbackLayout.setVisibility(View.VISIBLE);
            RelativeLayout moreAppsRelLayout = findViewById(R.id.moreAppAd_rel);
            moreAppsRelLayout.setVisibility(View.GONE);

        }
        // These tabs store the feedBack flag and leave the app for mail or the store.
        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

        premiumText.setOnClickListener(premiumClickListener);
    }

    /**
     * id is a view id. The layout with that id is shown and the rest are hidden. An id that matches
     * none hides all three.
     */
    public void selectRatingLayout(int id) {
        int index = 0;
        while (index < rateLayouts.length) {
            if (rateLayouts[index].getId() == id) {
                rateLayouts[index].setVisibility(View.VISIBLE);
            } else {
                rateLayouts[index].setVisibility(View.GONE);
            }
            index++;
        }
    }

    /**
     * Colours the text whose id matches green and resets the other two to textColor1; an id that
     * matches none resets all three.
     */
    public void highlightRatingText(int id) {
        int index = 0;
        while (index < rateTextViews.length) {
            if (rateTextViews[index].getId() == id) {
                rateTextViews[index].setTextColor(ContextCompat.getColor(ShareActivity.this, R.color.green));
            } else {
                rateTextViews[index].setTextColor(ContextCompat.getColor(ShareActivity.this, R.color.textColor1));
            }
            index++;
        }
    }

    /**
     * Handles two request codes and accepts any resultCode for both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2299 comes from the feedback mail or the store listing; returning from either, even
        // after a cancel, collapses the feedback panel and shows the more-apps block.
        if (requestCode == 2299) {
            helpFeedbackLayout.setVisibility(View.GONE);
            RelativeLayout moreAppsRelLayout = findViewById(R.id.moreAppAd_rel);
            moreAppsRelLayout.setVisibility(View.VISIBLE);
            return;
        }
        // 1111 comes from PremiumActivity; without a result Intent nothing happens.
        if (requestCode == 1111 && intent != null) {
            PremiumActivity.RewardType rewardType = null;
            Object rewardedTypeObject = intent.getSerializableExtra("rewardVideoDialogType");
            // The instanceof check also covers a missing extra, which leaves rewardType null.
            if (rewardedTypeObject instanceof PremiumActivity.RewardType) {
                rewardType = (PremiumActivity.RewardType) rewardedTypeObject;
            }

            // A purchase made there is passed on to the ad manager; then the image is re-saved and
            // the premium bar hidden.
            if (sketchApplication != null && sketchApplication.isPremium()) {
                sketchApplication.adManager.setPremium(sketchApplication.isPremium());

                this.saveImage();
                premiumLayout.setVisibility(View.GONE);
            } else {
                boolean isGetRewarded = intent.getBooleanExtra("isGetRewarded", false);

                // A non-premium user gets the re-save only after a completed reward of the
                // WATERMARK type, the one that premiumClickListener asked for.
                if (isGetRewarded && rewardType != null && rewardType == PremiumActivity.RewardType.WATERMARK) {
                    this.saveImage();
                }
            }
        }
    }

    /**
     * Single dispatcher for all buttons wired in initViews; each case returns, and an unknown id
     * falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                return;
            // SINGLE_TOP with CLEAR_TOP brings back an existing MainActivity and removes the
            // screens above it instead of stacking a new one; this screen is finished as well.
            case R.id.btn_home:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
                return;
            case R.id.btn_more_lay:
                // Opens the store's developer page for the dev_name string.
                String moreApps = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(moreApps));
                startActivity(intent);
                return;
            case R.id.btn_share_lay:
                // With the application present, the ad manager receives this activity as the
                // ShareCallback; without it the share starts at once.
                if (sketchApplication != null) {
                    sketchApplication.adManager.showInterstitialAd(ShareActivity.this, this);

                } else {
                    this.shareImage();
                }
                return;
            case R.id.lay_TabBad:
                // Each tab stores feedBack with commit, which writes synchronously, so the flag is
                // saved before the app leaves for mail or the store.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                return;
            case R.id.lay_TabExcelent:
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                String shareAppLink = "https://play.google.com/store/apps/details?id=" + getPackageName();

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(shareAppLink));
                // The store listing is opened for request 2299, so returning collapses the
                // feedback panel, as the mail path does.
                startActivityForResult(intent, 2299);
                return;
            case R.id.lay_TabGood:
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                return;
            // Picking a face hides the instructions, switches only the chosen face to its _2
            // drawable, and highlights the text and shows the layout at that same index. The _Hide
            // ids behave the same as the visible ones.
            case R.id.lay_bad:
            case R.id.lay_bad_Hide:
                instructionsLayout.setVisibility(View.GONE);
                faceViews[0].setBackgroundResource(R.drawable.bad_2);
                faceViews[1].setBackgroundResource(R.drawable.good);
                faceViews[2].setBackgroundResource(R.drawable.excellent);
                highlightRatingText(R.id.txt_b);
                selectRatingLayout(R.id.lay_UseBad);
                return;
            case R.id.lay_excellent:
            case R.id.lay_excellent_Hide:
                instructionsLayout.setVisibility(View.GONE);
                faceViews[0].setBackgroundResource(R.drawable.bad);
                faceViews[1].setBackgroundResource(R.drawable.good);
                faceViews[2].setBackgroundResource(R.drawable.excellent_2);
                highlightRatingText(R.id.txt_e);
                selectRatingLayout(R.id.lay_UseExcellent);
                return;
            case R.id.lay_good:
            case R.id.lay_good_Hide:
                instructionsLayout.setVisibility(View.GONE);
                faceViews[0].setBackgroundResource(R.drawable.bad);
                faceViews[1].setBackgroundResource(R.drawable.good_2);
                faceViews[2].setBackgroundResource(R.drawable.excellent);
                highlightRatingText(R.id.txt_g);
                selectRatingLayout(R.id.lay_UseGood);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and the fullscreen flag are set before setContentView, which
        // requestWindowFeature requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        // Any other Application type leaves sketchApplication null, which switches off ads and
        // premium checks.
        if (getApplication() instanceof SketchApplication) {
            sketchApplication = (SketchApplication) getApplication();
        }
        // Both objects point at the same private file, so values committed through the editor are
        // read back through prefs.
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit();
        prefs = this.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // initViews comes last because it reads prefs and sketchApplication.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Only the copy made by saveImage is recycled here; the shared source bitmap is not
        // touched.
        if (sketchBitmap != null) {
            sketchBitmap.recycle();
            sketchBitmap = null;
        }
        // Garbage collection is only requested; the runtime is free to ignore it.
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sketchApplication != null) {
            // The banner is reloaded into ad_container on every resume, including the first.
            sketchApplication.adManager.loadBannerAd(ShareActivity.this.findViewById(R.id.ad_container));
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour, which finishes this screen in the same way as
        // btn_back.
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
