package com.talviren.search;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An OutputStream that logs each line written to it as one record of the given logger and level.
 */
public class LoggingOutputStream extends ByteArrayOutputStream {

    private final Logger logger;
    private final Level level;

    public LoggingOutputStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    /**
     * Logs each whole line written since the last flush; a line not yet ended waits for its end.
     */
    @Override
    public synchronized void flush() {
        String text = toString(Charset.defaultCharset());
        int end = text.lastIndexOf('\n');
        if (end < 0) {
            return;
        }
        reset();
        byte[] rest = text.substring(end + 1).getBytes(Charset.defaultCharset());
        write(rest, 0, rest.length);
        for (String line : text.substring(0, end + 1).split("\r?\n")) {
            logger.log(level, line);
        }
    }
}
