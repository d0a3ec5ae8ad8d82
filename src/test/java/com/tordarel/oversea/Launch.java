/*
 * Runs the app as a JUnit test and drives it interactively. StartedApp gives the Application, the
 * launcher activity's controller and a Dart driver. A loop then reads one command per line,
 * dispatches on the first word and prints what it produces. A command that throws prints "!" with
 * the exception, and an unknown word prints "?", but the loop goes on until quit or the end of
 * input. Helpers build Intents from JSON, find views by resource name and print the view tree.
 */
package com.tordarel.oversea;

import com.example.cupid.CupidApplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.flutter.DartDriver;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app (its Application and launcher activity) and reads commands from -Dlaunch.commands
 * ("a;b") or standard input: call CHANNEL METHOD [JSON] | listen CHANNEL | sent [CHANNEL] |
 * intent [JSON {"data":uri,"extras":{..}}] | tree | click ID | type ID TEXT | back | quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CupidApplication.class)
public class Launch {

    @Test
    public void run() throws Exception {
        StartedApp started = StartedApp.start();
        Application app = started.app;
        ActivityController<Activity> controller = started.controller;
        DartDriver dart = started.dart;
        System.out.println("started " + app.getClass().getName() + " / " + controller.get().getClass().getName());

        // With the property set, the commands come from it split on ";"; otherwise each line of
        // standard input is a command.
        String scripted = System.getProperty("launch.commands");
        Iterator<String> lines = scripted != null
                ? java.util.Arrays.asList(scripted.split(";")).iterator()
                : new BufferedReader(new InputStreamReader(System.in)).lines().iterator();
        while (lines.hasNext()) {
            String line = lines.next().trim();
            if (line.isEmpty()) {
                continue;
            }
            // The limit of 4 keeps a call's JSON whole: call chan m {"a": 1} gives chan, m and
            // {"a": 1}. A missing word throws an index error, which prints "!".
            String[] w = line.split(" ", 4);
            try {
                switch (w[0]) {
                    case "call":
                        // printStarted then shows any activity the call launched.
                        System.out.println(dart.callJson(w[1], w[2], w.length > 3 ? w[3] : null));
                        printStarted(app);
                        break;
                    case "listen":
                        // The returned list fills as events arrive and is printed after a 100
                        // pump.
                        List<Object> events = dart.listen(w[1], null);
                        DartDriver.pump(100);
                        System.out.println(events);
                        break;
                    case "sent":
                        // Each sent entry pairs a channel with its message; a channel word filters
                        // them, and a MethodCall prints as method and arguments.
                        for (Object[] s : FlutterEngineCache.getInstance().get("engine_id").getDartExecutor().getMessenger().sentAll()) {
                            if (w.length < 2 || w[1].equals(s[0])) {
                                Object m = s[1];
                                System.out.println(s[0] + " " + (m instanceof MethodCall ? ((MethodCall) m).method + " " + ((MethodCall) m).arguments : m));
                            }
                        }
                        break;
                    case "intent":
                        // substring(6) drops the word intent; an empty rest gives a plain Intent.
                        controller.newIntent(intent(line.substring(6).trim()));
                        DartDriver.pump(100);
                        break;
                    case "tree":
                        tree(controller.get().getWindow().getDecorView(), "");
                        break;
                    case "click":
                        view(controller.get(), w[1]).performClick();
                        // Idling the main looper runs the work the click posted before
                        // printStarted looks for a launched activity.
                        shadowOf(Looper.getMainLooper()).idle();
                        printStarted(app);
                        break;
                    case "type":
                        ((TextView) view(controller.get(), w[1])).setText(line.split(" ", 3)[2]);
                        break;
                    case "back":
                        controller.get().onBackPressed();
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("? " + line);
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }

    private static void printStarted(Application app) {
        // Taking the next started activity removes it from the queue, so each launch prints once.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            System.out.println("started " + next);
        }
    }

    private static Intent intent(String json) throws Exception {
        Intent i = new Intent();
        if (!json.isEmpty()) {
            JSONObject o = new JSONObject(json);
            if (o.has("data")) {
                i.setData(Uri.parse(o.getString("data")));
            }
            JSONObject extras = o.optJSONObject("extras");
            // A missing extras object gives a null iterator, which skips the loop.
            for (Iterator<String> it = extras == null ? null : extras.keys(); it != null && it.hasNext(); ) {
                String k = it.next();
                Object v = extras.get(k);
                // Integers stay int extras, and everything else goes in as its string form:
                // {"n":3,"f":true} gives int 3 and "true".
                if (v instanceof Integer) {
                    i.putExtra(k, (Integer) v);
                } else {
                    i.putExtra(k, String.valueOf(v));
                }
            }
        }
        return i;
    }

    private static View view(Activity a, String id) {
        // Resolves the name as an id resource of the app's package, so click send finds the view
        // with id send.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void tree(View v, String indent) {
        // Only ids above 0 have a resource entry name to print.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first, indenting two spaces per level.
                tree(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
