/*
 * Tracks one multi-part TLV transfer: a part index starting at 1, a start time taken at
 * construction and renewed by reset(), and a running byte total. getCommandName builds the
 * reporting name from the main command and the index; for example, "wns.x" at index 3 gives
 * "wns.x_tlvIndex3".
 */
package com.tencent.wnsnetsdk.data.protocol;

public class TLV_INFO {

    public String mainComamnd = null;
    public int index = 1;
    public long timestamp = System.currentTimeMillis();
    /*
     * TLV长度
     */
    public int tlvTotalLength = 0;
    /**
     * Set only through setTlvPerLength and shown by toString; nothing here derives it from the
     * total.
     */
    public int tlvPerLength = 0;

    public TLV_INFO() {

    }

    public TLV_INFO(String commmand) {
        mainComamnd = commmand;
    }

    /**
     * TLV包序号自增
     */
    public void addTlvIndex() {
        index++;
    }

    /*
     * 长度累加
     */
    public void addTlvLength(int val) {
        tlvTotalLength += val;
    }

    /**
     * @return 上报协议名用
     */
    public String getCommandName() {
        return String.format("%s_tlvIndex%d", mainComamnd, index);
    }

    public String getMainComamnd() {
        return mainComamnd;
    }

    /**
     * 计算时间差
     */
    public long getTlvDelay() {
        // Milliseconds elapsed since construction or the last reset().
        return System.currentTimeMillis() - timestamp;
    }

    public int getTlvIndex() {
        return index;
    }

    /*
     * 获取TLV数据长度
     */
    public int getTlvLength() {
        return tlvTotalLength;
    }

    public int getTlvPerLength() {
        return this.tlvPerLength;
    }

    /**
     * 重置起始时间
     */
    public void reset() {
        timestamp = System.currentTimeMillis();
    }

    public void setMainComamnd(String mainCommand) {
        mainComamnd = mainCommand;
    }

    public void setTlvPerLength(int perLen) {
        this.tlvPerLength = perLen;
    }

    @Override
    public String toString() {
        return getCommandName() + " TLV PER LENGTH = " + this.tlvPerLength;
    }
}
