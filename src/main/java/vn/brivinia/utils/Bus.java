/*
 * Every get call returns the same Otto bus, created once when the class loads.
 */
package vn.brivinia.utils;

/**
 * Holds the one Otto bus the whole process posts to and registers on.
 */
public final class Bus {

    private static final com.squareup.otto.Bus BUS = new com.squareup.otto.Bus();

    private Bus() {
    }

    public static com.squareup.otto.Bus get() {
        return BUS;
    }
}
