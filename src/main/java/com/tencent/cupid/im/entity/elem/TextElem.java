/*
 * A mutable holder for one message text, read and written directly by the constructor, getter and
 * setter.
 */
package com.tencent.cupid.im.entity.elem;

/**
 * 文本
 */
public final class TextElem implements IMElem {
    public String text;

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public TextElem(String text) {
        this.text = text;
    }
}
