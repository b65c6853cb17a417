/*
 * Checks the key check end to end. MapService starts an AuthenticationTask, whose answer reaches a
 * RecordingListener once the main looper is idled. The tests also cover font selection by region
 * name, GET's three outcomes and the signature format. The server, started once for the class,
 * refuses the test key and answers the search URL.
 */
package com.fenvovel.mapkit;

import static com.fenvovel.MapTestSupport.await;
import static org.junit.Assert.*;

import com.fenvovel.MapTestSupport.RecordingListener;
import com.fenvovel.map.engine.CommonUtil;
import com.fenvovel.mapkit.MapViewEventListener.ConnectivityStatus;
import com.fenvovel.stubs.StandInServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MapService's key check and AuthenticationTask's calls, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void provideApiKeyAndSecretReportsTheLicenceServersRefusal() throws Exception {
        // The app listener is null. RecordingListener's connectivityStatusChanged skips a null
        // app, and connectivity is the only callback these calls produce.
        RecordingListener listener = new RecordingListener(null);
        MapService.provideApiKeyAndSecret("key", "secret", listener);
        await("the answer", () -> !listener.connectivity.isEmpty());
        assertEquals(ConnectivityStatus.Rejected, listener.connectivity.get(0));
        assertEquals("", AuthenticationTask.copyrightNotice);

        MapService.provideApiKeyAndSecret("key", "secret", listener, "me_stage");
        // The region constructor sets the font path at once, before the task runs, so it can be
        // checked before awaiting the answer.
        assertEquals(CommonUtil.ME, CommonUtil.region4FontPath);
        await("the second answer", () -> listener.connectivity.size() == 2);
        // connStatus is static and is written in doInBackground before onPostExecute calls the
        // listener, so after the second callback it holds the second result.
        assertEquals(ConnectivityStatus.Rejected, AuthenticationTask.connStatus);
    }

    @Test
    public void theRegionsNameSelectsTheFonts() {
        // Only the part before the first underscore counts. "kor_stage" picks KR, and "eu" matches
        // neither branch, so the path becomes empty.
        new AuthenticationTask("key", "secret", null, "kor_stage");
        assertEquals(CommonUtil.KR, CommonUtil.region4FontPath);
        new AuthenticationTask("key", "secret", null, "eu");
        assertEquals("", CommonUtil.region4FontPath);
    }

    @Test
    public void getAnswersWithTheBodyTheErrorBodyOrMinusOne() {
        // The sentinel shows which calls overwrite response[0].
        String[] response = {"untouched"};
        String search = "https://search.example/entity/v4/search/json?location=52.52,13.40&query=coffee";
        assertEquals(200, AuthenticationTask.GET(search, response));
        assertTrue(response[0].contains("Mitte Kaffee Coffee Bar"));

        // Without a location the server answers 400. GET then reads the error stream, so the error
        // body still lands in response[0].
        assertEquals(400, AuthenticationTask.GET("https://search.example/entity/v4/search/json?query=coffee", response));
        assertTrue(response[0].contains("error"));

        response[0] = "untouched";
        // An unreachable host ends in an IOException. GET returns -1 and leaves the sentinel
        // untouched.
        assertEquals(-1, AuthenticationTask.GET("https://nowhere.example/", response));
        assertEquals("untouched", response[0]);
    }

    @Test
    public void signatureIsTheMd5OfKeySecretAndTime() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String signature = AuthenticationTask.generateSignature("key", "secret");
        assertTrue(signature.matches("[0-9a-f]{32}"));
        boolean matches = false;
        // The signature hashes the second at call time. Trying now and now+1 covers a clock tick
        // between reading now and calling generateSignature. At second 100, for example, the
        // hashed text is "keysecret100".
        for (long time = now; time <= now + 1; time++) {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(("keysecret" + time).getBytes(StandardCharsets.UTF_8));
            // %032x on a positive BigInteger gives the same 32 lowercase digits, leading zeros
            // included, as appending %02x per byte.
            matches |= String.format("%032x", new BigInteger(1, md5)).equals(signature);
        }
        assertTrue(matches);
    }
}
