/*
 * Asks for software to be installed on several VMs as one task. On top of the Request user fields,
 * it carries a list of per-VM install infos, a type flag and a task ID. check() is the validity
 * test: it needs a non-empty user ID and a non-empty install list.
 */
package com.misator.ame.vmadapter.itfc.request;

import com.misator.ame.common.request.Request;
import com.misator.ame.vmadapter.itfc.model.BatchInstallInfos;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Request to install software packages on several VMs as one task.
 */
public class BatchInstallSoftwareRequest extends Request {

    private static final long serialVersionUID = 3850687153512180133L;

    private List<BatchInstallInfos> installInfoList;

    private String typeFlag;

    /**
     * Stays -1 until a task ID is set.
     */
    private long taskID = -1L;

    public BatchInstallSoftwareRequest() {
    }

    public List<BatchInstallInfos> getInstallInfoList() {
        return installInfoList;
    }

    public void setInstallInfoList(List<BatchInstallInfos> installInfoList) {
        this.installInfoList = installInfoList;
    }

    public String getTypeFlag() {
        return typeFlag;
    }

    public void setTypeFlag(String typeFlag) {
        this.typeFlag = typeFlag;
    }

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    /**
     * The user ID and at least one VM must be given.
     *
     * @return true when the request is valid
     */
    public boolean check() {
        // StringUtils.isEmpty treats null and "" alike, so either kind of user ID fails, as does a
        // null or empty list. Example: user "u1" with one install entry passes, and user "u1" with
        // an empty list fails.
        return !StringUtils.isEmpty(getUserID()) && installInfoList != null && !installInfoList.isEmpty();
    }

    @Override
    public String toString() {
        return "BatchInstallSoftwareRequest [installInfoList=" + installInfoList + ", typeFlag=" + typeFlag
                + ", taskID=" + taskID + ", " + super.toString() + "]";
    }
}
