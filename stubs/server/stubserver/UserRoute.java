/*
 * Part of the stand-in for the app's own backend (see StubServer).
 */
package stubserver;

/**
 * A route for a logged-in user: a bad userid/temppass answers errorCode 9996; else the call is handled
 * while holding the module's lock (the module's test helpers read its state from other threads).
 */
abstract class UserRoute implements StubServer.Route {
    private final StubServer s;
    private final Object lock;

    UserRoute(StubServer s, Object lock) {
        this.s = s;
        this.lock = lock;
    }

    abstract Object handle(StubServer.Call c, State.User u) throws Exception;

    public Object handle(StubServer.Call c) throws Exception {
        State.User u = s.state.userFor(c);
        if (u == null) {
            return StubServer.fail("9996", "登录已过期，请重新登录");
        }
        synchronized (lock) {
            return handle(c, u);
        }
    }
}
