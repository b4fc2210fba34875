/*
 * Starts the software fixture, registers a package and gets a running VM. Before any test runs,
 * start issues one install, one upload and one command run, each on its own node of that VM. Each
 * test then waits up to WAIT for its own task's outcome and checks the catalogs
 * NetworkServicePVMDriverImpl recorded for that node, looked up by the MD5 digest of the node
 * name. Install and upload outcomes are polled every 200 ms through describeSoftwareStatus. The
 * command run is watched through the response runExec returned. The last test checks that bad
 * requests are refused and that a node with a task under way takes no second one.
 */
package com.misator.ame.installing.software;

import static com.misator.ame.software.service.SoftwareFixture.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misator.ame.TestDatabase;
import com.misator.ame.TestVms;
import com.misator.ame.installing.common.MD5;
import com.misator.ame.installing.itfc.IPackage;
import com.misator.ame.installing.itfc.ISoftware;
import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.model.ProviderType;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.itfc.request.DescribeSoftwareStatusRequest;
import com.misator.ame.installing.itfc.request.InstallSoftwareRequest;
import com.misator.ame.installing.itfc.request.RunexecRequest;
import com.misator.ame.installing.itfc.request.UploadSoftwarePackageRequest;
import com.misator.ame.installing.itfc.response.RunexecResponse;
import com.misator.ame.installing.software.data.impl.InstallInfoDaoImpl;
import com.misator.ame.software.service.SoftwareFixture;
import com.misator.extern.irm.rpool.pvm.service.NetworkServicePVMDriverImpl;
import com.huawei.goku.framework.dao.security.model.MachineAccountPo;

import java.util.Base64;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.wcc.framework.business.service.ServiceProxyFactory;

/**
 * Software installed, uploaded and run on a VM of the resource manager with Puppet, whose pushes
 * the PVM of the VM's VPC runs. Each runs in the background after the call answers; the three
 * start at once, on three nodes of one VM, as the engine runs them side by side.
 */
public class SoftwareImplTest
{
    /** Puppet waits 10 s before each push; a command is pushed, then its script removed. */
    private static final long WAIT = 60000;

    /**
     * One service proxy is shared by every test and by start.
     */
    private static final ISoftware SOFTWARE = ServiceProxyFactory.lookup(ISoftware.class);

    private static String vmId;

    private static String vmIp;

    private static String softwareId;

    /**
     * Kept from start so that commandRunsOnTheNode can watch the same response object fill in.
     */
    private static RunexecResponse ran;

    @BeforeClass
    public static void start() throws Exception
    {
        SoftwareFixture.start();
        // Points the property at a "manifests" folder next to the upload folder.
        System.setProperty("puppet_configfile_path", new java.io.File(SoftwareFixture.upload.getParentFile(),
                "manifests").getPath());
        System.setProperty("machine.account.aes.key", Base64.getEncoder().encodeToString(new byte[16]));
        MachineAccountPo account = new MachineAccountPo();
        account.setId("vmuser-1");
        account.setUserName("vmuser");
        account.setPassword("secret");
        new InstallInfoDaoImpl().saveVMUserAccount(account);
        // tasks left from before the start take no place among the 10 that may run at once
        TestDatabase.sql("insert into tbl_install_info (nodeid, softwareid, softwarestatus, installedtime)"
                + " select 'node-stale-' || n, 'sw-stale', 'INSTALLING', '1' from generate_series(1, 10) n");
        // Every request in this class uses this one VM's ID and IP.
        TestVms vm = TestVms.running("app-software", "software", "vdc-software");
        vmId = vm.id;
        vmIp = vm.ip;
        // A null ID lets the service choose the ID. All three tasks and the validation test use
        // this package.
        softwareId = ServiceProxyFactory.lookup(IPackage.class).registerSoftwarePackage(file("app-1.0.rpm"), null)
                .getSoftwareID();

        // The call only starts the install and answers 0. The outcome is read later through the
        // node's status.
        assertEquals(0, SOFTWARE.installSoftware(install("node-install")).getResult());
        UploadSoftwarePackageRequest upload = new UploadSoftwarePackageRequest();
        upload.setNodeID("node-upload");
        upload.setNodeIP(vmIp);
        upload.setOSType(OsType.Linux);
        upload.setVmInstanceId(vmId);
        upload.setSoftwareID(softwareId);
        // This is the destination folder. The package keeps its file name there, as the check for
        // "/opt/packages/app-1.0.rpm" shows.
        upload.setDestPath("/opt/packages");
        assertEquals(0, SOFTWARE.uploadSoftwarePackage(upload).getResult());
        // The arguments are node ID, node IP, OS type, command, two null values, 60, and the VM
        // ID.
        ran = SOFTWARE.runExec(new RunexecRequest("node-exec", vmIp, OsType.Linux, "echo ready", null, null, 60, vmId));
    }

    @Test
    public void installedPackageIsReported() throws Exception
    {
        waitForStatus("node-install", SoftwareStatus.INSTALLSUCCESS);
        String catalog = catalogs("node-install").get(0);
        assertTrue(catalog, catalog.contains("source => \"puppet:///ame/" + softwareId + "/app-1.0.rpm\""));
        assertTrue(catalog, catalog.contains("\"" + softwareId + "\":\n        ensure => \"installed\""));
    }

    @Test
    public void uploadedPackageIsReported() throws Exception
    {
        waitForStatus("node-upload", SoftwareStatus.UPLOADSUCCESS);
        String catalog = catalogs("node-upload").get(0);
        // The upload catalog names ftps as the transfer and the full destination path of the file.
        assertTrue(catalog, catalog.contains("ftps"));
        assertTrue(catalog, catalog.contains("path => \"/opt/packages/app-1.0.rpm\""));
    }

    @Test
    public void commandRunsOnTheNode() throws Exception
    {
        // the call answers at once; the same response is filled in when the command has run
        long end = System.currentTimeMillis() + WAIT;
        // The error message stays null until the background run ends, so it serves as the signal
        // that the run is over.
        while (ran.getErrMsg() == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
        }
        assertTrue("the command did not end", ran.getErrMsg() != null);
        assertEquals(0, ran.getResult());
        // the script is run, then removed
        List<String> catalogs = catalogs("node-exec");
        // Exactly two catalogs are expected: the first runs the script and the second removes it.
        // The script name is built from the MD5 digest of the node name plus "_exec.sh".
        assertEquals(2, catalogs.size());
        String script = "/tmp/ame-upload/" + MD5.digest("node-exec") + "_exec.sh";
        assertTrue(catalogs.get(0), catalogs.get(0).contains("command => \"/bin/bash " + script + "\""));
        assertTrue(catalogs.get(1), catalogs.get(1).contains("command => \"/bin/rm -rf " + script + "\""));
    }

    @Test
    public void requestsAreCheckedBeforeAnythingRuns() throws Exception
    {
        InstallSoftwareRequest request = install("node-checked");
        request.setSoftwareID("no-such-package");
        // Each request breaks one thing, and each gets its own result code: an unknown software
        // ID, a three-part IP, a null OS type, a blank command, or an upload with no VM ID or
        // destination path.
        assertEquals(10401005, SOFTWARE.installSoftware(request).getResult());
        request = install("node-checked");
        request.setNodeIP("127.0.1");
        assertEquals(10401010, SOFTWARE.installSoftware(request).getResult());
        request = install("node-checked");
        request.setOSType(null);
        assertEquals(10401022, SOFTWARE.installSoftware(request).getResult());
        assertEquals(10401014, SOFTWARE.runExec(new RunexecRequest("node-checked", vmIp, OsType.Linux, " ", null,
                null, 60, vmId)).getResult());
        UploadSoftwarePackageRequest upload = new UploadSoftwarePackageRequest();
        upload.setNodeID("node-checked");
        upload.setNodeIP(vmIp);
        upload.setOSType(OsType.Linux);
        upload.setSoftwareID(softwareId);
        assertEquals(10401012, SOFTWARE.uploadSoftwarePackage(upload).getResult());

        // a node takes one task at a time
        assertEquals(0, SOFTWARE.installSoftware(install("node-busy")).getResult());
        // The first install on node-busy is still under way when the second arrives, so the second
        // gets 10402008.
        assertEquals(10402008, SOFTWARE.installSoftware(install("node-busy")).getResult());
    }

    private static List<String> catalogs(String nodeName)
    {
        // The driver keys the catalogs it applies by the MD5 digest of the node name, not by the
        // name itself.
        return NetworkServicePVMDriverImpl.appliedCatalogs(MD5.digest(nodeName));
    }

    /**
     * Builds a valid rpm install request for the shared VM and package. Tests change one field of
     * it at a time.
     */
    private static InstallSoftwareRequest install(String nodeId)
    {
        InstallSoftwareRequest request = new InstallSoftwareRequest();
        request.setNodeID(nodeId);
        request.setNodeIP(vmIp);
        request.setOSType(OsType.Linux);
        request.setVmInstanceId(vmId);
        request.setSoftwareID(softwareId);
        request.setProvider(ProviderType.rpm);
        return request;
    }

    private static void waitForStatus(String nodeId, SoftwareStatus expected) throws Exception
    {
        DescribeSoftwareStatusRequest request = new DescribeSoftwareStatusRequest();
        request.setNodeID(nodeId);
        request.setSoftwareID(softwareId);
        IPackage packages = ServiceProxyFactory.lookup(IPackage.class);
        SoftwareStatus status = null;
        long end = System.currentTimeMillis() + WAIT;
        // status starts as null, so the loop polls at least once. On timeout, assertEquals reports
        // the last status seen.
        while (status != expected && System.currentTimeMillis() < end)
        {
            Thread.sleep(200);
            status = packages.describeSoftwareStatus(request).getSwStatus();
        }
        assertEquals(expected, status);
    }
}
