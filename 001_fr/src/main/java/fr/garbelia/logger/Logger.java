/*
 * Thin wrapper that forwards each call to a log4j logger obtained by class or by name. The
 * constructor is private, so instances come only from the static factories. Every method but one
 * forwards unchanged; that one error overload formats its message with MessageFormat first.
 */
package fr.garbelia.logger;

/**
 * The plug-in's logger, named after a class or a category, over log4j.
 */
public final class Logger {
    private final org.apache.log4j.Logger logger;

    private Logger(org.apache.log4j.Logger _logger) {
        logger = _logger;
    }

    /**
     * Each call creates a new wrapper, though log4j returns the same underlying logger for the
     * same name.
     */
    public static Logger getLogger(Class<?> _class) {
        return new Logger(org.apache.log4j.Logger.getLogger(_class));
    }

    public static Logger getLogger(String _name) {
        return new Logger(org.apache.log4j.Logger.getLogger(_name));
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(Object _message) {
        logger.debug(_message);
    }

    public void debug(Object _message, Throwable _throwable) {
        logger.debug(_message, _throwable);
    }

    public void info(Object _message) {
        logger.info(_message);
    }

    public void info(Object _message, Throwable _throwable) {
        logger.info(_message, _throwable);
    }

    public void warn(Object _message) {
        logger.warn(_message);
    }

    public void warn(Object _message, Throwable _throwable) {
        logger.warn(_message, _throwable);
    }

    public void error(Object _message) {
        logger.error(_message);
    }

    public void error(Object _message, Throwable _throwable) {
        logger.error(_message, _throwable);
    }

    /**
     * The message, with each {n} placeholder replaced by the argument n.
     */
    public void error(String _message, Throwable _throwable, Object... _arguments) {
        // For example, "Cannot load {0}" with argument "x.xml" logs "Cannot load x.xml".
        // MessageFormat treats single quotes as escape marks, so a lone quote in the message is
        // dropped.
        logger.error(java.text.MessageFormat.format(_message, _arguments), _throwable);
    }

    public void fatal(Object _message) {
        logger.fatal(_message);
    }
}
