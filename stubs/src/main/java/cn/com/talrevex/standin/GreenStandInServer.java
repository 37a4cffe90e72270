/*
 * Stand-in for Aliyun's content moderation service (green 2022-03-02) as the SDK calls it: an
 * HTTPS server on a free local port answering the actions (x-acs-action) VideoModeration (a new task for the
 * video URL) and VideoModerationResult (that task's result: a frame labelled "risk" when the URL
 * holds that word, else "nonLabel"). Its self-signed certificate, made with the JDK's keytool, is
 * set as the JVM's trust store.
 */
package cn.com.talrevex.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GreenStandInServer {

    private final Map<String, String> taskUrls = new ConcurrentHashMap<>();

    /** Starts the server; gives "127.0.0.1:port" for oss.green-video-endpoint. */
    public static String start() throws Exception {
        char[] password = UUID.randomUUID().toString().toCharArray();
        File dir = Files.createTempDirectory("green-standin").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "green", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
            "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
            "-storepass", new String(password), "-keypass", new String(password)).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, password);
        trustStore.setCertificateEntry("green", keyStore.getCertificate("green"));
        File trustStoreFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStoreFile)) {
            trustStore.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        GreenStandInServer green = new GreenStandInServer();
        server.createContext("/", green::handle);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Each request is answered without checking its signature or access key, unlike Aliyun's
     * service, which rejects requests it cannot authenticate.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        JSONObject serviceParameters = JSONObject.parseObject(params.getOrDefault("ServiceParameters", "{}"));
        JSONObject body = new JSONObject();
        body.put("RequestId", UUID.randomUUID().toString());
        String action = exchange.getRequestHeaders().getFirst("x-acs-action");
        if ("VideoModeration".equals(action) && serviceParameters.getString("url") != null) {
            String taskId = "vi_" + UUID.randomUUID().toString().replace("-", "");
            taskUrls.put(taskId, serviceParameters.getString("url"));
            JSONObject data = new JSONObject();
            data.put("TaskId", taskId);
            data.put("DataId", serviceParameters.getString("dataId"));
            answer(body, 200, "OK", data);
        } else if ("VideoModerationResult".equals(action) && taskUrls.containsKey(serviceParameters.getString("taskId"))) {
            String taskId = serviceParameters.getString("taskId");
            String label = taskUrls.get(taskId).toLowerCase().contains("risk") ? "risk" : "nonLabel";
            JSONObject summary = new JSONObject();
            summary.put("Label", label);
            summary.put("LabelSum", 1);
            JSONObject frameResult = new JSONObject();
            frameResult.put("FrameNum", 1);
            frameResult.put("FrameSummarys", new JSONArray().fluentAdd(summary));
            JSONObject data = new JSONObject();
            data.put("TaskId", taskId);
            data.put("FrameResult", frameResult);
            answer(body, 200, "OK", data);
        } else {
            answer(body, 400, "unknown action, url or task: " + action, null);
        }
        byte[] out = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void answer(JSONObject body, int code, String message, JSONObject data) {
        body.put("Code", code);
        body.put("Message", message);
        body.put("Data", data);
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
