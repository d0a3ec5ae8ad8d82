// Stand-in for the maker's JCE codec (com.qq.taf.jce.JceStruct), which is not served: the base of
// every tagged struct. Own code, written from the structs that extend it.
package com.qq.taf.jce;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class JceStruct {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    /**
     * Appends one "name: value" line per public instance field, nested structs indented by level.
     */
    public void display(StringBuilder sb, int level) {
        for (Field f : getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            for (int i = 0; i < level; i++) {
                sb.append('\t');
            }
            sb.append(f.getName()).append(": ");
            try {
                Object v = f.get(this);
                if (v instanceof JceStruct) {
                    sb.append("{\n");
                    ((JceStruct) v).display(sb, level + 1);
                    for (int i = 0; i < level; i++) {
                        sb.append('\t');
                    }
                    sb.append('}');
                } else if (v instanceof byte[]) {
                    sb.append('[').append(((byte[]) v).length).append(" bytes]");
                } else {
                    sb.append(v);
                }
            } catch (IllegalAccessException e) {
                sb.append('?');
            }
            sb.append('\n');
        }
    }

    public byte[] toByteArray() {
        JceOutputStream out = new JceOutputStream();
        writeTo(out);
        return out.toByteArray();
    }
}
