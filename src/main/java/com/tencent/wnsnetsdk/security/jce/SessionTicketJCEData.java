package com.tencent.wnsnetsdk.security.jce;

/**
 * A decoded session ticket: life time, and the ticket, additional data and IV of the PSK.
 */
public class SessionTicketJCEData {
    public int lifeTime;
    public byte[] pskTicket;
    public byte[] pskAdd;
    public byte[] pskIv;
}
