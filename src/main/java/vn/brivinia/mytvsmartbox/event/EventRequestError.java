/*
 * Pairs a RetrofitError with a Class value chosen by the sender, so receivers can tell errors
 * apart by that class.
 */
package vn.brivinia.mytvsmartbox.event;

import retrofit.RetrofitError;

public class EventRequestError {

    private Class type;
    private RetrofitError error;

    public EventRequestError(Class type, RetrofitError error) {
        this.type = type;
        this.error = error;
    }

    public RetrofitError getError() {
        return error;
    }

    public Class getType() {
        return type;
    }
}
