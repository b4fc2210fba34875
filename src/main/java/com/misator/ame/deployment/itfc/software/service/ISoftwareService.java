package com.misator.ame.deployment.itfc.software.service;

import com.misator.ame.deployment.itfc.software.model.request.DescribeSoftwareByConditionRequest;
import com.misator.ame.deployment.itfc.software.model.request.DescribeSoftwareSubfilesRequest;
import com.misator.ame.deployment.itfc.software.model.response.BatchDescribeSoftwareInfoResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeResourcesResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeSoftwareByConditionResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeSoftwareSubfilesResponse;

import java.util.List;

/**
 * Software service: queries over the registered software packages.
 */
public interface ISoftwareService {
    DescribeSoftwareSubfilesResponse describeSubFileNames(DescribeSoftwareSubfilesRequest request);

    /**
     * Checks that a software package is registered and its file is in place; the result code of
     * the response says whether it is.
     */
    DescribeResourcesResponse isSoftwareExist(String softwareID);

    DescribeSoftwareByConditionResponse describeSoftwareByCondition(DescribeSoftwareByConditionRequest request);

    int getSoftwareCount(String softwareStatus, List<String> orgIds);

    BatchDescribeSoftwareInfoResponse batchDescribeSoftware(List<String> softwareIDs);
}
