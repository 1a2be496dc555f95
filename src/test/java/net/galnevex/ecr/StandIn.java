/*
 * Launches stubs/Terminal.java with the java binary of the JVM running the tests, and for serial
 * first creates a linked socat pty pair. A daemon thread copies every output line into lines. The
 * constructor blocks until a line starting "terminal on" appears, so callers receive a process
 * that is ready. Tests read lines through count and poll with waitFor, and stop destroys the
 * terminal process and any socat process.
 */
package net.galnevex.ecr;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the terminal stand-in from stubs/ as the README does (and, for serial, the socat pty
 * pair), and keeps the lines it prints.
 */
final class StandIn {

    /**
     * A copy-on-write list, because the reader thread appends while test threads stream over it.
     */
    final List<String> lines = new CopyOnWriteArrayList<>();
    private final Process terminal;
    private Process socat;

    private StandIn(Process socat, String... args) throws Exception {
        this.socat = socat;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] command = new String[args.length + 2];
        command[0] = java;
        command[1] = "stubs/Terminal.java";
        System.arraycopy(args, 0, command, 2, args.length);
        // Merging stderr into stdout lets error output reach lines too and keeps a single pipe
        // drained.
        terminal = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(terminal.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                // the stand-in ended
            }
        });
        // A daemon thread, so a terminal process that never closes its output cannot keep the test
        // JVM alive.
        reader.setDaemon(true);
        reader.start();
        waitFor(() -> lines.stream().anyMatch(line -> line.startsWith("terminal on")));
    }

    static StandIn tcp(int port) throws Exception {
        return new StandIn(null, "tcp", String.valueOf(port));
    }

    /** The terminal opens terminalEnd; the library opens ecrEnd. */
    static StandIn serial(String terminalEnd, String ecrEnd) throws Exception {
        // Raw ptys with echo off pass bytes unchanged. Each link argument creates the named path
        // that one side opens.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + terminalEnd,
                "pty,raw,echo=0,link=" + ecrEnd).start();
        // Waits for both links to exist, because socat creates them after start returns.
        waitFor(() -> Files.exists(Paths.get(terminalEnd)) && Files.exists(Paths.get(ecrEnd)));
        return new StandIn(socat, "serial", terminalEnd);
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket and returns that port
     * number.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    long count(String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).count();
    }

    void stop() {
        terminal.destroy();
        if (socat != null) {
            socat.destroy();
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 50 ms and throws AssertionError after 30 seconds. Exceptions thrown by the
     * condition pass straight to the caller.
     */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
