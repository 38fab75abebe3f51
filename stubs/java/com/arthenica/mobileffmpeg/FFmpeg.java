package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for mobile-ffmpeg's FFmpeg: runs Debian's ffmpeg (on PATH) as a process with the
 * arguments given and waits for it.
 */
public class FFmpeg {
    private static Process running;
    /**
     * The process cancel() ended last; its run reports 255 even if another run has started since.
     */
    private static Process cancelled;

    /**
     * The command is split on spaces, so no argument of it may hold a space.
     */
    public static ExecuteResult execute(String command) {
        return execute(command.trim().split("\\s+"));
    }

    public static ExecuteResult execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        // No terminal to answer from: ffmpeg reads end of input, so it asks nothing, e.g. it
        // refuses to overwrite an existing output unless the arguments hold -y.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectInput(new File("/dev/null"));
        StringBuilder log = new StringBuilder();
        Process process = null;
        int returnCode = 1;
        try {
            process = builder.start();
            synchronized (FFmpeg.class) {
                running = process;
            }
            // ffmpeg ends its progress lines with '\r'; each becomes a line of the log, and the
            // time after "time=" goes to the statistics callback.
            Reader reader = new InputStreamReader(process.getInputStream());
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                int timeIndex = line.indexOf("time=");
                if (timeIndex >= 0 && line.indexOf("time=N/A") < 0) {
                    Config.reportTime(line.substring(timeIndex + 5).trim().split("\\s+")[0]);
                }
                log.append(line).append('\n');
                line.setLength(0);
            }
            log.append(line);
            returnCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            // Also reached when cancel() ends the process, which closes its output mid-read.
            log.append(e);
        }
        synchronized (FFmpeg.class) {
            if (process != null && cancelled == process) {
                returnCode = 255;
            }
            if (process != null && running == process) {
                running = null;
            }
        }
        return new ExecuteResult(returnCode, log.toString());
    }

    /**
     * Stand-in for mobile-ffmpeg's cancel: ends the ffmpeg process that execute is running.
     */
    public static synchronized void cancel() {
        if (running != null) {
            cancelled = running;
            running.destroy();
        }
    }
}
