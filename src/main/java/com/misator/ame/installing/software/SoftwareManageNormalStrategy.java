package com.misator.ame.installing.software;

import com.misator.ame.common.exception.InstallException;
import com.misator.ame.common.util.DateTimeHelper;
import com.misator.ame.installing.common.AppConfigUtil;
import com.misator.ame.installing.common.StringUtil;
import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.software.common.NodeInfo;
import com.misator.ame.installing.software.data.IDataProvider;
import com.misator.ame.installing.software.data.bean.InstallInfo;

import java.util.List;

/**
 ************************************************************************
 * SoftwareManageStrategyを継承するクラス。他のノードがソフトウェアのインストール、アンインストール状態を判断するためのクラス。<br>
 * <pre>
 * クラスロード時刻をシステムの起動時間とし、それ以降に開始されタイムアウトしていないタスクをBUSYとみなす。<br>
 * 同じノードのBUSYタスク、または最大同時実行ノード数に達した場合はBUSYとする。
 * </pre>
 ************************************************************************
 */
class SoftwareManageNormalStrategy extends SoftwareManageStrategy {

	// システム起動時間を設定。
	private static final long SYSTEMSTARTTIME = DateTimeHelper.getLongByCurrentUtcTime();
	
	// 1秒間を設定。
	private static final int SECOND = 1000;

	/**
	 * ソフトウェア状態を変換する可否を取得するメソッドします。<br>
	 * <pre>
	 * 	このメソッドは以下に示す処理を実行します。<br>
	 * 	①　入力された状態がBUSYでなければ、trueを返却。<br>
	 * 	②　BUSYの場合、全ノードのDBのソフトウェア安装状態データを取得し、ベースノードがBUSYかどうかを判断。<br>
	 * 	
	 * @param	node NodeInfo ： ベースノードのインストール対象	<br>
	 * @param	status SoftwareStatus ： ベースノードのDBから取得されたソフトウェア安装状態	<br>
	 * @return	boolean	ソフトウェア状態の変換するかどうかを判断するブール値	<br>
	 * </pre>
	 * @see com.misator.ame.installing.software.data.bean.InstallInfo
    */
	@Override
	public synchronized boolean canDoNextStatus(NodeInfo node, SoftwareStatus status) {
		// Synchronized on the single instance createStrategy returns, so all checks run one at a
		// time.
		if (null == node || StringUtil.isNullOrEmpty(node.getNodeID())) {
			LOGGER.error("canDoNextStatus: node is null or empty.");
			return false; // 安全なほうへ倒す
		}
		// A status that is not in progress, null included, returns true without reading the
		// database.
		if (canNextSoftwareStatus(status)) {
			return true;
		}

		List<InstallInfo> lists = null;
		try {
			IDataProvider dataProvider = SoftwareFactory.getInstance().getDataProvider();
			lists = dataProvider.describeSoftwareStatusListOnClient();
		} catch (InstallException isex) {
			LOGGER.error("canDoNextStatus: describeSoftwareStatus failed", isex);
			return false; // 安全なほうへ倒す
		}

		return !nodeIsBusy(node, lists);
	}

	/**
	 * 現在のソフトウェア状態に対応できるかを判断するメソッドします。<br>
	 * <pre>
	 * 	このメソッドは以下に示す処理を実行します。<br>
	 * 	①　ベースノードのDBのソフトウェア状態をQueryいただき、現在のソフトウェア状態に対応できるかどうかを判断。<br>
	 * 	
	 * @param	status SoftwareStatus ： ベースノードのDBから取得されたソフトウェア安装状態	<br>
	 * @return	boolean	ソフトウェア状態の変換するかどうかを判断するブール値	<br>
	 * 		</pre>
	 */
	private boolean canNextSoftwareStatus(SoftwareStatus status) {
		// CMDEXECUTING blocks here, but verifyNode does not count another record in that status as
		// busy.
		if (null != status) {
			switch (status) {
				case INSTALLING:
				case UPLOADING:
				case UNINSTALLING:
				case CMDEXECUTING:
					return false;
				default:
					LOGGER.info("node's status is not buzy.status={}", status);
					return true;
			}
		}
		LOGGER.info("node's status is not buzy.status is null");
		return true;
	}

	/**
	 * インストール時間を抽出するメソッドします。<br>
	 * <pre>
	 * 	このメソッドは以下に示す処理を実行します。<br>
	 * 	①　「InstalledTime」をベースに、ノードのインストール時間を抽出。失敗したら０を返却。<br>
	 * 	
	 * @param	installedTime String ： ベースノードのDBから取得された時間<br>
	 * @return	long	Long型のインストール時間<br>
	 * 		</pre>
	 */
	private long getInstalledTime(String installedTime) {
		try {
			// Callers pass only non-empty text. Unparsable text gives 0, which is before
			// SYSTEMSTARTTIME, so that record is never treated as running.
			return Long.valueOf(installedTime.trim());
		} catch (NumberFormatException nfex) {
			return 0;
		}
	}

	/**
	 * インストールはもう始まった。<br>
	 * <pre>
	 * 	このメソッドは以下に示す処理を実行します。<br>
	 * 	①　ステータスがインストール中・アップロード中・アンインストール中で、インストール時間が空ではない場合は、BUSY状態と認識。<br>
	 * 	
	 * @param	installedTime String ： インストール時間を引数入力。<br>
	 * @param	swstatus SoftwareStatus ： ソフトウェア安装状態を引数入力。
	 * <br>
	 * @return	boolean	インストールの開始を認識するブール値。<br>
	 * 		</pre>
	 */
	private boolean verifyNode(String installedTime, SoftwareStatus swstatus) {
		if (null == swstatus) {
			LOGGER.info("status is null from db.");
			return false;
		}
		switch (swstatus) {
			case INSTALLING:
			case UPLOADING:
			case UNINSTALLING:
				if (StringUtil.isNullOrEmpty(installedTime)) {
					return false;
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * ノードがBUSY状態かどうかを判断するメソッドします。<br>
	 * <pre>
	 * 	このメソッドは以下に示す処理を実行します。<br>
	 * 	①　DBのインストール時間と状態から、あるノードのインストール状態の判断。<br>
	 * 	
	 * @param	node NodeInfo ： ベースノードのインストール対象。	<br>
	 * @param	lists List<InstallInfo> ： インタフェースからのインストール情報	<br>
	 * @return	boolean	ノードのインストール状態の判断のブール値	<br>
	 * 		</pre>
	 */
	private boolean nodeIsBusy(NodeInfo node, List<InstallInfo> lists) {
		if (null == lists || 0 == lists.size()) {
			LOGGER.info("node list is not exists.");
			return false;
		}

		// Only running records count toward the limit; records started before this process or
		// past the timeout do not.
		int busyNodeCount = 0;
		for (InstallInfo info : lists) {

			SoftwareStatus swstatus = getStatus(info.getSoftwareStatus());
			String installedTime = info.getInstalledTime();

			if (!verifyNode(installedTime, swstatus)) {
				// インストール中ではない場合。
				continue;
			}
			// インストールが始まったのチェック。
			long installtime = getInstalledTime(installedTime);
			// システム起動後の時間チェック。
			long timeout = DateTimeHelper.getLongByCurrentUtcTime() - installtime;
			// Running means started after class load and still within the timeout, which is the
			// configured value times SECOND; e.g. 600 gives 600000.
			if (installtime >= SYSTEMSTARTTIME && timeout < AppConfigUtil.getPuppetTaskTimeout() * SECOND) {
				busyNodeCount++;
				// Node IDs are compared after trimming; a match means this node already has a
				// running task.
				if (node.getNodeID().trim().equals(info.getNodeID().trim())) {
					LOGGER.error("node is busy. id ={},status={}", new Object[] { node.getNodeID(), swstatus });
					return true;
				}
				if (busyNodeCount >= AppConfigUtil.getMaxExecuteNode()) {
					LOGGER.error("num of busy node > {}", String.valueOf(AppConfigUtil.getMaxExecuteNode()));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * ノードのインストール状態を取得するメソッドします。<br>
	 * <pre>
	 * 	このメソッドは以下に示す処理を実行します。<br>
	 * 	①　DBのソフトウェア安装状態の該当列をQueryして、ソフトウェア安装状態を取得。<br>
	 * 	
	 * @param	status String ： DBのソフトウェア安装状態の該当列	<br>
	 * @return	SoftwareStatus	インタフェースのソフトウェア安装状態<br>
	 * @see		com.misator.ame.installing.software.data.bean.InstallInfo</br>
	 * @see		com.misator.ame.installing.itfc.model.SoftwareStatus</br>
	 * </pre>
	 */
	private SoftwareStatus getStatus(String status) {
		// Returns null for empty or unknown names, and verifyNode then skips those records.
		if (StringUtil.isNullOrEmpty(status)) {
			return null;
		}

		try {
			return SoftwareStatus.valueOf(status.trim());
		} catch (IllegalArgumentException iaex) {
			return null;
		}
	}

}
