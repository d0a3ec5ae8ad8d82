// Stand-in for the maker's WUP attribute codec (codec.wup.packet.attribute.DataPacket), which is
// not served: a map of named values carried in the Extra field of QmfUpstream/QmfDownstream. Own
// layout on the JCE stand-in: tag 0 = Map<String,String> name -> value class, tag 1 =
// Map<String,byte[]> name -> value written at tag 0. Values are boxed numbers, Strings, byte[] or
// JCE structs.
package codec.wup.packet.attribute;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public class DataPacket {
    protected final HashMap<String, Object> values = new HashMap<>();
    protected String encoding = "UTF-8";

    public void setEncoding(String charset) {
        encoding = charset;
    }

    public <T> void put(String name, T value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("put null name or value");
        }
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public boolean containsKey(String name) {
        return values.containsKey(name);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public byte[] encode() {
        HashMap<String, String> types = new HashMap<>();
        HashMap<String, byte[]> bodies = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            JceOutputStream one = new JceOutputStream();
            one.setServerEncoding(encoding);
            one.write(e.getValue(), 0);
            types.put(e.getKey(), e.getValue().getClass().getName());
            bodies.put(e.getKey(), one.toByteArray());
        }
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encoding);
        out.write(types, 0);
        out.write(bodies, 1);
        return out.toByteArray();
    }

    /** Replaces the content with the decoded bytes; null, empty or unreadable bytes leave it empty. */
    @SuppressWarnings("unchecked")
    public void decode(byte[] data) {
        values.clear();
        if (data == null || data.length == 0) {
            return;
        }
        try {
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding(encoding);
            HashMap<String, String> typeSample = new HashMap<>();
            typeSample.put("", "");
            HashMap<String, byte[]> bodySample = new HashMap<>();
            bodySample.put("", new byte[0]);
            Map<String, String> types = (Map<String, String>) in.read(typeSample, 0, true);
            Map<String, byte[]> bodies = (Map<String, byte[]>) in.read(bodySample, 1, true);
            for (Map.Entry<String, byte[]> e : bodies.entrySet()) {
                JceInputStream one = new JceInputStream(e.getValue());
                one.setServerEncoding(encoding);
                values.put(e.getKey(), one.read(sampleOf(types.get(e.getKey())), 0, true));
            }
        } catch (RuntimeException e) {
            values.clear();
        }
    }

    private static Object sampleOf(String className) {
        if (className == null) {
            return null;
        }
        switch (className) {
            case "java.lang.String": return "";
            case "java.lang.Boolean": return Boolean.FALSE;
            case "java.lang.Byte": return (byte) 0;
            case "java.lang.Short": return (short) 0;
            case "java.lang.Integer": return 0;
            case "java.lang.Long": return 0L;
            case "java.lang.Float": return 0f;
            case "java.lang.Double": return 0d;
            case "[B": return new byte[0];
            default:
                try {
                    Class<?> k = Class.forName(className);
                    if (JceStruct.class.isAssignableFrom(k)) {
                        return k.newInstance();
                    }
                } catch (ReflectiveOperationException e) {
                    // unknown class: fall through to the types on the wire
                }
                return null;
        }
    }
}
