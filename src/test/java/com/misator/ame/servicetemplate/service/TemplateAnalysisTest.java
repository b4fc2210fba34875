/*
 * Checks the template analysis service, looked up through ServiceProxyFactory, by feeding it
 * templates assembled from the JSON fragments below. Each test asserts the result code and, where
 * the failure concerns a VM template, the params naming it. resources() wraps entries in a
 * Resources object. analyse() builds a request for user "1" with an optional list of registered VM
 * template ids. Both turn single quotes into double quotes. All tests share the static service and
 * IrmStore, whose port groups subnet() reconfigures.
 */
package com.misator.ame.servicetemplate.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.misator.ame.TestDatabase;
import com.misator.ame.common.util.CompressHelp;
import com.misator.ame.deployment.itfc.template.model.request.AnalysisTemplateRequest;
import com.misator.ame.deployment.itfc.template.model.response.AnalysisTemplateResponse;
import com.misator.ame.deployment.itfc.template.service.ITemplateAnalysis;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;
import com.misator.extern.irm.rpool.memory.IrmStore;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.business.service.ServiceProxyFactory;

/**
 * The template analysis service as the portal gets it from ServiceProxyFactory, checking service
 * templates against the VM templates of the IRM stand-in (irm.vm.templates).
 */
public class TemplateAnalysisTest
{
    /** A port group resource, the network of the VMs. */
    private static final String NET = "{'Type':'GM::Network','Properties':{'Name':'net','NetworkID':'101'}}";

    /** A VM template with a system and a data volume and one NIC on the port group. */
    private static final String VM = "{'Type':'GM::VmTemplate','Properties':{'Name':'web','CPU':'2','Memory':'2048',"
            + "'OSType':'Linux','ComputerName':'web01','VmTemplateID':'vmtemplate-linux-1',"
            + "'Volumes':[{'Name':'sys','SystemDefault':'true'},{'Name':'data','Size':'20','AllocType':'thin'}],"
            + "'Nics':[{'Name':'nic1','NetworkID':{'Ref':['Net','NetworkID']},'Vlb':'false'}],"
            + "'PostCommands':['echo ready']}}";

    /** A VM made from the template. */
    private static final String INSTANCE = "{'Type':'GM::Instance','Properties':{'Name':'web-1',"
            + "'VmTemplateID':{'Ref':['WebVm','PhysicalID']}}}";

    /**
     * A format string whose %s is the group's Name, so several groups with distinct names can
     * point at the same WebVm.
     */
    private static final String SCALING = "{'Type':'GM::ScalingGroup','Properties':{'Name':'%s','MinSize':1,"
            + "'MaxSize':3,'DesiredCapacity':2,'VmTemplateID':{'Ref':['WebVm','PhysicalID']}}}";

    private static ITemplateAnalysis service;

    @BeforeClass
    public static void start() throws Exception
    {
        // The list is id:name pairs separated by commas. 101 is the NetworkID used by NET, and
        // 9001 to 9003 serve the gateway test.
        System.setProperty("irm.networks", "101:net,9001:pg-9001,9002:pg-9002,9003:pg-9003");
        TestDatabase.create();
        service = ServiceProxyFactory.lookup(ITemplateAnalysis.class);
    }

    @Test
    public void aValidTemplatePasses()
    {
        String template = resources("'Net':" + NET + ",'WebVm':" + VM + ",'Web1':" + INSTANCE);
        // The registered list holds the template's own VmTemplateID, so the registration check
        // passes.
        AnalysisTemplateResponse response = analyse(template, Arrays.asList("vmtemplate-linux-1"), false);
        assertEquals(0, response.getResult());

        // The compressed body is sent as is, with its quotes already turned double by resources().
        // A null registered list is accepted, as it is in most other calls here.
        assertEquals(0, analyse(CompressHelp.compressString(template), null, true).getResult());
    }

    @Test
    public void theRequestAndTheTopLevelAreChecked()
    {
        AnalysisTemplateRequest noUser = new AnalysisTemplateRequest();
        noUser.setTemplateBody(resources("'WebVm':" + VM));
        // The request carries no user id, and 5100001 is returned even though its body is a valid
        // template.
        assertEquals(5100001, service.analysisTemplate(noUser).getResult());
        // An empty body.
        assertEquals(5101021, analyse("", null, false).getResult());
        assertEquals(5101003, analyse("{'Resources':", null, false).getResult());
        // A truncated object and a top-level array get the same code.
        assertEquals(5101003, analyse("[1,2]", null, false).getResult());
        assertEquals(5101026, analyse("{'Parameters':{}}", null, false).getResult());
        // A template without Resources and one with an empty Resources object get the same code.
        assertEquals(5101026, analyse("{'Resources':{}}", null, false).getResult());
        // A network with no VM template.
        assertEquals(5101025, analyse(resources("'Net':" + NET), null, false).getResult());
        // A GM::Disk with empty properties next to an otherwise valid network and VM template.
        assertEquals(5103007, analyse(resources("'Net':" + NET + ",'WebVm':" + VM + ",'Disk':{'Type':'GM::Disk','Properties':{}}"),
                null, false).getResult());
    }

    @Test
    public void theVmTemplateMustExistAndBeRegistered()
    {
        // The replace turns the id into "vmtemplate-gone", which the store does not hold. The
        // params give the VM template's Name property "web", not its key WebVm.
        AnalysisTemplateResponse missing = analyse(
                resources("'Net':" + NET + ",'WebVm':" + VM.replace("linux-1", "gone")), null, false);
        assertEquals(5102737, missing.getResult());
        assertArrayEquals(new String[] {"web"}, missing.getParams());

        // The template exists, but the registered list names only a different id.
        AnalysisTemplateResponse unregistered = analyse(resources("'Net':" + NET + ",'WebVm':" + VM),
                Arrays.asList("vmtemplate-windows-1"), false);
        assertEquals(5102739, unregistered.getResult());
        assertArrayEquals(new String[] {"web"}, unregistered.getParams());
    }

    @Test
    public void theResourcesMustFitTogether()
    {
        String net = "'Net':" + NET + ",";
        assertEquals("names are unique per type", 5102820,
                analyse(resources(net + "'WebVm':" + VM + ",'WebVm2':" + VM), null, false).getResult());
        // Description now refers to Web1, while Web1's VmTemplateID refers back to WebVm, so the
        // references form a cycle.
        String cyclic = VM.replace("'OSType'", "'Description':{'Ref':['Web1','PhysicalID']},'OSType'");
        assertEquals(5101022, analyse(resources(net + "'WebVm':" + cyclic + ",'Web1':" + INSTANCE), null, false)
                .getResult());
        // One scaling group over the VM template passes.
        assertEquals(0, analyse(resources(net + "'WebVm':" + VM + ",'Sg':" + String.format(SCALING, "sg")), null,
                false).getResult());
        // Two groups over the same VM template fail, and the params name that VM template rather
        // than either group.
        AnalysisTemplateResponse twoGroups = analyse(resources(net + "'WebVm':" + VM + ",'Sg':"
                + String.format(SCALING, "sg") + ",'Sg2':" + String.format(SCALING, "sg2")), null, false);
        assertEquals(5101200, twoGroups.getResult());
        assertArrayEquals(new String[] {"web"}, twoGroups.getParams());
        assertEquals("a VM template names its OS", 5100002,
                analyse(resources(net + "'WebVm':" + VM.replace("'OSType':'Linux',", "")), null, false).getResult());
        // A ComputerName made only of digits is refused.
        assertEquals(5101227,
                analyse(resources(net + "'WebVm':" + VM.replace("web01", "12345")), null, false).getResult());
        // substring(1) drops the opening brace of the resources() output, so Parameters and
        // Resources end up in one object. The Parameters part keeps its single quotes until
        // analyse replaces them.
        String hostParameter = "{'Parameters':{'Host':{'Type':'String','Default':'web-7'}},"
                + resources(net + "'WebVm':" + VM.replace("'web01'", "{'Ref':['Parameters','Host']}")).substring(1);
        assertEquals(0, analyse(hostParameter, null, false).getResult());
    }

    @Test
    public void aVmHasOneNicWithTheDefaultGateway() throws Exception
    {
        // Networks 9001 and 9002 become subnets that need the default gateway, and 9003 becomes a
        // subnet that does not.
        subnet(9001, true);
        subnet(9002, true);
        subnet(9003, false);
        // Each network gets its own Name so that the unique-name check does not fire before the
        // gateway check.
        String nets = "'Gw1':" + NET.replace("101", "9001") + ",'Gw2':" + NET.replace("'net'", "'net2'")
                .replace("101", "9002") + ",'Plain':" + NET.replace("'net'", "'net3'").replace("101", "9003") + ",";
        String nics = "'Nics':[{'Name':'nic1','NetworkID':{'Ref':['Gw1','NetworkID']},'Vlb':'false'},"
                + "{'Name':'nic2','NetworkID':{'Ref':['%s','NetworkID']},'Vlb':'false'}]";
        // The VM's one-NIC list is spliced out and replaced with two NICs. The first is on Gw1,
        // and the second takes its network from %s.
        String vm = VM.substring(0, VM.indexOf("'Nics'")) + nics + VM.substring(VM.indexOf(",'PostCommands'"));

        // One gateway NIC plus one on a plain subnet passes. With Gw2 both NICs carry the gateway
        // and the result is 5101102.
        assertEquals(0, analyse(resources(nets + "'WebVm':" + String.format(vm, "Plain")), null, false).getResult());
        AnalysisTemplateResponse twice = analyse(resources(nets + "'WebVm':" + String.format(vm, "Gw2")), null, false);
        assertEquals(5101102, twice.getResult());
        assertArrayEquals(new String[] {"web"}, twice.getParams());
    }

    private static AnalysisTemplateResponse analyse(String body, List<String> registered, boolean compress)
    {
        AnalysisTemplateRequest request = new AnalysisTemplateRequest();
        request.setUserID("1");
        // A compressed body is left as is, since swapping characters in it would corrupt it.
        request.setTemplateBody(compress ? body : body.replace('\'', '"'));
        request.setCompress(compress);
        request.setVmTemplateIDList(registered);
        return service.analysisTemplate(request);
    }

    private static String resources(String entries)
    {
        return ("{'Resources':{" + entries + "}}").replace('\'', '"');
    }

    /** The network of the resource manager takes a subnet, with the default gateway or not. */
    private static void subnet(long networkId, boolean gateway)
    {
        // The port group is changed under IrmStore.LOCK, the lock the other tests hold when
        // reading the store.
        synchronized (IrmStore.LOCK)
        {
            PortGroup portGroup = IrmStore.network(networkId).portGroup;
            portGroup.setType(PortGroup.CreateType.subnet);
            portGroup.setNeedAllotGateway(gateway);
        }
    }
}
