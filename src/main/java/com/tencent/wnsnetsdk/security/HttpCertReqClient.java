/*
 * Fetches updated certificates from a cert-update server over HTTPS and stores them locally.
 * executeCertUpdateReq refuses overlapping or too-frequent calls, then on a WnsThreadPool thread
 * posts a JSON body that lists the locally held versions plus the requested one. decodeRsp parses
 * the reply, saves each returned certificate through CertInfoDB and reloads them once. The
 * resulting code goes to the ICertUpdateCallback. isExecuting and mReqTime are the shared state
 * that gates new requests.
 */
package com.tencent.wnsnetsdk.security;

import com.tencent.wnsnetsdk.account.CertInfoDB;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.common.http.DirectHttpTask;
import com.tencent.wnsnetsdk.common.http.HttpResponseData;
import com.tencent.wnsnetsdk.data.CertInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.util.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCertReqClient {
    public static final String TAG = "HttpCertReqClient";
    public static final String URL_CERT_REQ = "https://cert-update.example/trpc.wns.cert_update.Updater/UpdateCert";
    public static final String URL_TEST_CERT_REQ = "https://test.cert-update.example/trpc.wns.cert_update.Updater/UpdateCert";
    /** System property naming another cert update URL (a test server on loopback). */
    public static final String URL_PROPERTY = "wns.cert.url";

    /**
     * Set before dispatch and cleared at the end of the worker's run, so calls made while a
     * request is running return false.
     */
    public volatile boolean isExecuting = false;
    /**
     * Wall-clock time in ms of the last accepted request. 0 means no request has been accepted
     * yet.
     */
    public volatile long mReqTime = 0;

    public static final int PROTECT_REQ_TIME_INTERVAL = 5 * 1000;
    public static final int REQ_TIMEOUT = 10 * 1000;

    public ICertUpdateCallback mCertUpdateCallback;

    public HttpCertReqClient(ICertUpdateCallback callback) {
        mCertUpdateCallback = callback;
    }

    public boolean executeCertUpdateReq(final int newVersion) {
        if (isExecuting) {
            return false;
        }

        long now = System.currentTimeMillis();
        // The throttle counts from the start of the last request, not its end. A request accepted
        // at t=10000 makes every call before t=15000 return false, even if it has already
        // finished.
        if (mReqTime != 0 && now - mReqTime < PROTECT_REQ_TIME_INTERVAL) {
            WnsLogUtils.d(TAG, "Call cert update req frequently, just ignore it");
            return false;
        }
        // Both fields are set before dispatch, so a call that arrives before the worker thread
        // starts is already refused.
        isExecuting = true;
        mReqTime = now;

        WnsThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Content-Type", "application/json");
                JSONObject json = new JSONObject();
                try {
                    json.put("cmd", "update_certificate");
                    // "exist" lists every stored version, and "update" holds only newVersion. With
                    // stored versions 1 and 2 and newVersion 3, the body is
                    // {"cmd":"update_certificate","exist":[1,2],"update":[3]}.
                    List<Integer> existList = CertInfoDB.getVersionList();
                    JSONArray existArr = new JSONArray();
                    for (int i = 0; i < existList.size(); i++) {
                        existArr.put(existList.get(i));
                    }
                    json.put("exist", existArr);

                    JSONArray updateArr = new JSONArray();
                    updateArr.put(newVersion);
                    json.put("update", updateArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                WnsLogUtils.v(TAG, "CertUpdateReq:" + json.toString());
                byte[] body = json.toString().getBytes();

                // The production URL is used unless the wns.cert.url system property is set.
                String url = System.getProperty(URL_PROPERTY, URL_CERT_REQ);
                DirectHttpTask directHttpTask = new DirectHttpTask(url, false, header, body, REQ_TIMEOUT);
                HttpResponseData responseData = directHttpTask.execute();

                WnsLogUtils.v(TAG, "CertUpdate rspCode:" + responseData.errorCode + ",httpStatus:" +
                        responseData.httpStatus + ",errorInfo:" + responseData.errorInfo);
                int retCode;
                // A non-zero transport errorCode is reported as is. Otherwise a non-200 status,
                // such as 404, becomes the result code. Only an error-free 200 reply has its body
                // parsed.
                if (responseData.errorCode == 0 && responseData.httpStatus == 200) {
                    retCode = decodeRsp(responseData.body);
                } else {
                    retCode = responseData.errorCode != 0 ? responseData.errorCode : responseData.httpStatus;
                }

                if (mCertUpdateCallback != null) {
                    mCertUpdateCallback.onCertUpdateFinished(retCode);
                }
                // Cleared only after the callback, so a callback that calls executeCertUpdateReq
                // again still sees isExecuting true and is refused.
                isExecuting = false;
            }
        });

        return true;
    }

    /**
     * Returns 0 on success, -320 for an empty body, -321 when "certs" is missing or the JSON fails
     * to parse, and otherwise the server's non-zero status (-1001 when "status" is absent).
     */
    private int decodeRsp(byte[] rspData) {
        if (TextUtil.isEmpty(rspData)) {
            return -320;
        }
        String rspBody = new String(rspData);
        try {
            JSONObject json = new JSONObject(rspBody);
            int status = json.optInt("status", -1001);
            if (status != 0) {
                String msg = json.optString("message", "ErrorMsg");
                WnsLogUtils.w(TAG, "Cert Rsp Server Error: status:" + status + " msg:" + msg);
                return status;
            }
            JSONArray certs = json.optJSONArray("certs");
            // Every entry is saved before a single reloadCertInfo call. An empty "certs" array
            // saves nothing and still returns 0.
            if (certs != null) {
                for (int i = 0; i < certs.length(); i++) {
                    JSONObject jsonObject = certs.optJSONObject(i);
                    CertInfo certInfo = new CertInfo();
                    int version = jsonObject.optInt("version");
                    String certificate = jsonObject.optString("certificate");
                    certInfo.setVersion(version);
                    certInfo.setBase64Cert(certificate);
                    WnsLogUtils.d(TAG, "saveCertInfo[" + i + "]:" + certInfo);
                    CertInfoDB.saveCertInfo(certInfo);
                }
                CertInfoDB.reloadCertInfo();
            } else {
                return -321;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -321;
        }
        return 0;
    }
}
