/*
 * Declares two upload operations, one taking a multipart file and one taking a String file; each
 * takes a bucket and client IP, returns a String and may throw BizException.
 */
package cn.com.brasavio.component.oss;

import cn.com.talrevex.boot.exception.BizException;

import org.springframework.web.multipart.MultipartFile;

public interface OssClient {

    /**
     * 上传 oss
     */
    String upload(String bucket, String clientIp, MultipartFile file) throws BizException;

    /**
     * 上传 oss
     */
    String upload(String bucket, String clientIp, String file) throws BizException;

}
