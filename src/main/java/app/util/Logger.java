package app.util;

public class Logger {

    public String tag = "AppLogger";

    /**
     * The tag is the runtime simple class name, so subclasses report their own name.
     */
    public Logger(Object object) {
        this.tag = object.getClass().getSimpleName();
    }

    // Logging is disabled: the message is ignored.
    public void info(String message) {
    }

    // Logging is disabled: the message is ignored.
    public void debug(String message) {
    }


}
