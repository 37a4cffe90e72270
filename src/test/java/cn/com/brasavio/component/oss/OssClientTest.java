/*
 * Drives the OSS client against local servers for the object store and for content moderation,
 * started once with a host that points at them. Uploads of files, data URLs and streams are read
 * back and checked for bytes, content type and existence. Appends must join their parts in order,
 * and bad input must raise BizException. Image scenes and video tasks are checked by label, and
 * the bucket name must follow the configured property or the active profile.
 */
package cn.com.brasavio.component.oss;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brasavio.test.TestHost;
import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.utils.SpringEnvironmentUtils;
import cn.com.talrevex.standin.GreenStandInServer;
import cn.com.talrevex.standin.OssApiStandInServer;

import com.aliyun.green20220302.models.VideoModerationResultResponseBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

class OssClientTest {

    /**
     * Base URL of the object store server; upload results begin with it, followed by the bucket
     * and the folder.
     */
    private static String ossEndPoint;
    private static String greenEndpoint;
    private static ConfigurableApplicationContext context;
    private static OssClient ossClient;

    @BeforeAll
    static void start() throws Exception {
        ossEndPoint = OssApiStandInServer.start();
        greenEndpoint = GreenStandInServer.start();
        context = TestHost.start("test", "oss.end-point=" + ossEndPoint, "oss.green-video-endpoint=" + greenEndpoint,
            "oss.green-video-region-id=cn-shanghai", "oss.green-video-access-key-id=test-id",
            "oss.green-video-access-key-secret=test-secret");
        ossClient = context.getBean("ossClient", OssClient.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    /**
     * Reads the whole object into memory, which suits the small test payloads.
     */
    private static byte[] download(String bucket, String path) throws BizException, IOException {
        return ossClient.download(bucket, path).getInputStream().readAllBytes();
    }

    @Test
    void uploadsAreDownloadedAndFound() throws Exception {
        // Bytes that begin like a PNG are saved with a .gif name; the stored content type,
        // image/gif, follows the extension, not the bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File file = Files.createTempFile("upload", ".gif").toFile();
        Files.write(file.toPath(), png);
        // A null bucket falls back to the env's default, daily-talrevex under the test profile,
        // and the object name keeps the .gif extension.
        String fileUrl = ossClient.upload(null, "images", file);
        assertTrue(fileUrl.startsWith(ossEndPoint + "daily-talrevex/images/") && fileUrl.endsWith(".gif"), fileUrl);
        OssDownloadEntity downloaded = ossClient.download(null, fileUrl);
        assertArrayEquals(png, downloaded.getInputStream().readAllBytes());
        assertEquals("image/gif", downloaded.getContentType());

        // A data URL is decoded before upload, so the stored object is the five bytes of hello.
        String base64Url = ossClient.upload("my-bucket", null,
            "data:text/plain;base64," + Base64.getEncoder().encodeToString("hello".getBytes(StandardCharsets.UTF_8)));
        assertEquals("hello", new String(download("my-bucket", base64Url), StandardCharsets.UTF_8));

        String streamUrl = ossClient.upload("my-bucket", "docs", new ByteArrayInputStream(png), "a.html");
        assertArrayEquals(png, download("my-bucket", streamUrl));
        // For a stream the content type comes from the given file name: .html gives text/html.
        assertEquals("text/html", ossClient.download("my-bucket", streamUrl).getContentType());

        assertTrue(ossClient.fileExist("my-bucket", streamUrl));
        assertFalse(ossClient.fileExist("my-bucket", "docs/unknown.html"));
        // The same path in the default bucket does not exist, so objects are looked up per bucket.
        assertFalse(ossClient.fileExist(null, streamUrl));
        // Downloading a missing object raises BizException rather than returning an empty entity.
        assertThrows(BizException.class, () -> ossClient.download("my-bucket", "docs/unknown.html"));

        // object names with a space, an ampersand, a plus or a hash sign
        String oddUrl = ossClient.upload("my-bucket", "my docs/a&b+c#1", new ByteArrayInputStream(png), "a.txt");
        assertArrayEquals(png, download("my-bucket", oddUrl));
        assertTrue(ossClient.fileExist("my-bucket", oddUrl));
    }

    @Test
    void appendsGiveTheWholeContent() throws Exception {
        // The first append starts at position 0 with no path, and the next position it returns
        // equals the bytes stored so far: 3 for abc.
        OssAppendEntity first = ossClient.appendUpload(null, null, new ByteArrayInputStream("abc".getBytes()), "log.txt", 0L);
        assertEquals(3L, first.getNextPosition());
        // Continues at 3 with the path from the first append, so the next position becomes 3 + 2 =
        // 5.
        OssAppendEntity second = ossClient.appendUpload(null, first.getPath(), new ByteArrayInputStream("de".getBytes()), "log.txt", 3L);
        assertEquals(5L, second.getNextPosition());
        assertEquals("abcde", new String(download(null, second.getPath()), StandardCharsets.UTF_8));
        // Appending at 1 when the object is already 5 bytes long is refused with BizException.
        assertThrows(BizException.class,
            () -> ossClient.appendUpload(null, first.getPath(), new ByteArrayInputStream("x".getBytes()), "log.txt", 1L));
    }

    @Test
    void badArgumentsAreRefused() {
        // Each call is refused: a blank file name, a null stream, a name with two dots, a name
        // with no dot, a first append at 4, a null append stream, a blank path, a blank image URL
        // and an empty scene list.
        assertThrows(BizException.class, () -> ossClient.upload(null, null, new ByteArrayInputStream(new byte[1]), " "));
        assertThrows(BizException.class, () -> ossClient.upload(null, null, null, "a.png"));
        assertThrows(BizException.class, () -> ossClient.upload(null, null, new ByteArrayInputStream(new byte[1]), "a.b.png"));
        assertThrows(BizException.class, () -> ossClient.upload(null, null, new ByteArrayInputStream(new byte[1]), "png"));
        assertThrows(BizException.class, () -> ossClient.appendUpload(null, null, new ByteArrayInputStream(new byte[1]), "a.txt", 4L));
        assertThrows(BizException.class, () -> ossClient.appendUpload(null, null, null, "a.txt", 0L));
        assertThrows(BizException.class, () -> ossClient.fileExist(null, " "));
        assertThrows(BizException.class, () -> ossClient.sceneDetection(" ", Collections.singletonList("porn")));
        assertThrows(BizException.class, () -> ossClient.sceneDetection("http://img.example/a.png", Collections.emptyList()));
    }

    @Test
    void sceneDetectionAndVideoModeration() throws Exception {
        // Detection gives null when no listed scene is hit, and otherwise a hit scene message; a
        // scene named in the path and one named in a query parameter are both reported.
        assertNull(ossClient.sceneDetection("http://img.example/cat.png", Arrays.asList("porn", "terrorism")));
        assertEquals("hit scene: terrorism", ossClient.sceneDetection("http://img.example/terrorism.png", Arrays.asList("porn", "terrorism")));
        assertEquals("hit scene: terrorism", ossClient.sceneDetection("http://img.example/a.png?size=1&tag=terrorism", Arrays.asList("porn", "terrorism")));

        // Moderation runs as a task: the returned id, starting with vi_, is passed on to fetch the
        // result, and the first frame summary's label is checked.
        String taskId = ossClient.videoModeration("http://video.example/risk.mp4");
        assertTrue(taskId.startsWith("vi_"));
        VideoModerationResultResponseBody result = ossClient.getVideoModerationResult(taskId);
        assertEquals(200, result.getCode());
        assertEquals(taskId, result.getData().getTaskId());
        assertEquals("risk", result.getData().getFrameResult().getFrameSummarys().get(0).getLabel());
        assertEquals("nonLabel", ossClient.getVideoModerationResult(ossClient.videoModeration("http://video.example/cat.mp4"))
            .getData().getFrameResult().getFrameSummarys().get(0).getLabel());
    }

    @Test
    void bucketComesFromPropertyElseFromEnv() throws Exception {
        OssProperties properties = new OssProperties();
        properties.setBucketName("configured");
        assertEquals("configured", properties.getBucketName());
        // Without a configured name the bucket follows the profile: daily-talrevex for test,
        // talrevex for prod, and a BizException for local.
        assertEquals("daily-talrevex", context.getBean(OssProperties.class).getBucketName());
        try (ConfigurableApplicationContext prod = TestHost.start("prod")) {
            assertEquals("talrevex", prod.getBean(OssProperties.class).getBucketName());
        }
        try (ConfigurableApplicationContext none = TestHost.start("local")) {
            assertThrows(BizException.class, () -> none.getBean(OssProperties.class).getBucketName());
        } finally {
            // the env is the last started context's: this class's host again
            SpringEnvironmentUtils.setEnvironment(context.getEnvironment());
        }
    }
}
