/*
 * Turns an SDK custom element's byte payload into a UTF-8 string held in a mutable field. A null
 * element or null payload leaves data null.
 */
package com.tencent.cupid.im.entity.elem;

import com.tencent.imsdk.v2.V2TIMCustomElem;

import kotlin.text.Charsets;

import java.nio.charset.Charset;

/**
 * 自定义
 */
public final class CustomElem implements IMElem {
    public String data;

    public final String getData() {
        return data;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public CustomElem(V2TIMCustomElem elem) {
        byte[] bytes;
        String text;
        // The short-circuit stops getData from running on a null element and reads the bytes only
        // once.
        if (elem != null && (bytes = elem.getData()) != null) {
            Charset charset = Charsets.UTF_8;
            // Decoding with a fixed charset never throws; malformed byte sequences become
            // replacement characters.
            text = new String(bytes, charset);
        } else {
            text = null;
        }

        this.data = text;
    }
}
