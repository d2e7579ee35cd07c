// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): friend (SNS) notice element, made by IMServer.
package com.tencent;

public class TIMSNSSystemElem extends TIMElem {
    private final TIMSNSSystemType subType;

    TIMSNSSystemElem(TIMSNSSystemType subType) {
        this.subType = subType;
    }

    public TIMSNSSystemType getSubType() {
        return subType;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.SNSTips;
    }
}
