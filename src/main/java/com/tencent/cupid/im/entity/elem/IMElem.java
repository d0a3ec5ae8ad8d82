package com.tencent.cupid.im.entity.elem;

/**
 * Marks the element types a Message carries.
 */
public interface IMElem {
}
