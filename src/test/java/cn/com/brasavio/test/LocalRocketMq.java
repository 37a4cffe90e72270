/*
 * Boots a RocketMQ name server and one broker in-process on the first start call, and returns the
 * name server address on every call. The broker is pointed at that name server and stores its data
 * in a new temp folder with small mapped files. start blocks until the name server has route data
 * for the broker's default topic. A JVM shutdown hook stops the broker before the name server.
 */
package cn.com.brasavio.test;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

/**
 * RocketMQ's own name server and broker, started in this JVM on free local ports with a small
 * store in a temporary folder. Used by the tests and by the example host.
 */
public final class LocalRocketMq {

    /**
     * Address of the running name server; it stays null until a start call completes, so after a
     * failed start the next call starts everything again.
     */
    private static String nameServer;

    private LocalRocketMq() {
    }

    /** Starts both once; gives the name server address. */
    public static synchronized String start() throws Exception {
        // Because the method is synchronized, concurrent callers wait here and share one broker
        // instead of starting two.
        if (nameServer != null) {
            return nameServer;
        }
        String home = Files.createTempDirectory("rocketmq").toString();
        // Set before the controllers are built, so the logging choice and the protocol version
        // apply to everything started below.
        System.setProperty("rocketmq.client.logUseSlf4j", "true");
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));

        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(freePort());
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(home + "/kvConfig.json");
        namesrvConfig.setConfigStorePath(home + "/namesrv.properties");
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        namesrv.initialize();
        namesrv.start();
        // The broker registers with this loopback address and port, and callers receive it.
        String address = "127.0.0.1:" + namesrvNetty.getListenPort();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerName("local-broker");
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr(address);
        // Topic auto-creation lets tests send to new topics, such as the action event topic,
        // without creating them first.
        brokerConfig.setAutoCreateTopicEnable(true);
        brokerConfig.setRocketmqHome(home);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(freePort());
        MessageStoreConfig store = new MessageStoreConfig();
        store.setStorePathRootDir(home + "/store");
        store.setStorePathCommitLog(home + "/store/commitlog");
        // Small mapped files keep the temporary store small: 8 MB commit log segments, and consume
        // queue files of 30,000 entries at 20 bytes each.
        store.setMappedFileSizeCommitLog(8 * 1024 * 1024);
        store.setMappedFileSizeConsumeQueue(30_000 * 20);
        store.setMaxIndexNum(10_000);
        store.setMaxHashSlotNum(1_000);
        BrokerController broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), store);
        // initialize reports failure as false rather than throwing, so its result is checked
        // before start.
        if (!broker.initialize()) {
            throw new IllegalStateException("broker did not initialize");
        }
        broker.start();
        // Polls every 100 ms, for up to 30 seconds, until the name server returns route data for
        // TBW102, so the address is handed out only once the broker is visible through it.
        long deadline = System.currentTimeMillis() + 30_000;
        while (namesrv.getRouteInfoManager().pickupTopicRouteData("TBW102") == null) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("broker did not register with the name server");
            }
            Thread.sleep(100);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            broker.shutdown();
            namesrv.shutdown();
        }));
        nameServer = address;
        return nameServer;
    }

    /**
     * Binds port 0 so the operating system picks a free port, reads the port number and closes the
     * socket again.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
