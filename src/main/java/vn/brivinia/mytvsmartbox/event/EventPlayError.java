/*
 * Empty marker object; only its type carries meaning to receivers.
 */
package vn.brivinia.mytvsmartbox.event;

public class EventPlayError {

    public EventPlayError() {}
}
