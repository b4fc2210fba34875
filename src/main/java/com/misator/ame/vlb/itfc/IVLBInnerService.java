/*
 * Declares the internal VLB service contract for binding and unbinding a VM IP on a listener,
 * batch lookup of stored bind records, and conversion of bind info into database beans.
 */
package com.misator.ame.vlb.itfc;

import com.misator.ame.abstraction.app.itfc.ICloudResource;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.vlb.model.IpBindVlbInfo;
import com.misator.ame.vlb.model.NicBindVlbInfo;
import com.misator.ame.vlb.repository.db.model.IPBindInfoBean;
import com.misator.ame.vlb.service.IVLBService;

import java.util.List;

/**
 * Joins the VLB service methods with the cloud resource contract into one internal interface.
 */
public interface IVLBInnerService extends IVLBService, ICloudResource {
    /**
     * Undoes a binding identified by VM id, listener id and VM IP.
     */
    public void unBindIpFromVLB(String vmId, String listenerID, String vmIP) throws StackException;

    /** 绑定VLB时 ，填入参数 **/
    public void bindIpToVLB(String vmId, String listenerID, String vmIP, List<NicBindVlbInfo> ips) throws StackException;

    /** 批量查询 **/
    public List<IPBindInfoBean> batchSelectIpBindInfo(List<IPBindInfoBean> ipBindList);

    /** 转换 **/
    List<IPBindInfoBean> convertIpBindToDbbean(String vmId, List<IpBindVlbInfo> ipList, String listenerID);

}
