/*
 * Tests the static request helpers of OkGoHttpRequestHandle and the request-data classes against a
 * local JDK HttpServer. setUp starts the server and points each APIWebsite field named in API at a
 * path on it, and tearDown puts the saved values back. The server's handler records each request
 * in seen and answers with the current reply and status. Listener l and the request-class
 * callbacks write "code|text" into got. run clears got, makes the call, and idles the main looper
 * through Shop.until until got is set, because results arrive on the main looper.
 */
package com.talveria.ecmohostore;

import static com.lzy.okgo.cache.CacheMode.REQUEST_FAILED_READ_CACHE;
import static com.talveria.ecmohostore.okhttp.OkGoHttpRequestHandle.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.model.HttpParams;
import com.sun.net.httpserver.HttpServer;
import com.talveria.ecmohostore.RequestData.*;
import com.talveria.ecmohostore.okhttp.APIWebsite;
import com.talveria.ecmohostore.okhttp.HttpResponseCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OkGoHttpRequestHandleTest {
    /**
     * The order matters: requestClassesPassCodeOnOrGiveBlanks pairs calls[i] with API[i] and
     * expects the first five to pass the server's code on.
     */
    static final String[] API = {"LoginApi", "LoginSmsApi", "WxLogin", "OutLoginApi", "GetCodeApi", "aliPay", "wxApiPay"};
    /**
     * Prefixes that match the "code|text" strings l writes, using the HttpResponseCode value as
     * the code.
     */
    final String OK = HttpResponseCode.Result_OK + "|", ERR = HttpResponseCode.Result_ERROR + "|";
    final Map<String, Object> saved = new HashMap<>();
    final IOkGoListener l = (c, t) -> got = c + "|" + t;
    HttpServer srv;
    String base;
    /**
     * seen is written on the server's handler thread, and reply and status are read there, so all
     * are volatile for the test thread.
     */
    volatile String seen, got, reply = "";
    volatile int status = 200;

    @Before
    public void setUp() throws Exception {
        // Reading SERVER runs Shop's static initialiser, which starts the shop server and sets the
        // shop.baseAPI property before APIWebsite is first touched below.
        Shop.SERVER.baseUrl();
        // Port 0 binds a free ephemeral port; the real one is read back when base is built.
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", x -> {
            // Format is "METHOD URI CONTENT-TYPE BODY". A missing Content-Type shows as "null" and
            // an empty body leaves a trailing space, e.g. "GET /g null ".
            seen = x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Content-Type")
                    + " " + new String(x.getRequestBody().readAllBytes(), UTF_8);
            byte[] b = reply.getBytes(UTF_8);
            // For sendResponseHeaders, a length of -1 means no response body; 0 would mean a
            // chunked body of unknown length.
            x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        srv.start();
        base = "http://127.0.0.1:" + srv.getAddress().getPort();
        for (String f : API) {
            // getField only finds public fields, and set(null, ...) works only because the fields
            // are static and not final.
            saved.put(f, APIWebsite.class.getField(f).get(null));
            APIWebsite.class.getField(f).set(null, base + "/" + f);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Restoring the original URLs keeps later test classes from calling a server that has
        // stopped.
        for (String f : API) APIWebsite.class.getField(f).set(null, saved.get(f));
        srv.stop(0);
    }

    String run(Runnable call) {
        // Clearing got first keeps a result left over from the previous call from ending the wait
        // at once.
        got = null;
        call.run();
        Shop.until(() -> got != null);
        return got;
    }

    HttpParams params(String... kv) {
        HttpParams p = new HttpParams();
        // Values are taken in key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    @Test
    public void getWithCacheFallback() {
        reply = "hello";
        assertEquals(OK + "hello", run(() -> onGetRequest(base + "/g", REQUEST_FAILED_READ_CACHE, l)));
        assertEquals("GET /g null ", seen);
        status = 500;
        // With status 500, the same URL still yields the earlier "hello" as a success, so the
        // first result was kept. /g2 has nothing kept and reports an error.
        assertEquals(OK + "hello", run(() -> onGetRequest(base + "/g", REQUEST_FAILED_READ_CACHE, l)));
        assertTrue(run(() -> onGetRequest(base + "/g2", REQUEST_FAILED_READ_CACHE, l)).startsWith(ERR));
        status = 200;
        reply = "p";
        assertEquals(OK + "p", run(() -> onGetRequest_Param(base + "/p", params("a", "1", "b", "x y"), REQUEST_FAILED_READ_CACHE, l)));
        // GET params go into the query in insertion order, and URLEncoder turns the space in "x y"
        // into '+'.
        assertEquals("GET /p?a=1&b=x+y null ", seen);
    }

    @Test
    public void postBodies() throws Exception {
        reply = "ok";
        String json = "application/json; charset=utf-8 ";
        assertEquals(OK + "ok", run(() -> onPostRequest_Param(base + "/f", params("a", "1", "b", "2"), l)));
        // Plain params travel as a form body, so nothing is added to the query.
        assertEquals("POST /f application/x-www-form-urlencoded a=1&b=2", seen);
        JSONObject o = new JSONObject("{\"k\":1}");
        assertEquals(OK + "ok", run(() -> onPostRequest_JsonObject(base + "/o", o, l)));
        assertEquals("POST /o " + json + "{\"k\":1}", seen);
        assertEquals(OK + "ok", run(() -> onPostRequest_JsonArr(base + "/a", new JSONArray().put(1).put("x"), l)));
        assertEquals("POST /a " + json + "[1,\"x\"]", seen);
        assertEquals(OK + "ok", run(() -> onPostRequest_Param_JsonObject(base + "/b", params("a", "1"), o, l)));
        // When both are given, the JSON becomes the body and the params move into the query as
        // ?a=1.
        assertEquals("POST /b?a=1 " + json + "{\"k\":1}", seen);
    }

    @Test
    public void putAndDeleteBodies() throws Exception {
        reply = "ok";
        assertEquals(OK + "ok", run(() -> onPutRequest(base + "/u", l)));
        // A PUT or DELETE with nothing to send arrives with no Content-Type and an empty body.
        assertEquals("PUT /u null ", seen);
        JSONObject o = new JSONObject("{\"k\":1}");
        assertEquals(OK + "ok", run(() -> onPutRequest_JsonObject(base + "/uj", o, l)));
        assertEquals("PUT /uj application/json; charset=utf-8 {\"k\":1}", seen);
        assertEquals(OK + "ok", run(() -> onDeleteRequest(base + "/d", l)));
        assertEquals("DELETE /d null ", seen);
        assertEquals(OK + "ok", run(() -> onDeleteRequest_JsonArr(base + "/dj", new JSONArray().put(2), l)));
        assertEquals("DELETE /dj application/json; charset=utf-8 [2]", seen);
    }

    @Test
    public void jsonCallbackErrCodeRules() {
        // Replies counted as success are an object without err_msg, an err_code of 0 or 200, or
        // err_msg with no err_code. The whole reply text is passed on unchanged.
        for (String ok : new String[]{"{\"a\":1}", "{\"err_msg\":\"m\",\"err_code\":0}",
                "{\"err_msg\":\"m\",\"err_code\":200}", "{\"err_msg\":\"m\"}"}) {
            reply = ok;
            assertEquals(OK + ok, run(() -> onDeleteRequest(base + "/j", l)));
        }
        reply = "{\"err_msg\":\"bad\",\"err_code\":5}";
        // Any other err_code gives an error whose text is the err_msg value.
        assertEquals(ERR + "bad", run(() -> onDeleteRequest(base + "/j", l)));
        reply = "[\"err_msg\"]";
        // A reply that mentions err_msg but is a JSON array gives an error carrying the raw reply.
        assertEquals(ERR + reply, run(() -> onDeleteRequest(base + "/j", l)));
        // Port 1 on loopback is expected to refuse the connection, which reaches the listener as
        // an error.
        assertTrue(run(() -> onDeleteRequest("http://127.0.0.1:1/", l)).startsWith(ERR));
    }

    @Test
    public void requestClassesPassCodeOnOrGiveBlanks() {
        Runnable[] calls = {
                () -> LoginGetData.getLoginData("u", "p", (a, b, e) -> got = a + "|" + b),
                () -> LoginSmsData.getLoginData("1", "2", (a, b, e) -> got = a + "|" + b),
                () -> LoginWxData.getLoginData("c", "1", "app", (a, b, e) -> got = a + "|" + b),
                () -> OutLoginGetData.getOutLoginData("u", "k", "", (a, b) -> got = a + "|" + b),
                () -> PhoneCodeData.getData("1", "2", (a, b) -> got = a + "|" + b),
                () -> AliPayGetData.getAliPay("1", "t", "o", (a, b) -> got = a + "|" + b),
                () -> WxApiGetData.getWxApi("1", "t", "o", (a, b) -> got = a + "|" + b)};
        for (int i = 0; i < calls.length; i++) {
            // A 400 reply with message "no" shows whether each class passes the server's code and
            // message on.
            reply = "{\"code\":\"400\",\"message\":\"no\",\"status\":\"400\"}";
            // The two payment classes give "|", meaning both values are empty strings; null values
            // would show as "null|null".
            assertEquals(i < 5 ? "400|no" : "|", run(calls[i]));
            // The failure message is seen itself, and the check confirms each class reads its own
            // APIWebsite field.
            assertTrue(seen, seen.contains("/" + API[i]));
            reply = "";
            assertEquals("|", run(calls[i]));
            reply = "{oops";
            // An empty reply and malformed JSON both end in blank values rather than an exception.
            assertEquals("|", run(calls[i]));
        }
    }
}
