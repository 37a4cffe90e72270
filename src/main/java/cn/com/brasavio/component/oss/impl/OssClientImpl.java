/*
 * Sends files to and fetches them from a remote OSS HTTP gateway through a shared Apache
 * HttpClient, and submits videos to the green20220302 moderation SDK. Each gateway call reads its
 * address from OssProperties and fills in the configured or environment bucket when the caller
 * passes a blank one. It logs any transport, status or parse failure and rethrows it as a
 * BizException with a fixed message. The public upload overloads all feed the six-argument upload,
 * which builds one multipart request. Video moderation runs in two steps: videoModeration returns
 * a task id that getVideoModerationResult is later called with.
 */
package cn.com.brasavio.component.oss.impl;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.brasavio.component.oss.OssAppendEntity;
import cn.com.brasavio.component.oss.OssClient;
import cn.com.brasavio.component.oss.OssDownloadEntity;
import cn.com.brasavio.component.oss.OssProperties;
import cn.com.duibaboot.ext.autoconfigure.httpclient.ssre.CanAccessInsideNetwork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.green20220302.Client;
import com.aliyun.green20220302.models.VideoModerationRequest;
import com.aliyun.green20220302.models.VideoModerationResponse;
import com.aliyun.green20220302.models.VideoModerationResponseBody;
import com.aliyun.green20220302.models.VideoModerationResultRequest;
import com.aliyun.green20220302.models.VideoModerationResultResponse;
import com.aliyun.green20220302.models.VideoModerationResultResponseBody;
import com.aliyun.teaopenapi.models.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.activation.MimetypesFileTypeMap;
import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class OssClientImpl implements OssClient {

    private final static Logger logger =  LoggerFactory.getLogger(OssClientImpl.class);

    @Autowired
    private OssProperties ossProperties;

    /**
     * Shared by every gateway call; each response is closed by try-with-resources in the calling
     * method.
     */
    @Resource
    @CanAccessInsideNetwork
    private CloseableHttpClient httpClient;


    /**
     * Runs once after injection. A blank endpoint only logs a warning, so the bean still starts
     * and the problem surfaces at request time.
     */
    @PostConstruct
    private void checkEndPoint() throws BizException {
        if (StringUtils.isBlank(ossProperties.getEndPoint())) {
            logger.warn("请检查资源化Oss-api资源化配置");
        }
    }

    @Override
    public String upload(String bucketName,String path, File file) throws BizException {
        return upload(bucketName, path, file, null, null, null);
    }

    @Override
    public String upload(String bucketName,String path, String base64) throws BizException {
        return upload(bucketName, path, null, base64, null, null);
    }

    /**
     * fileName must split on dots into exactly two pieces. "a.png" passes, while "a.b.png" (three
     * pieces) and "a" or "a." (one piece, since split drops trailing empties) are rejected before
     * anything is sent.
     */
    @Override
    public String upload(String bucketName, String path, InputStream in, String fileName) throws BizException {
        if(StringUtils.isBlank(fileName) || in == null){
            throw new BizException("文件名或者流不能为空");
        }
        String[] split = fileName.split("\\.");
        if(split.length!=2){
            throw new BizException("文件名格式错误");
        }
        return upload(bucketName, path, null, null, in, fileName);
    }

    /**
     * position is the offset to append at. The gateway's data object is mapped onto
     * OssAppendEntity and returned.
     */
    @Override
    public OssAppendEntity appendUpload(String bucketName,String path, InputStream in, String fileName, Long position) throws BizException {
        if (StringUtils.isBlank(bucketName)) {
            bucketName = ossProperties.getBucketName();
        }
        if (in == null || position == null || StringUtils.isBlank(fileName)) {
            throw new BizException("必填参数不能为空");
        }
        // A non-zero position must name the path. Position 0 may omit it, and then no path part is
        // sent.
        if(position!=0 && StringUtils.isBlank(path)){
            throw new BizException("文件路径不能为空");
        }
        String[] split = fileName.split("\\.");
        if(split.length!=2){
            throw new BizException("文件名格式错误");
        }
        HttpPost httpPost = new HttpPost(ossProperties.getAppendUploadUrl());
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // 添加参数
        builder.addPart("bucketName", new StringBody(bucketName, ContentType.create("text/plain",
                Consts.UTF_8)));
        builder.addPart("position", new StringBody(position.toString(), ContentType.create("text/plain",
                Consts.UTF_8)));

        // The stream is sent as generic binary whatever its extension, unlike upload, which
        // derives a MIME type from the name.
        builder.addBinaryBody("file",in, ContentType.DEFAULT_BINARY,fileName);
        if (StringUtils.isNotBlank(path)) {
            builder.addPart("path", new StringBody(path, ContentType.create("text/plain",
                    Consts.UTF_8)));
        }
        HttpEntity reqEntity = builder.build();
        httpPost.setEntity(reqEntity);
        // Any failure here, including the message thrown for a success=false reply, is caught
        // below, logged and replaced by the same generic append failure.
        try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
            JSONObject jsonObject = JSON.parseObject(EntityUtils.toString(response.getEntity()));
            if (!jsonObject.getBoolean("success")) {
                throw new BizException(jsonObject.getString("message"));
            }
            // data is serialized back to text and parsed again so fastjson binds it onto
            // OssAppendEntity.
            return JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(), OssAppendEntity.class);
        } catch (Exception e) {
            logger.error("系统异常 bucketName={},path={},fileName={}", bucketName, path, fileName, e);
            throw new BizException("追加上传失败");
        }

    }

    /**
     * Builds a GET URL carrying bucketName and objectName and hands it to httpDownload, which
     * buffers the whole body.
     */
    @Override
    public OssDownloadEntity download(String bucketName, String path) throws BizException {
        if (StringUtils.isBlank(bucketName)) {
            bucketName = ossProperties.getBucketName();
        }
        if (StringUtils.isBlank(path)) {
            throw new BizException("文件路径 不能为空");
        }
        String downloadUrl = ossProperties.getDownloadUrl();
        if(downloadUrl.contains("?")){
            downloadUrl = downloadUrl+"&bucketName=%s&objectName=%s";
        }else{
            downloadUrl = downloadUrl+"?bucketName=%s&objectName=%s";
        }
        // Both values are URL-encoded as UTF-8, so a path "a b/c.png" is sent as "a+b%2Fc.png".
        String getUrl = String.format(downloadUrl, URLEncoder.encode(bucketName, Consts.UTF_8), URLEncoder.encode(path, Consts.UTF_8));
        return httpDownload(getUrl);
    }

    /**
     * Returns the gateway's success flag as the answer. A non-200 status or any error throws
     * instead of returning false.
     */
    @Override
    public Boolean fileExist(String bucketName, String path) throws BizException {
        if (StringUtils.isBlank(bucketName)) {
            bucketName = ossProperties.getBucketName();
        }
        if (StringUtils.isBlank(path)) {
            throw new BizException("文件路径 不能为空");
        }
        String existUrl = ossProperties.getExistUrl();
        if(existUrl.contains("?")){
            existUrl = existUrl+"&bucketName=%s&url=%s";
        }else{
            existUrl = existUrl+"?bucketName=%s&url=%s";
        }

        // Same query-building rule as download, except that the path goes in the url parameter.
        HttpGet get = new HttpGet(String.format(existUrl, URLEncoder.encode(bucketName, Consts.UTF_8), URLEncoder.encode(path, Consts.UTF_8)));
        get.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
        try (CloseableHttpResponse response = httpClient.execute(get)) {
            Integer statusCode = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity());
            // The status and body go into this exception's message, which the catch below logs
            // before replacing it with the generic one.
            if(statusCode!=200){
                throw new BizException(String.format("http状态码= %s body= %s ",statusCode.toString(),body));
            }
            JSONObject jsonObject = JSON.parseObject(body);
            return jsonObject.getBoolean("success");
        } catch (Exception e) {
            logger.error("判断文件是否存在错误 bucketName={} path={}", bucketName, path, e);
            throw new BizException("判断文件是否存在错误");
        }
    }

    /**
     * Sends the image address and the joined scenes as query parameters of a POST. Returns null
     * when the gateway reports success, otherwise its message.
     */
    @Override
    public String sceneDetection(String url, List<String> scenes) throws Exception {
        if (StringUtils.isBlank(url)) {
            throw new BizException("检测地址不能为空");
        }
        if (scenes == null || scenes.size()==0) {
            throw new BizException("检测场景不能为空");
        }
        // For ["a","b"] the loop builds "a,b," and the trailing comma is then deleted, giving
        // "a,b". The empty-list check above keeps deleteCharAt from running on an empty buffer.
        StringBuffer sb= new StringBuffer();
        scenes.forEach(s -> sb.append(s+","));
        sb.deleteCharAt(sb.length() -1);
        String str = sb.toString();
        String sceneDetectionUrl = ossProperties.getSceneDetectionUrl();
        if(sceneDetectionUrl.contains("?")){
            sceneDetectionUrl = sceneDetectionUrl+"&url=%s&scenes=%s";
        }else{
            sceneDetectionUrl = sceneDetectionUrl+"?url=%s&scenes=%s";
        }
        HttpPost post = new HttpPost(String.format(sceneDetectionUrl, URLEncoder.encode(url, Consts.UTF_8), URLEncoder.encode(str, Consts.UTF_8)));
        try (CloseableHttpResponse response = httpClient.execute(post)) {
            Integer statusCode = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity());
            if(statusCode!=200){
                throw new BizException(String.format("http状态码= %s body= %s ",statusCode.toString(),body));
            }
            JSONObject jsonObject = JSON.parseObject(body);
            if (jsonObject.getBoolean("success")) {
                return null;
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            logger.error("图片检测错误 url={} scenes={}", url, scenes, e);
            throw new BizException("图片检测错误");
        }
    }

    /**
     * Submits an asynchronous video check and returns its task id. It returns null when the HTTP
     * status or the body code is not 200, or when the call throws. A new SDK client is built on
     * each call, with a 6000 ms read timeout and a 3000 ms connect timeout.
     */
    @Override
    public String videoModeration(String url) throws Exception {
        Config config = new Config();
        // 您的AccessKey ID
        config.setAccessKeyId(ossProperties.getGreenVideoAccessKeyId());
        // 您的AccessKey Secret
        config.setAccessKeySecret(ossProperties.getGreenVideoAccessKeySecret());
        //您的可用区ID
        config.setRegionId(ossProperties.getGreenVideoRegionId());
        config.setEndpoint(ossProperties.getGreenVideoEndpoint());
        config.setReadTimeout(6000);
        config.setConnectTimeout(3000);
        Client client = new Client(config);

        // The service parameters go as a JSON string holding only the url, under the
        // videoDetection service.
        JSONObject serviceParameters = new JSONObject();
        serviceParameters.put("url", url);
        VideoModerationRequest videoModerationRequest = new VideoModerationRequest();
        videoModerationRequest.setService("videoDetection");
        videoModerationRequest.setServiceParameters(serviceParameters.toJSONString());
        try {
            VideoModerationResponse response = client.videoModeration(videoModerationRequest);
            if(response.getStatusCode() == 200) {
                VideoModerationResponseBody result = response.getBody();
                Integer code = result.getCode();
                // The transport status and the body's own code must both be 200 before data is
                // read for a task id.
                if (code.intValue() == 200) {
                    VideoModerationResponseBody.VideoModerationResponseBodyData data = result.getData();
                    logger.info("video moderation taskId = [{}]", data.getTaskId());
                    return data.getTaskId();
                } else {
                    logger.warn("video moderation not success. code:" + code);
                }
            } else {
                logger.warn("video moderation not success");
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so callers get null rather than an error.
            logger.warn("video moderation not success.e:",e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the outcome for a task id from videoModeration, using the same client settings. It
     * returns the raw body on HTTP 200 and null on any other status or exception, so checking the
     * body's code is left to the caller.
     */
    @Override
    public VideoModerationResultResponseBody getVideoModerationResult(String taskId) throws Exception {
        Config config = new Config();
        config.setAccessKeyId(ossProperties.getGreenVideoAccessKeyId());
        config.setAccessKeySecret(ossProperties.getGreenVideoAccessKeySecret());
        //您的可用区ID
        config.setRegionId(ossProperties.getGreenVideoRegionId());
        config.setEndpoint(ossProperties.getGreenVideoEndpoint());
        config.setReadTimeout(6000);
        config.setConnectTimeout(3000);
        Client client = new Client(config);

        JSONObject serviceParameters = new JSONObject();
        serviceParameters.put("taskId", taskId);
        VideoModerationResultRequest videoModerationResultRequest = new VideoModerationResultRequest();
        videoModerationResultRequest.setService("videoDetection");
        videoModerationResultRequest.setServiceParameters(serviceParameters.toJSONString());
        try {
            VideoModerationResultResponse response = client.videoModerationResult(videoModerationResultRequest);
            if(response.getStatusCode() == 200) {
                return response.getBody();
            }
        } catch (Exception e) {
            logger.warn("video moderation result not success. taskId:" + taskId, e);
        }
        return null;
    }

    /**
     * Copies the whole body into memory while the response is open, so the returned stream stays
     * readable after try-with-resources closes the response. Any non-200 status or error ends in
     * the same BizException.
     */
    private OssDownloadEntity httpDownload(String url) throws BizException {
        OssDownloadEntity ossDownloadEntity = new OssDownloadEntity();

        HttpGet get = new HttpGet(url);
        get.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
        try (CloseableHttpResponse response = httpClient.execute(get)) {
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                ossDownloadEntity.setInputStream(new ByteArrayInputStream(inputStream2byte(entity.getContent())));
                ossDownloadEntity.setContentType(entity.getContentType().getValue());
                return ossDownloadEntity;
            }
        } catch (Exception e) {
            logger.error("下载错误 url={}", url, e);
        }
        throw new BizException("下载错误");

    }


    /**
     * Defaults the bucket, then sends one multipart request with bucketName, an optional path and
     * whichever of file, stream and base64 are present. Returns the gateway's data field as text.
     */
    public String upload(String bucketName, String path, File file, String base64, InputStream in, String fileName) throws BizException {
        if (StringUtils.isBlank(bucketName)) {
            bucketName = ossProperties.getBucketName();
        }
        try {
            HttpPost post = new HttpPost(ossProperties.getUploadUrl());
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // 添加参数
            builder.addPart("bucketName", new StringBody(bucketName, ContentType.create("text/plain",
                    Consts.UTF_8)));
            if (StringUtils.isNotBlank(path)) {
                builder.addPart("path", new StringBody(path, ContentType.create("text/plain",
                        Consts.UTF_8)));
            }
            // 添加文件
            if (file != null) {
                // MimetypesFileTypeMap guesses the MIME type from the file name and falls back to
                // application/octet-stream for unknown extensions.
                builder.addBinaryBody("file", file,
                        ContentType.create(new MimetypesFileTypeMap().getContentType(file)), file.getName());
            }
            //添加流
            if (in != null && StringUtils.isNotBlank(fileName)) {
                // A stream is attached only together with a non-blank file name, which also
                // supplies its MIME type.
                builder.addBinaryBody("file", in,
                        ContentType.create(new MimetypesFileTypeMap().getContentType(fileName)), fileName);
            }
            // 添加base64
            if (StringUtils.isNotBlank(base64)) {
                builder.addPart("base64", new StringBody(base64, ContentType.create("text/plain",
                        Consts.UTF_8)));
            }
            HttpEntity reqEntity = builder.build();
            post.setEntity(reqEntity);
            // A non-200 status and a success=false reply both throw here, and the outer catch
            // turns every failure into the generic exception after logging the file name.
            try (CloseableHttpResponse response = httpClient.execute(post); ) {
                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new BizException("系统异常");
                }
                JSONObject jsonObject = JSON.parseObject(EntityUtils.toString(response.getEntity()));
                Boolean success = jsonObject.getBoolean("success");
                if (!success) {
                    throw new BizException(jsonObject.getString("message"));
                }
                return jsonObject.getString("data");
            }
        }catch (Exception e) {
            logger.error("系统异常 bucketName={},path={},fileName={}", bucketName, path, file == null ? fileName : file.getName(), e);
            throw new BizException("系统异常");
        }
    }

    /**
     * Reads in 100-byte chunks until read reports end of stream, so a 250-byte body arrives as
     * 100, 100 and 50 bytes. The stream is left for the HTTP response to close.
     */
    public byte[] inputStream2byte(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inputStream.read(buff, 0, buff.length)) > 0) {
            byteArrayOutputStream.write(buff, 0, rc);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
