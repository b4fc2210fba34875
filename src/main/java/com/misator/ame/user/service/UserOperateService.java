package com.misator.ame.user.service;

import com.misator.ame.deployment.itfc.user.IUserOperate;

/**
 * 用户操作接口实现。
 *
 */
public class UserOperateService implements IUserOperate {

}
