/*
 * Describes application data as a JCE struct: content type, data size, cipher level, an encrypt
 * tag string and a string-to-string extra map at tags 0 to 4. Only content_type is required when
 * reading. writeTo always emits the three ints and skips encrypt_tag and extra when they are null.
 */
package com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class wns_application_data extends JceStruct {
    /**
     * Prototype map for reading tag 4, shared by every instance. Its single empty-string entry
     * gives the decoder the key and value types.
     */
    public static Map<String, String> cache_extra = new HashMap();
    public int content_type = 0;
    public int data_size = 0;
    public int cipher_level = 0;
    public String encrypt_tag = "";
    public Map<String, String> extra = null;

    static {
        cache_extra.put("", "");
    }

    public wns_application_data() {
    }

    public wns_application_data(int contentType, int dataSize, int cipherLevel, String encryptTag, Map<String, String> extra) {
        this.content_type = contentType;
        this.data_size = dataSize;
        this.cipher_level = cipherLevel;
        this.encrypt_tag = encryptTag;
        this.extra = extra;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Tag 0 is the only required field, so the decoder rejects a stream that lacks it; the
        // other ints keep their current value when absent.
        this.content_type = inputStream.read(this.content_type, 0, true);
        this.data_size = inputStream.read(this.data_size, 1, false);
        this.cipher_level = inputStream.read(this.cipher_level, 2, false);
        this.encrypt_tag = inputStream.readString(3, false);
        this.extra = (Map) inputStream.read(cache_extra, 4, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        outputStream.write(this.content_type, 0);
        outputStream.write(this.data_size, 1);
        outputStream.write(this.cipher_level, 2);
        String encryptTag = this.encrypt_tag;
        if (encryptTag != null) {
            outputStream.write(encryptTag, 3);
        }
        Map<String, String> extra = this.extra;
        if (extra != null) {
            outputStream.write(extra, 4);
        }
    }
}
