// Stand-in for the Beacon analytics SDK (the maker's, not served). start() hands out a device id
// kept on disk (files/beacon_qimei) as the qimei, made once per install; getQimei(listener)
// answers on a worker thread once started. Reported events are recorded in memory.
package com.tencent.beacon.event.open;

import android.content.Context;

import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class BeaconReport {
    private static final BeaconReport instance = new BeaconReport();

    private final List<BeaconEvent> reported = new ArrayList<>();
    private final List<IAsyncQimeiListener> waiting = new ArrayList<>();
    private Qimei qimei;

    public static BeaconReport getInstance() {
        return instance;
    }

    /**
     * Each of these three setters drops its argument in this stub; in the Beacon SDK the settings
     * take effect, switching the SDK's own log output and attaching the app version and channel to
     * reported events.
     */
    public void setLogAble(boolean logAble) {
    }

    public void setAppVersion(String appVersion) {
    }

    public void setChannelID(String channelId) {
    }

    public void start(Context context, String appKey, BeaconConfig config) {
        Qimei id = readOrMake(new File(context.getFilesDir(), "beacon_qimei"));
        List<IAsyncQimeiListener> listeners;
        synchronized (this) {
            qimei = id;
            listeners = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (IAsyncQimeiListener listener : listeners) {
            dispatch(listener, id);
        }
    }

    public void getQimei(IAsyncQimeiListener listener) {
        Qimei id;
        synchronized (this) {
            id = qimei;
            if (id == null) {
                waiting.add(listener);
                return;
            }
        }
        dispatch(listener, id);
    }

    /** null until start() has run. */
    public synchronized Qimei getQimei() {
        return qimei;
    }

    /** No OAID provider exists on this device. */
    public String getOAID() {
        return "";
    }

    public synchronized boolean report(BeaconEvent event) {
        reported.add(event);
        return true;
    }

    /** The events reported so far, oldest first. */
    public synchronized List<BeaconEvent> reported() {
        return new ArrayList<>(reported);
    }

    private static void dispatch(IAsyncQimeiListener listener, Qimei id) {
        new Thread(() -> listener.onQimeiDispatch(id), "beacon-qimei").start();
    }

    private static Qimei readOrMake(File file) {
        try {
            if (file.exists()) {
                String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n");
                if (lines.length >= 2) {
                    return new Qimei(lines[0], lines[1]);
                }
            }
            Qimei made = new Qimei(hex(8), hex(18));
            Files.write(file.toPath(), (made.getQimeiOld() + "\n" + made.getQimeiNew()).getBytes(StandardCharsets.UTF_8));
            return made;
        } catch (IOException e) {
            throw new IllegalStateException("cannot keep the device id", e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
