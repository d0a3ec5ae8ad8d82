/*
 * Encodes a session ticket record as a JCE struct with four optional fields: life_time at tag 0,
 * iv at 1, add at 2 and ticket at 3. readFrom and writeTo both follow that tag order, and writeTo
 * always writes life_time but skips any null string.
 */
package com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class new_session_ticket extends JceStruct {
    public String add = "";
    public int life_time = 0;
    public String ticket = "";
    public String iv = "";

    public new_session_ticket() {
    }

    /**
     * Arguments run lifeTime, iv, add, ticket, which matches the tag order rather than the order
     * in which the fields are declared.
     */
    public new_session_ticket(int lifeTime, String iv, String add, String ticket) {
        this.life_time = lifeTime;
        this.iv = iv;
        this.add = add;
        this.ticket = ticket;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.life_time = inputStream.read(this.life_time, 0, false);
        this.iv = inputStream.readString(1, false);
        this.add = inputStream.readString(2, false);
        this.ticket = inputStream.readString(3, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.life_time, 0);
        String iv = this.iv;
        if (iv != null) {
            outputStream.write(iv, 1);
        }
        String add = this.add;
        if (add != null) {
            outputStream.write(add, 2);
        }
        String ticket = this.ticket;
        if (ticket != null) {
            outputStream.write(ticket, 3);
        }
    }
}
