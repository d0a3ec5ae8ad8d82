// Stand-in for the maker's JCE codec (com.qq.taf.jce.JceInputStream), which is not served. Reads
// the layout that JceOutputStream writes (see there). Fields come in ascending tag order; a reader
// skips the tags it doesn't ask for, an absent optional tag gives the default (null for
// references), an absent required tag throws JceDecodeException.
package com.qq.taf.jce;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.qq.taf.jce.JceOutputStream.*;

public class JceInputStream {
    private final ByteBuffer bs;
    private String encoding = "UTF-8";

    public JceInputStream(byte[] data) {
        bs = ByteBuffer.wrap(data);
    }

    public JceInputStream(byte[] data, int pos) {
        this(data);
        bs.position(pos);
    }

    public int setServerEncoding(String charset) {
        encoding = charset;
        return 0;
    }

    /**
     * Leaves the stream at the head of the field with this tag and returns its type, or returns
     * -1 (nothing consumed) when the struct holds no such tag.
     */
    private int seek(int tag) {
        try {
            while (bs.remaining() >= 2) {
                // In this stub each field head is a whole tag byte followed by a type byte. The
                // public JCE codec instead packs the tag into the high four bits and the type into
                // the low four bits of one byte, adding a second byte only for tags of 15 and up.
                // Bytes written by one format therefore can't be read by the other.
                int t = bs.get(bs.position()) & 0xff;
                int type = bs.get(bs.position() + 1);
                if (type == STRUCT_END || t > tag) {
                    return -1;
                }
                if (t == tag) {
                    return type;
                }
                bs.position(bs.position() + 2);
                skipValue(type);
            }
            return -1;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new JceDecodeException("cut-off field before tag " + tag);
        }
    }

    /** Consumes the head of the tag, or returns -1 (or throws when required). */
    private int open(int tag, boolean isRequire) {
        int type = seek(tag);
        if (type < 0) {
            if (isRequire) {
                throw new JceDecodeException("required tag " + tag + " not found");
            }
            return -1;
        }
        bs.position(bs.position() + 2);
        return type;
    }

    private void skipValue(int type) {
        switch (type) {
            case INT8: bs.position(bs.position() + 1); break;
            case INT16: bs.position(bs.position() + 2); break;
            case INT32: case FLOAT: bs.position(bs.position() + 4); break;
            case INT64: case DOUBLE: bs.position(bs.position() + 8); break;
            case STRING: case BYTES: {
                int n = length();
                bs.position(bs.position() + n);
                break;
            }
            case MAP: {
                int n = length();
                for (int i = 0; i < 2 * n; i++) {
                    skipField();
                }
                break;
            }
            case LIST: {
                int n = length();
                for (int i = 0; i < n; i++) {
                    skipField();
                }
                break;
            }
            case STRUCT_BEGIN: skipToStructEnd(); break;
            default: throw new JceDecodeException("unknown field type " + type);
        }
    }

    private void skipField() {
        bs.get();
        skipValue(bs.get());
    }

    private void skipToStructEnd() {
        while (true) {
            bs.get();
            int type = bs.get();
            if (type == STRUCT_END) {
                return;
            }
            skipValue(type);
        }
    }

    /**
     * Lengths here are raw four-byte big-endian ints right after the head, whereas the public JCE
     * codec writes a map or list size as its own tagged integer field with tag 0.
     */
    private int length() {
        int n = bs.getInt();
        if (n < 0 || n > bs.remaining()) {
            throw new JceDecodeException("bad length " + n);
        }
        return n;
    }

    private long integral(int type, int tag) {
        try {
            switch (type) {
                case INT8: return bs.get();
                case INT16: return bs.getShort();
                case INT32: return bs.getInt();
                case INT64: return bs.getLong();
                default: throw new JceDecodeException("tag " + tag + " is type " + type + ", not a number");
            }
        } catch (BufferUnderflowException e) {
            throw new JceDecodeException("cut-off number at tag " + tag);
        }
    }

    public boolean read(boolean def, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? def : integral(type, tag) != 0;
    }

    public byte read(byte def, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? def : (byte) integral(type, tag);
    }

    public short read(short def, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? def : (short) integral(type, tag);
    }

    public int read(int def, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? def : (int) integral(type, tag);
    }

    public long read(long def, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? def : integral(type, tag);
    }

    public float read(float def, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        if (type < 0) {
            return def;
        }
        return type == FLOAT ? bs.getFloat() : type == DOUBLE ? (float) bs.getDouble() : integral(type, tag);
    }

    public double read(double def, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        if (type < 0) {
            return def;
        }
        return type == FLOAT ? bs.getFloat() : type == DOUBLE ? bs.getDouble() : integral(type, tag);
    }

    private byte[] block(int want, int type, int tag) {
        if (type != want) {
            throw new JceDecodeException("tag " + tag + " is type " + type + ", not " + want);
        }
        try {
            byte[] out = new byte[length()];
            bs.get(out);
            return out;
        } catch (BufferUnderflowException e) {
            throw new JceDecodeException("cut-off block at tag " + tag);
        }
    }

    public String readString(int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? null : new String(block(STRING, type, tag), Charset.forName(encoding));
    }

    public String read(String def, int tag, boolean isRequire) {
        String s = readString(tag, isRequire);
        return s == null ? def : s;
    }

    public byte[] read(byte[] def, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? null : block(BYTES, type, tag);
    }

    /** Returns a new instance of the proto's class filled from the nested struct. */
    public JceStruct read(JceStruct proto, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? null : readStruct(proto.getClass(), type, tag);
    }

    private JceStruct readStruct(Class<?> klass, int type, int tag) {
        if (type != STRUCT_BEGIN) {
            throw new JceDecodeException("tag " + tag + " is type " + type + ", not a struct");
        }
        JceStruct s;
        try {
            s = (JceStruct) klass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JceDecodeException("can't create " + klass.getName());
        }
        try {
            s.readFrom(this);
            skipToStructEnd();
        } catch (BufferUnderflowException e) {
            throw new JceDecodeException("cut-off struct at tag " + tag);
        }
        return s;
    }

    /**
     * Reads a boxed value, a Map or a List: the proto's class (for a Map its first entry, for a
     * List its first item) tells what to build; with no sample, values take the types on the wire.
     */
    @SuppressWarnings("unchecked")
    public <T> Object read(T proto, int tag, boolean isRequire) {
        int type = open(tag, isRequire);
        return type < 0 ? null : value(proto, type, tag);
    }

    private Object value(Object proto, int type, int tag) {
        if (proto instanceof Boolean) {
            return integral(type, tag) != 0;
        } else if (proto instanceof Byte) {
            return (byte) integral(type, tag);
        } else if (proto instanceof Short) {
            return (short) integral(type, tag);
        } else if (proto instanceof Integer) {
            return (int) integral(type, tag);
        } else if (proto instanceof Long) {
            return integral(type, tag);
        } else if (proto instanceof Float || proto instanceof Double) {
            double d = type == FLOAT ? bs.getFloat() : type == DOUBLE ? bs.getDouble() : integral(type, tag);
            return proto instanceof Float ? (Object) (float) d : (Object) d;
        } else if (proto instanceof String) {
            return new String(block(STRING, type, tag), Charset.forName(encoding));
        } else if (proto instanceof byte[]) {
            return block(BYTES, type, tag);
        } else if (proto instanceof JceStruct) {
            return readStruct(proto.getClass(), type, tag);
        } else if (proto instanceof Map) {
            if (type != MAP) {
                throw new JceDecodeException("tag " + tag + " is type " + type + ", not a map");
            }
            Map<?, ?> sample = (Map<?, ?>) proto;
            Object k = null, v = null;
            if (!sample.isEmpty()) {
                Map.Entry<?, ?> e = sample.entrySet().iterator().next();
                k = e.getKey();
                v = e.getValue();
            }
            int n = length();
            HashMap<Object, Object> out = new HashMap<>();
            for (int i = 0; i < n; i++) {
                Object key = value(k, head(0), 0);
                out.put(key, value(v, head(1), 1));
            }
            return out;
        } else if (proto instanceof List) {
            if (type != LIST) {
                throw new JceDecodeException("tag " + tag + " is type " + type + ", not a list");
            }
            List<?> sample = (List<?>) proto;
            Object item = sample.isEmpty() ? null : sample.get(0);
            int n = length();
            ArrayList<Object> out = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                out.add(value(item, head(0), 0));
            }
            return out;
        } else if (proto == null) {
            return wireValue(type, tag);
        }
        throw new JceDecodeException("can't read " + proto.getClass().getName());
    }

    private int head(int tag) {
        try {
            int t = bs.get() & 0xff;
            int type = bs.get();
            if (t != tag) {
                throw new JceDecodeException("expected tag " + tag + ", found " + t);
            }
            return type;
        } catch (BufferUnderflowException e) {
            throw new JceDecodeException("cut-off element");
        }
    }

    private Object wireValue(int type, int tag) {
        switch (type) {
            case INT8: return bs.get();
            case INT16: return bs.getShort();
            case INT32: return bs.getInt();
            case INT64: return bs.getLong();
            case FLOAT: return bs.getFloat();
            case DOUBLE: return bs.getDouble();
            case STRING: return value("", type, tag);
            case BYTES: return block(BYTES, type, tag);
            case MAP: return value(new HashMap<>(), type, tag);
            case LIST: return value(new ArrayList<>(), type, tag);
            default: throw new JceDecodeException("tag " + tag + ": type " + type + " needs a sample");
        }
    }
}
