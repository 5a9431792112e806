/*
 * Checks helper rules and custom widgets on their own, outside any screen flow: duration, currency
 * and amount formatting, how an error's message is picked, the device statistics JSON, the
 * thousands-grouping input, the justified text view and the job pollers. Widgets take a started
 * SupportActivity as their context. The last test runs a local HTTP server and two pollers that
 * report on other threads, so their answers go into a thread-safe list that the test waits on with
 * idleUntil.
 */
package com.qualerex.paas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.ClientError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.qualerex.paas.Activity.Support.SupportActivity;
import com.qualerex.paas.Utils.AppHelper;
import com.qualerex.paas.Utils.CustomUI.CurrencyEditText;
import com.qualerex.paas.Utils.CustomUI.MarqueeTextView;
import com.qualerex.paas.Utils.DeviceInfo;
import com.qualerex.paas.Utils.G;
import com.qualerex.paas.Utils.TextViewEx;
import com.qualerex.paas.network.callback.JobCallback;
import com.qualerex.paas.network.request.JobPollTask;
import com.qualerex.paas.network.request.JobPoller;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/** The rules that the jobs rest on, and the app's own widgets. */
public class RulesTest extends AppTest {

    @Test
    public void durationsAndAmounts() {
        // 93785000 ms is 93785 s. The day takes 86400 and leaves 7385, two hours take 7200 and
        // leave 185, and three minutes take 180 and leave 5 seconds. The whole minutes are 93785 /
        // 60 = 1563, and the formatted text drops the seconds.
        Date start = new Date(0), end = new Date(93785000L);      // 1 day, 2 h, 3 min, 5 s
        assertEquals(1563, AppHelper.getDurationInMinutes(start, end));
        assertEquals("1 روز و2 ساعت و 3 دقیقه ", AppHelper.formatDuration(start, end));
        // An exact two hours shows only the hour part, with no zero day or minute parts.
        assertEquals("2 ساعت ", AppHelper.formatDuration(start, new Date(7200000L)));
        // 59 seconds is under a minute, which gets its own fixed text instead of a zero count of
        // minutes.
        assertEquals("کمتر از یک دقیقه", AppHelper.formatDuration(start, new Date(59000L)));
        // The fraction is rounded, so 1234567.8 becomes 1,234,568, and the currency text ends with
        // a unit word and a trailing space; formatAmount groups the digits and adds no unit.
        assertEquals("1,234,568 ریال ", AppHelper.formatCurrency(1234567.8));
        assertEquals("1,500,000", AppHelper.formatAmount(1500000));
    }

    @Test
    public void errorMessagesComeFromTheServerUnlessTheConnectionFailed() {
        // The fallback text that each case without a usable server message must give.
        String generic = app().getString(R.string.dialog_txt_error);
        byte[] msg = "{\"msg\":\"no power bank\"}".getBytes(StandardCharsets.UTF_8);
        // A client error whose body is JSON with a msg field yields that msg as it stands.
        assertEquals("no power bank", AppHelper.getErrorMessage(app(), new ClientError(new NetworkResponse(410, msg, false, 0, null))));
        byte[] html = "<html/>".getBytes(StandardCharsets.UTF_8);
        // A 4xx body that isn't JSON gives the fallback.
        assertEquals(generic, AppHelper.getErrorMessage(app(), new ClientError(new NetworkResponse(404, html, false, 0, null))));
        // A lost connection has no response to read.
        assertEquals(generic, AppHelper.getErrorMessage(app(), new NoConnectionError()));
        // The body carries a msg here too, but an AuthFailureError is still expected to give the
        // fallback.
        assertEquals(generic, AppHelper.getErrorMessage(app(), new AuthFailureError(new NetworkResponse(401, msg, false, 0, null))));
    }

    @Test
    public void deviceStatisticsReadTheStoredPositionBatteryAndVersion() throws Exception {
        // With no cell info and no stored position, lat falls back to a fixed default and operator
        // to an empty string. The version 1.3.1 is expected as the number 131, and the raw
        // brightness 128 as 50.
        JSONObject defaults = DeviceInfo.buildInfoJson(null, "wifi", "usb", 128, "1.3.1");
        assertEquals("35.8025001", defaults.getString("lat"));
        assertEquals(131, defaults.getInt("clientVersion"));
        assertEquals(50, defaults.getInt("screenBrightness"));
        assertEquals("", defaults.getString("operator"));

        // The stored position must then replace the default latitude and longitude.
        G.preferences.edit().putString("latitude", "35.7").putString("longitude", "51.4").commit();
        // Level 40 with no EXTRA_SCALE is expected to come out as batteryPercentage 40, and the AC
        // plug flag as the text "ac".
        G.batteryStatus = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("ac", G.getChargingStatus());
        // These cell fields are expected to give mcc 432 and a named operator instead of the empty
        // default.
        JSONObject stored = DeviceInfo.buildInfoJson(new G.CellInfo("11", "432", "1", "2"), "mobileNet", "ac", 0, "1.3.1");
        assertEquals("35.7", stored.getString("lat"));
        assertEquals("51.4", stored.getString("lng"));
        assertEquals(40, stored.getInt("batteryPercentage"));
        assertEquals("HamrahAval", stored.getString("operator"));
        assertEquals("432", stored.getString("mcc"));
    }

    @Test
    public void currencyFieldGroupsThousandsWhileTyping() {
        // The field is added to a started activity's content view so that it can take focus, and
        // grouping is only expected while it has focus.
        SupportActivity activity = start(SupportActivity.class);
        CurrencyEditText amount = new CurrencyEditText(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(amount);
        amount.requestFocus();
        // While focused, 1234567 becomes 1,234,567; appending 8 regroups the whole text as
        // 12,345,678, not just the new digit.
        amount.setText("1234567");
        assertEquals("1,234,567", amount.getText().toString());
        amount.append("8");
        assertEquals("12,345,678", amount.getText().toString());
        // Emptied before the blur, the text stays empty rather than gaining a zero or a separator.
        amount.setText("");
        amount.clearFocus();
        assertEquals("", amount.getText().toString());
        amount.setText("1234");
        assertEquals("1234", amount.getText().toString());       // no regrouping once blurred

        // A marquee scrolls only while its TextView is selected, so the widget must select itself
        // when built.
        assertTrue(new MarqueeTextView(activity).isSelected());
    }

    @Test
    public void textViewExJustifiesEachLineAndEndsTheLastAllowedOneWithDots() {
        SupportActivity activity = start(SupportActivity.class);
        TextViewEx text = new TextViewEx(activity);
        // Two lines allowed, so the seven words must be cut with an ellipsis.
        text.setMaxLines(2);
        text.setText("aaa bbb ccc ddd eee fff ggg", true);
        text.layout(0, 0, 52, 200);              // 12 wide inside the padding of 20 a side
        final List<String> drawn = new ArrayList<>();
        // The canvas records each drawText call as word@x instead of drawing, so the layout can be
        // checked as text.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String word, float x, float y, Paint paint) {
                drawn.add(word + "@" + x);
            }
        };
        // The inner width of 12 fits three words (3+1+3+1+3 = 11), and the leftover 1 is split
        // over two gaps, 0.5 each. Each x is a word's right end: aaa at 32 (52 less the 20
        // padding), bbb at 32-3-1.5 = 27.5, and ccc at 27.5-4.5 = 23. The second line repeats
        // this, and its last slot shows ... in place of fff because no third line is allowed.
        text.draw(canvas);
        // right-aligned: words of width 3 and spaces of 1, with the leftover 1 shared by the gaps
        assertEquals("[aaa@32.0, bbb@27.5, ccc@23.0, ddd@32.0, eee@27.5, ...@23.0]", drawn.toString());

        drawn.clear();
        text.setText(" aaa", true);              // a leading space: nothing of the word is drawn again
        text.draw(canvas);
        assertEquals("[aaa@32.0]", drawn.toString());
    }

    @Test
    public void jobPollersAskAgainWithTheJobIdAndWaitForASlowAnswer() throws Exception {
        // a server that answers a job id, and the result 1.5 s later when asked with that id
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler parks its thread for 1.5 s on each poll. With the default single dispatch
        // thread, the second poller's slow answer would queue behind the first.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A request counts as a poll when its body mentions jobId; each poller's first request
            // sends an empty JSON body.
            boolean job = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("jobId");
            if (job)
                LockSupport.parkNanos(1500000000L);
            byte[] out = (job ? "{\"msg\":\"done\"}" : "{\"jobId\":7}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/job";
        // Callbacks can arrive on different threads, so the list must accept concurrent adds.
        List<String> answers = new CopyOnWriteArrayList<>();
        JobCallback callback = new JobCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answers.add(result.optString("msg"));
            }

            @Override
            public void onError(VolleyError error) {
                answers.add("error");
            }
        };
        // Both clients share one callback. The poller calls poll() directly, so it runs on its own
        // thread and leaves the test thread free to idle.
        new JobPollTask(app(), "token", Request.Method.POST, url, new JSONObject(), "task", callback).execute();
        new Thread(() -> new JobPoller(app(), "token", Request.Method.POST, url, new JSONObject(), "poller", callback).poll()).start();
        // Waits until both clients have reported, whether success or error.
        idleUntil(() -> answers.size() == 2);
        server.stop(0);
        // Both must end on the delayed msg rather than an error, so neither gave up during the 1.5
        // s wait.
        assertEquals("[done, done]", answers.toString());
        assertEquals(4, requests.get());                // each asked once more, with the id
    }
}
