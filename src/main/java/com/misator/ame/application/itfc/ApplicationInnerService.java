package com.misator.ame.application.itfc;

import com.misator.ame.deployment.itfc.stack.service.IApplicationService;

/**
 * 
 * 应用内部的一些工具类服务
 * 
 */
public interface ApplicationInnerService extends IApplicationService {
}
