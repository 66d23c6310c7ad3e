/*
 * Shows dares read from one fixed Firestore document, where each field holds a list whose first
 * two items form a Dare. onResume fetches with a progress dialog, and pull-to-refresh fetches with
 * only the swipe spinner. Each completed fetch closes any dialog and stops the spinner. When the
 * document exists, it hands the rebuilt list to DareAdapter. A banner ad loads below the list.
 */
package com.bririzo.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.bririzo.R;
import com.bririzo.adapter.DareAdapter;
import com.bririzo.model.Dare;
import com.bririzo.util.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class DareActivity extends BaseActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rvDare;
    DareAdapter dareAdapter;
    FirebaseFirestore db;
    /**
     * Null whenever no dialog from this screen is on show.
     */
    ProgressHUD progressHUD;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dare);
        db = FirebaseFirestore.getInstance();
        dareAdapter = new DareAdapter(this);
        initToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so returning to this
        // screen fetches the dares again.
        getDares(true);
    }

    private void initToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        rvDare = findViewById(R.id.rv_dare);
        StaggeredGridLayoutManager layoutManager
                = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvDare.setLayoutManager(layoutManager);
        rvDare.setAdapter(dareAdapter);
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
                // Code to be executed when an ad request fails.
            }
        });

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Passes false because the swipe spinner already shows progress.
                        getDares(false);
                    }
                }
        );
    }


    /**
     * progressHUD is a field so the completion callback can dismiss and clear it. A refresh or a
     * resume during a shown dialog keeps and ends that same dialog.
     */
    private void getDares(boolean isShowProgress) {
        // The check on isShowing stops a second dialog from stacking over one that is still open.
        if (isShowProgress && (progressHUD == null || !progressHUD.isShowing())) {
            progressHUD = ProgressHUD.show(this, getString(R.string.please_wait), true, false);
        }

        db.collection("whatsapp-dare").
                document("hh0Vr9VhuwJ3iud14XCc")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (progressHUD != null && progressHUD.isShowing()) {
                            progressHUD.dismiss();
                            progressHUD = null;
                        }
                        // The spinner is stopped in both branches, so a failed refresh does not
                        // leave it turning.
                        if (task.isSuccessful()) {
                            swipeRefreshLayout.setRefreshing(false);
                            DocumentSnapshot document = task.getResult();
                            // A missing document leaves the adapter's current list unchanged.
                            if (document.exists()) {
                                Log.e("DAREACTIVITY", "DocumentSnapshot data: "
                                        + (document.getData()).keySet().size());
                                // Field names come in the map's key order, and the dares follow
                                // that order. For example, a document with fields a and b gives
                                // two Dares.
                                String[] itemArray = (document.getData()).
                                        keySet().
                                        toArray(new String[(document.getData()).keySet().size()]);
                                List<Dare> dareList = new ArrayList<>();
                                for (int i = 0; i < itemArray.length; i++) {
                                    // Any field whose value is not a list of at least two strings
                                    // makes this loop throw.
                                    ArrayList<String> dares = (ArrayList<String>) document.
                                            get(itemArray[i]);
                                    // The list's first and second items become the two constructor
                                    // arguments, and any further items are ignored.
                                    Dare dare = new Dare(dares.get(0), dares.get(1));
                                    dareList.add(dare);
                                    Log.e("DAREACTIVITY", "" + document.get(itemArray[i]));
                                }
                                // The list is rebuilt from scratch on each fetch, so a removed
                                // field disappears after a refresh.
                                dareAdapter.addAll(dareList);
                            } else {
                                Log.e("DAREACTIVITY", "No such document");

                            }
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Log.d("DAREACTIVITY", "get failed with ", task.getException());

                        }
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
