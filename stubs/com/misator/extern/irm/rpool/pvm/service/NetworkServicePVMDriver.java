// Stand-in for the infrastructure resource manager (another server): its PVM driver, which works
// through the PVM (the command runner) of a VPC: it tests whether a node can be reached,
// authenticates nodes, creates and removes files on the PVM and runs commands there as tasks that
// are queried for their output.
package com.misator.extern.irm.rpool.pvm.service;

import com.misator.extern.irm.rpool.pvm.model.request.PVMAuthenticateReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMConnectIPPortReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMCreateFileReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMQueryAsyncTaskReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMRemoveFileReq;
import com.misator.extern.irm.rpool.pvm.model.request.PVMRunCmdReq;
import com.misator.extern.irm.rpool.pvm.model.response.PVMAuthenticateResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMConnectIPPortResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMCreateFileResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMQueryAsyncTaskResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMRemoveFileResp;
import com.misator.extern.irm.rpool.pvm.model.response.PVMRunCmdResp;
import com.huawei.goku.common.localirm.exception.ResourceOperationException;

/**
 * The PVM driver of the infrastructure resource manager.
 */
public interface NetworkServicePVMDriver
{
    PVMConnectIPPortResp pvmConnectIPPort(PVMConnectIPPortReq request) throws ResourceOperationException;

    PVMAuthenticateResp pvmAuthenticate(PVMAuthenticateReq request) throws ResourceOperationException;

    PVMCreateFileResp pvmCreateFile(PVMCreateFileReq request) throws ResourceOperationException;

    PVMRemoveFileResp pvmRemoveFile(PVMRemoveFileReq request) throws ResourceOperationException;

    PVMRunCmdResp pvmRunCmd(PVMRunCmdReq request) throws ResourceOperationException;

    PVMQueryAsyncTaskResp pvmQueryAsyncTask(PVMQueryAsyncTaskReq request) throws ResourceOperationException;
}
