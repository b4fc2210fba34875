/*
 * Runs TemplateParseImpl.analysis on a template holding a network, a VM template and a scaling
 * group over it, then reads what it left in the StackEnvironment. The VM template yields one
 * ApplyVmRequest whose count is raised by the group. Its per-VM deploy time first sets the stack's
 * time. calcStackDeployTime is then called separately with the parsed resource map, and it adds
 * the group's VMs to that time.
 */
package com.misator.ame.servicetemplate.business.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misator.ame.TestDatabase;
import com.misator.ame.application.business.constants.DeploymentTemplate;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;

import org.junit.Test;

/**
 * The template parse as a stack creation runs it: the checks fill the stack's environment with the
 * VMs to apply for and the deploy time, then the scaling groups add theirs.
 */
public class TemplateParseImplTest
{
    /**
     * Single quotes are swapped for double quotes after concatenation, so no value in this
     * template may contain an apostrophe.
     */
    private static final String TEMPLATE = ("{'Resources':{"
            + "'Net':{'Type':'GM::Network','Properties':{'Name':'net','NetworkID':'101'}},"
            + "'WebVm':{'Type':'GM::VmTemplate','Properties':{'Name':'web','CPU':'2','Memory':'2048','OSType':'Linux',"
            + "'ComputerName':'web01','VmTemplateID':'vmtemplate-linux-1','PostCommands':['echo ready'],"
            + "'Nics':[{'Name':'nic1','NetworkID':{'Ref':['Net','NetworkID']},'Vlb':'false'}]}},"
            + "'Sg':{'Type':'GM::ScalingGroup','Properties':{'Name':'sg','MinSize':2,'MaxSize':5,"
            + "'DesiredCapacity':3,'VmTemplateID':{'Ref':['WebVm','PhysicalID']}}}}}").replace('\'', '"');

    @Test
    public void aScalingGroupSetsTheCountAndTimeOfItsVms() throws Exception
    {
        TestDatabase.create();
        StackEnvironment env = new StackEnvironment();
        env.setStackId("stack-sg");
        env.setUserInfo(new UserInfo("1", "admin"));

        DeploymentTemplate template = TemplateParseImpl.getInstance().analysis(TEMPLATE, env, null);
        assertEquals(1, env.getVmList().size());
        ApplyVmRequest vm = env.getVmList().get(0);
        assertEquals("web", vm.getVmNameList().get(0));
        assertEquals("vmtemplate-linux-1", vm.getVmTelmplateId());
        // With MinSize 2 and DesiredCapacity 3 the count comes out as 3. MaxSize 5 does not enter
        // into it.
        assertEquals("the larger of MinSize and DesiredCapacity", 3, vm.getVmNuber());
        assertEquals(2, vm.getVmCreateSpec().getCpu().getQuantity().intValue());
        // The map is keyed by the resource path "Resources.WebVm", which ties the VM template to
        // the group that uses it.
        assertTrue(env.getVmToSGMap().containsKey("Resources.WebVm"));

        long vmTime = env.getVmPercentMap().get("web").getSumTime();
        assertTrue(vmTime > 0);
        // Before calcStackDeployTime runs, the stack's time is just that of the one VM taken from
        // the template.
        assertEquals(vmTime, env.getStackPercent().getTime());
        TemplateParseImpl.getInstance().calcStackDeployTime(template.getTResMap(), env);
        // Worked through: if one VM took 100, the stack time goes from 100 to 100 + 2 × 100 = 300.
        assertEquals("one VM of the template and MinSize of the group", vmTime * 3, env.getStackPercent().getTime());
    }
}
