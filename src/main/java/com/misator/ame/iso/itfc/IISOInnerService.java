package com.misator.ame.iso.itfc;

import com.misator.ame.deployment.itfc.software.model.request.RemoveUserRequest;
import com.misator.ame.deployment.itfc.software.model.response.RemoveUserResponse;
import com.misator.ame.iso.business.model.UpdateISOCreatorRequest;
import com.misator.ame.iso.business.model.UpdateISOCreatorResponse;
import com.misator.ame.iso.service.IISOService;

/**
 * ISO对内服务的定义
 * 
 */
public interface IISOInnerService extends IISOService{
    
    /**
     * 更新ISO创建者
     * 
     * @param request
     */
    UpdateISOCreatorResponse updateCreator(UpdateISOCreatorRequest request);
    
    /**
     * 用户删除，用户资源的清理
     * 
     * @param request
     */
    RemoveUserResponse removeUser(RemoveUserRequest request);
}
