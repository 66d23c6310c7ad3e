/*
 * Lists the root keys of the Realtime Database as categories and forwards a tap to one of two
 * screens. The EXTRA_IS_SUBMIT_LINK flag selects AddGroupActivity, to submit into that category,
 * or GroupSelectionActivity, to browse its groups. Both receive the name under
 * EXTRA_CATEGORY_NAME. A value listener attached in getCategories and removed in onDestroy
 * supplies the key list to CategoryAdapter, which calls back onCategoryClick.
 */
package com.bririzo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bririzo.R;
import com.bririzo.adapter.CategoryAdapter;
import com.bririzo.util.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionActivity extends BaseActivity implements CategoryAdapter.OnCategorySelectionListener {
    RecyclerView rvCategory;

    CategoryAdapter categoryAdapter;
    DatabaseReference databaseReference;
    Context context;
    /**
     * Stays false unless the caller set the submit extra to true.
     */
    boolean isForSubmit = false;
    /**
     * Kept so onDestroy can remove this exact listener.
     */
    ValueEventListener categoriesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_selection);
        context = this;
        // The activity serves as both the context and the click listener for the adapter.
        categoryAdapter = new CategoryAdapter(this, this);
        databaseReference = FirebaseDatabase.getInstance().getReference();

        // The flag is read before getCategories, but it only matters later, when a category is
        // tapped.
        if (getIntent() != null) {
            isForSubmit = getIntent().getBooleanExtra(EXTRA_IS_SUBMIT_LINK, false);
        }
        initToolbar();
        initViews();
        getCategories();
    }

    /**
     * The listener stays attached until onDestroy. Each database change hands the full current key
     * list to the adapter again.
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
                // The full current list is passed on each change, including an empty list when the
                // root has no children.
                categoryAdapter.addAll(categories);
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
        // Without this the listener would keep feeding a destroyed adapter on every database
        // change.
        databaseReference.removeEventListener(categoriesListener);
    }


    private void initToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        rvCategory = findViewById(R.id.rv_category);
        StaggeredGridLayoutManager layoutManager
                = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvCategory.setLayoutManager(layoutManager);
        rvCategory.setAdapter(categoryAdapter);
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

    @Override
    public void onCategoryClick(String categoryName) {
        Intent intent;
        // Both branches pass the same extra and request code. Only the target activity differs.
        if (isForSubmit) {
            intent = new Intent(context, AddGroupActivity.class);
            intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
            startActivityForResult(intent, 123);
        } else {
            intent = new Intent(context, GroupSelectionActivity.class);
            intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
            startActivityForResult(intent, 123);
        }

    }
}
