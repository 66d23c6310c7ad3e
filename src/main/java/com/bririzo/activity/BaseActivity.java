/*
 * Common parent for the app's screens. It creates an Interstitial on create and again on each
 * resume, and offers a shared progress dialog. It implements the StatusManager callbacks, whose
 * bodies only log. onResume sets, and onStop clears, static state on Interstitial.
 */
package com.bririzo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.bririzo.R;
import com.bririzo.util.Interstitial;
import com.bririzo.util.ProgressHUD;
import com.bririzo.util.StatusManager;

public class BaseActivity extends AppCompatActivity implements StatusManager.Callback {
    /**
     * Intent extra keys that subclasses read: a boolean for the submit flow and the chosen
     * category name.
     */
    public static final String EXTRA_IS_SUBMIT_LINK = "is_submit_link";
    public static final String EXTRA_CATEGORY_NAME = "category_name";

    public StatusManager statusManager;
    Interstitial interstitial;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = new Interstitial(BaseActivity.this);
    }

    /**
     * Must run before onLoaded is called, because onLoaded reads statusManager.
     */
    public void defineStatusManager() {
        statusManager = new StatusManager(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Interstitial.isVisible = true;
        interstitial = new Interstitial(this);
    }

    @Override
    public void onLoaded() {
        Log.e("LOADED", "OnLoaded");
        // Throws if defineStatusManager was never called, because statusManager is then null.
        Log.e("LOADED", "" + statusManager.getPhotoStatuses().size());
    }

    @Override
    public void onFailed(String error) {
        Log.e("FAILED", "onFailed");
    }


    public ProgressHUD showPD() {
        return ProgressHUD.show(this, getString(R.string.please_wait), true, false);
    }

    public void dismissPD(ProgressHUD progressHUD) {
        // A null or already closed dialog is ignored, so callbacks may call this more than once.
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // These static fields are shared by every activity, so stopping one screen clears them for
        // all, and a screen stopped later may find the scheduler already cleared.
        if (Interstitial.scheduler != null) Interstitial.scheduler.shutdownNow();
        Interstitial.scheduler = null;
        Interstitial.isVisible = false;
    }
}
