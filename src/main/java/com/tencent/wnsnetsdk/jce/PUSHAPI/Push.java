/*
 * Encodes a push body for the JCE stream: readFrom and writeTo map vecMsg, ptime and Mark to tags
 * 0, 1 and 2, and a peer must use the same tags to decode it.
 */
package com.tencent.wnsnetsdk.jce.PUSHAPI;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Body of a "wns.push" downstream: messages, push time and mark echoed in the ack.
 */
public final class Push extends JceStruct {
    /**
     * Its single STMsg tells the stream which element type to decode for tag 0. It is static, so
     * every Push instance shares it.
     */
    public static ArrayList<STMsg> cache_vecMsg = new ArrayList<>();
    public ArrayList<STMsg> vecMsg = null;
    public long ptime = 0L;
    public String Mark = "";

    static {
        cache_vecMsg.add(new STMsg());
    }

    public Push() {
    }

    public Push(ArrayList<STMsg> vecMsg, long ptime, String Mark) {
        this.vecMsg = vecMsg;
        this.ptime = ptime;
        this.Mark = Mark;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // The last argument, false, marks tag 0 as optional, so a body without a message list does
        // not make decoding fail.
        this.vecMsg = (ArrayList<STMsg>) inputStream.read(cache_vecMsg, 0, false);
        this.ptime = inputStream.read(this.ptime, 1, false);
        this.Mark = inputStream.readString(2, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // A null list is skipped, so tag 0 is left out of the output.
        if (this.vecMsg != null) {
            outputStream.write(this.vecMsg, 0);
        }
        outputStream.write(this.ptime, 1);
        if (this.Mark != null) {
            outputStream.write(this.Mark, 2);
        }
    }
}
