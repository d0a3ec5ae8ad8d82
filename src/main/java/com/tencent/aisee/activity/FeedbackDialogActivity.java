/*
 * Builds a list whose positions drive the click handler: two fixed rows, then one row per custom
 * action, then a last row that only closes. A tap runs the row's action, if any, and always
 * finishes the activity.
 */
package com.tencent.aisee.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.aisee.AiSee;
import com.tencent.aisee.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The menu a shake opens: send feedback, my feedback, the host's custom actions, cancel.
 */
public class FeedbackDialogActivity extends BaseAbstractActivity {
    public final List<String> items = new ArrayList<>();
    /**
     * Keys are kept in the same order as their labels in items from position 2, so a row maps back
     * to its key.
     */
    private final List<String> actionKeys = new ArrayList<>();

    @Override
    public int getContentViewId() {
        return R.layout.com_tencent_aisee_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        items.add("问题反馈");
        items.add("我的反馈");
        Map<String, String> actions = AiSee.getInstance().getCustomActionMaps();
        // Custom rows are added only when both the map and the listener are set at the time the
        // list is built.
        if (actions != null && AiSee.getInstance().getCustomActionListener() != null) {
            for (Map.Entry<String, String> action : actions.entrySet()) {
                actionKeys.add(action.getKey());
                items.add(action.getValue());
            }
        }
        items.add("取消");
        ListView list = findViewById(R.id.lv_items);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) {
                AiSee.enterSendFeedbackActivity(this);
            } else if (position == 1) {
                AiSee.jumpToUserFeedbackListActivity(this);
            } else if (position - 2 < actionKeys.size()) {
                String key = actionKeys.get(position - 2);
                AiSee.getInstance().getCustomActionListener().onAction(key, AiSee.getInstance().getCustomActionMaps().get(key));
            }
            finish();
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void setTitle() {
        setTitle(getString(R.string.question_feedback));
    }
}
