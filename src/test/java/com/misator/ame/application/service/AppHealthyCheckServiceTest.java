/*
 * Runs single health check cycles against a started engine and one VM, and reads the alarms held
 * by FaultServiceStub. An application is created on that VM and checked three times: while the VM
 * runs, after it is stopped and after it is started again. The raised alarms must be empty, then
 * exactly this application's alarm, then empty again.
 */
package com.misator.ame.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misator.ame.ServiceCall;
import com.misator.ame.TestEngine;
import com.misator.ame.TestVms;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.extern.irm.rpool.vm.model.request.StartVmRequest;
import com.misator.extern.irm.rpool.vm.model.request.StopVmRequest;
import com.huawei.goku.fm.FaultServiceStub;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The periodic health check raises an alarm at the fault service for an application in alarm and
 * clears it once the application is well again.
 */
public class AppHealthyCheckServiceTest
{
    @Test
    public void anUnhealthyApplicationIsAlarmedUntilItRecovers() throws Throwable
    {
        TestEngine.start();
        List<String> vms = TestVms.apply(1);
        String rid = TestVms.describe(vms.get(0)).getRid();
        ServiceCall created = ServiceCall.post("IApplicationService", "createCustomizeApp", "{'userID':'1',"
                + "'appName':'checked','orgID':'org-1','vpcId':'vpc-1','resourcePic':'a.png',"
                + "'vmList':[{'vmRid':'3$" + rid + "','vmName':'n','order':1}]}");
        // The expected alarm key joins Application, the new application's id and a fixed suffix.
        String alarm = "Application/" + created.at("/appId") + "/9223";

        // routine() is called directly, so each check runs exactly when the test asks for it.
        AppHealthyCheckService check = new AppHealthyCheckService("check", 0);
        check.routine();
        assertTrue(FaultServiceStub.raised().isEmpty());

        StopVmRequest stop = new StopVmRequest();
        stop.setVmIds(vms);
        // The VM is stopped through the resource manager's VM service, not the application
        // service, and the next check must notice that on its own.
        RemoteInstFactory.getVMServiceInst().stopVm(stop);
        check.routine();
        assertEquals(Arrays.asList(alarm), List.copyOf(FaultServiceStub.raised()));

        StartVmRequest start = new StartVmRequest();
        start.setVmIds(vms);
        RemoteInstFactory.getVMServiceInst().startVm(start);
        check.routine();
        assertTrue(FaultServiceStub.raised().isEmpty());
    }
}
