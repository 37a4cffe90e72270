/*
 * Stand-in for the OSS-api HTTP service that OssClientImpl calls: objects kept in memory per
 * bucket, served by an embedded Tomcat on a free local port. Routes (under the base URL):
 * oss/upload (multipart file or base64, answers the object's URL), oss/uploadAppend (append at a
 * position), oss/download, oss/exist, and inspect/image (a URL fails a scene whose name it holds).
 */
package cn.com.talrevex.standin;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;

public class OssApiStandInServer extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final class StoredObject {
        private final ByteArrayOutputStream content = new ByteArrayOutputStream();
        private String contentType;
    }

    private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();
    private String baseUrl;

    /** Starts the server; gives its base URL, ending with "/", for oss.end-point. */
    public static String start() throws IOException, LifecycleException {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("oss-standin").toString());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("", new File(tomcat.getServer().getCatalinaBase(), ".").getAbsolutePath());
        OssApiStandInServer servlet = new OssApiStandInServer();
        Wrapper wrapper = Tomcat.addServlet(context, "oss", servlet);
        wrapper.setMultipartConfigElement(new MultipartConfigElement(""));
        context.addServletMappingDecoded("/*", "oss");
        tomcat.start();
        servlet.baseUrl = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/";
        return servlet.baseUrl;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String route = request.getRequestURI().substring(1);
        JSONObject answer;
        switch (route) {
            case "oss/upload":
                answer = upload(request);
                break;
            case "oss/uploadAppend":
                answer = append(request);
                break;
            case "oss/download":
                download(request, response);
                return;
            case "oss/exist":
                answer = result(objects.containsKey(key(request.getParameter("bucketName"), request.getParameter("url"))), null, null);
                break;
            case "inspect/image":
                answer = inspect(request.getParameter("url"), request.getParameter("scenes"));
                break;
            default:
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
        }
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(answer.toJSONString());
    }

    private JSONObject upload(HttpServletRequest request) throws IOException, ServletException {
        String bucket = request.getParameter("bucketName");
        Part file = request.getPart("file");
        String base64 = request.getParameter("base64");
        StoredObject object = new StoredObject();
        String extension;
        if (file != null) {
            object.content.write(file.getInputStream().readAllBytes());
            object.contentType = file.getContentType();
            extension = extension(file.getSubmittedFileName());
        } else if (base64 != null) {
            String[] dataUrl = base64.split(",", 2);
            boolean hasHeader = dataUrl.length == 2 && dataUrl[0].startsWith("data:");
            object.content.write(Base64.getMimeDecoder().decode(hasHeader ? dataUrl[1] : base64));
            object.contentType = hasHeader ? dataUrl[0].substring(5).split(";")[0] : "application/octet-stream";
            extension = hasHeader ? "." + object.contentType.substring(object.contentType.indexOf('/') + 1) : ".bin";
        } else {
            return result(false, "file or base64 required", null);
        }
        String objectName = objectName(request.getParameter("path"), extension);
        objects.put(key(bucket, objectName), object);
        return result(true, null, url(bucket, objectName));
    }

    private JSONObject append(HttpServletRequest request) throws IOException, ServletException {
        String bucket = request.getParameter("bucketName");
        long position = Long.parseLong(request.getParameter("position"));
        Part file = request.getPart("file");
        String objectName = request.getParameter("path");
        if (objectName == null) {
            objectName = objectName(null, extension(file.getSubmittedFileName()));
        }
        StoredObject object = objects.computeIfAbsent(key(bucket, objectName), k -> new StoredObject());
        synchronized (object) {
            if (object.content.size() != position) {
                return result(false, "position " + position + " is not the object's length " + object.content.size(), null);
            }
            object.content.write(file.getInputStream().readAllBytes());
            object.contentType = file.getContentType();
            JSONObject data = new JSONObject();
            data.put("path", objectName);
            data.put("url", url(bucket, objectName));
            data.put("nextPosition", object.content.size());
            return result(true, null, data);
        }
    }

    private void download(HttpServletRequest request, HttpServletResponse response) throws IOException {
        StoredObject object = objects.get(key(request.getParameter("bucketName"), request.getParameter("objectName")));
        if (object == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType(object.contentType);
        response.getOutputStream().write(object.content.toByteArray());
    }

    private static JSONObject inspect(String url, String scenes) {
        for (String scene : scenes.split(",")) {
            if (url.toLowerCase().contains(scene.toLowerCase())) {
                return result(false, "hit scene: " + scene, null);
            }
        }
        return result(true, null, null);
    }

    private static JSONObject result(boolean success, String message, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("success", success);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static String objectName(String path, String extension) {
        String name = UUID.randomUUID().toString().replace("-", "") + extension;
        return path == null || path.isEmpty() ? name : path.replaceAll("/+$", "") + "/" + name;
    }

    private static String extension(String fileName) {
        return fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
    }

    private String url(String bucket, String objectName) {
        return baseUrl + bucket + "/" + objectName;
    }

    /** An object is named by its name or by its URL. */
    private String key(String bucket, String objectNameOrUrl) {
        String prefix = baseUrl + bucket + "/";
        String objectName = objectNameOrUrl == null ? "" : objectNameOrUrl;
        return bucket + "/" + (objectName.startsWith(prefix) ? objectName.substring(prefix.length()) : objectName);
    }
}
