/*
 * Checks two plugins: the badge plugin, which broadcasts the count to the home launcher, and the
 * crash plugin, which forwards Dart exceptions to the crash reporter. The badge test first builds,
 * in Robolectric's package manager, this app's launcher activity, a home activity and a receiver
 * for the badge action in the same package, then reads each result back from the last broadcast
 * the application sent. The crash test measures the reporter's list before acting and checks only
 * the entries after that point.
 */
package app.flutter.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.DartDriver;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BadgeAndCrashPluginTest {

    @Test
    public void badgeCountGoesToTheLauncherAndABadArgumentIsRefused() {
        PluginHost host = new PluginHost().add(new AppBadgePlugin());
        // The plugin gets the application through this static setter, so it is called before any
        // channel call.
        AppBadgePlugin.setApplication(host.app);
        // a launcher that takes badge broadcasts, and this app's launcher entry
        ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
        // This app's own entry, found by the MAIN action with the LAUNCHER category.
        ComponentName main = new ComponentName(host.app, "com.example.cupid.MainActivity");
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER));
        ComponentName home = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        ResolveInfo homeInfo = new ResolveInfo();
        homeInfo.activityInfo = new ActivityInfo();
        homeInfo.activityInfo.packageName = home.getPackageName();
        homeInfo.activityInfo.name = home.getClassName();
        // The activity that answers MAIN with HOME; its package is also the one given the badge
        // receiver.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), homeInfo);
        ComponentName receiver = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, filter("android.intent.action.BADGE_COUNT_UPDATE", null));

        assertEquals(true, host.dart.call("flutter_base/app_badge", "isAppBadgeSupported", null).value);
        // The count is sent as a bare integer, not a map; the broadcast then carries it as the
        // "badge_count" extra.
        assertEquals(true, host.dart.call("flutter_base/app_badge", "setBadgeNum", 7).value);
        assertEquals(7, lastBadge(host));
        assertEquals(true, host.dart.call("flutter_base/app_badge", "clearBadgeNum", null).value);
        // Clearing is expected to send a broadcast with count 0 rather than send nothing.
        assertEquals(0, lastBadge(host));

        // A map where a bare integer is expected is refused with "-1".
        DartDriver.Reply bad = host.dart.call("flutter_base/app_badge", "setBadgeNum", Map.of("count", 7));
        assertEquals("-1", bad.errorCode);
    }

    @Test
    public void dartExceptionsArePostedToTheCrashReporter() {
        PluginHost host = new PluginHost().add(new CrashReportPlugin());
        // Posts are counted from here, so only the two made by this test are checked.
        int before = CrashReport.posted().size();

        assertTrue(host.dart.call("flutter/crash", "postCatchedException",
                Map.of("crash_message", "boom", "crash_detail", "at main.dart:3", "crash_data", Map.of("page", "home"))).done);
        assertTrue(host.dart.call("flutter/crash", "postCatchedException", Map.of("crash_message", "again")).done);

        List<CrashReport.Posted> posted = CrashReport.posted();
        assertEquals(before + 2, posted.size());
        // Posts are kept in call order, so this test's first one sits at the index equal to the
        // starting size.
        CrashReport.Posted first = posted.get(before);
        assertEquals(8, first.category);
        assertEquals("FlutterException", first.name);
        assertEquals("boom", first.message);
        assertEquals("at main.dart:3", first.stack);
        assertEquals(Map.of("page", "home"), first.extra);
        assertEquals("again", posted.get(before + 1).message);

        // An unknown method name is answered as not implemented and posts nothing, so the count
        // stays at two more than at the start.
        assertTrue(host.dart.call("flutter/crash", "postException", Map.of()).notImplemented);
        assertEquals(before + 2, CrashReport.posted().size());
    }

    /**
     * A null category adds none, as the receiver's filter needs only its action.
     */
    private static IntentFilter filter(String action, String category) {
        IntentFilter f = new IntentFilter(action);
        if (category != null) {
            f.addCategory(category);
        }
        return f;
    }

    /**
     * Reads "badge_count" from the most recent broadcast, or -1 when the extra is absent; with no
     * broadcast at all the index is -1 and get throws.
     */
    private static int lastBadge(PluginHost host) {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
    }
}
