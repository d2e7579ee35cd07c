// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): group notice element, made by IMServer.
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {
    private final TIMGroupSystemElemType subtype;
    private final String groupId;
    private final String opUser;
    private final byte[] userData;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype, String groupId, String opUser, byte[] userData) {
        this.subtype = subtype;
        this.groupId = groupId;
        this.opUser = opUser;
        this.userData = userData == null ? new byte[0] : userData;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getOpUser() {
        return opUser;
    }

    /**
     * Always empty in this stub, unlike the SDK, which gives the reason the operator gave.
     */
    public String getOpReason() {
        return "";
    }

    public byte[] getUserData() {
        return userData;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
