package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.microserver.MicroServiceEnum;
import com.rentedex.ctp.common.microserver.MicroServiceManager;
import com.rentedex.ctp.common.microserver.config.MicroServiceConfigManager;
import com.rentedex.ctp.common.microserver.vo.MicroCenterConfigVo;
import com.rentedex.ctp.common.properties.CommentProperties;
import com.sun.net.httpserver.HttpServer;

/**
 * The micro-service settings manager (ajax manager microServiceConfigManager) in the running program.
 */
public class MiscJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    @Test
    public void encodedSettingsAreRecognisedAsEncoded() throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletResponse response = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "managerName",
                "microServiceConfigManager", "managerMethod", "encodeInfo", "arguments", "[\"secret\"]"));
        String encoded = response.getContentAsString().replace("\"", "").replace("\\/", "/");
        MicroServiceConfigManager manager = RunningProgram.bean("microServiceConfigManager");
        assertTrue(encoded, manager.isEncodeInfo(encoded));
        assertTrue(!manager.isEncodeInfo("secret"));
    }

    @Test
    public void aRegisteredServiceTakesItsSettingsFromTheRequestAndIsNotified() throws Exception {
        final BlockingQueue<String> notified = new ArrayBlockingQueue<String>(1);
        HttpServer fileService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fileService.createContext("/", exchange -> {
            notified.offer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        fileService.start();
        try {
            String service = MicroServiceEnum.FILE_SERVICE.name();
            MicroServiceManager microServiceManager = RunningProgram.bean("microServiceManager");
            CommentProperties properties = new CommentProperties();
            properties.setProperty("regist.code", microServiceManager.getRegistCode(service));
            properties.setProperty("server.ip", "127.0.0.1");
            properties.setProperty("server.port", String.valueOf(fileService.getAddress().getPort()));
            properties.setProperty("server.servlet.context-path", "/fs");
            properties.setProperty("store.dir", "/old");
            microServiceManager.regist(service, properties);

            MicroServiceConfigManager manager = RunningProgram.bean("microServiceConfigManager");
            MockHttpServletRequest request = RunningProgram.request("POST", "/microService.do",
                    "directory_store.dir", "D:\\data\\", "unknown.key", "x");
            manager.updateConfig(request, service);

            assertEquals("D:/data", microServiceManager.getConfigByServiceId(service).getProperty("store.dir"));
            assertNull(microServiceManager.getConfigByServiceId(service).getProperty("unknown.key"));
            String call = notified.poll(20, TimeUnit.SECONDS);
            assertTrue(call, call.startsWith("POST ") && call.endsWith("/fs/microService/configChanged/" + service));
            List<MicroCenterConfigVo> shown = manager.getMicroCenterConfigVo(service);
            boolean found = false;
            for (MicroCenterConfigVo vo : shown) {
                found |= "store.dir".equals(vo.getKey()) && "D:/data".equals(vo.getValue());
            }
            assertTrue(found);
            assertNull(manager.getMicroCenterConfigVo("NO_SUCH_SERVICE"));
        } finally {
            fileService.stop(0);
        }
    }
}
