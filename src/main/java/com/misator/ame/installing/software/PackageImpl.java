/*
 * Serves the package interface: registering an uploaded package file, removing it, describing one,
 * all or a batch of packages, and reporting a node's install status. Register and remove each work
 * on two stores in a fixed order: the resource adapter from getApdaterFactory and the data
 * provider from getDataProvider. They stop at the first failing step, and register also undoes the
 * adapter step when the insert fails. Outcomes are reported through an error code set by
 * CommonUtil.setErrcode, 0 on success, rather than by throwing. Register, remove and the data
 * lookup in describeSoftware hold one static lock; batch and status lookups don't take it.
 */
package com.misator.ame.installing.software;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.installing.common.CommonUtil;
import com.misator.ame.installing.common.MD5;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.IPackage;
import com.misator.ame.installing.itfc.model.FtpConfInfo;
import com.misator.ame.installing.itfc.model.SoftwareInfo;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.itfc.request.DescribeSoftwareStatusRequest;
import com.misator.ame.installing.itfc.response.BatchDescribeSoftwareResponse;
import com.misator.ame.installing.itfc.response.DescribeSoftwareResponse;
import com.misator.ame.installing.itfc.response.DescribeSoftwareStatusResponse;
import com.misator.ame.installing.itfc.response.RegisterSoftwarePackageResponse;
import com.misator.ame.installing.itfc.response.RemoveSoftwarePackageResponse;
import com.misator.ame.installing.software.adapter.IRegisterResourceAdapter;
import com.misator.ame.installing.software.data.IDataProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wcc.framework.AppProperties;
import org.wcc.framework.log.AppLogger;

/**
 * IPackage接口的实现类。<br>
 * <pre>
 * 提供软件服务接口以下相关的功能。
 * ・软件包入库；
 * ・软件包删除；
 * ・软件包信息获取；
 * ・软件包信息批量获取；
 * ・软件包安装状态获取。
 * </pre>
 * @see com.misator.ame.installing.itfc.response.RegisterSoftwarePackageResponse
 * @see com.misator.ame.installing.itfc.response.RemoveSoftwarePackageResponse
 * @see com.misator.ame.installing.itfc.response.DescribeSoftwareResponse
 * @see com.misator.ame.installing.itfc.response.BatchDescribeSoftwareResponse
 * @see com.misator.ame.installing.itfc.request.DescribeSoftwareStatusRequest
 * @see com.misator.ame.installing.itfc.response.DescribeSoftwareStatusResponse
 */
public class PackageImpl extends SoftwareService implements IPackage {

	/**
	 * Static, so it is shared by every instance; it is held across the store calls of
	 * registerSoftwarePackage, removeSoftwarePackage and describeSoftware so those calls never
	 * interleave with each other.
	 */
	private static final Object LOCK = new Object();

	/**
	 * Slice width for batchDescribeSoftware: the ID list is passed to the data provider in slices
	 * that start every 20 positions.
	 */
	private final int NUM_FOR_EACH = 20;

	/** 日志记录器实例。 */
	private static final AppLogger LOGGER = AppLogger.getInstance(PackageImpl.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RegisterSoftwarePackageResponse registerSoftwarePackage(String relativePath, String swID) {

		LOGGER.debug("Enter registerSoftwarePackage");

		LOGGER.info("relativePath={}, softwareID:{}", new Object[] { relativePath, swID});

		//创建RegisterSoftwarePackageResponse实例对象。
		RegisterSoftwarePackageResponse response = new RegisterSoftwarePackageResponse();

		// 设置软件包信息id为空。
		response.setSoftwareID("");

		// 如果路径为null或空。
		if (StringUtil.isNullOrEmpty(relativePath)) {
			//设置错误码：路径为空。
			CommonUtil.setErrcode(response, 401001);
			LOGGER.error("path is null.");
			//返回RegisterSoftwarePackageResponse实例对象。
			return response;
		}

		// Everything after this point, including the length limit, the filename check, the
		// upload-dir check and the adapter call, works on this full path, not on the caller's
		// relative path; the 1024 limit therefore counts the configured upload dir too.
		String path = getFullPath(relativePath);
		// 如果路径的字符长度大于1024。
		if (path.trim().length() > 1024) {
			//设置错误码：路径上字符长度已超过限制。
			CommonUtil.setErrcode(response, 401002);

			LOGGER.error("length of path({}) > {}.", new Object[] { String.valueOf(path.trim().length()), String.valueOf(1024) });
			//返回RegisterSoftwarePackageResponse实例对象。
			return response;
		}

		// 根据路径，获取文件名。
		String filename = path.substring(path.lastIndexOf(File.separator) + 1);
		// 验证文件名的合法性。
		if (!verifyFileName(filename)) {
			//设置错误码：文件名非法。
			CommonUtil.setErrcode(response, 401003);
			// The filename is the text after the last separator, or the whole path when there is
			// none (lastIndexOf gives -1, +1 gives 0); a path ending in a separator yields an
			// empty filename, which verifyFileName rejects.
			LOGGER.error("illegal filename ({})", filename);
			//返回RegisterSoftwarePackageResponse实例对象。
			return response;
		}

		// 确认路径位于配置的文件放置路径之下。
		if (!isInUploadDir(path)) {
			// Uses the same code as an illegal filename; reached for example when relativePath
			// "../x.zip" resolves to a file outside the upload dir.
			CommonUtil.setErrcode(response, 401003);
			LOGGER.error("illegal path ({})", relativePath);
			return response;
		}

		

		//设置Puppet中的文件路径。
		String filepath = null;

		//设置软件包id。
		String softwareID = null;

		// The lock spans adapter registration, the database insert and the compensating removal,
		// so removeSoftwarePackage and describeSoftware never run between those steps.
		synchronized (LOCK) {
			//设置Puppet添加资源失败时，重试次数为0。
			int count = 0;
			//如果<变量>count<变量>小于3。
			while (count < 3) {
				//如果<变量>swID<变量>为null或空。
				if (StringUtil.isNullOrEmpty(swID)) {
					//设置<变量>softwareID<变量>，值为产生的UUID。
					softwareID = StringUtil.generateUUID();
				} else {
					//设置<变量>softwareID<变量>，值为<变量>swID<变量>。
					softwareID = swID;
				}

				// With an empty swID, each attempt generates a fresh UUID, so a retry registers
				// under a new ID. A supplied swID is reused on every attempt.
				LOGGER.info("register softwarepackage in puppet. softwareid={}", softwareID);

				try {
					//创建IRegisterResourceAdapter实例对象。
					IRegisterResourceAdapter register = getApdaterFactory().createRegisterObj();
					//调用此IRegisterResourceAdapter对象的registerResource方法，参数为<变量>softwareID<变量>和<变量>path<变量>的trim后的结果，返回值赋值给<变量>filepath<变量>。
					filepath = register.registerResource(softwareID, path.trim());
				} catch (InstallException ex) {
					//记录日志：注册资源失败。
					LOGGER.warn("Failed to registerResource", ex);
					//将变量<变量>count<变量>加1。
					++count;
					// Each failure counts toward the limit of 3. filepath keeps its previous
					// value, which stays null when every attempt throws.
					continue;
				}
				//记录日志：将<变量>filepath<变量>的值代入日志输出。
				LOGGER.info("filepath = {}", filepath);
				// Stops at the first call that returns without an exception, even if it returned
				// null or empty; the check below treats that the same as three failed attempts.
				break;
			}

			//如果<变量>filepath<变量>为null或空。
			if (StringUtil.isNullOrEmpty(filepath)) {
				LOGGER.error("path={}, softwareID={}", new String[] { path, softwareID });
				//记录日志：入库失败。
				LOGGER.error("filepath is null.software package register failed.");
				//设置错误码：软件包入库失败。
				CommonUtil.setErrcode(response, 402002);
				//返回RegisterSoftwarePackageResponse实例对象。
				return response;
			}
			
			//记录日志：软件包信息入库。
			LOGGER.info("insert package information into the database");

			// The row is inserted only after the adapter has registered the file, because the row
			// records the filepath the adapter returned.
			try {
				//创建IDataProvider实例对象，调用registerSoftwarePackage方法注册软件包到数据库。
				getDataProvider().registerSoftwarePackage(softwareID, filepath);
			} catch (InstallException ex) {
				LOGGER.error("path={}, softwareID={}", new String[] { path, softwareID });
				//记录日志：入库失败，稍后删除入库文件。
				LOGGER.error("Failed to registerSoftwarePackage.", ex);
				//记录日志：将<变量>filepath<变量>的值代入日志输出。
				LOGGER.info("delete file '{}' because insert db failed.", filepath);
				// This removal keeps a failed insert from leaving a registered resource without a
				// row. A failure here is only logged, and the response carries the insert's error
				// code, not this one.
				try {
					//创建IRemoveResourceAdapter实例对象，调用removeResource方法删除资源。
					getApdaterFactory().createRemoveObj().removeResource(filepath);
				} catch (InstallException e) {
					LOGGER.error("removeResource failed.", e);
				}
				//设置错误码：软件包信息入库失败。
				CommonUtil.setErrcode(response, ex.getErrorCode());
				return response;
			}
		}

		//设置错误码：操作成功。
		CommonUtil.setErrcode(response, 0);
		//设置软件包id。
		response.setSoftwareID(softwareID);
		LOGGER.debug("Exit  registerSoftwarePackage.");
		//返回RegisterSoftwarePackageResponse实例对象。
		return response;
	}
	
	/**
	 * 构建路径字符串。
	 * @param relativePath String类型，要构建的路径。
	 * @return String类型，构建后的路径。
	 */
	private String getFullPath(String relativePath) {
		// 获取配置的文件放置路径。
		String tmpDir = AppProperties.get("file.upload.tmp.dir");
		// Example: with file.upload.tmp.dir "/data/tmp" and relativePath "pkg/a.zip", the result
		// on a '/' system is "/data/tmp/pkg/a.zip". Segments such as ".." are kept as typed and
		// are only resolved by isInUploadDir.
		StringBuilder tmpDirBuilder = new StringBuilder(tmpDir);
		tmpDirBuilder.append(File.separator);
		tmpDirBuilder.append(relativePath);
		String fullPath = tmpDirBuilder.toString();
		LOGGER.debug("relativePath = {}, fullPath = {}", new Object[] { relativePath, fullPath });
		return fullPath;
	}

	/**
	 * 判断路径是否位于配置的文件放置路径之下。
	 * @param fullPath String类型，构建后的路径。
	 * @return 位于文件放置路径之下时返回true。
	 */
	private boolean isInUploadDir(String fullPath) {
		try {
			// getCanonicalPath resolves "." and ".." segments on both sides before the comparison,
			// so "/data/tmp/../etc/x" becomes "/etc/x".
			String basePath = new File(AppProperties.get("file.upload.tmp.dir") + File.separator).getCanonicalPath();
			String targetPath = new File(fullPath.trim()).getCanonicalPath();
			// Requiring the trailing separator stops a sibling with a shared prefix from matching:
			// base "/data/tmp" accepts "/data/tmp/a.zip" but not "/data/tmpx/a.zip", and it does
			// not accept the base directory itself.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException ex) {
			// A path that can't be resolved is treated as lying outside the upload dir.
			LOGGER.error("Failed to resolve path.", ex);
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RemoveSoftwarePackageResponse removeSoftwarePackage(String softwareID) {

		LOGGER.debug("Enter removeSoftwarePackage");

		LOGGER.info("softwareID = {}", softwareID);

		//创建RemoveSoftwarePackageResponse实例对象。
		RemoveSoftwarePackageResponse response = new RemoveSoftwarePackageResponse();

		//如果<变量>softwareID<变量>为null或空。
		if (StringUtil.isNullOrEmpty(softwareID)) {
			// 设置错误码：软件包id为null。
			CommonUtil.setErrcode(response, 401004);
			LOGGER.error("softwareID is null.");
			//返回RemoveSoftwarePackageResponse实例对象。
			return response;
		}

		//定义软件包存储路径。
		String filepath = null;

		//定义存储软件包信息实体对象。
		SoftwareInfo iSoftwareInfo = null;

		// The lookup, the resource removal and the row deletion run under the shared lock, so a
		// register or describe can't run between them.
		synchronized (LOCK) {
			//记录日志：查询软件包存储路径。
			LOGGER.info("queries the package store path");

			//获取IDataProvider实例对象，调用describeSoftware方法查询软件包信息。
			IDataProvider iDataProvider = getDataProvider();
			try {
				iSoftwareInfo = iDataProvider.describeSoftware(softwareID);
			} catch (InstallException ex) {
				LOGGER.error("softwareID={}", softwareID);
				//记录日志：查询软件包信息失败。
				LOGGER.error("Failed to describeSoftware.", ex);
				//设置错误码：查询软件包信息错误码。
				CommonUtil.setErrcode(response, ex.getErrorCode());
				return response;
			}

			//设置<变量>filepath<变量>值为SoftwareInfo中存储软件包路径。
			filepath = iSoftwareInfo.getPath();

			//如果<变量>filepath<变量>为null或空。
			if (StringUtil.isNullOrEmpty(filepath)) {
				// A row with no stored path ends here with 402003; neither the resource nor the
				// row is touched.
				LOGGER.error("softwareID={}", softwareID);
				//记录日志：软件包路径为空。
				LOGGER.error("softwwarepackage path is null.");
				//设置错误码：文件不存在。
				CommonUtil.setErrcode(response, 402003);
				return response;
			}

			//记录日志：删除软件包。
			LOGGER.info("delete softwarepackage");
			// The resource is removed before the row. If this step fails, the row stays and the
			// same ID can be retried. If the row deletion below fails, the resource is already
			// gone and the response carries the deletion's error code.
			try {
				//创建IRemoveResourceAdapter实例对象，调用removeResource方法删除资源。
				getApdaterFactory().createRemoveObj().removeResource(filepath);
			} catch (InstallException ex) {
				LOGGER.error("softwareID={}", softwareID);
				//记录日志：删除资源失败。
				LOGGER.error("Failed to removeResource", ex);
				//设置错误码：删除Puppet中存储的软件包资源错误码。
				CommonUtil.setErrcode(response, ex.getErrorCode());
				return response;
			}

			//记录日志：根据softwareid删除DB中的softwareinfo。
			LOGGER.info("delete softwareinfo in datebase by softwareid.");
			try {
				//调用removeSoftwarePackage方法。
				iDataProvider.removeSoftwarePackage(softwareID);
			} catch (InstallException ex) {
				LOGGER.error("softwareID={}", softwareID);
				//记录日志：删除软件包信息失败。
				LOGGER.error("Failed to removeSoftwarePackage", ex);
				//设置错误码：删除数据库中存储的软件包信息错误码。
				CommonUtil.setErrcode(response, ex.getErrorCode());
				return response;
			}

		}

		//设置错误码：操作成功。
		CommonUtil.setErrcode(response, 0);
		LOGGER.debug("Exit  removeSoftwarePackage.");

		//返回RemoveSoftwarePackageResponse实例对象。
		return response;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DescribeSoftwareResponse describeSoftware(String softwareID) {

	    LOGGER.debug("Enter describeSoftware");

	    LOGGER.info("softwareID = {}", softwareID);

	    DescribeSoftwareResponse response = new DescribeSoftwareResponse();

	    List<SoftwareInfo> softwareInfoList = null;

	    // Fetched outside the lock; only the lookups below are serialized with register and
	    // remove.
	    IDataProvider iDataProvider = getDataProvider();

	    synchronized (LOCK) {

	        // An empty or null ID means "all packages", requested with a null filter list.
	        if (StringUtil.isNullOrEmpty(softwareID)) {
	            LOGGER.info("describe all SoftwareInfo.");
	            try {
	                softwareInfoList = iDataProvider.describeSoftwareList(null);
	            } catch (InstallException ex) {
	                LOGGER.error("Failed to describeSoftwareList", ex);
	                // Lookup failures still set an empty list rather than leaving it null,
	                // alongside the provider's error code.
	                softwareInfoList = new ArrayList<SoftwareInfo>();
	                response.setSoftwareInfoList(softwareInfoList);
	                CommonUtil.setErrcode(response, ex.getErrorCode());
	                return response;
	            }
	        } else {
	            LOGGER.info("describe this softwareID SoftwareInfo.");
	            SoftwareInfo sInfo = null;
	            try {
	                sInfo = iDataProvider.describeSoftware(softwareID);
	            } catch (InstallException ex) {
	                LOGGER.error("Failed to describeSoftware", ex);
	                softwareInfoList = new ArrayList<SoftwareInfo>();
	                response.setSoftwareInfoList(softwareInfoList);
	                CommonUtil.setErrcode(response, ex.getErrorCode());
	                return response;
	            }
	            // The single result is wrapped in a one-element list so both branches share the
	            // file checks below.
	            softwareInfoList = new ArrayList<SoftwareInfo>();
	            softwareInfoList.add(sInfo);
	        }
	    }

	    if (softwareInfoList.isEmpty()) {
	        response.setSoftwareInfoList(softwareInfoList);
	        CommonUtil.setErrcode(response, 0);
	    } else {
	        List<SoftwareInfo> swinfoList = new ArrayList<SoftwareInfo>();
	        // The filesystem check runs after the lock is released. An entry whose file is missing
	        // is kept but its path is set to null, so callers see the entry with no path while the
	        // result code stays 0.
	        for (SoftwareInfo info : softwareInfoList) {
	            if (!fileIsExists(info.getPath())) {
	                LOGGER.warn("software({}) isn't exists because file({}) isn't exists.", new Object[] { info.getSoftwareID(), info.getPath() });
	                info.setPath(null);
	            }
	            swinfoList.add(info);
	        }

	        if (swinfoList.isEmpty()) {
	            response.setSoftwareInfoList(swinfoList);
	            CommonUtil.setErrcode(response, 402005);
	        } else {
	            response.setSoftwareInfoList(swinfoList);
	            CommonUtil.setErrcode(response, 0);
	        }
	    }

	    LOGGER.debug("Exit  describeSoftware");

	    return response;
	}

	@Override
    public BatchDescribeSoftwareResponse batchDescribeSoftware(List<String> softwareIDList) {

	    LOGGER.debug("Enter batchDescribeSoftware, softwareIDs = {}", softwareIDList);

	    BatchDescribeSoftwareResponse response = new BatchDescribeSoftwareResponse();

	    // A null list gets the same 401004 code as an empty software ID elsewhere; an empty list
	    // is a success with an empty map.
	    if (softwareIDList == null) {
	        LOGGER.error("softwareIDList is null");
	        // 设置错误码：软件包id为null。
	        CommonUtil.setErrcode(response, 401004);
	        return response;
	    }
	    if (softwareIDList.isEmpty()) {
	        LOGGER.warn("softwareIDList is empty");
	        CommonUtil.setErrcode(response, 0);
	        response.setSoftwareInfoMap(Collections.<String, SoftwareInfo>emptyMap());
	        return response;
	    }
	    
	    // 分批查询。
	    List<SoftwareInfo> infoList = new ArrayList<SoftwareInfo>();
	    List<String> tmp = null;
        // The batch lookup does not take the shared lock.
        IDataProvider iDataProvider = getDataProvider();
        int listSize = softwareIDList.size();
        try {
            // Example with 45 IDs: CommonUtil.subList is called with (0,20), (20,40) and (40,60);
            // the last end bound is passed as computed, not trimmed to 45.
            for (int i = 0; i < listSize; i += NUM_FOR_EACH) {
                tmp = CommonUtil.subList(softwareIDList, i, i + NUM_FOR_EACH); // subList:[i, i + NUM_FOR_EACH)
                infoList.addAll(iDataProvider.describeSoftwareList(tmp));
            }
        } catch (InstallException e) {
            // A failure in any slice discards the results already collected from earlier slices;
            // the response gets an empty map and that slice's error code.
            LOGGER.error("batchDescribeSoftware error");
            response.setSoftwareInfoMap(Collections.<String, SoftwareInfo>emptyMap());
            CommonUtil.setErrcode(response, e.getErrorCode());
            return response;
        }

        // Keyed by softwareID, so an ID returned more than once keeps the last record, and a
        // requested ID for which no record came back has no key.
        Map<String, SoftwareInfo> softMap = new HashMap<String, SoftwareInfo>();
        for (SoftwareInfo info : infoList) {
            softMap.put(info.getSoftwareID(), info);
        }

        response.setSoftwareInfoMap(softMap);
        CommonUtil.setErrcode(response, 0);

        LOGGER.debug("Leave batchDescribeSoftware");
        return response;
	}
	
	/**
	 * 判断给定路径所指文件是否存在。如果无法判断，返回false。
	 * @param filepath 文件路径。
	 * @return 当且仅当存在时返回true。
	 */
	private boolean fileIsExists(String filepath) {
	    LOGGER.info("check file({}).", filepath);
	    if (StringUtil.isNullOrEmpty(filepath)) {
	        LOGGER.error("return false because file path is null or empty-string.");
	        return false;
	    }
	    try {
	        // File.exists can throw SecurityException when a security manager denies the read;
	        // that case counts as "not existing" too.
	        return new File(filepath).exists();
	    } catch (SecurityException se) {
	        LOGGER.error("a security exception occurred.", se);
	        return false;
	    }
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DescribeSoftwareStatusResponse describeSoftwareStatus(DescribeSoftwareStatusRequest request) {
		LOGGER.debug("Enter describeSoftwareStatus");

		//定义DescribeSoftwareStatusResponse实例对象。
		DescribeSoftwareStatusResponse response = new DescribeSoftwareStatusResponse();

		// Set before validation so every error response, not only a successful one, carries a
		// status, defaulting to NOTINSTALL.
		response.setSwStatus(SoftwareStatus.NOTINSTALL);
		//如果请求对象为null。
		if (null == request) {
			LOGGER.info("request is null.");
			//设置错误码：参数中包含null。
			CommonUtil.setErrcode(response, 400001);
			LOGGER.debug("Exit  describeSoftwareStatus");
			//返回DescribeSoftwareStatusResponse实例对象。
			return response;
		}

		LOGGER.info("NodeID={}, SoftwareID={}", new Object[] { request.getNodeID(), request.getSoftwareID() });

		String softwareID = request.getSoftwareID();
		// The software ID is checked before the node ID, so a request with both empty gets 401004,
		// not 401008.
		if (StringUtil.isNullOrEmpty(softwareID)) {
			LOGGER.error("softwareID is null or empty.");
			CommonUtil.setErrcode(response, 401004);
			LOGGER.debug("Exit  describeSoftwareStatus");
			return response;
		}
		if (StringUtil.isNullOrEmpty(request.getNodeID())) {
			LOGGER.error("nodeID is null or empty.");
			CommonUtil.setErrcode(response, 401008);
			LOGGER.debug("Exit  describeSoftwareStatus");
			return response;
		}

		// The lookup key is the MD5 digest of the trimmed node ID, so " n1 " and "n1" reach the
		// same record; the raw ID is never passed to the data provider.
		String nodeID = MD5.digest(request.getNodeID().trim());
		try {
			//创建IDataProvider实例对象，调用describeSoftwareStatus方法。
			SoftwareStatus swStatus = getDataProvider().describeSoftwareStatus(nodeID, softwareID);
			//设置软件安装状态。
			response.setSwStatus(swStatus);

			LOGGER.info("setSwStatus = {}", swStatus.name());
		} catch (InstallException isex) {
			// Logs the raw node ID next to its digest so a failed lookup can be matched to the
			// stored key.
			LOGGER.error("nodeid={}({}), softwareid={}", new String[] { request.getNodeID(), nodeID, softwareID });
			//记录日志：查询数据库中存储的软件安装状态，异常处理。
			LOGGER.error("Failed to describeSoftwareStatus.", isex);
			//设置错误码：查询数据库中存储的软件安装错误码。
			CommonUtil.setErrcode(response, isex.getErrorCode());
			LOGGER.debug("Exit  describeSoftwareStatus");
			return response;
		}
		CommonUtil.setErrcode(response, 0);
		LOGGER.debug("Exit  describeSoftwareStatus");
		return response;
	}

	/**
	 * 确认文件名合法性。
	 * @param filename	文件名。
	 * @return boolean类型，true-文件名合法，false-文件名非法。
	 */
	private boolean verifyFileName(String filename) {
		
		if (StringUtil.isNullOrEmpty(filename)) {
			return false;
		}
		// The class rejects any of \ / : * ? " < > |, and the * lets any number of other
		// characters pass. For example "a.zip" matches and "a?.zip" does not. An empty name would
		// match, which is why it is rejected above.
		String regex = "([^\\\\/:\\*\\?\\\"<>\\|])*";
		return filename.matches(regex);
	}

    /**
     * Builds the result from the application properties "user" and "software_ftp_word", read on
     * each call and passed on without checks.
     */
    public FtpConfInfo getFtpConfigInfo() {
	    String userName = AppProperties.get("user");
	    String userWord = AppProperties.get("software_ftp_word");
	    return new FtpConfInfo(userName, userWord);
    }
}
