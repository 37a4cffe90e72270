package cn.com.brasavio.component.tokencheck;

public interface TokenCheckService {

    /**
     * 获取token
     * 会根据用户登录情况和refer 返回真实token,或者返回混淆乱码token
     *
     * @param consumerId 消费者id
     * @param referer    防盗链标识
     * @return token
     */
    String getToken(Long consumerId, String  referer);

    boolean checkAndInvalidConsumerToken(Long cid, String token);

}
