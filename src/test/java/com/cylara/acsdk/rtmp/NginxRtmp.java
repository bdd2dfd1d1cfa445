package com.cylara.acsdk.rtmp;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

/** Debian's nginx with its RTMP module (tools/ensure-nginx-rtmp.sh) on a free port of 127.0.0.1. */
public final class NginxRtmp implements AutoCloseable {
    public final int port;
    private final Process process;

    public NginxRtmp() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        File dir = new File("target/nginx-rtmp").getAbsoluteFile();
        dir.mkdirs();
        File conf = new File(dir, "nginx.conf");
        try (FileWriter w = new FileWriter(conf)) {
            w.write("load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\n"
                    + "daemon off;\nmaster_process off;\npid " + dir + "/nginx.pid;\n"
                    + "error_log " + dir + "/error.log info;\n"
                    + "events { worker_connections 64; }\n"
                    + "rtmp { server { listen 127.0.0.1:" + port + "; application live { live on; } } }\n");
        }
        String nginx = new File("/usr/sbin/nginx").exists() ? "/usr/sbin/nginx" : "nginx";
        process = new ProcessBuilder(nginx, "-p", dir.getPath(), "-c", conf.getPath(), "-e", dir + "/error.log")
                .redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (i > 100 || !process.isAlive()) throw new IllegalStateException("nginx did not start", e);
                Thread.sleep(50);
            }
        }
    }

    public String url(String stream) {
        return "rtmp://127.0.0.1:" + port + "/live/" + stream;
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
