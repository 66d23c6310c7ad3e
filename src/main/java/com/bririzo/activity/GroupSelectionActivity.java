/*
 * Lists the groups under one category and opens a tapped group's link. The category name arrives
 * as EXTRA_CATEGORY_NAME. Each child under that category is read with its key as the group name
 * and its value as the link, wrapped in GroupInfo and handed to GroupsAdapter. The adapter calls
 * onGroupClick, which starts an ACTION_VIEW intent for that link.
 */
package com.bririzo.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bririzo.R;
import com.bririzo.adapter.GroupsAdapter;
import com.bririzo.model.GroupInfo;
import com.bririzo.util.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectionActivity extends BaseActivity implements GroupsAdapter.OnGroupClickListener {
    /**
     * Named after the category layout this screen reuses. It holds the group list.
     */
    RecyclerView rvCategory;

    GroupsAdapter groupsAdapter;
    DatabaseReference databaseReference;
    Context context;
    String categoryName;
    ValueEventListener groupsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the category screen's layout, which has the rv_category list.
        setContentView(R.layout.activity_category_selection);
        context = this;
        groupsAdapter = new GroupsAdapter(this, this);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        initToolbar();
        initViews();
        // initViews runs first, so the adapter is attached before the listener can deliver data.
        if (getIntent() != null) {
            categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
            getGroupsFromCategory(categoryName);
        }
    }

    private void getGroupsFromCategory(String categoryName) {
        final ProgressHUD pd = showPD();
        // The listener stays attached until onDestroy, so later changes under this category
        // rebuild the list.
        groupsListener = databaseReference.child(categoryName).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                dismissPD(pd);
                List<GroupInfo> groupsInfoList = new ArrayList<>();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    GroupInfo groupInfo = new GroupInfo
                            (postSnapshot.getKey(), (String) postSnapshot.getValue());
                    groupsInfoList.add(groupInfo);
                }
                // The full current group list is passed on each change under this category.
                groupsAdapter.addAll(groupsInfoList);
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
        // Detaches from the same category path it listened on, so categoryName must still hold the
        // value used in getGroupsFromCategory.
        databaseReference.child(categoryName).removeEventListener(groupsListener);
    }

    private void initToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        rvCategory = findViewById(R.id.rv_category);
        StaggeredGridLayoutManager layoutManager
                = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        rvCategory.setLayoutManager(layoutManager);
        rvCategory.setAdapter(groupsAdapter);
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
    public void onGroupClick(GroupInfo groupInfo) {
        // String.valueOf turns a null URL into the text "null" instead of failing here.
        String url = String.valueOf(groupInfo.groupURL);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // Opens the link in any app that handles it. With no such app, a toast says so.
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open this link.", Toast.LENGTH_SHORT).show();
        }
    }
}
