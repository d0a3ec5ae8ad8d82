/*
 * Describes one request for IWnsClient.transfer: the sender, the command, the payload and the send
 * options. doTransfer copies these fields into the IPC args, and the same object is handed back to
 * the caller's callback together with the result.
 */
package com.tencent.wns.api.data;

import java.util.HashMap;

public class TransferArgs {
    public long    uid;
    /**
     * Chooses between the anonymous and normal send paths, and whether uid is sent as an anonymous
     * id.
     */
    public boolean isAnony;
    public String  command;
    public boolean needCompress;
    public int     timeout;
    public byte    priority;

    public byte[]  busiData;

    /**
     * doTransfer does not read this. Because the whole object is returned to onTransferFinished, a
     * caller's value here travels back with the result.
     */
    public Object  extra;
    /**
     * Sent only when it is non-null and non-empty.
     */
    public HashMap<String, String> externMap   = null;

    /**
     * When set, it is used as the request token instead of asking the login service, including on
     * a retry.
     */
    public TokenArgs tokenArgs;

    public TransferArgs(){}

    /**
     * Leaves compression off, timeout and priority at 0, and the token and extern map null.
     */
    public TransferArgs(long uid, boolean isAnony, String command, byte[] busiData){
        this.uid = uid;
        this.isAnony = isAnony;
        this.command = command;
        this.busiData = busiData;
    }

    public byte[] getBusiData() {
        return busiData;
    }

    public String getCommand() {
        return command;
    }

    public HashMap<String, String> getExternMap() {
        return externMap;
    }

    public Object getExtra() {
        return extra;
    }

    public byte getPriority() {
        return priority;
    }

    public int getTimeout() {
        return timeout;
    }

    public long getUid() {
        return uid;
    }

    public boolean isAnony() {
        return isAnony;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public TokenArgs getTokenArgs() {
        return tokenArgs;
    }

    public void setAnony(boolean isAnony) {
        this.isAnony = isAnony;
    }

    public void setBusiData(byte[] busiData) {
        this.busiData = busiData;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setExternMap(HashMap<String, String> externMap) {
        this.externMap = externMap;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setTokenArgs(TokenArgs tokenArgs) {
        this.tokenArgs = tokenArgs;
    }
}
