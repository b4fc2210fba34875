/*
 * Names the stack to delete, with force and safe-mode flags and an optional stack type, on top of
 * the user ID and role passed to Request. The five-argument constructor chains to the
 * three-argument one. check tests only the stack ID.
 */
package com.misator.ame.deployment.itfc.stack.model.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.types.StackType;

/**
 * Deletes a stack, forced or not, in safe mode or not.
 */
public class DeleteStackRequest extends Request {
    private static final long serialVersionUID = 313859899782409288L;

    private String stackID;

    private boolean forceDelete;

    private boolean safeMode;

    /**
     * Stays null unless setAppType is called, because no constructor sets it.
     */
    private StackType appType;

    public DeleteStackRequest() {
    }

    public DeleteStackRequest(String userID, String userRole, String stackID) {
        super(userID, userRole);
        this.stackID = stackID;
    }

    public DeleteStackRequest(String userID, String userRole, String stackID, boolean forceDelete,
            boolean safeMode) {
        // Delegating keeps the setting of user, role and stack ID in one place; the two flags are
        // then assigned on top.
        this(userID, userRole, stackID);
        this.forceDelete = forceDelete;
        this.safeMode = safeMode;
    }

    public String getStackID() {
        return stackID;
    }

    public boolean isForceDelete() {
        return forceDelete;
    }

    public void setForceDelete(boolean forceDelete) {
        this.forceDelete = forceDelete;
    }

    public void setSafeMode(boolean safeMode) {
        this.safeMode = safeMode;
    }

    public StackType getAppType() {
        return appType;
    }

    public void setAppType(StackType appType) {
        this.appType = appType;
    }

    public boolean getSafeMode() {
        return safeMode;
    }

    /**
     * Whether the request names the stack to delete.
     */
    public boolean check() {
        // Passes only when StringHelper.isNullOrEmpty rejects stackID. The force and safe-mode
        // flags and the stack type are not checked.
        return !StringHelper.isNullOrEmpty(stackID);
    }
}
