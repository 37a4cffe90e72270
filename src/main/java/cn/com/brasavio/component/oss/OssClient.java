package cn.com.brasavio.component.oss;

import cn.com.talrevex.boot.exception.BizException;

import com.aliyun.green20220302.models.VideoModerationResultResponseBody;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 对象存储客户端
 **/
public interface OssClient {

    /**
     * 上传对象
     *
     * @param bucketName bucket名称
     * @param objectKey  上传的对象Key，需要包含文件后缀
     * @param file       上传的文件
     * @return 上传文件的URL
     */
    String upload(String bucketName, String objectKey, File file) throws BizException;

    /**
     * 上传对象
     *
     * @param bucketName bucket名称
     * @param objectKey  上传的对象Key，需要包含文件后缀
     * @param filePath   文件路径
     * @return 上传文件的URL
     */
    String upload(String bucketName, String objectKey, String filePath) throws BizException;

    /**
     * 上传对象
     *
     * @param bucketName  bucket名称
     * @param objectKey   上传的对象Key，需要包含文件后缀
     * @param content     上传的文件
     * @param contentType content-type
     * @return 上传文件的URL
     */
    String upload(String bucketName, String objectKey, InputStream content, String contentType) throws BizException;

    /**
     * 追加上传对象
     *
     * @param bucketName  bucket名称
     * @param objectKey   上传的对象Key，需要包含文件后缀
     * @param content     上传的文件
     * @param contentType content-type
     * @param position    追加位置
     */
    OssAppendEntity appendUpload(String bucketName, String objectKey, InputStream content, String contentType, Long position) throws BizException;


    /**
     * 下载对象
     *
     * @param bucket    对象存储的bucket名称
     * @param objectKey 下载的对象Key，需要包含文件后缀
     */
    OssDownloadEntity download(String bucket, String objectKey) throws BizException;

    /**
     * 对象是否存在
     *
     * @param bucket    对象存储的bucket名称
     * @param objectKey 下载的对象Key，需要包含文件后缀
     * @return 是否存在
     */
    Boolean fileExist(String bucket, String objectKey) throws BizException;

    /**
     * 危险图片识别
     */
    String sceneDetection(String endpoint, List<String> fileUrls) throws Exception;

    /**
     * 危险视频识别
     */
    String videoModeration(String fileUrl) throws Exception;

    /**
     * 查询危险视频识别结果
     */
    VideoModerationResultResponseBody getVideoModerationResult(String taskId) throws Exception;
}
