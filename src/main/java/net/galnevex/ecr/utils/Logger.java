package net.galnevex.ecr.utils;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Holds the java.util.logging logger that RequestManager writes its Request/Response lines to.
 * Setlogfile adds a file at the given path that receives those lines too.
 */
public class Logger {

    private static Logger INSTANCE = new Logger();
    private java.util.logging.Logger logger;
    private FileHandler fileHandler;

    private Logger() {
        logger = java.util.logging.Logger.getLogger("net.galnevex.ecr");
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public java.util.logging.Logger getLogger() {
        return logger;
    }

    /**
     * The file is appended to, one message a line; a later call moves the log to the new path.
     */
    public synchronized void Setlogfile(String filePath) {
        try {
            FileHandler handler = new FileHandler(filePath, true);
            handler.setEncoding("UTF-8");
            handler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    return record.getMessage() + System.lineSeparator();
                }
            });
            if (fileHandler != null) {
                logger.removeHandler(fileHandler);
                fileHandler.close();
            }
            fileHandler = handler;
            logger.addHandler(fileHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
