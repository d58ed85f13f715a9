package garteto;

/**
 * Unchecked failure of a service call: a message fit for display and a detail for the log.
 */
public final class ApiException extends RuntimeException {
    public final String detail;

    public ApiException(String displayMessage, String detail) {
        // The display text becomes getMessage(), while detail stays apart in its own field.
        super(displayMessage);
        this.detail = detail;
    }
}
