/*
 * Carries the outcome handed to ITransferCallback. It holds the wns code, which
 * remoteTransferCallback also checks for auth failure, and the business code, buffer and message,
 * all copied from the IPC result.
 */
package com.tencent.wns.api.data;

public class TransferResult {

    public int wnsCode;
    public int bizCode;
    public byte[] bizBuffer;
    public String bizMsg;

    /**
     * Every field stays 0 or null until set.
     */
    public TransferResult(){}

    public TransferResult(int wnsCode, int bizCode, byte[] bizBuffer, String bizMsg) {
        this.wnsCode = wnsCode;
        this.bizCode = bizCode;
        this.bizBuffer = bizBuffer;
        this.bizMsg = bizMsg;
    }

    public byte[] getBizBuffer() {
        return bizBuffer;
    }

    public int getBizCode() {
        return bizCode;
    }

    public String getBizMsg() {
        return bizMsg;
    }

    public int getWnsCode() {
        return wnsCode;
    }

    public void setBizBuffer(byte[] bizBuffer) {
        this.bizBuffer = bizBuffer;
    }

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public void setBizMsg(String bizMsg) {
        this.bizMsg = bizMsg;
    }

    public void setWnsCode(int wnsCode) {
        this.wnsCode = wnsCode;
    }
}
