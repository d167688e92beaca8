/*
 * Follows a sketch from the Done button on PencilSketchActivity to ShareActivity, then checks the
 * save, its failures, the share screen's buttons, the rating row and the premium offer. saveSketch
 * and openFromGallery are the two ways in: a just-saved sketch whose intent carries "activity" as
 * "PencilSketchActivity", or a gallery picture marked "MainActivity". Saved files are read back
 * through the content resolver and compared with the static PencilSketchActivity.sharedBitmap,
 * which the file equals exactly only when no watermark was added. Ads and billing come from the
 * AdManager and BillingManager in stubs: ads finish at once, purchases are never available, and
 * only setPurchased makes the app paid.
 */
package com.dorvinia.pencilsketch.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dorvinia.pencilsketch.Host;
import com.dorvinia.pencilsketch.PremiumActivity;
import com.dorvinia.pencilsketch.R;
import com.dorvinia.pencilsketch.SketchApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Done on the sketch screen of a new picture, up to the share screen's intent that it starts.
     */
    private static Intent saveSketch() throws Exception {
        PencilSketchActivity sketch = Host.openSketch(Host.addPicture("picture.png", 80, 60));
        sketch.findViewById(R.id.done).performClick();
        // peek waits without taking the intent; get then takes it, so later getNextStartedActivity
        // calls see only activities started afterwards.
        Host.waitFor(() -> shadowOf(sketch).peekNextStartedActivity() != null);
        return shadowOf(sketch).getNextStartedActivity();
    }

    private static ShareActivity open(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static ShareActivity openFromGallery() throws Exception {
        return open(new Intent().setData(Host.addPicture("picture.png", 80, 60)).putExtra("activity", "MainActivity"));
    }

    private static Bitmap read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void doneSavesTheWatermarkedSketchAndOpensTheShareScreenOnIt() throws Exception {
        Intent intent = saveSketch();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // This extra tells the share screen it came from a fresh save; openFromGallery sets it to
        // MainActivity instead.
        assertEquals("PencilSketchActivity", intent.getStringExtra("activity"));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(intent.getData(),
                new String[]{MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            cursor.moveToFirst();
            assertTrue(cursor.getString(0).startsWith("Pictures/Pencil Sketch"));
            assertEquals("image/png", cursor.getString(1));
        }
        Bitmap saved = read(intent.getData());
        Bitmap sketch = PencilSketchActivity.sharedBitmap;
        // The top-left pixel is unchanged yet the bitmaps differ, so the free save added a mark
        // away from that corner. Premium saves below must equal sharedBitmap exactly.
        assertEquals(sketch.getPixel(0, 0), saved.getPixel(0, 0));
        assertFalse(saved.sameAs(sketch));

        ShareActivity share = open(intent);
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.msg);
        assertTrue(notice.getText().toString().contains("Pictures :-> Pencil Sketch"));
        assertEquals(View.VISIBLE, share.findViewById(R.id.premium_lay).getVisibility());
    }

    @Test
    public void failedSaveShowsTheReportDialogWhoseReportSendsTheErrorByEmail() throws Exception {
        PencilSketchActivity sketch = Host.openSketch(Host.addPicture("picture.png", 80, 60));
        // From here on the gallery insert fails, so Done ends in the report dialog instead of the
        // share screen.
        Host.refuseNewPictures();
        sketch.findViewById(R.id.done).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        // On this dialog btn_no is the button that sends the report by email.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        Intent email = shadowOf(sketch).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("did not create") && text.contains("Device:"));
    }

    /**
     * Done once more on the sketch screen, when the save fails: the report dialog opens, and no
     * share screen.
     */
    private static void failedSaveIsReported(PencilSketchActivity sketch) throws Exception {
        // The latest dialog may still be one from an earlier Done; only a newer one with a message
        // counts as the report.
        Dialog before = ShadowDialog.getLatestDialog();
        sketch.findViewById(R.id.done).performClick();
        // Both outcomes end the wait, so a wrongly started share screen fails on the assert below
        // rather than timing out.
        Host.waitFor(() -> shadowOf(sketch).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null));
        assertNull(shadowOf(sketch).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void laterSavesThatFailAreReportedNotSharedAsTheEarlierOne() throws Exception {
        PencilSketchActivity sketch = Host.openSketch(Host.addPicture("picture.png", 80, 60));
        sketch.findViewById(R.id.done).performClick();
        // This uses get, not peek: the first share intent is taken so that the later peeks see
        // only what the failing saves start.
        Host.waitFor(() -> shadowOf(sketch).getNextStartedActivity() != null);

        // The snapshot fails: the picture's layout has no width to capture.
        View picture = sketch.findViewById(R.id.main_lay);
        int width = picture.getLayoutParams().width;
        picture.getLayoutParams().width = 0;
        picture.requestLayout();
        failedSaveIsReported(sketch);

        // With the layout restored, the second failure comes from storage instead. Each failing
        // save must be reported rather than open the share screen on the earlier saved Uri.
        picture.getLayoutParams().width = width;
        picture.requestLayout();
        Host.loseStorage();
        failedSaveIsReported(sketch);
    }

    @Test
    public void shareMoreAppsHomeAndBack() throws Exception {
        ShareActivity share = openFromGallery();
        Uri picture = share.getIntent().getData();
        SubsamplingScaleImageView image = share.findViewById(R.id.image);
        // getSWidth gives the source width, so 80 means the image has loaded the 80 px wide
        // picture.
        Host.waitFor(() -> image.getSWidth() == 80);
        // Opened from the gallery, the premium row is hidden even though the app is unpaid.
        assertEquals(View.GONE, share.findViewById(R.id.premium_lay).getVisibility());

        share.findViewById(R.id.btn_share_lay).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.btn_more_lay).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(share).getNextStartedActivity().getAction());

        share.findViewById(R.id.btn_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());

        ShareActivity other = openFromGallery();
        other.findViewById(R.id.btn_back).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void tappedFaceIsHighlightedAndItsTabIsRememberedForLaterVisits() throws Exception {
        ShareActivity share = openFromGallery();
        share.findViewById(R.id.lay_good).performClick();
        assertEquals(share.getColor(R.color.green), ((TextView) share.findViewById(R.id.txt_g)).getCurrentTextColor());
        assertEquals(share.getColor(R.color.textColor1), ((TextView) share.findViewById(R.id.txt_b)).getCurrentTextColor());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseGood).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lay_UseExcellent).getVisibility());

        share.findViewById(R.id.lay_TabGood).performClick();
        ShadowActivity.IntentForResult email = shadowOf(share).getNextStartedActivityForResult();
        // The mail link and the store link both use request code 2299, so only the intent tells
        // them apart.
        assertEquals(2299, email.requestCode);
        assertEquals("mailto", email.intent.getData().getScheme());
        // The result is canceled, yet the feedback row still goes and the more-apps block shows,
        // so the outcome does not depend on the mail being sent.
        shadowOf(share).receiveResult(email.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, share.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.moreAppAd_rel).getVisibility());

        ShareActivity later = openFromGallery();
        // A new ShareActivity starts with feedback hidden, so the answer outlives the activity
        // that received it.
        assertEquals(View.GONE, later.findViewById(R.id.lay_helpFeedback).getVisibility());
        later.findViewById(R.id.lay_excellent).performClick();
        later.findViewById(R.id.lay_TabExcelent).performClick();
        ShadowActivity.IntentForResult store = shadowOf(later).getNextStartedActivityForResult();
        assertEquals(2299, store.requestCode);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dorvinia.pencilsketch"), store.intent.getData());
    }

    @Test
    public void watchingTheRewardVideoSavesTheSketchAgainWithoutTheWatermark() throws Exception {
        Intent intent = saveSketch();
        ShareActivity share = open(intent);
        share.findViewById(R.id.premium_txt).performClick();
        ShadowActivity.IntentForResult offer = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(1111, offer.requestCode);
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, offer.intent).setup().get();

        premium.findViewById(R.id.btn_buy).performClick();
        // BillingManager.purchase in stubs always returns false, so buying only shows this toast
        // and the offer stays open.
        assertEquals(premium.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(premium.isFinishing());
        // btn_yes on this dialog takes the rewarded path. AdManager.showRewardedAd in stubs runs
        // the reward at once, and the offer then finishes with its result.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(premium.isFinishing());

        // Robolectric does not pass results between activities it builds separately, so the
        // offer's result code and intent are handed to the share screen by hand.
        shadowOf(share).receiveResult(offer.intent, shadowOf(premium).getResultCode(), shadowOf(premium).getResultIntent());
        Host.waitFor(() -> share.findViewById(R.id.premium_lay).getVisibility() == View.GONE);
        // The same Uri now holds exactly sharedBitmap: the sketch was written again without the
        // watermark.
        assertTrue(read(intent.getData()).sameAs(PencilSketchActivity.sharedBitmap));
    }

    @Test
    public void premiumResultSavesAgainWhileNoResultOrNoRewardChangesNothing() throws Exception {
        Intent intent = saveSketch();
        ShareActivity share = open(intent);
        Dialog notice = ShadowDialog.getLatestDialog();
        share.onActivityResult(1111, Activity.RESULT_CANCELED, null);
        share.onActivityResult(1111, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false)
                .putExtra("rewardVideoDialogType", PremiumActivity.RewardType.WATERMARK));
        // Neither a canceled result nor an unrewarded one raises a new dialog, so the notice from
        // opening is still the latest.
        assertSame(notice, ShadowDialog.getLatestDialog());

        ((SketchApplication) share.getApplication()).billingManager.setPurchased(true);
        // Once the app is purchased, RESULT_OK with an empty intent is enough; the reward extras
        // are not needed.
        share.onActivityResult(1111, Activity.RESULT_OK, new Intent());
        Host.waitFor(() -> share.findViewById(R.id.premium_lay).getVisibility() == View.GONE);
        assertTrue(read(intent.getData()).sameAs(PencilSketchActivity.sharedBitmap));
    }

    @Test
    public void premiumSavesCarryNoWatermarkAndHideThePremiumRow() throws Exception {
        ((SketchApplication) RuntimeEnvironment.getApplication()).billingManager.setPurchased(true);
        Intent intent = saveSketch();
        assertTrue(read(intent.getData()).sameAs(PencilSketchActivity.sharedBitmap));
        assertEquals(View.GONE, open(intent).findViewById(R.id.premium_lay).getVisibility());
    }
}
