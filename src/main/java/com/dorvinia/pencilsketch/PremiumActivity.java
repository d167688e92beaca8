package com.dorvinia.pencilsketch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Offers the premium purchase and, when opened with "showRewardVideoDialog", a reward video for
 * the given "rewardVideoDialogType". A watched video returns "isGetRewarded" with that type; a
 * purchase returns an empty result, since the caller asks billing itself.
 */
public class PremiumActivity extends Activity {

    private SketchApplication app;
    private RewardType rewardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        app = (SketchApplication) getApplication();
        rewardType = (RewardType) getIntent().getSerializableExtra("rewardVideoDialogType");
        findViewById(R.id.btn_buy).setOnClickListener(v -> {
            if (app.billingManager.purchase(this)) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                Toast.makeText(this, R.string.purchase_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        if (getIntent().getBooleanExtra("showRewardVideoDialog", false)) {
            showRewardVideoDialog();
        }
    }

    private void showRewardVideoDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        ((TextView) dialog.findViewById(R.id.header_text)).setText(R.string.remove_watermark);
        ((TextView) dialog.findViewById(R.id.msg)).setText(R.string.reward_video_msg);
        Button watch = dialog.findViewById(R.id.btn_yes);
        watch.setText(R.string.watch_video);
        watch.setOnClickListener(v -> {
            dialog.dismiss();
            app.adManager.showRewardedAd(this, () -> {
                Intent data = new Intent();
                data.putExtra("isGetRewarded", true);
                data.putExtra("rewardVideoDialogType", rewardType);
                setResult(RESULT_OK, data);
                finish();
            });
        });
        Button cancel = dialog.findViewById(R.id.btn_no);
        cancel.setText(R.string.no1);
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    public enum RewardType {
        WATERMARK
    }
}
