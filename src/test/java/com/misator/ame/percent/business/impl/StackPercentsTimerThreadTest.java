package com.misator.ame.percent.business.impl;

import static org.junit.Assert.assertEquals;

import com.misator.ame.TestEngine;
import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.constants.PercentType;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.percent.business.model.PercentInfo;
import com.misator.ame.percent.itfc.PercentInnerService;

import org.junit.Test;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * The deployment progress of an application, moved on by the percent timer from the progress of
 * its parts and stored with the application.
 */
public class StackPercentsTimerThreadTest
{
    private static String stored(String stackID)
    {
        return new StackDaoImpl().selectByStackID(stackID).getStackCreatePercent();
    }

    @Test
    public void theProgressOfAPartMovesTheApplicationOn() throws Throwable
    {
        TestEngine.start();
        StackInfo stack = new StackInfo("2026-12-01 10:00:00", null, "p1", "deploying");
        stack.setOrgID("org-1");
        stack.setUserID("1");
        stack.setStackStatus(StackStatus.CREATE_IN_PROGRESS);
        stack.setResourcePic("a.png");
        DaoFactory.getDaoObject(StackDaoImpl.class).insert(stack, "{}");
        // the whole deployment takes 100 s, the VM half of it, and the timer ticks every 10 s
        StackPercentsTimerThread.registerStackPercent("p1",
                new StackPercentMgt("p1", 0, new PercentInfo(PercentType.PERCENT_STACK, 100000)));
        PercentInnerService percents = InternalServiceFactory.newService(PercentInnerService.class);
        percents.registPercent("p1", "vm-a", PercentType.PERCENT_VM_APPLY, 50000);
        // a part of an application the timer does not follow is left alone
        percents.registPercent("p9", "vm-z", PercentType.PERCENT_VM_APPLY, 50000);

        StackPercentsTimerThread timer = new StackPercentsTimerThread("percents", 10000);
        timer.routine();
        assertEquals("10/100", stored("p1"));
        timer.routine();
        assertEquals("20/100", stored("p1"));

        // the VM is done: the rest of its half is added at once
        percents.completePercent("p1", "vm-a");
        timer.routine();
        assertEquals("50/100", stored("p1"));
        timer.routine();
        assertEquals("50/100", stored("p1"));
    }
}
