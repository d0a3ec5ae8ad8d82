/*
 * Shows one level of a category tree as a list and returns the chosen leaf to its caller. A tap on
 * a node with children starts another CategoryActivity for that subtree with request code 8. When
 * that one finishes with RESULT_OK, onActivityResult passes its data on unchanged and finishes
 * too, so the leaf's result climbs back through every level.
 */
package com.tencent.aisee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.aisee.R;
import com.tencent.aisee.network.model.Category;
import com.tencent.aisee.proguard.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a leaf of the category tree given in the extra "children". A node with children opens the
 * next level; a leaf answers "levelId", "tips" and "category" (its name).
 */
public class CategoryActivity extends BaseAbstractActivity {
    public List<Category> categories = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.com_tencent_aisee_list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initViews(Bundle savedInstanceState) {
        // A missing extra leaves the list empty. The cast is unchecked, so elements of the wrong
        // type fail only when an item is read as a Category.
        List<Category> children = (List<Category>) getIntent().getSerializableExtra("children");
        if (children != null) {
            categories.addAll(children);
        }
        ListView list = findViewById(R.id.lv_items);
        // The adapter shows each Category's toString.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categories));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Category category = categories.get(position);
            if (!CollectionUtils.isEmpty(category.getChildren())) {
                Intent next = new Intent(this, CategoryActivity.class);
                // The child list must be Serializable, or this cast throws.
                next.putExtra("children", (Serializable) category.getChildren());
                startActivityForResult(next, 8);
                return;
            }
            Intent result = new Intent();
            result.putExtra("levelId", category.getLevelId());
            result.putExtra("tips", category.getTips());
            result.putExtra("category", category.getName());
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from a sublevel with RESULT_CANCELED keeps this level open for another pick.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void setTitle() {
        setTitle("选择反馈分类");
    }
}
