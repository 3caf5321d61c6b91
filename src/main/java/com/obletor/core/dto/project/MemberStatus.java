/*
 * Membership states of a project member, plus a check against several states at once.
 */
package com.obletor.core.dto.project;

public enum MemberStatus {
    INVITED,
    ACCEPTED,
    DECLINED,
    NOT_CONNECTED;

    /**
     * Compares by identity; an empty argument list always gives false.
     */
    public boolean isIn(MemberStatus... statuses) {
        for (MemberStatus status : statuses) {
            if (this == status) {
                return true;
            }
        }
        return false;
    }
}
