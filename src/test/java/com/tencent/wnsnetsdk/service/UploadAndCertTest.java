/*
 * Uses a WnsClient started for the Robolectric application and an UploadServer on loopback that
 * records the pieces and bytes it receives and can be told to fail with a given status. File
 * uploads and log reports go through the client, and each waits on its callback for the WNS code.
 * Certificate updates go straight through HttpCertReqClient, and the outcome is checked in
 * CertInfoDB. tearDown restores the uploader's static proxy mode and return code, and empties both
 * the stored certificates and CertInfoDB's in-memory map and versions, since all of these are
 * static and outlive a test.
 */
package com.tencent.wnsnetsdk.service;

import static com.tencent.wnsnetsdk.WnsTestSdk.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.tencent.wnsnetsdk.WnsTestSdk;
import com.tencent.wnsnetsdk.account.CertInfoDB;
import com.tencent.wnsnetsdk.base.os.Http;
import com.tencent.wnsnetsdk.client.WnsClient;
import com.tencent.wnsnetsdk.data.CertInfo;
import com.tencent.wnsnetsdk.debug.WnsLog;
import com.tencent.wnsnetsdk.ipc.RemoteCallback;
import com.tencent.wnsnetsdk.ipc.RemoteData;
import com.tencent.wnsnetsdk.security.HttpCertReqClient;
import com.tencent.wnsnetsdk.server.UploadServer;
import com.tencent.wnsnetsdk.service.upload.WnsUploader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A file uploaded through the client and the service's WnsUploader reaches the log server in
 * pieces, and so do the SDK's own logs sent by reportLog (WnsTraceUpload), whose failure answers
 * its own code; a certificate update fetched by HttpCertReqClient is saved in the SDK's database.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadAndCertTest {
    private WnsClient client;
    private UploadServer server;

    @Before
    public void setUp() throws Exception {
        client = WnsTestSdk.start(RuntimeEnvironment.getApplication());
        server = new UploadServer().use();
    }

    @After
    public void tearDown() {
        server.stop();
        WnsUploader.proxyMode = Http.HttpProxyMode.NeverTry;
        WnsUploader.HttpRetCode = 0;
        CertInfoDB.clearAllCertInfo();
        CertInfoDB.mCertInfoDB.clear();
        CertInfoDB.mMasterVersion = 0;
        CertInfoDB.mBackupVersion = 0;
    }

    /**
     * Uploads the file under uid "0" to the server's log URL and waits for the callback.
     * Integer.MIN_VALUE marks that no answer has come yet, so any other code ends the wait.
     */
    private int upload(File file) throws Exception {
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        client.uploadFile("0", "title", "content", file.getPath(), server.logUrl(), new RemoteCallback.ReportLogCallback() {
            @Override
            public void onReportLogFinished(RemoteData.ReportLogArgs args, RemoteData.TransferResult result) {
                code.set(result.getWnsCode());
            }
        });
        await(() -> code.get() != Integer.MIN_VALUE);
        return code.get();
    }

    @Test
    public void fileUploadedInPiecesAndServerErrorReported() throws Exception {
        // Larger than one piece, so it goes in two.
        byte[] data = new byte[WnsUploader.PIECE_SIZE + 1000];
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(data);
        File file = File.createTempFile("logs", ".zip");
        Files.write(file.toPath(), data);

        assertEquals(0, upload(file));
        assertEquals(2, server.pieces.size());
        // received joins the pieces, so the file must come back byte for byte.
        assertArrayEquals(data, server.received());

        server.failStatus = 500;
        // The server's HTTP status is passed on as the upload's WNS code.
        assertEquals(500, upload(file));
        file.delete();
    }

    @Test
    public void missingFileIsAnsweredOnce() {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // The file is never created, so it does not exist.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.zip");
        // Refused at once: nothing is queued that could answer again.
        assertFalse(WnsUploader.uploadFileAsync(0L, server.logUrl(), missing, "title", "content", missing.getName(), null,
                (success, code) -> codes.add(code)));
        // Exactly one callback, carrying the no-file code, was made before uploadFileAsync
        // returned false.
        assertEquals(Collections.singletonList(WnsUploader.HttpRetCode_NO_FILE), codes);
    }

    /**
     * Reports logs for the given time with a span of 3600000 ms (one hour), and waits for the
     * callback's WNS code the same way upload does.
     */
    private int reportLog(long time) throws Exception {
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        client.reportLog("0", "title", "content", time, 3600_000L, new RemoteCallback.ReportLogCallback() {
            @Override
            public void onReportLogFinished(RemoteData.ReportLogArgs args, RemoteData.TransferResult result) {
                code.set(result.getWnsCode());
            }
        });
        await(() -> code.get() != Integer.MIN_VALUE);
        return code.get();
    }

    @Test
    public void serviceLogsReportedThenAWindowWithoutLogFails() throws Exception {
        // Writes a line now so the report's window holds it.
        WnsLog.e("UploadAndCertTest", "a line for the report");
        assertEquals(0, reportLog(System.currentTimeMillis()));
        StringBuilder logs = new StringBuilder();
        // The report arrives as a zip; every entry is read and joined, so the line is found
        // whichever entry holds it.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.received()))) {
            while (zip.getNextEntry() != null) {
                logs.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(logs.toString(), logs.toString().contains("a line for the report"));

        // No log that long ago: the failure's own code, not the last upload's HTTP 200.
        assertEquals(WnsUploader.HttpRetCode_NO_FILE, reportLog(System.currentTimeMillis() - 30L * 86400_000L));
    }

    @Test
    public void certificateRefusedByTheServerThenSavedAndReloaded() throws Exception {
        // Five arbitrary bytes; the test only checks that they come back unchanged.
        byte[] der = {0x30, 0x59, 1, 2, 3};
        // The server offers certificate version 3, Base64-encoded without line breaks.
        server.certs.put(3, Base64.encodeToString(der, Base64.NO_WRAP));
        // A nonzero failStatus makes the server refuse. The callback gets that 7, and nothing is
        // saved.
        server.failStatus = 7;
        AtomicInteger refused = new AtomicInteger(Integer.MIN_VALUE);
        // The call returns true at once and the code arrives later through the callback, hence the
        // await.
        assertTrue(new HttpCertReqClient(refused::set).executeCertUpdateReq(3));
        await(() -> refused.get() != Integer.MIN_VALUE);
        assertEquals(7, refused.get());
        assertTrue(CertInfoDB.queryAllCertInfo().isEmpty());

        server.failStatus = 0;
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        assertTrue(new HttpCertReqClient(code::set).executeCertUpdateReq(3));
        await(() -> code.get() != Integer.MIN_VALUE);

        assertEquals(0, code.get());
        // The saved version becomes the master version, and the stored bytes are the Base64 the
        // server sent, decoded.
        assertEquals(3, CertInfoDB.queryAllCertInfo().get(0).getVersion());
        assertEquals(3, CertInfoDB.mMasterVersion);
        assertArrayEquals(der, CertInfoDB.queryCertInfo(3, false));
    }

    @Test
    public void clearingRemovesAVersionZeroCertificate() {
        CertInfo initial = new CertInfo();
        initial.setVersion(0);
        initial.setBase64Cert(Base64.encodeToString(new byte[]{0x30, 0x59, 1, 2, 3}, Base64.NO_WRAP));
        // A positive return from saveCertInfo shows the version-0 row was written before clearing.
        assertTrue(CertInfoDB.saveCertInfo(initial) > 0);
        CertInfoDB.clearAllCertInfo();
        assertTrue(CertInfoDB.queryAllCertInfo().isEmpty());
    }
}
