/*
 * Tests Connection end to end. Setup starts one local Python service for the whole class and
 * publishes the address it prints as the "service.url" system property. Every test then calls
 * Connection against that shared process, which is destroyed after the class. Register calls send
 * "value&device" strings, and each test reads its value back by logging in with the same device
 * id. Every test uses its own device id, so state kept by the service does not cross between
 * tests.
 */
package id.mime.pro.dewavegas2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs Connection's calls against stubs/service.py, which the tests start on a free port. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private static Process service;

    @BeforeClass
    public static void startService() throws Exception {
        // The port argument "0" leaves the port choice to the service, and stderr is discarded so
        // that only stdout is read.
        service = new ProcessBuilder("python3", "stubs/service.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // readLine blocks until the service writes its first line, which is taken as the base URL;
        // if the process ends first, the null value makes setProperty throw and the whole class
        // fails.
        String url = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
        System.setProperty("service.url", url);
    }

    @AfterClass
    public static void stopService() {
        service.destroy();
    }

    private static JSONObject login(String device) throws Exception {
        // Slots 2 to 5 carry package, usid, paid and device id, as the login test reads them back.
        return new Connection().getConfiguration(new String[] {"", "", "pkg.app", "7", "p1", device});
    }

    private static JSONObject kept(String device) throws Exception {
        return login(device).getJSONObject("device");
    }

    @Test
    public void startsAsAnActivity() {
        Robolectric.buildActivity(Connection.class).setup();
    }

    @Test
    public void loginReturnsTheFieldsItWasGiven() throws Exception {
        JSONObject answer = login("dev-login");
        assertEquals("pkg.app", answer.getString("package"));
        assertEquals("7", answer.getString("usid"));
        assertEquals("p1", answer.getString("paid"));
        assertEquals("dev-login", answer.getString("devid"));
        assertEquals(Constant.GAME_CODE, answer.getString("code"));
        // A device with nothing registered comes back with "device" as JSON null.
        assertTrue(answer.isNull("device"));
    }

    @Test
    public void loginFailsWithNullWhenTheServiceRefusesIt() throws Exception {
        // An empty usid in slot 3 makes getConfiguration return null instead of an answer object.
        assertNull(new Connection().getConfiguration(new String[] {"", "", "pkg.app", "", "p1", "dev"}));
    }

    @Test
    public void registersTheDevice() throws Exception {
        new Connection().RegisterDevice("dev-reg");
        assertTrue(kept("dev-reg").getBoolean("register"));
    }

    @Test
    public void registersTheDeviceType() throws Exception {
        // Text before the ampersand is the value and text after it is the device id, so "tablet"
        // is stored for "dev-type".
        new Connection().RegisterDeviceType("tablet&dev-type");
        assertEquals("tablet", kept("dev-type").getString("devicetype"));
    }

    @Test
    public void registersTheDeviceLocation() throws Exception {
        new Connection().RegisterDeviceLocation("-6.2,106.8&dev-loc");
        assertEquals("-6.2,106.8", kept("dev-loc").getString("location"));
    }

    @Test
    public void registersTheApiLocation() throws Exception {
        new Connection().RegisterAPILocation("Jakarta&dev-gapi");
        assertEquals("Jakarta", kept("dev-gapi").getString("gapi"));
    }
}
