/*
 * Serves two internal requests on ISO images, changing an image's creator and handling a user's
 * removal, both through the one ISODBAccessor held by the instance. Failures are reported as
 * numeric result codes on the response instead of being thrown, and 0 means success. updateCreator
 * validates the request, looks the image up by id and only then updates it, so an unknown id gives
 * 5410005 rather than an update that touches no row. removeUser delegates to the accessor and maps
 * a returned count of -1 to 5100007.
 */
package com.misator.ame.iso.service;

import com.misator.ame.common.exceptions.ISOException;
import com.misator.ame.deployment.itfc.software.model.request.RemoveUserRequest;
import com.misator.ame.deployment.itfc.software.model.response.RemoveUserResponse;
import com.misator.ame.iso.business.model.UpdateISOCreatorRequest;
import com.misator.ame.iso.business.model.UpdateISOCreatorResponse;
import com.misator.ame.iso.itfc.IISOInnerService;
import com.misator.ame.iso.model.ISOInfo;
import com.misator.ame.iso.repository.db.ISODBAccessor;

import java.util.List;

import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.access.operator.DBOperatorException;

/**
 * ISO镜像内部接口服务实现
 */
public class ISOInnerServiceImpl extends ISODefaultImpl implements IISOInnerService {
    private final AppLogger LOGGER = AppLogger.getInstance(ISOInnerServiceImpl.class);

    private final ISODBAccessor dbAccessor = new ISODBAccessor();

    @Override
    public UpdateISOCreatorResponse updateCreator(UpdateISOCreatorRequest request) {
        LOGGER.debug("updateCreator enter. request is {}", request);
        UpdateISOCreatorResponse response = new UpdateISOCreatorResponse();
        if (request == null) {
            LOGGER.error("request parameter is null.");
            response.setResult(5100001);
            return response;
        } else if (!request.check()) {
            LOGGER.error("request parameter is error. request is {}", request);
            response.setResult(5100001);
            return response;
        }

        List<ISOInfo> isoInfos = null;
        //根据id查询数据库
        ISOInfo iso = new ISOInfo(request.getIsoId(), null);
        try {
            // A database error during the lookup yields 5100007, the same code used when the
            // update itself fails.
            isoInfos = dbAccessor.query(null, iso);
        } catch (DBOperatorException e) {
            LOGGER.error("queryISO db error.", e);
            response.setResult(5100007);
            return response;
        }

        // A null or empty result means no image matched the id, so the creator update is never
        // attempted.
        if (isoInfos == null || isoInfos.isEmpty()) {
            LOGGER.error("isoInfos is null.");
            response.setResult(5410005);
            return response;
        }

        try {
            dbAccessor.updateCreator(request.getIsoId(), request.getNewUser());
        } catch (DBOperatorException e) {
            LOGGER.error("updateCreator DBOperatorException error.", e);
            response.setResult(5100007);
            return response;
        } catch (ISOException e) {
            LOGGER.error("updateCreator ISOException error.", e);
            response.setResult(e.getErrorCode());
            return response;
        }
        // Result 0 is set only after the update call returns without throwing.
        response.setResult(0);
        LOGGER.debug("queryISO leave, response={}", response);

        return response;
    }

    @Override
    public RemoveUserResponse removeUser(RemoveUserRequest request) {
        LOGGER.debug("ISO:removeUser start, request is {}", request);
        // Unlike updateCreator, a null request returns null rather than a response with an error
        // code, so callers must check for null.
        if (null == request) {
            LOGGER.debug("ISO:removeUser request is null");
            return null;
        }

        int count = dbAccessor.removeUser(request);
        RemoveUserResponse response = new RemoveUserResponse();
        // -1 is the only count treated as a database failure; any other count, including 0 rows
        // changed, gives result 0.
        if (-1 == count) {
            LOGGER.error("ISO:removeUser DBOperatorException");
            response.setResult(5100007);
            return response;
        }
        response.setResult(0);
        LOGGER.debug("ISO:removeUser end");
        return response;
    }
}
