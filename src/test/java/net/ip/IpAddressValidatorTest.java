/*
 * Checks IpAddressValidator.isValidIp on IPv4 and IPv6 strings, passing each address as the
 * assertion message so that a failure names it.
 */
package net.ip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpAddressValidatorTest {

    @Test
    public void acceptsV4AndV6() {
        for (String ip : new String[] {"192.168.1.1", "255.255.255.255", "2001:db8:0:0:0:0:0:1",
                "2001:db8::1", "::1", "fe80::", "::ffff:10.0.0.1", "0.0.0.0"}) {
            assertTrue(ip, IpAddressValidator.isValidIp(ip));
        }
    }

    @Test
    public void refusesMalformedAddresses() {
        // Among the refusals: seven groups without :: are too few, two :: are ambiguous, a lone
        // leading or trailing colon is cut off, 999 breaks the IPv4 tail, and signs are not hex
        // digits.
        for (String ip : new String[] {"256.1.1.1", "1.2.3", "1::2::3", ":1:2:3:4:5:6:7", "1:2:3:4:5:6:7:",
                "1:2:3:4:5:6:7:8:9", "12345::1", "g::1", "1:2:3:4:5:6:7", "::1.2.3.999", "hello", "+1::1", "-0::1"}) {
            assertFalse(ip, IpAddressValidator.isValidIp(ip));
        }
    }
}
