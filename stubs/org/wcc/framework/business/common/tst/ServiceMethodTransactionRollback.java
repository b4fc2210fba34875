// Stand-in for the application framework: lets a service method roll back its transaction.
package org.wcc.framework.business.common.tst;

import org.wcc.framework.persistence.access.base.DataSourceManager;

public final class ServiceMethodTransactionRollback
{
    private ServiceMethodTransactionRollback()
    {
    }

    /**
     * the running transaction is rolled back instead of committed when the method ends
     */
    public static void rollbackByHand()
    {
        DataSourceManager.setRollbackOnly();
    }
}
