/*
 * Response for the ISO creator update; it adds nothing to the inherited Response.
 */
package com.misator.ame.iso.business.model;

import com.misator.ame.common.response.Response;

/**
 * 更新ISO镜像创建者的响应模型
 * 
 */
public class UpdateISOCreatorResponse extends Response {

    private static final long serialVersionUID = -109007050877735365L;

}
