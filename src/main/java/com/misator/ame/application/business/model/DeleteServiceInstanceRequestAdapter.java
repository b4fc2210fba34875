/*
 * Extends the deployment layer's delete request with a force-delete flag, filling the inherited
 * user and instance fields through the superclass constructor and setters.
 */
package com.misator.ame.application.business.model;

import com.misator.ame.deployment.itfc.stack.model.request.DeleteServiceInstanceRequest;

public class DeleteServiceInstanceRequestAdapter extends DeleteServiceInstanceRequest {

    private static final long serialVersionUID = -6507381853112931250L;

    private boolean forceDelete = false;

    public DeleteServiceInstanceRequestAdapter(String userID, String userType, String userRole,
        String instanceNum, boolean forceDelete) {
        super(userID);
        super.setUserType(userType);
        super.setUserRole(userRole);
        super.setInstanceNum(instanceNum);
        // The flag is kept only in this subclass, and this assignment always replaces its false
        // initializer.
        this.forceDelete = forceDelete;
    }

    /**
     * 
     * @return boolean 对象
     */
    public boolean isForceDelete() {
        return forceDelete;
    }
}
