package com.misator.ame.installing.software;

import com.misator.ame.installing.itfc.model.SoftwareStatus;
import com.misator.ame.installing.software.common.NodeInfo;

import org.wcc.framework.log.AppLogger;

/**
 ************************************************************************
 * 他のノードがソフトウェアのインストール、アンインストールできるかどうかを判断するクラス。<br>
 ************************************************************************
 */
public abstract class SoftwareManageStrategy {

	/** ロギングインスタンスを設定。 */
	protected static final AppLogger LOGGER = AppLogger.getInstance(SoftwareManageStrategy.class);

	// SoftwareManageStrategy実例を設定。
	private static final SoftwareManageStrategy STRATEGY_INSTANCE = new SoftwareManageNormalStrategy();

	/**
	 * このメソッドはSoftwareManageStrategy実例の取得用のメソッドです。<br>
	 * 	
	 * @return	SoftwareManageStrategy ： SoftwareManageStrategy
	 */
	public static SoftwareManageStrategy createStrategy() {
		// Always the same SoftwareManageNormalStrategy built at class init, so its synchronized
		// check serializes every caller.
		return STRATEGY_INSTANCE;
	}

	/**
	 * インストール状態に応じて、インストールできるかどうかを判断する。<br>
	 * <pre>
	 * @param	node NodeInfo ： ベースノードのインストール対象。<br>
	 * @param	status SoftwareStatus ： ベースノードのインストール状態。
	 * <br>
	 * @return	boolean	インストールすることができるかどうかを判断するブール値。<br>
	 * @see		com.misator.ame.installing.itfc.model.SoftwareStatus</br>
	 * @see		com.misator.ame.installing.software.common.NodeInfo</br>
	 * </pre>
	 */
	public abstract boolean canDoNextStatus(NodeInfo node, SoftwareStatus status);


}
