// Stand-in for the maker's JCE codec (com.qq.taf.jce.JceOutputStream), which is not served. Own
// tagged layout, read back by JceInputStream: each field is a head (u8 tag, u8 type) and a value,
// big-endian. Types: 0 byte/bool, 1 short, 2 int, 3 long, 4 float, 5 double, 6 string (u32 length
// + bytes in the stream's charset), 7 map (u32 count, then key tag 0 / value tag 1), 8 list (u32
// count, items tag 0), 9 struct begin ... 10 struct end, 11 byte[] (u32 length + bytes).
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    static final int INT8 = 0, INT16 = 1, INT32 = 2, INT64 = 3, FLOAT = 4, DOUBLE = 5, STRING = 6,
            MAP = 7, LIST = 8, STRUCT_BEGIN = 9, STRUCT_END = 10, BYTES = 11;

    private ByteBuffer bs;
    private String encoding = "UTF-8";
    private OnIllegalArgumentException growFailure;

    public JceOutputStream() {
        this(128);
    }

    public JceOutputStream(int capacity) {
        bs = ByteBuffer.allocate(capacity);
    }

    public int setServerEncoding(String charset) {
        encoding = charset;
        return 0;
    }

    public void setOnIllegalArgumentException(OnIllegalArgumentException l) {
        growFailure = l;
    }

    public ByteBuffer getByteBuffer() {
        return bs;
    }

    public byte[] toByteArray() {
        byte[] out = new byte[bs.position()];
        System.arraycopy(bs.array(), 0, out, 0, out.length);
        return out;
    }

    private void reserve(int len) {
        if (bs.remaining() >= len) {
            return;
        }
        int newLen = (bs.capacity() + len) * 2;
        try {
            ByteBuffer grown = ByteBuffer.allocate(newLen);
            grown.put(bs.array(), 0, bs.position());
            bs = grown;
        } catch (IllegalArgumentException e) {
            if (growFailure != null) {
                growFailure.onException(e, bs, bs.capacity(), newLen);
            }
            throw e;
        }
    }

    private void head(int type, int tag) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        reserve(2);
        bs.put((byte) tag);
        bs.put((byte) type);
    }

    public void write(boolean v, int tag) {
        write((byte) (v ? 1 : 0), tag);
    }

    public void write(byte v, int tag) {
        head(INT8, tag);
        reserve(1);
        bs.put(v);
    }

    public void write(short v, int tag) {
        head(INT16, tag);
        reserve(2);
        bs.putShort(v);
    }

    public void write(int v, int tag) {
        head(INT32, tag);
        reserve(4);
        bs.putInt(v);
    }

    public void write(long v, int tag) {
        head(INT64, tag);
        reserve(8);
        bs.putLong(v);
    }

    public void write(float v, int tag) {
        head(FLOAT, tag);
        reserve(4);
        bs.putFloat(v);
    }

    public void write(double v, int tag) {
        head(DOUBLE, tag);
        reserve(8);
        bs.putDouble(v);
    }

    public void write(String v, int tag) {
        writeBlock(STRING, v.getBytes(Charset.forName(encoding)), tag);
    }

    public void write(byte[] v, int tag) {
        writeBlock(BYTES, v, tag);
    }

    private void writeBlock(int type, byte[] v, int tag) {
        head(type, tag);
        reserve(4 + v.length);
        bs.putInt(v.length);
        bs.put(v);
    }

    public <K, V> void write(Map<K, V> v, int tag) {
        head(MAP, tag);
        reserve(4);
        bs.putInt(v.size());
        for (Map.Entry<K, V> e : v.entrySet()) {
            write(e.getKey(), 0);
            write(e.getValue(), 1);
        }
    }

    public <T> void write(Collection<T> v, int tag) {
        head(LIST, tag);
        reserve(4);
        bs.putInt(v.size());
        for (T item : v) {
            write(item, 0);
        }
    }

    public void write(JceStruct v, int tag) {
        head(STRUCT_BEGIN, tag);
        v.writeTo(this);
        head(STRUCT_END, 0);
    }

    /** Writes a boxed value, picking the field type from its class. */
    public void write(Object v, int tag) {
        if (v == null) {
            throw new IllegalArgumentException("null value at tag " + tag);
        } else if (v instanceof Boolean) {
            write(((Boolean) v).booleanValue(), tag);
        } else if (v instanceof Byte) {
            write(((Byte) v).byteValue(), tag);
        } else if (v instanceof Short) {
            write(((Short) v).shortValue(), tag);
        } else if (v instanceof Integer) {
            write(((Integer) v).intValue(), tag);
        } else if (v instanceof Long) {
            write(((Long) v).longValue(), tag);
        } else if (v instanceof Float) {
            write(((Float) v).floatValue(), tag);
        } else if (v instanceof Double) {
            write(((Double) v).doubleValue(), tag);
        } else if (v instanceof String) {
            write((String) v, tag);
        } else if (v instanceof byte[]) {
            write((byte[]) v, tag);
        } else if (v instanceof Map) {
            write((Map<?, ?>) v, tag);
        } else if (v instanceof Collection) {
            write((Collection<?>) v, tag);
        } else if (v instanceof JceStruct) {
            write((JceStruct) v, tag);
        } else {
            throw new IllegalArgumentException("can't write " + v.getClass().getName());
        }
    }
}
