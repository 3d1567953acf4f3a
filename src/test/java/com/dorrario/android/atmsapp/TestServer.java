package com.dorrario.android.atmsapp;

import java.io.IOException;
import java.net.Socket;

/**
 * Starts the local stand-in server (stubs/localserver) on the port that the app's settings name,
 * serving stubs/feeds and stubs/users.txt, once for the test run, unless one already answers there.
 */
public final class TestServer {
    static final int PORT = 8642;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (answers()) return;
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/localserver/LocalServer.java", Integer.toString(PORT), "stubs/feeds", "stubs/users.txt")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 200 && !answers(); i++) Thread.sleep(100);
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
