/*
 * Delivers error text to a report server over a plain TCP socket. IP and PORT are public static
 * fields that must be set before SendError is called, and GetInstance hands out one shared, lazily
 * built reporter. Each send opens a fresh socket on a new thread, writes the UTF-8 bytes once and
 * closes it, with no framing, reply or retry.
 */
package com.torbedor.djdwj;

import android.util.Log;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends the game's JS errors as text to the report server that the game named with setReportServerIP.
 */
public class GmErrorReporter {
    public static String IP = "";
    public static int PORT = 0;
    private static GmErrorReporter instance;

    public static synchronized GmErrorReporter GetInstance() {
        if (instance == null) {
            instance = new GmErrorReporter();
        }
        return instance;
    }

    // Sent off the main thread; with no server named yet the error is only logged.
    public void SendError(final String message) {
        // Both fields are copied once here, so changing IP or PORT later does not affect a send
        // that has already started.
        final String ip = IP;
        final int port = PORT;
        if (ip == null || ip.length() == 0 || port <= 0) {
            Log.e("GmErrorReporter", "no report server: " + message);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), 5000);
                    OutputStream out = socket.getOutputStream();
                    out.write(message.getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    Log.e("GmErrorReporter", "send failed: " + e);
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }
}
