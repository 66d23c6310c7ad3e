/*
 * Offers two routes for WhatsApp groups: browsing links through CategorySelectionActivity (request
 * code 123) or submitting one through AddGroupActivity (request code 456). A banner ad is
 * requested when the screen is built and is shown only after it loads. If the launching intent
 * carries a "group" extra, the first creation jumps straight to category selection and skips the
 * buttons.
 */
package com.bririzo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bririzo.R;

public class WhatsAppGroupActivity extends BaseActivity {
    Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_group);
        // Stored so the anonymous click listeners below can build intents with the activity as
        // their context.
        this.context = this;
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home, where it
        // acts as a back press.
        initToolbar();
        initViews();
        // A "group" extra skips this screen's choices and opens category selection at once. It
        // forwards the group value with the same is_submit_link false flag as the see-links
        // button. A recreated screen has opened it already.
        if (savedInstanceState == null && getIntent() != null && getIntent().hasExtra("group")) {
            Intent intent = new Intent(this.context, CategorySelectionActivity.class);
            intent.putExtra(EXTRA_IS_SUBMIT_LINK, false);
            intent.putExtra("group", getIntent().getStringExtra("group"));
            startActivityForResult(intent, 123);
        }
    }

    private void initToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        findViewById(R.id.ll_see_links).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, CategorySelectionActivity.class);
                // The false flag marks the category screen as opened for browsing, not for
                // submitting a link.
                intent.putExtra(EXTRA_IS_SUBMIT_LINK, false);
                startActivityForResult(intent, 123);
            }
        });
        findViewById(R.id.ll_submit_links).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, AddGroupActivity.class);
                startActivityForResult(intent, 456);
            }
        });
        final AdView adView = findViewById(R.id.adView);
        // The ad is requested before its listener is attached. A failed load sets the view to
        // GONE, so it takes no layout space.
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item other than the up arrow is left to the superclass. The up arrow is reported as
        // consumed.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
