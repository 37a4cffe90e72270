/*
 * Carries a downloaded object's content as an InputStream together with its content type, through
 * plain accessors; both stay null until set.
 */
package cn.com.brasavio.component.oss;

import java.io.InputStream;

/**
 * 下载结果: the object's content and its content type.
 */
public class OssDownloadEntity {

    private InputStream inputStream;
    private String contentType;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
