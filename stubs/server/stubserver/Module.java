package stubserver;

/** Stand-in for the app's server: one module = one `<Module>` of /index.php/Api/<Module>/<action>. */
public interface Module {
    /** Handles one action; returns the reply (never null). Unknown action -> Reply.fail("unknown action"). */
    Reply handle(String action, Req req) throws Exception;
}
