// Stand-in for the application framework: marks a service method whose database work the host
// runs in one transaction, committed when the method returns and rolled back when it throws or
// calls ServiceMethodTransactionRollback.rollbackByHand().
package org.wcc.framework.business.common.tst;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ServiceMethodWithTransaction
{
}
