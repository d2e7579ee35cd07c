// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): friend (SNS) notice element; the replacement sends none.
package com.tencent;

public class TIMSNSSystemElem extends TIMElem {
    private TIMSNSSystemType subType;

    /**
     * Always null here, since nothing sets it.
     */
    public TIMSNSSystemType getSubType() {
        return subType;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.SNSTips;
    }
}
