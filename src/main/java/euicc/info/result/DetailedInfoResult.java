package euicc.info.result;

import com.miui.euicc.core.model.DetailedEuiccInfo;

/**
 * The eUICC's detailed info (EUICCInfo2) as DetailedInfoLoader answers it, with the EID known when
 * it was asked for.
 */
public class DetailedInfoResult {
    private final String eid;
    private final DetailedEuiccInfo info;

    public DetailedInfoResult(String eid, DetailedEuiccInfo info) {
        this.eid = eid;
        this.info = info;
    }

    public DetailedEuiccInfo getInfo() {
        return info;
    }
}
