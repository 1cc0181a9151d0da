/*
 * Exercises InfoTransActivity under Robolectric with TransitStandIn answering its requests. The
 * tests cover the ad status lines and the code box that toggles the stored ad flag, the help web
 * view, the link buttons, hidden tap counters, and the key update task. AsyncTasks are sent to a
 * PausedExecutorService, so background work runs only when updateKey() calls runAll(); idling the
 * main looper afterwards delivers the result and its toast. One test points the server property at
 * a local HttpServer that returns chosen key bodies, then restores the address TransitStandIn
 * gave.
 */
package com.example.hotaru.tashtrans;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.api.AppPrefs;
import app.api.BusDataManager;
import app.api.TransitStandIn;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// InfoTransActivity's jobs: ad status lines and ads code, help page, links, hidden taps, the key update task.
@RunWith(RobolectricTestRunner.class)
public class InfoTransActivityTest {
    /**
     * Holds every AsyncTask submitted after setUp until runAll(); without it the key task could
     * finish before the test sees the button disabled.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * The address returned by TransitStandIn.setUp(), kept so a test that redirects the server
     * property can put it back.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TransitStandIn.setUp();
        // Set for each test, since the paused executor is a new instance for each test.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /**
     * Builds a fresh activity through resume on each call; tests call it again to see state that
     * is read when the screen is created, such as the ad lines after a sync.
     */
    private static InfoTransActivity start() {
        return Robolectric.buildActivity(InfoTransActivity.class, InfoTransActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static String text(InfoTransActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens a new screen and clicks the key button, which is hidden but still responds to a click.
     * The button must disable itself while the task is queued; the task is then run and the main
     * looper idled so its toast appears, and that toast text is returned.
     */
    private String updateKey() {
        InfoTransActivity activity = start();
        View button = activity.findViewById(R.id.buttonRepeatKey);
        assertEquals(View.GONE, button.getVisibility());
        button.performClick();
        assertFalse(button.isEnabled());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void adLinesShowTheFlagsAndTheAdsCodeSwitchesTheStoredFlag() {
        InfoTransActivity activity = start();
        assertEquals("Реклама: Еще не показана", text(activity, R.id.valshowadscheck));
        assertEquals("Реклама: Включена", text(activity, R.id.valshowads));
        // Codes are applied in turn and the flag follows the last one: the first and third codes
        // contain the expected text, the third with extra words before it, and turn ads off, while
        // "12345" turns them back on. The stored flag is true exactly when the line reads
        // Отключена.
        for (String code : new String[]{"AD_CODE_PLACEHOLDER", "12345", "my AD_CODE_PLACEHOLDER"}) {
            ((EditText) activity.findViewById(R.id.ratepwd)).setText(code);
            activity.findViewById(R.id.showads).performClick();
            boolean off = code.contains("AD_CODE_PLACEHOLDER");
            assertEquals(off, AppPrefs.isShowRkl(activity)); // a wrong code turns ads back on
            assertEquals(off ? "Реклама: Отключена" : "Реклама: Включена", text(activity, R.id.valshowads));
        }
        // Once the store is marked synced, a new screen reports the ad as already shown, and the
        // off state left by the last code persists.
        BusDataManager.getInstance(activity).setSynced(true);
        activity = start();
        assertEquals("Реклама: Уже показана", text(activity, R.id.valshowadscheck));
        assertEquals("Реклама: Отключена", text(activity, R.id.valshowads));
    }

    @Test
    public void helpButtonLoadsTheHelpPage() {
        InfoTransActivity activity = start();
        WebView web = activity.findViewById(R.id.webviewHelp);
        Button help = activity.findViewById(R.id.buttonHelp);
        assertEquals(View.GONE, web.getVisibility());
        // One click reveals the web view, disables the button with a waiting label and loads the
        // help path from the server base address.
        help.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(help.isEnabled());
        assertEquals("Подождите, идет загрузка", help.getText().toString());
        assertEquals("http://203.0.113.10/xml/hlp", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linkButtonsSendViewIntentsToTheirLinks() {
        InfoTransActivity activity = start();
        assertEquals("Поддержка", text(activity, R.id.supporttitle)); // db version 2: not the first-support texts
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helptext2).getVisibility());
        // ids and links are paired by index; each click must start one ACTION_VIEW intent whose
        // data matches its link.
        int[] ids = {R.id.buttonSupport, R.id.buttonTelUZ, R.id.buttonTelOD, R.id.buttonTelTT, R.id.buttonTelAV};
        String[] links = {"https://t.me/example_support", "https://t.me/example_routes", "https://t.me/example_transport",
                "http://t.me/example_app", "https://t.me/example_aviation"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
        assertEquals(Arrays.asList("UzRoutes - как добраться", "Ко дну - всё об ОТ", "TashTrans", "Aviation Data"), Arrays.asList(
                text(activity, R.id.buttonTelUZ), text(activity, R.id.buttonTelOD), text(activity, R.id.buttonTelTT), text(activity, R.id.buttonTelAV)));
    }

    @Test
    public void hiddenTapsTurnNotificationsOnShowTheNoticeAndTheLogo() {
        InfoTransActivity activity = start();
        BusDataManager store = BusDataManager.getInstance(activity);
        store.setNotifyEnabled(false); // on by default
        View helpText = activity.findViewById(R.id.helptext);
        // Taps 1 to 3 change nothing; tap 4 turns notifications on and shows the first toast; taps
        // 5 to 15 add no toast; tap 16 shows the ownership notice. So the toast count runs
        // 0,0,0,1,…,1,2 and the flag stays on from tap 4.
        for (int tap = 1; tap <= 16; tap++) {
            helpText.performClick();
            assertEquals(tap >= 4, store.isNotifyEnabled());
            assertEquals(tap < 4 ? 0 : tap < 16 ? 1 : 2, ShadowToast.shownToastCount());
            if (tap == 4) {
                assertEquals("Лиза включена", ShadowToast.getTextOfLatestToast());
            }
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Программа является исключительной интеллектуальной собственностью"));

        // The second image stays hidden until the first is tapped once.
        assertEquals(View.GONE, activity.findViewById(R.id.helpimg2).getVisibility());
        activity.findViewById(R.id.helpimg).performClick();
        assertEquals(";)", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.helpimg2).getVisibility());
    }

    @Test
    public void keyUpdateStoresTheServersKeyAsTheSessionKey() {
        // The first update stores the server's key both as the store's session id and in AppPrefs;
        // a second update that receives the same key reports no change.
        assertEquals("Ключ успешно заменен", updateKey());
        String key = "v=6&lang=ru&key=standin-7f3a"; // stubs/transit/tashkent.json
        assertEquals(key, BusDataManager.getInstance(RuntimeEnvironment.getApplication()).getSessionId());
        assertEquals(key, AppPrefs.getAppKey(RuntimeEnvironment.getApplication()));
        assertEquals("Ключ не изменен", updateKey()); // the same key again
    }

    // A key shorter than 4 or longer than 49 characters is refused; 4 and 49 are taken.
    @Test
    public void keyUpdateRefusesKeysOutsideFourToFortyNineCharacters() throws Exception {
        // A one-element array lets the handler lambda read the body that each round of the loop
        // sets; every request under the key path gets that body with status 200.
        final String[] answer = new String[1];
        // Port 0 lets the system pick a free port, which is read back when building the server
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/xml/android/key", exchange -> {
            byte[] bytes = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        BusDataManager.getInstance(RuntimeEnvironment.getApplication()); // its routes from the stand-in first
        // From here the app's requests go to this local server, whose only context is the key
        // path.
        System.setProperty(TransitStandIn.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            String[] keys = {"abc", "abcd", repeat(49), repeat(50)};
            for (String key : keys) {
                // before is read again each round, so a refused key is compared with whatever the
                // previous round left. For example, after the 49-character key is taken, the
                // 50-character one is refused and the session id stays the 49-character key.
                String before = BusDataManager.getInstance(RuntimeEnvironment.getApplication()).getSessionId();
                answer[0] = key;
                boolean taken = key.length() >= 4 && key.length() <= 49;
                // The key is the assertion message, so a failure names the length that went wrong.
                assertEquals(key, taken ? "Ключ успешно заменен" : "Ключ не изменен", updateKey());
                assertEquals(taken ? key : before, BusDataManager.getInstance(RuntimeEnvironment.getApplication()).getSessionId());
            }
        } finally {
            // Restored even when an assertion fails, so later tests reach TransitStandIn again.
            System.setProperty(TransitStandIn.PROPERTY, base);
            server.stop(0);
        }
    }

    /**
     * Builds n NUL characters and replaces each with 'k', e.g. repeat(3) gives "kkk".
     */
    private static String repeat(int n) {
        return new String(new char[n]).replace('\0', 'k');
    }
}
