/*
 * Serves monitoring data for a stack: it validates a request, loads the stack record by id,
 * fetches the stack's VMs from the VM adapter by stack name, then asks the remote VM service for
 * either current metric values per VM or historical series that are averaged per timestamp across
 * VMs. getStackCapabilityInspect and getStackCurrentInspect report failures by throwing
 * StackException. getStackMonitorInspect instead catches those failures and fills one response
 * with instance info, current values and averaged series, setting result code 0 whenever the stack
 * record was found. Health status comes from comparing the adapter's VMs with the VM resource ids
 * recorded for the stack in the database. Metric and period enums are mapped one-to-one between
 * the application's types and the remote service's types, and unmapped values become null.
 */
package com.misator.ame.application.business.impl.app;

import com.misator.ame.application.repository.StackDaoImpl;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.deployment.itfc.stack.model.data.InstanceInfo;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppInspectInfo;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppInspectPeriod;
import com.misator.ame.deployment.itfc.stack.model.data.QueryAppMetriName;
import com.misator.ame.deployment.itfc.stack.model.data.StackInfo;
import com.misator.ame.deployment.itfc.stack.model.data.VmInfoInStack;
import com.misator.ame.deployment.itfc.stack.model.request.QueryAppCurrentInspectRequest;
import com.misator.ame.deployment.itfc.stack.model.request.QueryAppInspectRequest;
import com.misator.ame.deployment.itfc.stack.model.response.DescribeAppMonitorInfoResponse;
import com.misator.ame.deployment.itfc.stack.model.types.StackStatus;
import com.misator.ame.software.business.impl.RemoteInstFactory;
import com.misator.ame.vmadapter.itfc.model.VmInfoIrm;
import com.misator.ame.vmadapter.itfc.request.DescribeVmInfoByStackOrVdcRequest;
import com.misator.ame.vmadapter.itfc.response.DescribeVmInfoByStackOrVdcResponse;
import com.misator.ame.vminstance.service.VmInstanceInnerServiceImpl;
import com.misator.extern.irm.rpool.vm.model.request.QueryInspectRequest;
import com.huawei.goku.driver.virtualres.business.vm.model.QueryInspectInfo;
import com.huawei.goku.driver.virtualres.business.vm.model.QueryInspectPeriod;
import com.huawei.goku.driver.virtualres.business.vm.model.QueryMetriName;
import com.huawei.goku.driver.virtualres.business.vm.model.VmStatus;
import com.huawei.goku.driver.virtualres.business.vm.model.request.QueryVmInspectRequest;
import com.huawei.goku.driver.virtualres.business.vm.model.response.QueryInscpectResponce;
import com.huawei.goku.driver.virtualres.business.vm.model.response.QueryVmInspectResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

/**
 * Holds no per-request state; its only fields are the logger and two DAO instances that DaoFactory
 * supplies when the object is created, so one instance can serve successive calls.
 */
public class StackInspectImpl {
	/**
	 * Entry type set on every historical query built in getVmCapabilityInspectInfoInStack.
	 */
	private static final String ENTRYTYPE_VM = "vm";
	
	/**
	 * 日志接口
	 */
	private final AppLogger LOGGER = AppLogger.getInstance(StackInspectImpl.class);

	/**
	 * StackDao
	 */
	private final StackDaoImpl STACK_DAO = (StackDaoImpl) DaoFactory.getDaoObject(StackDaoImpl.class);

	/**
	 * StackResourceRelationDao
	 */
	private final StackResourceRelationDaoImpl STACK_RESOURCE_RELATION_DAO = (StackResourceRelationDaoImpl) DaoFactory.getDaoObject(StackResourceRelationDaoImpl.class);
	
	/**
	 * json中时间的key
	 */
	private static final String PERFORMANCE_METRIC_KEY_TIME = "time";

	/**
	 * json中值的key
	 */
	private static final String PERFORMANCE_METRIC_KEY_VALUE = "value";
	
	/**
	 * get stack capability inspect
	 * @param request capability inspect request
	 * @return capability inspect info
	 * @throws StackException stack exception
	 */
	public List<QueryAppInspectInfo> getStackCapabilityInspect(QueryAppInspectRequest request) throws StackException {
		LOGGER.debug("Enter getStackCapabilityInspect, request is :{}", request);
		
		// check request is valid
		checkRequestValid(request);
		
		// The request's instance number is used as the stack id for the database lookup.
		String stackId = request.getInstanceNum();
		
		// get stackInfo by stackId
		StackInfo stackInfo = STACK_DAO.selectByStackID(stackId);
		// A missing stack fails with 5102001 before any remote call is made.
		if (null == stackInfo) {
			LOGGER.error("getStackCapabilityInspect failed, stack is not exist, stackId is :{}", stackId);
			throw new StackException(5102001, "stack is not exist.");
		}
		
		// get vmInfos by stackName
		List<VmInfoIrm> vmInfosInStack = getVmInfosInStack(stackInfo.getStackName());
		
		// get stack capability inspect info
		List<QueryAppInspectInfo> queryResult = getVmsCapabilityInspect(vmInfosInStack, request);
		
		// The result holds one entry per distinct requested metric; it is empty when the stack has
		// no VMs with ids.
		LOGGER.debug("Leave getStackCapabilityInspect, queryResult is :{}", queryResult);
		
		return queryResult;
	}

	/**
	 * get vms capability inspect
	 * @param vmInfosInStack vm list in stack
	 * @param request capability inspect request
	 * @return capability inspect info
	 * @throws StackException stack exception
	 */
	public List<QueryAppInspectInfo> getVmsCapabilityInspect(List<VmInfoIrm> vmInfosInStack, 
			QueryAppInspectRequest request) throws StackException {
		
		// Builds the historical-series result for the given VMs; shared by
		// getStackCapabilityInspect and getStackMonitorInspect. vmInfosInStack must be non-null,
		// because the loop below dereferences it.
		List<QueryAppInspectInfo> queryResult = new ArrayList<QueryAppInspectInfo>();
		// Only non-null VMs with a non-empty id take part; the ids are sent to the remote service
		// as a single list per metric.
		List<String> vmIds = new ArrayList<String>();
		for (VmInfoIrm vm : vmInfosInStack) {
			if (null == vm || StringUtils.isEmpty(vm.getId())) {
				continue;
			}
			vmIds.add(vm.getId());
		}
		// With no usable ids the method returns an empty list without any remote call, so no
		// metric entries appear at all (getVmsCurrentInspect instead returns an empty list under
		// each metric key).
		if (vmIds.isEmpty()) {
			LOGGER.debug("no vms to query capability inspect");
			return queryResult;
		}
		Map<QueryAppMetriName, Map<String,QueryInspectInfo>> vmsInspectInfoMap 
			= new HashMap<QueryAppMetriName, Map<String,QueryInspectInfo>>();
		// One remote call per metric; a metric listed twice is queried twice, and the second
		// result replaces the first under the same map key.
		for (QueryAppMetriName metric : request.getMetricId()) {
			vmsInspectInfoMap.put(metric, getVmCapabilityInspectInfoInStack(vmIds, metric, request));
		}
		// The HashMap does not keep request order, so the metric order in the returned list is
		// unspecified.
		queryResult = convert2AppInspectInfo(vmsInspectInfoMap);

		return queryResult;
	}

	/**
	 * convert IRM query result to ame query result
	 * @param vmsInspectInfoMap vm inspect info
	 * @return ame query result
	 */
	private List<QueryAppInspectInfo> convert2AppInspectInfo(
			Map<QueryAppMetriName, Map<String, QueryInspectInfo>> vmsInspectInfoMap) {
		
		// Turns the per-metric, per-VM series into one averaged series per metric.
		LOGGER.debug("Enter convert2AppInspectInfo, vmsInspectInfoMap is :{}", vmsInspectInfoMap);
		List<QueryAppInspectInfo> appInspectInfos = new ArrayList<QueryAppInspectInfo>();
		QueryAppInspectInfo appInspectInfo = null;
		List<Map<String, String>> appInspect = null;
		for (Map.Entry<QueryAppMetriName, Map<String,QueryInspectInfo>> entry : vmsInspectInfoMap.entrySet()) {
			appInspectInfo = new QueryAppInspectInfo();
			appInspectInfo.setMetricName(entry.getKey());
			// A metric whose remote call returned a null map still yields an entry, with an empty
			// value list, so every queried metric stays visible to the caller.
			if (null == entry.getValue()) {
				appInspectInfo.setMetricValue(new ArrayList<Map<String,String>>());
				appInspectInfos.add(appInspectInfo);
				continue;
			}
			appInspect = computeAverageVmsInspect(entry.getValue());
			appInspectInfo.setMetricValue(appInspect);
			appInspectInfos.add(appInspectInfo);
		}
		LOGGER.debug("Leave convert2AppInspectInfo, appInspectInfos is :{}", appInspectInfos);
		return appInspectInfos;
	}

	/**
	 * calculate average value of all vms
	 * @param vmsInspectInfos all vms inspect info
	 * @return average value of all vms
	 */
	private List<Map<String, String>> computeAverageVmsInspect(Map<String, QueryInspectInfo> vmsInspectInfos) {
		// Averages a metric across VMs at each timestamp and returns time/value maps ordered by
		// time.
		LOGGER.debug("Enter computeAverageVmsInspect, vmsInspectInfos is :{}", vmsInspectInfos);
		List<Map<String, String>> appInspect = new ArrayList<Map<String, String>>();
		
		// Compute average value of all vms
		Map<String, Double> timesValue = new HashMap<String, Double>();
		// timesValue keeps the running sum of values at each time; timesVmNum counts how many VMs
		// contributed a numeric value at that time. Both are filled by addToTimesValue.
		Map<String, Double> timesVmNum = new HashMap<String, Double>();
		List<Map<String, String>> vmInspectValue = null;
		QueryInspectInfo vmInspectInfo = null;
		for (Map.Entry<String, QueryInspectInfo> vmInfo : vmsInspectInfos.entrySet()) {
			// Entries whose VM id key is empty, or whose info or value list is null, add nothing
			// to either map.
			if (null == vmInfo || StringUtils.isEmpty(vmInfo.getKey())) {
				continue;
			}
			vmInspectInfo = vmInfo.getValue();
			if (null == vmInspectInfo) {
				continue;
			}
			vmInspectValue = vmInspectInfo.getMetricValue();
			if (null == vmInspectValue) {
				continue;
			}
			addToTimesValue(vmInspectValue, timesValue, timesVmNum);
		}
		
		// convert time value to List
		Set<String> allTimes = timesValue.keySet();
		// Times are sorted as strings, so the output is chronological only when the remote service
		// uses a fixed-width, most-significant-first time format.
		List<String> allTimesList = new ArrayList<String>();
		for (String time : allTimes) {
			allTimesList.add(time);
		}
		Collections.sort(allTimesList);
		
		// fill result to appInspect by time order
		Map<String, String> appInspectValue = null;
		double inspectValue = 0.0;
		Double vmNum = null;
		for (String time : allTimesList) {
			appInspectValue = new HashMap<String, String>();
			inspectValue = timesValue.get(time);
			vmNum = timesVmNum.get(time);
			// Example: VMs report "40" and "60" at time T, so the sum is 100.0 and the count 2.0,
			// and the output value is "50.0". If every VM reported an empty value at T, the sum is
			// 0.0 and no count exists, so the value is null.
			if (null != vmNum && 0.0 != vmNum) {
				appInspectValue.put(PERFORMANCE_METRIC_KEY_TIME, time);
				appInspectValue.put(PERFORMANCE_METRIC_KEY_VALUE, String.valueOf(inspectValue/vmNum));
			}
			else {
				// The time is written in both branches, so a timestamp with no counted VM still
				// appears in the series, with a null value.
				appInspectValue.put(PERFORMANCE_METRIC_KEY_TIME, time);
				appInspectValue.put(PERFORMANCE_METRIC_KEY_VALUE, null);
			}
			appInspect.add(appInspectValue);
		}
		
		LOGGER.debug("Leave computeAverageVmsInspect, appInspect is :{}", appInspect);
		
		return appInspect;
	}

	/**
	 * calculate value of all vms
	 * @param vmInspectValue one vm inspect info
	 * @param timesValue result
	 * @param timesVmNum result
	 */
	private void addToTimesValue(List<Map<String, String>> vmInspectValue,
			Map<String, Double> timesValue, Map<String, Double> timesVmNum) {
		
		// Merges one VM's series into the shared sum and count maps.
		Double timeInspectValue = null;
		for (Map<String,String> timeWithValue : vmInspectValue) {
			// The sum map is updated first; handelMapValue returns -1.0 when the entry held no
			// parsable value.
			timeInspectValue = handelMapValue(timesValue, timeWithValue.get(PERFORMANCE_METRIC_KEY_TIME), timeWithValue.get(PERFORMANCE_METRIC_KEY_VALUE));
			// The count is raised only when a value was actually parsed, so empty or malformed
			// values affect neither the divisor nor the sum beyond a 0.0 placeholder.
			if (!timeInspectValue.equals(-1.0)) {
				// time with value
				handelMapValue(timesVmNum, timeWithValue.get(PERFORMANCE_METRIC_KEY_TIME), "1");
			}
		}
	}

	/**
	 * handle map
	 * @param map map
	 * @param key key
	 * @param value value
	 * @return parsed value, or -1.0 if none was added
	 */
	private Double handelMapValue(Map<String, Double> map, String key, String value) {
		// Adds a string value, parsed as a double, into the map under the key and returns the
		// parsed value. The -1.0 default is returned whenever nothing was added.
		Double mapValue = -1.0;
		if (!map.containsKey(key)) {
			// For a new key, a parsable value is stored as is. An unparsable value is only logged,
			// and the key stays absent.
			if (StringUtils.isNotEmpty(value)) {
				try {
					mapValue = Double.valueOf(value);
					map.put(key, mapValue);
				} catch (NumberFormatException e) {
					LOGGER.error("entryTemp.getValue() is not a double, entryTemp.getValue() is :{}", value);
				}
			}
			else {
				// A new key with an empty value is stored as 0.0, so the timestamp exists in the
				// map even though -1.0 is returned and the caller does not count it.
				map.put(key, 0.0);
			}
		}
		else {
			// For an existing key, a parsable value is added to the current sum. An empty or
			// unparsable value leaves the sum unchanged.
			if (StringUtils.isNotEmpty(value)) {
				try {
					mapValue = Double.valueOf(value);
					map.put(key, (map.get(key) + mapValue));
				} catch (NumberFormatException e) {
					LOGGER.error("entryTemp.getValue() is not a double, entryTemp.getValue() is :{}", value);
				}
			}
		}
		return mapValue;
	}

	/**
	 * check request is valid
	 * @param request capability request
	 * @throws StackException stack exception
	 */
	private void checkRequestValid(QueryAppInspectRequest request) throws StackException {
		// Validates a historical query. A null request gives 5100004, and every other failure
		// gives 5100001.
		if (null == request) {
			LOGGER.error("checkRequestValid failed, request is null");
			throw new StackException(5100004, "request is null.");
		}
		if (StringUtils.isEmpty(request.getInstanceNum())) {
			LOGGER.error("checkRequestValid failed, request is :{}", request);
			LOGGER.error("checkRequestValid failed, request.getStackId() is invalid");
			throw new StackException(5100001, "request.getStackId() is invalid.");
		}
		// In query mode a period is required; otherwise both start and end times must be
		// non-empty. The field not required by the chosen mode is not checked.
		if (request.isQueryMode()) {
			if (null == request.getPeriod()) {
				LOGGER.error("checkRequestValid failed, request is :{}", request);
				LOGGER.error("checkRequestValid failed, request.getPeriod() is invalid");
				throw new StackException(5100001, "request.getPeriod() is invalid.");
			}
		}else {
			if (StringUtils.isEmpty(request.getStartTime()) || StringUtils.isEmpty(request.getEndTime())) {
				LOGGER.error("checkRequestValid failed, request is :{}", request);
				LOGGER.error("checkRequestValid failed, start or end time is invalid");
				throw new StackException(5100001, "start or end time is invalid.");
			} 
		}
		// The metric list must be non-null and non-empty, because getVmsCapabilityInspect iterates
		// it without further checks.
		if (null == request.getMetricId() || request.getMetricId().isEmpty()) {
			LOGGER.error("checkRequestValid failed, request is :{}", request);
			LOGGER.error("checkRequestValid failed, request.getMetricId() is invalid");
			throw new StackException(5100001, "request.getMetricId() is invalid.");
		}
	}
	
	/**
	 * get stack current inspect info
	 * @param queryAppCurrentInspectRequest current inspect request
	 * @return current inspect info
	 * @throws StackException stack exception
	 */
	public Map<QueryAppMetriName, List<VmInfoInStack>> getStackCurrentInspect(QueryAppCurrentInspectRequest queryAppCurrentInspectRequest) throws StackException {
		// Same flow as getStackCapabilityInspect, but returns the latest value per VM grouped by
		// metric instead of averaged series.
		LOGGER.debug("Enter getStackCurrentInspect, request is :{}", queryAppCurrentInspectRequest);
		
		// check request is valid
		checkRequestValid(queryAppCurrentInspectRequest);
		
		String stackId = queryAppCurrentInspectRequest.getInstanceNum();
		
		// get stackInfo by stackId
		StackInfo stackInfo = STACK_DAO.selectByStackID(stackId);
		
		// A missing stack fails with 5102001 before the VM adapter is called.
		if (null == stackInfo) {
			LOGGER.error("getStackCurrentInspect failed, stack is not exist, stackId is :{}", stackId);
			throw new StackException(5102001, "stack is not exist.");
		}
		
		// get vm info by stack name
		List<VmInfoIrm> vmInfosInStack = getVmInfosInStack(stackInfo.getStackName());
		
		// get current inspect info
		Map<QueryAppMetriName, List<VmInfoInStack>> queryResult = getVmsCurrentInspect(vmInfosInStack, queryAppCurrentInspectRequest.getMetricId());
		
		LOGGER.debug("Leave getStackCurrentInspect, result is :{}", queryResult);

		return queryResult;
	}
	
	/**
	 * get vm current inspect info
	 * @param vmInfosInStack vm list
	 * @param metricNames metric names
	 * @return current inspect info
	 * @throws StackException stack exception
	 */
	public Map<QueryAppMetriName, List<VmInfoInStack>> getVmsCurrentInspect(List<VmInfoIrm> vmInfosInStack, List<QueryAppMetriName> metricNames) throws StackException {	
		// get vm ids from vm info
		Map<QueryAppMetriName, List<VmInfoInStack>> queryResult = new HashMap<QueryAppMetriName, List<VmInfoInStack>>();
		// Collects non-null VMs with non-empty ids; vmInfosInStack itself must be non-null.
		List<String> vmIds = new ArrayList<String>();
		for (VmInfoIrm vm : vmInfosInStack) {
			if (null == vm || StringUtils.isEmpty(vm.getId())) {
				continue;
			}
			vmIds.add(vm.getId());
		}
		// Without usable ids every requested metric still gets an empty list, and no remote call
		// is made.
		if (vmIds.isEmpty()) {
			for (QueryAppMetriName metri : metricNames) {
				queryResult.put(metri, new ArrayList<VmInfoInStack>());
			}
			return queryResult;
		}
		
		// call IRM interface to query all vm current useage info
		Map<String, QueryVmInspectResponse> vmInspectInfos = getVmInspectInfoInStack(vmIds, metricNames);
		
		// convert vm inspect info to query result
		queryResult = convert2QueryCurrentInspectInfo(vmInspectInfos, vmInfosInStack);
		// Keys in this result are only those metrics that at least one VM reported, so requested
		// metrics with no data are absent here.
		return queryResult;
	}

	/**
	 * convert IRM vm inspect info to query result
	 * @param vmInspectInfos IRM vm inspect info
	 * @param vmInfosInStack vm list
	 * @return current inspect info
	 */
	private Map<QueryAppMetriName, List<VmInfoInStack>> convert2QueryCurrentInspectInfo(
			Map<String, QueryVmInspectResponse> vmInspectInfos, List<VmInfoIrm> vmInfosInStack) {
		
		// Regroups per-VM current values by metric. Each VM gets its own VmInfoInStack object
		// under every metric it reported, and each of those objects carries all of that VM's
		// mapped values.
		Map<QueryAppMetriName, List<VmInfoInStack>> vmInspectInfosMap = new HashMap<QueryAppMetriName, List<VmInfoInStack>>();
		QueryVmInspectResponse vmInspectInfo = null;
		Map<QueryMetriName, String> vmMetriValue = null;
		QueryAppMetriName ameAppMetricName;
		// Iterating the VM list, not the response map, means only VMs in the stack list are
		// included, in list order. VMs without a response or without data are skipped.
		for (VmInfoIrm vm : vmInfosInStack) {
			if (null == vm || StringUtils.isEmpty(vm.getId())) {
				continue;
			}
			vmInspectInfo = vmInspectInfos.get(vm.getId());
			if (null == vmInspectInfo) {
				continue;
			}
			vmMetriValue = vmInspectInfo.getInspectDataInfo();
			if (null == vmMetriValue) {
				continue;
			}
			for (Map.Entry<QueryMetriName, String> entry : vmMetriValue.entrySet()) {
				// The name-based lookup is used only to test whether a list exists yet; the key
				// actually written comes from convertFromIRMQueryMetricName.
				ameAppMetricName = QueryAppMetriName.getQueryAppMetriByName(entry.getKey().toString());
				if (!vmInspectInfosMap.containsKey(ameAppMetricName)) {
					List<VmInfoInStack> vmMetric = new ArrayList<VmInfoInStack>();
					VmInfoInStack vmInStack = new VmInfoInStack(vm);
					setInspectInfoFromIrmInfo(vmInStack, vmMetriValue);
					vmMetric.add(vmInStack);
					// Example: VM a reports cpu_usage "10" and mem_usage "20", and VM b reports
					// cpu_usage "30". The result is cpu_usage -> [a(10,20), b(30)] and mem_usage
					// -> [a(10,20)].
					QueryAppMetriName metriName = convertFromIRMQueryMetricName(entry.getKey());
					if (null != metriName) {
						LOGGER.debug("convert2QueryCurrentInspectInfo: metriName={}, vmMetric={}", new Object[]{metriName, vmMetric});
						vmInspectInfosMap.put(metriName, vmMetric);
					}
					// Skips the append step below, because the new list already holds this VM.
					continue;
				}
				VmInfoInStack vmInStack = new VmInfoInStack(vm);
				setInspectInfoFromIrmInfo(vmInStack, vmMetriValue);
				QueryAppMetriName metriName = convertFromIRMQueryMetricName(entry.getKey());
				if (null != metriName) {
					LOGGER.debug("convert2QueryCurrentInspectInfo: metriName={}, vmInStack={}", new Object[]{metriName, vmInStack});
					// Appends to the list created when an earlier VM first reported this metric.
					vmInspectInfosMap.get(metriName).add(vmInStack);
				}
			}
		}
		return vmInspectInfosMap;
	}

	/**
	 * set inspect info from irm info
	 * @param vmInStack vm in stack
	 * @param vmMetriValue vm inspect info
	 */
	private void setInspectInfoFromIrmInfo(VmInfoInStack vmInStack, Map<QueryMetriName, String> vmMetriValue) {
		// Copies the VM's values under application metric names; values whose remote metric name
		// has no mapping are dropped.
		Map<QueryAppMetriName, String> vmMetriValueInStack = new HashMap<QueryAppMetriName, String>();
		QueryAppMetriName metriName;
		for (Map.Entry<QueryMetriName, String> entry : vmMetriValue.entrySet()) {
			metriName = convertFromIRMQueryMetricName(entry.getKey());
			if (null != metriName) {
				vmMetriValueInStack.put(metriName, entry.getValue());
			}
		}
		// Replaces any inspect info already set on this VmInfoInStack.
		vmInStack.setInspectInfo(vmMetriValueInStack);
	}

	/**
	 * check request is valid
	 * @param queryAppCurrentInspectRequest current inspect request
	 * @throws StackException stack exception
	 */
	private void checkRequestValid(QueryAppCurrentInspectRequest queryAppCurrentInspectRequest) throws StackException{
		// Validates a current-value query. A null request gives 5100004; a missing instance number
		// or a null metric list gives 5100001. An empty metric list is accepted, and it yields an
		// empty result when the stack has no usable VM ids.
		if (null == queryAppCurrentInspectRequest) {
			LOGGER.error("checkRequestValid failed, request is null");
			throw new StackException(5100004, "request is null.");
		}
		if (StringUtils.isEmpty(queryAppCurrentInspectRequest.getInstanceNum())) {
			LOGGER.error("checkRequestValid failed, request is :{}", queryAppCurrentInspectRequest);
			LOGGER.error("checkRequestValid failed, request.getStackId() is invalid");
			throw new StackException(5100001, "request.getStackId() is invalid.");
		}
		if (null == queryAppCurrentInspectRequest.getMetricId()) {
			LOGGER.error("checkRequestValid failed, request is :{}", queryAppCurrentInspectRequest);
			LOGGER.error("checkRequestValid failed, request.getStackId() is invalid");
			throw new StackException(5100001, "request.getStackId() is invalid.");
		}
	}

	/**
	 * get vm by stack name
	 * @param stackName stack name
	 * @return vm list in stack
	 * @throws StackException stack exception
	 */
	public List<VmInfoIrm> getVmInfosInStack(String stackName) throws StackException {
		// Asks the VM adapter for the VMs of the named stack.
		LOGGER.debug("Enter getVmInfosInStack(), stackName is : {}", stackName);
		// An empty name returns null rather than throwing, and callers that iterate the list need
		// a non-null value.
		if (StringUtils.isEmpty(stackName)) {
			LOGGER.debug("Enter getVmInfosInStack(), stackName is null");
			return null;
		}
		// The request is created with both constructor arguments null and is then narrowed to the
		// stack name.
		DescribeVmInfoByStackOrVdcRequest request = new DescribeVmInfoByStackOrVdcRequest(null, null);
		request.setStackName(stackName);

		DescribeVmInfoByStackOrVdcResponse response = null;
		try {
			response = RemoteInstFactory.getVmAdapterInst().describeVmInfoByStackOrVdc(request);
		} catch (Exception e) {
			LOGGER.error("describeVmInfoByStackOrVdc errorDescribeVmInfoByStackOrVdcRequest is :{}", request);
			LOGGER.error("describeVmInfoByStackOrVdc Exception is", e);
			throw new StackException(5100003, "describeVmInfoByStackOrVdc failed.");
		}
		
		if (null == response) {
			LOGGER.error("getVmInfosInStack Failed, DescribeVmInfoByStackOrVdcRequest is :{}", request);
			LOGGER.error("getVmInfosInStack Failed, response is null.");
			throw new StackException(5100003, "describeVmInfoByStackOrVdc Failed.");
		}
		// A non-zero adapter error code is passed through as the StackException code.
		if (0 != response.getErrorCode()) {
			LOGGER.error("getVmInfosInStack Failed, DescribeVmInfoByStackOrVdcRequest is :{}", request);
			LOGGER.error("getVmInfosInStack Failed, response.getErrorCode() is :{}", response.getErrorCode());
			throw new StackException(response.getErrorCode(), "describeVmInfoByStackOrVdc Failed.");
		}
		// A null VM list is treated as failure (5102721). An empty list is returned as is.
		if (null == response.getVmInfoList()) {
			LOGGER.error("getVmInfosInStack Failed, DescribeVmInfoByStackOrVdcRequest is :{}", request);
			LOGGER.error("getVmInfosInStack Failed, response.getVmInfoList() is null.");
			throw new StackException(5102721, "describeVmInfoByStackOrVdc Failed.");
		}
		LOGGER.debug("Leave getVmInfosInStack(), result is : {}", response.getVmInfoList());
		return response.getVmInfoList();
	}
	
	/**
	 * get vm current inspect info from irm
	 * @param vmIds vm ids 
	 * @param queryMetricName metric ids
	 * @return vm current inspect info
	 * @throws StackException stack exception
	 */
	private Map<String, QueryVmInspectResponse> getVmInspectInfoInStack(List<String> vmIds, List<QueryAppMetriName> queryMetricName) throws StackException {
		// Queries current values for every VM in one remote call and returns a map keyed by VM id,
		// which convert2QueryCurrentInspectInfo relies on.
		LOGGER.debug("Enter getVmInspectInfoInStack(), vmIds is : {}", vmIds);
		
		// convert query metric name to irm query metric name
		List<QueryMetriName> queryMetricNameIrm = new ArrayList<QueryMetriName>();
		QueryMetriName metricTemp;
		for (QueryAppMetriName metric : queryMetricName) {
			metricTemp = convertToIRMQueryMetricName(metric);
			if (null != metricTemp) {
				queryMetricNameIrm.add(metricTemp);
			}
		}
		
		// assemble request parameter vm by vm
		List<QueryVmInspectRequest> queryVmInspectRequests = new ArrayList<QueryVmInspectRequest>();
		// Builds one request per VM. All requests share the same converted metric list instance.
		for (String vmId : vmIds) {
			QueryVmInspectRequest request = new QueryVmInspectRequest();
			request.setQueryId(vmId);
			request.setQueryMetricName(queryMetricNameIrm);
			queryVmInspectRequests.add(request);
		}
		Map<String, QueryVmInspectResponse> response = null;
		try {
			response = RemoteInstFactory.getVMServiceInst().queryVmsInspect(queryVmInspectRequests);
		} catch (Exception e) {
			LOGGER.error("getVmInspectInfoInStack response is :{}", response);
			LOGGER.error("getVmInspectInfoInStack Exception is", e);
			throw new StackException(5102721, "getVmInspectInfoInStack failed.");
		}
		if (null == response) {
			LOGGER.error("getVmInspectInfoInStack Failed, response is null.");
			throw new StackException(5100003, "getVmInspectInfoInStack Failed.");
		}
		LOGGER.debug("Leave getVmInspectInfoInStack(), response is : {}", response);
		return response;
	}
	
	/**
	 * convert to irm query metric name
	 * @param metri query metric name
	 * @return irm query metric name
	 */
	private QueryMetriName convertToIRMQueryMetricName(QueryAppMetriName metri) {
		// A null argument throws NullPointerException, because a switch on an enum dereferences
		// it. Unknown constants return null, which getVmInspectInfoInStack skips but
		// getVmCapabilityInspectInfoInStack passes on as the single metric.
		switch (metri) {
		case cpu_usage:
			return QueryMetriName.cpu_usage;
		case mem_usage:
			return QueryMetriName.mem_usage;
		case disk_io_in:
			return QueryMetriName.disk_io_in;
		case disk_io_out:
			return QueryMetriName.disk_io_out;
		case nic_byte_in:
			return QueryMetriName.nic_byte_in;
		case nic_byte_out:
			return QueryMetriName.nic_byte_out;
		default:
			LOGGER.debug("metri is not invalid, metri={}", metri);
			return null;
		}
	}
	
	/**
	 * convert from irm query metric name
	 * @param metri irm query metric name
	 * @return query metric name
	 */
	private QueryAppMetriName convertFromIRMQueryMetricName(QueryMetriName metri) {
		// Reverse of convertToIRMQueryMetricName over the same six metrics. Null results make
		// callers drop the value or skip the list update.
		switch (metri) {
		case cpu_usage:
			return QueryAppMetriName.cpu_usage;
		case mem_usage:
			return QueryAppMetriName.mem_usage;
		case disk_io_in:
			return QueryAppMetriName.disk_io_in;
		case disk_io_out:
			return QueryAppMetriName.disk_io_out;
		case nic_byte_in:
			return QueryAppMetriName.nic_byte_in;
		case nic_byte_out:
			return QueryAppMetriName.nic_byte_out;
		default:
			LOGGER.debug("metri is not invalid, metri={}", metri);
			return null;
		}
	}
	
	/**
	 * 获取实例性能指标信息
	 *
	 * @param request 获取实例性能指标信息请求
	 * @return 性能指标信息响应
	 */
	public DescribeAppMonitorInfoResponse getStackMonitorInspect(QueryAppInspectRequest request) {
		// Never throws StackException. Every failure is reported through the response's result
		// code or through missing fields.
		LOGGER.debug("Enter getStackMonitorInspect, request is :{}", request);
		
		DescribeAppMonitorInfoResponse response = new DescribeAppMonitorInfoResponse();
		
		// check param is valid
		try {
			// A validation failure copies the exception's error code into the response and leaves
			// stack info unset.
			checkRequestValid(request);
		} catch (StackException e) {
			LOGGER.error("getStackMonitorInspect: checkRequestValid failed, StackException is", e);
			response.setResCode(String.valueOf(e.getErrorCode()));
			return response;
		}
		
		String stackId = request.getInstanceNum();
		
		// get stack info
		StackInfo stackInfo = STACK_DAO.selectByStackID(stackId);
		if (null == stackInfo) {
			LOGGER.error("getStackCurrentInspect failed, stack is not exist, stackId is :{}", stackId);
			// A missing stack gives result code 5102001 and no instance info.
			response.setResCode(String.valueOf(5102001));
			return response;
		}
		
		// get stack vmInfo by stack name
		List<VmInfoIrm> vmInfosInStack = null;
		try {
			// If the VM list cannot be fetched, only static instance info is returned; health
			// becomes "unknown" for running or stopped stacks, and the code is still 0.
			vmInfosInStack = getVmInfosInStack(stackInfo.getStackName());
		} catch (StackException e) {
			LOGGER.error("getStackCurrentInspect failed, getVmInfosInStack failed, stackId is :{}", stackId);
			// only set static info
			InstanceInfo instanceInfo = getInstanceInfoFromStackInfo(stackInfo, null);
			response.setStackInfo(instanceInfo);
			response.setResCode(String.valueOf(0));
			return response;
		}
		// Instance info is set before the metric calls, so it survives any later failure.
		InstanceInfo instanceInfo = getInstanceInfoFromStackInfo(stackInfo, vmInfosInStack);
		response.setStackInfo(instanceInfo);
		
		Map<QueryAppMetriName, List<VmInfoInStack>> vmsCurrentInspectInfo = null;
		List<QueryAppInspectInfo> stackInspectInfo = null;
		try {
			// get vm current inspect info
			vmsCurrentInspectInfo = getVmsCurrentInspect(vmInfosInStack, request.getMetricId());
			response.setInspectDataInfo(vmsCurrentInspectInfo);
			
			// get stack capacity inspect info
			stackInspectInfo = getVmsCapabilityInspect(vmInfosInStack, request);
			// Total is the number of metric entries in the averaged history, not the number of
			// VMs.
			response.setTotal(stackInspectInfo.size());
			response.setItems(stackInspectInfo);
		} catch (StackException e) {
			LOGGER.error("getStackCurrentInspect or getVmsCapabilityInspect failed, stackId is :{}", stackId);
			LOGGER.error("getStackCurrentInspect or getVmsCapabilityInspect failed, StackException is", e);
			response.setResCode(String.valueOf(0));
			return response;
		}

		response.setResCode(String.valueOf(0));
		LOGGER.debug("Leave getStackMonitorInspect, response is :{}", response);
		return response;
	}
	
	/**
	 * convert stack info to InstanceInfo
	 * @param stackInfo stack info
	 * @param vmInfosInStack vm instance list 
	 * @return InstanceInfo
	 */
	public InstanceInfo  getInstanceInfoFromStackInfo(
			StackInfo stackInfo, List<VmInfoIrm> vmInfosInStack) {
		// Derives instance info and a health status; a null stack gives null.
		if (stackInfo==null) {
			return null;
		}
	
		// judge the health status from the stack's vm count and vm status
		InstanceInfo instInfo = stackInfo.toInstanceInfo(null, null);
		// Health is computed only for RUNNING or STOPED stacks; every other status gets "--".
		if (StackStatus.RUNNING == stackInfo.getStackStatus()
				|| StackStatus.STOPED == stackInfo.getStackStatus()) {
			// A null VM list, as passed when the adapter call failed, gives "unknown".
			if (null == vmInfosInStack) {
				LOGGER.error("getVmRidByStackId failed,vmInfosInStack is null");
				instInfo.setHealthStatus("unknown"); 
				return instInfo;
			}
			String stackId = stackInfo.getStackID();
			List<String> vmRids = null;
			try {
				// If the database lookup of the stack's VM resource ids fails, health is "--".
				vmRids = getVmRidByStackId(stackId);
			} catch (StackException e) {
				LOGGER.error("getVmRidByStackId failed,StackException is", e);
				instInfo.setHealthStatus("--"); 
				return instInfo;
			} 
			int stoppedVms = 0;
			int resumingVms = 0;
			List<String> vmExistBeyondSG = new ArrayList<String>();
			
			// Only adapter VMs whose id appears among the recorded resource ids are counted.
			// Stopped and fault-resuming VMs are tallied among those.
			for (VmInfoIrm vmInfo : vmInfosInStack) {
				if (vmRids.contains(vmInfo.getId())) {
					vmExistBeyondSG.add(vmInfo.getId());
					if (VmStatus.stopped.toString().equals(vmInfo.getStatusStr())) {
						stoppedVms++;
					}
					if (VmStatus.fault_resuming.toString().equals(vmInfo.getStatusStr())) {
						resumingVms++;
					}
				}
			}
			
			// Example: the database records r1, r2 and r3, but the adapter reports only r1 and r2,
			// so 2 < 3 gives "alarm". If all three are reported on a running stack, one stopped VM
			// gives "alarm" and all running gives "normal".
			if (vmExistBeyondSG.size() < vmRids.size()) {
				instInfo.setHealthStatus("alarm");
			}else if (StackStatus.STOPED == instInfo.getInstanceStatus()) {
				return instInfo;
			}else if (stoppedVms > 0 || resumingVms > 0) {
				instInfo.setHealthStatus("alarm");
			} else {
				instInfo.setHealthStatus("normal");
			}
		} else {
			instInfo.setHealthStatus("--");
		}
		return instInfo;
	}
	
	/**
	 * 根据stackId到数据库获取SG内所VmRid
	 * @param stackId SG ID
	 * @return SG内所VmRid列表
	 * @throws StackException 异常
	 */
	private List<String> getVmRidByStackId(String stackId) throws StackException {
		// A null result from the DAO gives 5102702. Null rows are skipped.
		LOGGER.debug("Enter getVmRidByStackId, stackId is : {}", stackId);
		List<Map<String, Object>> stackResourceLst = STACK_RESOURCE_RELATION_DAO.selectResourceByStackId(stackId);
		if (null == stackResourceLst) {
			LOGGER.error("get stackResource failed, stackResource is null");
			throw new StackException(5102702, "get stackResource failed.");
		}
		
		List<String> vmIdLst = new ArrayList<>();
		String resourceId = null;
		String resourceType = null;
		for (Map<String, Object> stackResource : stackResourceLst) {
			if (stackResource == null) {
				continue;
			}
			resourceId = (String) stackResource.get("resourceid");
			resourceType = (String) stackResource.get("resourcetype");
			// Only rows whose resource type is "GM::Instance" are treated as VMs. Their resource
			// ids are then turned into the ids the adapter reports.
			if ("GM::Instance".equals(resourceType)) {
				vmIdLst.add(resourceId);
			}
		}
		// A new service instance is created on each call; a null result gives 5100003, and an
		// empty list is returned as is.
		List<String> vmRids = new VmInstanceInnerServiceImpl().getVmRidsByVmIds(vmIdLst);
		if (null == vmRids) {
			LOGGER.error("getVmRidsByVmIds failed, vmRids is null");
			throw new StackException(5100003, "getVmRidsByVmIds failed, vmRids is null.");
		}
		LOGGER.debug("Leave getVmRidByStackId, vmRids is : {}", vmRids);
		return vmRids;
	}

	/**
	 * get vm capability inspect form irm
	 * @param vmIds	vm ids
	 * @param queryMetricName query metric names
	 * @param request ame capability inspect request
	 * @return capability inspect info
	 * @throws StackException stack exception
	 */
	private Map<String, QueryInspectInfo> getVmCapabilityInspectInfoInStack(List<String> vmIds,
			QueryAppMetriName queryMetricName, QueryAppInspectRequest request) throws StackException {	
		// Queries one metric's history for all VMs in one remote call. The returned map is keyed
		// by VM id and may be null, which convert2AppInspectInfo turns into an empty series.
		LOGGER.debug("Enter getVmCapabilityInspectInfoInStack(), vmIds is : {}, queryMetricName is :{}", new Object[]{vmIds, queryMetricName});

		// assemble vm capability inspect request
		QueryInspectRequest queryInspectRequest = new QueryInspectRequest();
		queryInspectRequest.setQueryIds(vmIds);
		queryInspectRequest.setSingleMetricId(convertToIRMQueryMetricName(queryMetricName));
		// Mode, interval, period and both times are all forwarded whatever the mode is; the remote
		// service decides which of them apply.
		queryInspectRequest.setQueryMode(request.isQueryMode());
		queryInspectRequest.setInterval(request.getInterval());
		// A null period, as is normal in time-range mode, becomes a null remote period.
		queryInspectRequest.setPeriod(convertPeriod(request.getPeriod()));
		queryInspectRequest.setStartTime(request.getStartTime());
		queryInspectRequest.setEndTime(request.getEndTime());
		queryInspectRequest.setEntryType(ENTRYTYPE_VM);
		QueryInscpectResponce response = null;
		try {
			response = RemoteInstFactory.getVMServiceInst().queryMulVmsCapaInspectById(queryInspectRequest);
		} catch (Exception e) {
			LOGGER.error("getVmCapabilityInspectInfoInStack response is :{}", response);
			LOGGER.error("getVmCapabilityInspectInfoInStack Exception is", e);	
			throw new StackException(5102721, "getVmInspectInfoInStack failed.");
		}
		if (null == response) {
			LOGGER.error("getVmCapabilityInspectInfoInStack Failed, response is null. ");
			throw new StackException(5100003, "getVmCapabilityInspectInfoInStack Failed.");
		}
		LOGGER.debug("Leave getVmCapabilityInspectInfoInStack(), response is : {}", response.getMultiMonitorInfo());
		return response.getMultiMonitorInfo();
	}

	/**
	 * convert capability period
	 * @param period ame period
	 * @return irm period
	 */
	private QueryInspectPeriod convertPeriod(QueryAppInspectPeriod period) {
		// Maps the four known periods one-to-one. A null or unlisted period gives null.
		if (null == period) {
			return null;
		}
		switch (period) {
		case oneweek:
			return QueryInspectPeriod.oneweek;
		case oneday:
			return QueryInspectPeriod.oneday;
		case onemonth:
			return QueryInspectPeriod.onemonth;
		case oneyear:
			return QueryInspectPeriod.oneyear;
		default:
			return null;
		}
	}
}
