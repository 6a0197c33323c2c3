package com.alvevo.international.global;

/**
 * The app-wide state the list adapters are given, one for the process; like GlobalConfig's hooks,
 * this build keeps nothing in it.
 */
public final class GlobalState {

    private static final GlobalState INSTANCE = new GlobalState();

    private GlobalState() {
    }

    public static GlobalState get() {
        return INSTANCE;
    }
}
