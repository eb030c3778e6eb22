/*
 * Part of the stand-in for the app's own backend (see StubServer).
 */
package stubserver;

/** Registers every module's routes on the server. */
final class Modules {
    private Modules() {
    }

    static void registerAll(StubServer s) {
        new SysApi(s);
        new UserApi(s);
        new LoanApi(s);
        new CatalogueApi(s);
        new DataApi(s);
        new CreditReportApi(s);
        new WeChatApi(s);
    }
}
