/*
 * Carries a message string for an account-locked notification; the message is set once and only
 * read back.
 */
package vn.brivinia.mytvsmartbox.event;

public class EventAccountLocked {
    private String message;

    public EventAccountLocked(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
