package com.misator.ame.software.itfc;

import com.misator.ame.deployment.itfc.software.service.IResourceService;

/**
 * 软件包 内部处理接口
 */
public interface IResourceInnerService extends IResourceService {
    /**
     * start监测软件包 软件包删除判断
     *
     * @param req req
     */
    void startResourceValid(String req);
}
