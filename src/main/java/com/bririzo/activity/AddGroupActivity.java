/*
 * Screen where a user submits a named group link into a category of the Firebase Realtime
 * Database. onCreate reads the preset category from the intent, builds the views, then fills the
 * category spinner from the root keys through a listener that stays attached until onDestroy. The
 * submit button checks the name and link, then calls addGroupToCategory with the spinner's current
 * choice. On success that write opens the group list activity in a fresh task and finishes this
 * screen. Progress dialogs come from showPD and dismissPD in BaseActivity.
 */
package com.bririzo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bririzo.R;
import com.bririzo.util.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends BaseActivity {
    private EditText etName;
    private EditText etLink;
    private Spinner spinCategory;
    private Button btnSubmit;

    DatabaseReference databaseReference;
    ArrayAdapter<String> categoriesAdapter;
    Context context;
    /**
     * Category passed in by the caller, used only to preselect the spinner. When the extra is
     * absent it is null, indexOf gives -1, and the first entry is chosen.
     */
    String categoryName;
    /**
     * Kept so onDestroy can detach this same listener object.
     */
    ValueEventListener categoriesListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_link);
        context = this;
        categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        initToolbar();
        initViews();
        // Runs after initViews, because the data callback writes to spinCategory, which initViews
        // assigns.
        getCategories();
    }

    /**
     * Every child key at the database root becomes a spinner entry. The listener stays attached
     * until onDestroy, so each later database change rebuilds the adapter and calls dismissPD
     * again. dismissPD does nothing once the dialog is gone.
     */
    private void getCategories() {
        final ProgressHUD pd = showPD();
        categoriesListener = databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                dismissPD(pd);
                List<String> categories = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String itemName = postSnapshot.getKey();
                    categories.add(itemName);
                    Log.e("DATABASE_NAME", "" + itemName);
                }

                // Creating adapter for spinner
                categoriesAdapter = new ArrayAdapter<>(AddGroupActivity.this, android.R.layout.simple_spinner_item, categories);

                // Drop down layout style - list view with radio button
                categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // attaching data adapter to spinner
                spinCategory.setAdapter(categoriesAdapter);
                // The category tapped in CategorySelectionActivity, else the first.
                spinCategory.setSelection(Math.max(0, categories.indexOf(categoryName)));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                dismissPD(pd);
                Toast.makeText(context, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the listener would keep rebuilding the spinner of a destroyed screen on
        // every database change.
        databaseReference.removeEventListener(categoriesListener);
    }


    /**
     * Stores the link as the value at categoryName/gName, so reusing a name in the same category
     * overwrites its link. The form keeps out names with characters that Firebase forbids in keys
     * or that split the path.
     */
    public void addGroupToCategory(String categoryName, String gName, String gLink) {
        final ProgressHUD pd = showPD();
        databaseReference
                .child(categoryName)
                .child(gName)
                .setValue(gLink, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        dismissPD(pd);
                        if (databaseError != null) {
                            // On failure the dialog closes and the user stays on the filled form,
                            // with only a log entry.
                            Log.e("ADD_GROUP_ERROR", "addGroupToCategory:onComplete", databaseError.toException());
                        } else {
                            Toast.makeText(context, "Group Added Successfully.", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(context, WhatsAppGroupActivity.class);
                            // NEW_TASK together with CLEAR_TASK discards the current back stack,
                            // so pressing back on the new screen does not return to this form.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }

                    }
                });
    }

    private void initToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        etName = findViewById(R.id.et_name);
        etLink = findViewById(R.id.et_link);
        spinCategory = findViewById(R.id.spin_category);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both errors are cleared first, so a field that is now correct loses its old
                // message.
                etName.setError(null);
                etLink.setError(null);
                // The checks run in order and stop at the first failure, so at most one field
                // shows an error after each tap.
                if (etName.getText().toString().length() == 0) {
                    etName.setError("Please Enter Group Name");
                } else if (etName.getText().toString().matches(".*[.#$\\[\\]/].*")) {
                    etName.setError("Please Enter Group Name Without . # $ [ ] or /");
                } else if (etLink.getText().toString().length() == 0) {
                    etLink.setError("Please Enter Group Invitation Link");
                } else if (!Patterns.WEB_URL.matcher(etLink.getText().toString()).matches()) {
                    etLink.setError("Please Enter Valid Group Invitation Link");
                } else {
                    // A valid URL still has to contain this word, in any letter case.
                    if (!etLink.getText().toString().toLowerCase().contains("whatsapp")) {
                        etLink.setError("Please Enter Valid Group Invitation Link");
                    } else {
                        String groupName = etName.getText().toString();
                        String groupLink = etLink.getText().toString().replace("http:", "https:");
                        // Before the categories arrive, or when the database has no root keys,
                        // nothing is selected and a tap does nothing.
                        if (spinCategory.getSelectedItem() != null) {
                            // This local variable hides the categoryName field, so the spinner's
                            // current choice is written, not the preset from the intent.
                            String categoryName = spinCategory.getSelectedItem().toString();
                            addGroupToCategory(categoryName, groupName, groupLink);
                        }
                    }
                }
            }
        });
        final AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner shows only after a load succeeds and is removed from the layout when loading
        // fails.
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
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
