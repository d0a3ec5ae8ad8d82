// Stand-in for the maker's extra-map codec (jce.codec.extra.attribute.ExtraMap), which is not
// served: the same named-value map as DataPacket (the Extra field of QmfDownstream), read by name.
package jce.codec.extra.attribute;

import codec.wup.packet.attribute.DataPacket;

public class ExtraMap extends DataPacket {
    public Object get(String name) {
        return getValue(name);
    }
}
