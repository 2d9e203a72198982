/*
 * A mutable pair of error code and message with plain accessors. They start as 0 and null.
 */
package speech.recognize.result;

public class ErrorInfo {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
