/*
 * Validates the software packages listed in a stack template and works out their install times.
 * checkResource turns the JSON array into Software entries. For each package ID not yet in the
 * stack environment's shared "PackageID" map, it describes the package remotely, checks that the
 * package and its "Software" sub-resources resolve to files, and appends a time from
 * CalcSoftwareInstallTimeService. IDs already in the map reuse the recorded time. parseJson
 * separately builds SoftwareInfos with command strings and per-ScriptType parameter maps.
 * Malformed JSON and failed remote checks surface as StackException.
 */
package com.misator.ame.software.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.model.Resource;
import com.misator.ame.installing.itfc.model.SoftwareInfo;
import com.misator.ame.installing.itfc.response.DescribeSoftwareResponse;
import com.misator.ame.software.business.model.ScriptType;
import com.misator.ame.software.business.model.SoftwareInfos;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

public class CheckSoftwareService {

	private static AppLogger LOGGER = AppLogger.getInstance(CheckSoftwareService.class);

	public CheckSoftwareService() {
	}

	/**
	 * Per-package record cached in the PackageID map; installTimes stays 0.0 until a described
	 * resource is timed.
	 */
	private static class Software {
		private String softwareId;

		private String softwareName;

		private double installTimes;
	}

	/**
	 * Appends one time to listTimes per entry, in array order, except for entries whose
	 * describeCmd returns null, which add nothing. The map lives in stackEnv, so a repeated ID is
	 * described only once, both within this call and across later calls on the same environment. A
	 * failing check throws and leaves earlier appends and map entries in place.
	 */
	protected void checkResource(final JSONArray properties, final StackEnvironment stackEnv,
			final List<Double> listTimes) throws StackException {
		List<Software> softwareInfos = getSoftwareInfoFromJson(properties);
		@SuppressWarnings("unchecked")
		Map<String, Object> idMap = (Map<String, Object>) stackEnv.getResources().get("PackageID");

		// The first call on an environment creates the map and stores it back, so later calls
		// share it.
		if (null == idMap) {
			idMap = new HashMap<String, Object>();
			stackEnv.getResources().put("PackageID", idMap);
		}

		DescribeSoftwareService describeSoftwareService = null;
		Resource resource = null;
		Software preSoftware = null;
		for (Software software : softwareInfos) {
			try {
				// Any value under this ID that is not a Software fails the cast and becomes
				// StackException 5100003.
				preSoftware = (Software) idMap.get(software.softwareId);
			} catch (Exception e) {
				LOGGER.error("(Software)idMap.get() exception for softwareID:" + software.softwareId, e);
				throw new StackException(5100003, "(Software)idMap.get() exception", e);
			}
			if (null == preSoftware) {
				// The entry is recorded before the remote describe. An ID whose resource comes
				// back null therefore stays in the map with installTimes 0.0, and a later repeat
				// of that ID appends 0.0.
				idMap.put(software.softwareId, software);
				describeSoftwareService = new DescribeSoftwareService();
				resource = describeSoftwareService.describeCmd(software.softwareId, software.softwareName,
						stackEnv.getUserInfo().getUserID(), stackEnv.getUserInfo().getUserRole(), true);
				if (null != resource) {
					// File checks run before timing, so a package that fails them throws before
					// any time is appended for it.
					checkSoftwareFiles(resource, software);
					software.installTimes = CalcSoftwareInstallTimeService.getInstance()
							.getSoftwareInstallTimes(resource);
					listTimes.add(software.installTimes);
				}
			} else {
				listTimes.add(preSoftware.installTimes);
			}
		}
	}

	/**
	 * Builds one Software per array element and keeps only PackageID and Name; Description and
	 * Version are validated, then discarded. PackageID may be absent, in which case optString
	 * yields an empty string, while getString makes Name mandatory.
	 */
	private List<Software> getSoftwareInfoFromJson(final JSONArray properties) throws StackException {
		int size = properties.size();
		JSONObject jsonObject = null;
		String softwareId = null;
		String softwareName = null;
		String softwareDescription = null;
		String softwareVersion = null;
		List<Software> softwareInfos = new ArrayList<Software>(size);

		for (int i = 0; i < size; i++) {
			try {
				// Every element must be a JSONObject; any other element fails the cast and becomes
				// StackException 5102732.
				jsonObject = (JSONObject) properties.get(i);
			} catch (ClassCastException e) {
				LOGGER.error("Json form error element not jsonObject");
				throw new StackException(5102732, "Json form error", e);
			}
			softwareId = jsonObject.optString("PackageID");
			softwareName = jsonObject.getString("Name");
			if (!StringHelper.isNameValid(softwareName)) {
				LOGGER.error("Invalid json, softwarName is invalid");
				throw new StackException(5102732, "Software name is invalid.");
			}
			softwareDescription = jsonObject.optString("Description");
			if (StringHelper.isOutOfBound(softwareDescription, 0, 1024)) {
				LOGGER.error("Invalid json, softwareDescription is invalid");
				throw new StackException(5102732, "Software description is invalid.");
			}
			softwareVersion = jsonObject.optString("Version");
            if (!StringHelper.isVersionValid(softwareVersion)) {
                LOGGER.error("Invalid json, softwareVersion is invalid");
                throw new StackException(5102732, "Software version is invalid.");
            }
			Software softwareInfo = new Software();
			softwareInfo.softwareId = softwareId;
			softwareInfo.softwareName = softwareName;
			softwareInfos.add(softwareInfo);
		}
		return softwareInfos;
	}

	/**
	 * Checks the package itself first, then each sub-resource listed under the "Software" key,
	 * skipping sub-resources with an empty ID. Errors for sub-resources report the parent's
	 * software name. The first failing check throws, and the remaining sub-resources are not
	 * checked.
	 */
	private void checkSoftwareFiles(final Resource resource, final Software software) throws StackException {
		checkSoftwareFiles(software.softwareId, software.softwareName);
		Map<String, List<Resource>> subResources = resource.getSubResources();
		if (null == subResources || subResources.isEmpty()) {
			LOGGER.info("without subResources, skip checkSoftwareFiles for subfiles.");
			return;
		}
		List<Resource> resources = subResources.get("Software");
		if (null == resources || resources.isEmpty()) {
			LOGGER.info("without resources, skip moveSubRsc.");
			return;
		} else {
			for (Resource subResource : resources) {
				if (StringHelper.isNullOrEmpty(subResource.getId())) {
					LOGGER.info("softwareID not exist");
				} else {
					checkSoftwareFiles(subResource.getId(), software.softwareName);
				}
			}
		}
	}

	/**
	 * Maps remote outcomes to StackException. A thrown call or a null response gives 5100003, and
	 * result 10401005 gives 5102736 carrying the software name. Any other non-zero result gives
	 * 5100003, and a missing file path gives 5103017. Only result 0 with a file path returns
	 * normally.
	 */
	private void checkSoftwareFiles(final String packageID, final String softwareName) throws StackException {
		DescribeSoftwareResponse res = null;
		try {
			res = RemoteInstFactory.getPackageInst().describeSoftware(packageID);
		} catch (Exception e) {
			LOGGER.error("Install describeSoftware call exception, softwareID = {}", packageID);
			throw new StackException(5100003, "Install describeSoftware exception", e);
		}
		if (null == res) {
			LOGGER.error("Install describeSoftware return is null, softwareID = {}", packageID);
			throw new StackException(5100003, "Install describeSoftware return is null");
		}
		if (0 != res.getResult()) {
			LOGGER.error("Install describeSoftware failed softwareID {}, installing ErrorCode {}",
					new Object[] { packageID, Integer.valueOf(res.getResult()) });

			if(10401005 == res.getResult()){
				throw new StackException(5102736, new String[] { "", softwareName }, "Check error softwareID");
			}else{
				throw new StackException(5100003, "Check error softwareID");
			}
		}
		if (!isFileExsit(res)) {
			LOGGER.error("Install describeSoftware failed softwareID {}, file not exsit.", packageID);
			throw new StackException(5103017,  new String[] {"", softwareName}, "the file of software does not exsit.");
		}
	}

	/**
	 * Looks only at the first SoftwareInfo. A null response, an empty list or a null first entry
	 * throws, a null path returns false, and any non-null path returns true.
	 */
	public static boolean isFileExsit(DescribeSoftwareResponse resp) throws StackException {
		if (null == resp) {
			LOGGER.error("resp is null");
			throw new StackException(5100003, "resp is null");
		}
		List<SoftwareInfo> softInfos = resp.getSoftwareInfoList();
		if (null == softInfos || softInfos.isEmpty()) {
			LOGGER.error("softInfos:{} is empty", softInfos);
			throw new StackException(5100003, "softInfos is empty");
		}
		if (null == softInfos.get(0)) {
			LOGGER.error("softInfos.get(0 is null");
			throw new StackException(5100003, "softInfos.get(0 is null");
		}
		if (null == softInfos.get(0).getPath()) {
			LOGGER.warn("softInfos.get(0).getPath() is null, SoftwareID:{}", softInfos.get(0).getSoftwareID());
			return false;
		}
		return true;
	}

	/**
	 * Builds one SoftwareInfos per element. PackageID and Version go through getString, so they
	 * must be present, and an empty value, like an empty Name, is rejected with 5100001. The four
	 * command keys default to an empty string, while DestinationPath and Provider use optString.
	 */
	protected static List<SoftwareInfos> parseJson(final JSONArray properties) throws StackException {
		int size = properties.size();
		List<SoftwareInfos> infos = new ArrayList<SoftwareInfos>(size);
		SoftwareInfos info = null;
		JSONObject jsonObject = null;
		String softwareID = null;
		String softwareName = null;
		String softwareVersion = null;
		Map<String, Map<String, String>> cmdTypeMap = null;
		Map<String, String> softInstallParams = null;
		for (int i = 0; i < size; i++) {
			try {
				jsonObject = (JSONObject) properties.get(i);
			} catch (ClassCastException e) {
				LOGGER.error("Json form error", e);
				throw new StackException(5102732, "Json form error", e);
			}
			softwareID = jsonObject.getString("PackageID");
			if (StringHelper.isNullOrEmpty(softwareID)) {
				LOGGER.error("Json form error, packageid content not String");
				throw new StackException(5100001, "Missing necessary param softwareID");
			}

			softwareVersion = jsonObject.getString("Version");
			if (StringHelper.isNullOrEmpty(softwareVersion)) {
				LOGGER.error("Json form error, packageid content not String");
				throw new StackException(5100001, "Missing necessary param softwareVersion");
			}

			softwareName = jsonObject.optString("Name");
			if (StringHelper.isNullOrEmpty(softwareName)) {
				LOGGER.error("Invalid json, softwarName is null or empty");
				throw new StackException(5100001);
			}
			cmdTypeMap = getSoftwareParams(jsonObject);
			softInstallParams = new HashMap<String, String>();
			softInstallParams.put("InstallCommands", getCmd(jsonObject, "InstallCommands"));
			softInstallParams.put("StartCommands", getCmd(jsonObject, "StartCommands"));
			softInstallParams.put("StopCommands", getCmd(jsonObject, "StopCommands"));
			softInstallParams.put("UninstallCommands", getCmd(jsonObject, "UninstallCommands"));
			softInstallParams.put("DestinationPath", jsonObject.optString("DestinationPath"));
			softInstallParams.put("Provider", jsonObject.optString("Provider"));
			info = new SoftwareInfos(softwareName, softwareID, softwareVersion, cmdTypeMap, softInstallParams);
			infos.add(info);
		}
		return infos;
	}

	/**
	 * Returns an empty string when get yields null and the value itself when it is a String. Any
	 * other type, such as a number or an array, throws 5102732.
	 */
	private static String getCmd(final JSONObject jsonObject, final String cmdType) throws StackException {
		if (null == jsonObject.get(cmdType)) {
			return "";
		} else if (jsonObject.get(cmdType) instanceof String) {
			return (String) jsonObject.get(cmdType);
		} else {
			LOGGER.error("{} command is not String", cmdType);
			throw new StackException(5102732, "Json form error");
		}
	}

	/**
	 * Uses the value of each public ScriptType field, via toString, as a JSON key. That key must
	 * map to an array of single-key objects with String values, all merged into one map; a
	 * repeated key keeps the later value. Example: for a field valued T, T:[{"a":"1"},{"b":"2"}]
	 * gives {T:{a:1,b:2}}. Keys with an absent or empty array are left out.
	 */
	private static Map<String, Map<String, String>> getSoftwareParams(final JSONObject jsonObject)
			throws StackException {
		LOGGER.info("getSoftwareParams: jsonObject={}", jsonObject);
		Map<String, Map<String, String>> cmdTypeMap = new HashMap<String, Map<String, String>>();
		Class<?> cmdTypeClass = ScriptType.class;
		Field[] cmdTypeList = cmdTypeClass.getFields();
		String type = null;
		JSONArray jsonParas = null;
		Map<String, String> map = null;
		JSONObject obj = null;
		String key = null;
		Object value = null;

		for (Field field : cmdTypeList) {
			if (null == field) {
				LOGGER.warn("field is null");
				continue;
			} else {
				if (null == field.getName()) {
					LOGGER.warn("field.getName() is null");
					continue;
				}
			}
			try {
				// For a static field, get ignores its argument, so passing the name string works.
				// For a non-static field, get throws IllegalArgumentException, which is wrapped as
				// 5100003.
				type = field.get(field.getName()).toString();
			} catch (IllegalArgumentException e) {
				LOGGER.info("Get ScriptType field error", type);
				throw new StackException(5100003, "Get ScriptType field error", e);
			} catch (IllegalAccessException e) {
				LOGGER.info("Get ScriptType field error", type);
				throw new StackException(5100003, "Get ScriptType field error", e);
			}
			jsonParas = jsonObject.optJSONArray(type);
			if (null == jsonParas || jsonParas.isEmpty()) {
				LOGGER.info("SoftwareId not have this type {} params", type);
				continue;
			} else {
				map = new HashMap<String, String>();
				JSONArray array = null;
				try {
					array = jsonParas;
					for (Object tmpObj : array) {
						obj = (JSONObject) tmpObj;
						// More than one key is rejected; the iterator's first key is then taken as
						// the parameter name.
						if (1 < obj.keySet().size()) {
							LOGGER.error("Json form error, param has {} keys than 1", obj.keySet().size());
							throw new StackException(5102732, "Json form error");
						}

						@SuppressWarnings("unchecked")
						Iterator<String> it = obj.keys();
						key = it.next();
						value = obj.get(key);
						if (value instanceof String) {
							map.put(key, (String) value);
						} else {
							LOGGER.error("Json form error, paramvalue {} not String", value);
							throw new StackException(5102732, "json form error");
						}
					}

					cmdTypeMap.put(type, map);
				} catch (ClassCastException e) {
					LOGGER.error("Json form error array={}, jsonParas={}", new Object[] { array, jsonParas });
					throw new StackException(5102732, "Json form error", e);
				}
			}
		}
		return cmdTypeMap;
	}

}
