/*
 * Looks up software resource records and polls a remote package service until an installation
 * finishes. describeCmd goes through the resource manager, while querySoftwareResource reads the
 * software table directly through the DAO. Both look only at the first record returned and reject
 * a status of "Abnormal". describeStatus sleeps and calls softwareStatusDescribe in a loop until
 * the reply is success, failure, too many errors or a timeout. softwareStatusDescribe never
 * throws: it turns bad input and remote failures into a response carrying one of this service's
 * own error codes. The time budget comes from getInstallTimeout, inherited from
 * SoftwareCommonService.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.deployment.itfc.software.model.request.DescribeResourcesRequest;
import com.misator.ame.deployment.itfc.software.model.response.DescribeResourcesResponse;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.itfc.request.DescribeSoftwareStatusRequest;
import com.misator.ame.installing.itfc.response.DescribeSoftwareStatusResponse;
import com.misator.ame.software.business.model.RequestInfo;
import com.misator.ame.software.repository.SoftwareDaoImpl;

import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Describe software.
 *
 */
public class DescribeSoftwareService extends SoftwareCommonService {
    /**
     * ame variables LOGGER
     */
    private AppLogger LOGGER = AppLogger.getInstance(DescribeSoftwareService.class);

    /**
     * Describe software function.
     *
     * @param softwareID   SoftwareID
     * @param softwareName The software name
     * @param userID       UserID
     * @param userRole     The role of the user
     * @param check        The flag of whether we need to check
     * @return The resource describe
     * @throws StackException
     */
    public Resource describeCmd(String softwareID, String softwareName, String userID, String userRole, boolean check)
            throws StackException {
        // The request carries the caller's user ID, role and resource ID, and only the first
        // returned record is examined below.
        DescribeResourcesResponse dRes = null;
        DescribeResourcesRequest req = new DescribeResourcesRequest(userID, userRole);
        req.setResourceID(softwareID);
        try {
            // Any exception from the resource manager, checked or not, is logged and rethrown as
            // StackException 5100003 with the cause kept.
            dRes = ResourceManager.getInstance().describeResources(req);
        } catch (Exception e) {
            LOGGER.error("DescribeResources call exception");
            throw new StackException(5100003, "DescribeResources call exception", e);
        }
        // A null response is an error, but a null or empty resource list is not: the method then
        // returns null, and callers must handle that.
        if (null == dRes) {
            LOGGER.error("DescribeResources return null");
            throw new StackException(5100003, "DescribeResources return null");
        } else if (null == dRes.getResources() || dRes.getResources().isEmpty()) {
            // Unregistered IDs return null instead of throwing; the log text says this also
            // happens while an application template is being validated.
            LOGGER.error("SoftwareID not registered or current operation is validation apptemplate. id={}", softwareID);
            return null;
        } else {
            Resource resource = dRes.getResources().get(0);
            // Only the exact string "Abnormal" is rejected; any other status, including null,
            // passes and the resource is returned.
            if ("Abnormal".equals(resource.getResourceStatus())) {
                LOGGER.error("resource.getResourceStatus is Abnormal, resource = {}", resource);
                // check picks the error. true gives 5103012 with message parameters {"",
                // softwareName}; false gives 5102729, the same code querySoftwareResource and the
                // 10401005 status mapping use.
                if (check) {
                    throw new StackException(5103012, new String[]{"", softwareName},
                            "resource.getResourceStatus is Abnormal");
                } else {
                    throw new StackException(5102729, "SoftwareID not register");
                }
            }
            return resource;
        }
    }

    /**
     * Query software resource
     *
     * @param reqInfo    Request Info
     * @return Resource
     * @throws StackException stackexception
     */
    public Resource querySoftwareResource(RequestInfo reqInfo, String softwareID) throws StackException {
        // Prepare the describe request
        DescribeResourcesRequest softwareDescReq = new DescribeResourcesRequest(reqInfo.getUserID(),
                reqInfo.getUserRole());
        // reqInfo must be non-null here, since its user ID and role are read to build the request.
        softwareDescReq.setResourceID(softwareID);

        // query the software from the database
        SoftwareDaoImpl softwareDbAccess = (SoftwareDaoImpl) DaoFactory.getDaoObject(SoftwareDaoImpl.class);
        List<Resource> softwareInfos = softwareDbAccess.select(softwareDescReq, false);
        // Here an empty result is an error (5100003, with no message), where describeCmd would
        // return null.
        if (softwareInfos == null || softwareInfos.isEmpty()) {
            LOGGER.error("[AME]querySoftwareResource: softwareInfo null or empty. softwareID={}", softwareID);
            throw new StackException(5100003);
        }

        // As in describeCmd, only the first record is checked, and an "Abnormal" status maps to
        // 5102729.
        Resource resource = softwareInfos.get(0);
        if ("Abnormal".equals(resource.getResourceStatus())) {
            LOGGER.error("[AME]querySoftwareResource: resource.getResourceStatus is Abnormal, resource = {}", resource);
            throw new StackException(5102729, "SoftwareID not register");
        }
        return resource;
    }

    /**
     * Describe the software status.
     *
     * @param nodeID     NodeID
     * @param softwareID SoftwareID
     * @throws StackException Stackexception.
     */
    public void describeStatus(String nodeID, String softwareID) throws StackException {
        // number of 20-second polls before timeout
        long runTimes = getInstallTimeout() / 20000L;
        // runTimes is the poll budget. With a 600000 ms timeout it starts at 30 and drops after
        // every poll, and an INSTALLING reply times out only once it is below zero: on the 31st
        // poll, about 620 s in. A timeout under 20000 ms gives 0, so the first INSTALLING reply
        // already times out. failTimes counts failed polls since the last INSTALLING reply.
        int failTimes = 0;
        DescribeSoftwareStatusResponse response = null;
        while (true) {
            try {
                // The wait comes before every poll, including the first, so success is seen 20 s
                // in at the earliest. An interrupt is logged and ends the wait.
                Thread.sleep(20000L);
            } catch (InterruptedException e) {
                LOGGER.error("Thread stopped by Interrupted", e);
                // Restoring the interrupt flag lets callers further up still see that the thread
                // was interrupted after the StackException is thrown.
                Thread.currentThread().interrupt();
                throw new StackException(5100003, "Install describeStatus interrupted", e);
            }
            response = softwareStatusDescribe(nodeID, softwareID);
            // Failed polls also use up the budget, but the timeout is only checked after an
            // INSTALLING reply.
            runTimes--;
            if (0 != response.getResult()) {
                // The fourth failed poll since the last INSTALLING reply ends the wait; the first
                // three just poll again after the next sleep.
                failTimes++;
                // need retry
                if (failTimes > 3) {
                    LOGGER.error("Install describeStatus failed {}", softwareID);
                    // The thrown code is the result already mapped by softwareStatusDescribe:
                    // 5100001, 5100003, 5102729 or 5102750.
                    throw new StackException(response.getResult(), "Install describeStatus failed");
                }
                continue;
            }
            // Any status other than INSTALLING or INSTALLSUCCESS, including null, counts as a
            // failed install and throws 5102750 at once.
            if (SoftwareStatus.INSTALLING.equals(response.getSwStatus())) {
                // timeout
                if (0 > runTimes) {
                    LOGGER.error("Install timeout {}", softwareID);
                    throw new StackException(5102751, "Install timeout");
                }
                failTimes = 0;
                continue;
            } else if (SoftwareStatus.INSTALLSUCCESS.equals(response.getSwStatus())) {
                // Success is the only normal exit from the loop; every other exit is an exception.
                break;
            } else {
                LOGGER.error("Install failed {}", softwareID);
                throw new StackException(5102750, "Install failed");
            }
        }
    }

    /**
     * Describe software status
     *
     * @param nodeID     NodeID
     * @param softwareID SoftwareID
     * @return Software status
     */
    protected DescribeSoftwareStatusResponse softwareStatusDescribe(String nodeID, String softwareID) {
        // Problems are reported through the result code of the returned response rather than
        // thrown, and describeStatus reads that code.
        LOGGER.debug("DescribeSoftwareStatus start, nodeID {}, softwareID {}", new Object[]{nodeID, softwareID});
        DescribeSoftwareStatusResponse response = new DescribeSoftwareStatusResponse();
        // Blank IDs give 5100001 without any remote call, and softwareID is checked before nodeID.
        if (StringHelper.isNullOrEmpty(softwareID)) {
            LOGGER.error("Install describeSoftwareStatus missing softwareID is {}", softwareID);
            response.setResult(5100001);
            return response;
        }
        if (StringHelper.isNullOrEmpty(nodeID)) {
            LOGGER.error("Install describeSoftwareStatus missing nodeID is {}", nodeID);
            response.setResult(5100001);
            return response;
        }
        DescribeSoftwareStatusRequest request = new DescribeSoftwareStatusRequest();
        // IDs are trimmed before sending, though the log lines below use the untrimmed softwareID.
        request.setNodeID(nodeID.trim());
        request.setSoftwareID(softwareID.trim());
        try {
            // An exception or a null reply becomes a fresh response with 5100003, so it carries no
            // software status.
            response = RemoteInstFactory.getPackageInst().describeSoftwareStatus(request);
        } catch (Exception e) {
            LOGGER.error("Install describeSoftwareStatus call exception, softwareID = {}", softwareID);
            response = new DescribeSoftwareStatusResponse();
            response.setResult(5100003);
            return response;
        }
        if (null == response) {
            LOGGER.error("Install describeSoftware return is null, softwareID = {}", softwareID);
            response = new DescribeSoftwareStatusResponse();
            response.setResult(5100003);
            return response;
        }
        if (0 != response.getResult()) {
            LOGGER.error("Install describeSoftware softwareid {}, install errorCode {}",
                    new Object[]{softwareID, response.getResult()});
            // The remote code 10401005 is mapped to 5102729 and every other non-zero code to
            // 5102750, so callers only see this service's own codes.
            if (10401005 == response.getResult()) {
                response.setResult(5102729);
                return response;
            }
            response.setResult(5102750);
            return response;
        }
        // A result of 0 passes the remote response through unchanged, with its software status for
        // the caller to inspect.
        return response;
    }

}
