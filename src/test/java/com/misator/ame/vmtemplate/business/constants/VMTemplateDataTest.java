/*
 * Checks how VMTemplateData reads a VM template's JSON properties. Each case edits the PROPERTIES
 * text by string replacement and turns it into JSON with json(). The constructor itself rejects
 * bad NICs, volumes and post commands by throwing StackException. checkAttrValid rejects bad
 * names, descriptions, computer names and commands. getVmCreateSpecFromVmTemplate turns accepted
 * data into a VmCreateSpec. The refused helper builds the data only, while checkRefused also calls
 * checkAttrValid.
 */
package com.misator.ame.vmtemplate.business.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misator.ame.TestDatabase;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.vlb.model.VLBListener;
import com.huawei.goku.driver.virtualres.business.datastore.constant.DataStoreConstants;
import com.huawei.goku.driver.virtualres.business.vm.model.Disk;
import com.misator.extern.irm.rpool.vm.model.VmCreateSpec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * A VM template's properties as VM creation reads them: the rules they must keep, and the VM
 * creation spec made from them.
 */
public class VMTemplateDataTest
{
    /**
     * The NIC object is kept whole so that cases can repeat it or swap it out as text. Its Vlb
     * value 'lb-1' is the key the first test puts in the listener map.
     */
    private static final String NIC = "{'Name':'nic1','NetworkID':'pg-101','Vlb':'lb-1'}";

    /**
     * String.replace changes every occurrence, so each piece of text that a case replaces must
     * appear only where that case means it. The volumes are one SystemDefault volume and two sized
     * ones.
     */
    private static final String PROPERTIES = "{'Name':'web','CPU':'2','Memory':'2048','OSType':'Linux',"
            + "'ComputerName':'web01','VmTemplateID':'vmtemplate-linux-1','UpdateMode':'manual',"
            + "'Volumes':[{'Name':'sys','SystemDefault':'true'},"
            + "{'Name':'data','Size':'20','AllocType':'thin','AffectBySnapshot':'false','MediaType':'SAN-SSD'},"
            + "{'Name':'logs','Size':'5','AllocType':'other'}],"
            + "'Nics':[" + NIC + "],'PostCommands':['echo ready']}";

    @Test
    public void theSpecOfAVmComesFromItsTemplate() throws Exception
    {
        // The port group row maps the NetworkID 'pg-101' to the instance '101', which the spec's
        // NIC is expected to carry.
        TestDatabase.create();
        try (Connection conn = DriverManager.getConnection(TestDatabase.URL, "ame", "ame");
                Statement statement = conn.createStatement())
        {
            statement.execute("insert into ame_portgroup (portgroupid, portgroupinstanceid, portgroupname) "
                    + "values ('pg-101', '101', 'net')");
        }
        List<VLBListener> listeners = Collections.singletonList(new VLBListener());
        // The third argument maps the Vlb value 'lb-1' to listeners, and the first NIC bind info
        // is expected to hold that same list.
        VMTemplateData data = new VMTemplateData(json(PROPERTIES), null, Collections.singletonMap("lb-1", listeners));
        // The base fixture must pass checkAttrValid, so each case in checkRefused can fail only
        // through its one change.
        data.checkAttrValid();
        // The main NIC is expected as "DefaultNic", not as the NIC's own name 'nic1'.
        assertEquals("DefaultNic", data.getMainNic());
        // An UpdateMode of 'manual' is expected to turn auto update off.
        assertFalse(data.getAutoUpdate());
        assertEquals(listeners, data.getNicBindInfos().get(0).getVlbListenerlist());

        VmCreateSpec spec = data.getVmCreateSpecFromVmTemplate(data);
        assertEquals(2, spec.getCpu().getQuantity().intValue());
        assertEquals(2048, spec.getMemory().getQuantityMB().intValue());
        // Three volumes go in and two disks come out, because the SystemDefault volume 'sys' is
        // left out. Index 0 is 'data' and index 1 is 'logs'.
        assertEquals("the system disk is not added", 2, spec.getAddUserDisks().size());
        Disk dataDisk = spec.getAddUserDisks().get(0);
        assertEquals(20, dataDisk.getQuantityGB().intValue());
        assertEquals("thin", dataDisk.getAllocType());
        // AffectBySnapshot 'false' is expected to give an independent disk.
        assertTrue(dataDisk.isIndepDisk());
        assertEquals(DataStoreConstants.MediaType.SAN_SSD, dataDisk.getMediaType());
        // The 'logs' volume has AllocType 'other', which is expected to come out as "thick".
        assertEquals("thick", spec.getAddUserDisks().get(1).getAllocType());
        assertEquals("the port group's instance", "101", spec.getNics().get(0).getNetworkid());

        // Only Memory becomes '2 GB' here, yet construction succeeds and both the CPU and memory
        // quantities are expected to read 0, even though CPU is still '2'.
        VMTemplateData badNumbers = new VMTemplateData(json(PROPERTIES.replace("'2048'", "'2 GB'")), null, null);
        assertEquals(0, badNumbers.getCpuQuantity());
        assertEquals(0, badNumbers.getMemQuantity());
    }

    @Test
    public void theNicsAndVolumesMustBeValid()
    {
        // Renaming the key leaves the template with no Nics entry at all.
        refused(5102718, PROPERTIES.replace("'Nics'", "'Cards'"));
        // No NICs and nine NICs (next case) are refused with the same code, while the one NIC of
        // the fixture is accepted.
        refused(5102706, PROPERTIES.replace("'Nics':[" + NIC + "]", "'Nics':[]"));
        refused(5102706, PROPERTIES.replace(NIC, String.join(",", Collections.nCopies(9, NIC))));
        // This adds a second NIC whose Vlb is 'false' beside one bound to 'lb-1'.
        refused(5102708, PROPERTIES.replace(NIC, NIC + "," + NIC.replace("lb-1", "false")));
        // Two differently named NICs that both have Vlb 'true' are refused.
        refused(5102770, PROPERTIES.replace(NIC, NIC.replace("lb-1", "true") + ","
                + NIC.replace("nic1", "nic2").replace("lb-1", "true")));
        refused(5102711, PROPERTIES.replace(",'Vlb':'lb-1'", ""));
        refused(5102735, PROPERTIES.replace("'NetworkID':'pg-101',", ""));
        // An empty NetworkID gives the same code as a missing one.
        refused(5102735, PROPERTIES.replace("'pg-101'", "''"));

        String volume = "{'Name':'v','Size':'1'}";
        // Seven more one-GB volumes on top of the fixture's three make ten.
        refused(5102705, PROPERTIES.replace("'Volumes':[", "'Volumes':["
                + String.join(",", Collections.nCopies(7, volume)) + ","));
        refused(5102734, PROPERTIES.replace("'Name':'logs'", "'Name':'sys'"));
        // A size of 20.5 is refused; sizes must be whole numbers.
        refused(5102707, PROPERTIES.replace("'Size':'20'", "'Size':'20.5'"));
        refused(5102713, PROPERTIES.replace("'Name':'logs'", "'Name':'" + "l".repeat(257) + "'"));
        // The template Name is removed. The NIC and volume names stay, since they do not match
        // this text.
        refused(5100002, PROPERTIES.replace("'Name':'web',", ""));
        refused(5102714, PROPERTIES.replace("['echo ready']", "[" + String.join(",",
                Collections.nCopies(51, "'echo'")) + "]"));
    }

    @Test
    public void theNamesAndCommandsMustBeValid() throws Exception
    {
        // These cases may fail in either the constructor or checkAttrValid, because checkRefused
        // catches both steps.
        checkRefused(5102715, PROPERTIES.replace("'Name':'web'", "'Name':'web/1'"));
        checkRefused(5102716, PROPERTIES.replace("'OSType'", "'Description':'" + "d".repeat(1025) + "','OSType'"));
        // A computer name with an underscore and one made only of digits are both refused with the
        // same code.
        checkRefused(5101227, PROPERTIES.replace("web01", "web_01"));
        checkRefused(5101227, PROPERTIES.replace("web01", "1234"));
        // A post command of 1025 characters gives the same code as a missing template Name.
        checkRefused(5100002, PROPERTIES.replace("'echo ready'", "'" + "e".repeat(1025) + "'"));
    }

    /**
     * fail() throws AssertionError, not StackException, so an accepted input is not swallowed by
     * the catch below.
     */
    private static void refused(int code, String properties)
    {
        try
        {
            new VMTemplateData(json(properties), null, null);
            fail("accepted " + properties);
        }
        catch (StackException e)
        {
            assertEquals(properties, code, e.getErrorCode());
        }
    }

    private static void checkRefused(int code, String properties) throws StackException
    {
        try
        {
            new VMTemplateData(json(properties), null, null).checkAttrValid();
            fail("accepted " + properties);
        }
        catch (StackException e)
        {
            assertEquals(properties, code, e.getErrorCode());
        }
    }

    private static JSONObject json(String properties)
    {
        // Single quotes keep the fixtures readable. Each one becomes a double quote before
        // json-lib parses the text, so no fixture value can hold an apostrophe.
        return JSONObject.fromObject(properties.replace('\'', '"'));
    }
}
