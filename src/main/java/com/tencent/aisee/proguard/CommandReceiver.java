package com.tencent.aisee.proguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.aisee.activity.SendFeedbackActivity;
import com.tencent.mobilebase.android.log.Log;

/**
 * Takes the local broadcasts a host sends to the SDK: the feedback person's account for the open
 * form, and the results of a recurrence run, which open the form with the log and replay paths.
 */
public class CommandReceiver extends BroadcastReceiver {

    public interface WtyInjectListener {
        void inject(String rtxAccount);
    }

    private WtyInjectListener injectListener;

    public void setInjectListener(WtyInjectListener injectListener) {
        this.injectListener = injectListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.info("AiSee", "CommandReceiver " + action);
        if ("com.tencent.aisee.wty.fb.rtx.in".equals(action)) {
            if (injectListener != null) {
                injectListener.inject(intent.getStringExtra("wty_feedback_person_rtx"));
            }
        } else if ("com.tencent.aisee.wty.rp.fd.in".equals(action)) {
            Intent form = new Intent(context, SendFeedbackActivity.class);
            form.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            form.putExtra("wty_log_path", intent.getStringExtra("wty_log_path"));
            form.putExtra("wty_replay_path", intent.getStringExtra("wty_replay_path"));
            context.startActivity(form);
        }
    }
}
