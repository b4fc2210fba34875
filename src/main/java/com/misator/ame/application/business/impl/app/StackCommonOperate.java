/*
 * Base class for the stack operation classes. It gives each subclass instance the stack and
 * stack-resource-relation DAOs from DaoFactory, a create-order query that turns database errors
 * into null, and helpers that pass error codes and messages to ErrorMsgHelper.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.response.Response;
import com.misator.ame.common.util.ErrorMsgHelper;

import java.util.List;
import java.util.Map;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;
import org.wcc.framework.persistence.dao.DaoFactory;

public abstract class StackCommonOperate {
    private static final AppLogger LOGGER = AppLogger.getInstance(StackCommonOperate.class);

    /**
     * Final instance fields, looked up each time a subclass object is built; callers such as the
     * reboot code create these objects with new per call.
     */
    protected final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

    protected final StackResourceRelationDaoImpl STACK_RESOURCE_RELATION_DAO = (StackResourceRelationDaoImpl) DaoFactory
            .getDaoObject(StackResourceRelationDaoImpl.class);

    /**
     * A database error is logged and returned as null. The reboot callers treat null as "skip
     * this stack".
     */
    protected List<Map<String, String>> getCreateOrder(String stackID) {
        List<Map<String, String>> createOrder = null;
        try {
            // The grouped order is returned unchanged and may itself be null, which callers cannot
            // tell apart from a database failure.
            createOrder = STACK_RESOURCE_RELATION_DAO.groupByOrder(stackID);
        } catch (DBOperatorException e) {
            LOGGER.error("Failed to query create order of stack " + stackID, e);
            return null;
        }
        return createOrder;
    }

    /**
     * 设置错误码和相应的错误信息
     * 
     * @param response
     *            响应对象
     * @param retCode
     *            错误码
     */
    public void setResponse(Response response, int retCode) {
        // Both setResponse overloads only delegate, and their parameter orders differ: response
        // first here, error code first below.
        ErrorMsgHelper.setErrorMsg(retCode, response);
    }

    /**
     * 设置错误码和相应的错误信息
     * 
     * @param errorCode
     * @param response
     *            响应对象
     * @param params
     *            错误信息参数
     */
    public void setResponse(int errorCode, Response response, String[] params) {
        ErrorMsgHelper.setErrorMsg(errorCode, response, params);
    }

    public Map<String, String> convertErrMsg(Map<String, String> errMsg, String[] params) {
        // Delegates to ErrorMsgHelper.covertErrMsg and returns whatever map it produces.
        return ErrorMsgHelper.covertErrMsg(errMsg, params);
    }
}
