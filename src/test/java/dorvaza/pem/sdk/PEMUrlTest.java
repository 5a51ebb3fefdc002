/*
 * Checks PEMUrl.Decode on the full form, the Base64 form and malformed input, and that toString
 * writes a decoded URL back.
 */
package dorvaza.pem.sdk;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PEMUrlTest {

    @Test
    public void decodesFullAndDefaultFormsAndWritesThemBack() throws Exception {
        PEMUrl url = PEMUrl.Decode("pem://guest@pw:127.0.0.1:7000/DEV001?v=c%201&q=hd");
        PEMInfo info = url.info;
        assertEquals("guest pw 127.0.0.1 7000 DEV001 c 1", info.userName + " " + info.passWord + " "
                + info.addr + " " + info.port + " " + info.devName + " " + info.chaName);
        // toString writes the scheme in capitals and the channel decoded, so %20 comes back as a
        // space.
        assertEquals("PEM://guest@pw:127.0.0.1:7000/DEV001?v=c 1&q=hd", url.toString());

        // without '?' the rest is URL-safe Base64 of the plain form; credentials and port default
        String plain = "127.0.0.1/DEV001?v=c1";
        url = PEMUrl.Decode("PEM://" + Base64.encodeToString(plain.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        // Only the address and device were given, so the user name, password and port come from
        // PEMUrl's defaults.
        assertEquals("admin 12345 6888", url.info.userName + " " + url.info.passWord + " " + url.info.port);
        assertEquals("PEM://" + plain, url.toString());
    }

    @Test
    public void rejectsMalformedUrls() {
        String[][] cases = {{"rtsp://127.0.0.1/DEV001?v=c1", "unsupport format"},
                {"PEM://127.0.0.1/DEV001?q=hd", "without channel name"},
                {"PEM://127.0.0.1?v=c1", "without device name"},
                {"PEM://guest:127.0.0.1:7000/DEV001?v=c1", "error authorization info"}};
        for (String[] c : cases) {
            try {
                PEMUrl.Decode(c[0]);
                // fail throws an AssertionError, which catch (Exception) does not catch, so a case
                // that decodes fails the test instead of being checked as an error.
                fail(c[0]);
            } catch (Exception e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }
}
