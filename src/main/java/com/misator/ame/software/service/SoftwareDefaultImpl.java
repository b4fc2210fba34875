/*
 * Implements ISoftwareService by forwarding each call, with its arguments unchanged, to the
 * SoftwareService singleton and returning the result directly. It holds no state and checks no
 * input, so null ids, lists or requests reach SoftwareService as given. SoftwareInnerServiceImpl
 * extends this class and inherits these query methods.
 */
package com.misator.ame.software.service;

import com.misator.ame.deployment.itfc.software.model.request.DescribeSoftwareByConditionRequest;
import com.misator.ame.deployment.itfc.software.model.request.DescribeSoftwareSubfilesRequest;
import com.misator.ame.deployment.itfc.software.model.response.BatchDescribeSoftwareInfoResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeResourcesResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeSoftwareByConditionResponse;
import com.misator.ame.deployment.itfc.software.model.response.DescribeSoftwareSubfilesResponse;
import com.misator.ame.deployment.itfc.software.service.ISoftwareService;
import com.misator.ame.software.business.impl.SoftwareService;

import java.util.List;

public class SoftwareDefaultImpl implements ISoftwareService{

	@Override
	public DescribeSoftwareSubfilesResponse describeSubFileNames(DescribeSoftwareSubfilesRequest request) {
		return SoftwareService.getInstance().describeSubFileNames(request);
	}

	/**
	 * The existence check returns a DescribeResourcesResponse rather than a boolean, so callers
	 * read the outcome from that response.
	 */
	@Override
	public DescribeResourcesResponse isSoftwareExist(String softwareID) {
		return SoftwareService.getInstance().isSoftwareExist(softwareID);
	}

	@Override
	public DescribeSoftwareByConditionResponse describeSoftwareByCondition(DescribeSoftwareByConditionRequest request) {
		return SoftwareService.getInstance().describeSoftwareByCondition(request);
	}

	/**
	 * The status filter and the org id list both pass through untouched, and the count comes back
	 * as an int.
	 */
	@Override
	public int getSoftwareCount(String softwareStatus, List<String> orgIds) {
		return SoftwareService.getInstance().getSoftwareCount(softwareStatus, orgIds);
	}

	@Override
	public BatchDescribeSoftwareInfoResponse batchDescribeSoftware(List<String> softwareIDs) {
		return SoftwareService.getInstance().batchDescribeSoftware(softwareIDs);
	}

}
