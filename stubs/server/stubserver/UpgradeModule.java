package stubserver;

import java.util.List;
import java.util.Map;

/** Stand-in for the app's server: Upgrade (the latest app version; the app offers an update when its code is higher). */
public final class UpgradeModule implements Module {
    @Override
    public Reply handle(String action, Req q) throws Exception {
        List<Map<String, Object>> versions = State.get().table("version");
        if (!action.equals("upgrade")) return Reply.fail("unknown action");
        return versions.isEmpty() ? Reply.fail("暂无版本信息") : Reply.ok(versions.get(versions.size() - 1));
    }
}
