package cn.com.brasavio.component.oss;

import java.io.Serializable;

/**
 * 追加上传结果: the object's path (for the next append) and URL, and the position the next append
 * starts at.
 */
public class OssAppendEntity implements Serializable {

    private static final long serialVersionUID = 3279318744376532551L;

    private String path;
    private String url;
    private Long nextPosition;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getNextPosition() {
        return nextPosition;
    }

    public void setNextPosition(Long nextPosition) {
        this.nextPosition = nextPosition;
    }
}
