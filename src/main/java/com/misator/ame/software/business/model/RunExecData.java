/*
 * Holds what is needed to run one command on a node and converts it into a RunexecRequest for the
 * install service. Values enter through the constructors; only the VM instance ID also has a
 * setter. toRunexecRequest copies the fields into a new request.
 */
package com.misator.ame.software.business.model;

import com.misator.ame.installing.itfc.model.OsType;
import com.misator.ame.installing.itfc.request.RunexecRequest;

/**
 * 执行命令数据
 */
public class RunExecData {

    private String nodeID;
    private String nodeIP;
    private String command;
    private String path;
    private OsType eOsType;
    //vm云主机实例ID
    private String vmInstanceId;

    /**
     * Leaves all fields null, so toRunexecRequest then passes null node, OS type, command and path
     * into the request constructor.
     */
    public RunExecData() {

    }

    /**
     * 构造函数.
     *
     * @param nodeID  节点ID
     * @param nodeIP  节点IP
     * @param eOsType 操作系统类型
     */
    public RunExecData(String nodeID, String nodeIP, OsType eOsType) {
        this.nodeID = nodeID;
        this.nodeIP = nodeIP;
        this.eOsType = eOsType;
    }

    public RunExecData(String nodeID, String nodeIP, OsType eOsType, String path, String command) {
        this.nodeID = nodeID;
        this.nodeIP = nodeIP;
        this.eOsType = eOsType;
        this.path = path;
        this.command = command;
    }

    public RunExecData(String nodeID, String nodeIP, OsType eOsType, String path, String command, String vmInstanceId) {
        this.nodeID = nodeID;
        this.nodeIP = nodeIP;
        this.eOsType = eOsType;
        this.path = path;
        this.command = command;
        this.vmInstanceId = vmInstanceId;
    }

    /**
     * 转换成安装服务请求
     *
     * @param timeout	指定超时时间
     * @return 安装服务请求
     */
    public RunexecRequest toRunexecRequest(int timeout) {
        // The timeout argument is divided by 1000 with integer division before being passed on, so
        // 90500 becomes 90 and any value below 1000 becomes 0. Null is passed in the argument slot
        // between command and path.
        return new RunexecRequest(nodeID, nodeIP, eOsType, command, null, path, timeout / 1000, vmInstanceId);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RunExecData [nodeID=");
        builder.append(nodeID);
        builder.append(", nodeIP=");
        builder.append(nodeIP);
        builder.append(", command=");
        builder.append(command);
        builder.append(", path=");
        builder.append(path);
        builder.append(", eOsType=");
        builder.append(eOsType);
        builder.append("]");
        return builder.toString();
    }

    public String getVmInstanceId() {
        return vmInstanceId;
    }

    public void setVmInstanceId(String vmInstanceId) {
        this.vmInstanceId = vmInstanceId;
    }
}
