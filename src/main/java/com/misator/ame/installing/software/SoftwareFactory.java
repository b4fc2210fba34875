package com.misator.ame.installing.software;

import com.misator.ame.installing.software.adapter.impl.AdapterFactory;
import com.misator.ame.installing.software.data.IDataProvider;
import com.misator.ame.installing.software.data.impl.DataProviderImpl;

/**
 * 
 * ソフトウェアサービスの最も基本データを管理するクラス。<br>
 * <pre>
 * ソフトウェアサービスに使用されるクラス、変数を保存する基本データ。
 * </pre>
 * @see com.misator.ame.installing.software.data.IDataProvider
 * @see com.misator.ame.installing.software.data.impl.DataProviderImpl
 * @see com.misator.ame.installing.software.adapter.impl.AdapterFactory
 * 
 */
public final class SoftwareFactory {

	// SoftwareFactory実例を設定。
	private static final SoftwareFactory INSTANCE = new SoftwareFactory();

	// IDataProviderの変数を定義。
	private IDataProvider dataProvider = new DataProviderImpl();

	// AdapterFactoryの実例を設定。
	private AdapterFactory adapterFactory = AdapterFactory.getPupgetAdapterFactory();

	/**
	 * このメソッドはSoftwareFactory実例の取得用のメソッドです。<br>
	 * 	
	 * @return	SoftwareFactory ： SoftwareFactory
	 */
	public static SoftwareFactory getInstance() {
		// Created eagerly at class load; every SoftwareService subclass reads its components
		// through this one instance.
		return INSTANCE;
	}

	/**
	 * このメソッドはIDataProvider実例の取得用のメソッドです。<br>
	 * 	
	 * @return	IDataProvider ： IDataProvider
	 */
	public IDataProvider getDataProvider() {
		return dataProvider;
	}

	/**
	 * このメソッドはIDataProvider実例の設定用のメソッドです。<br>
	 * 	
	 * @param	dataProvider IDataProvider ：　入力用データベース接続インタフェースの実例を設定。
	 */
	public void setDataProvider(IDataProvider dataProvider) {
		// Replaces the provider for all later calls in the process. A caller already holding the
		// previous instance, such as the local variable in removeSoftwarePackage, keeps using it.
		this.dataProvider = dataProvider;
	}

	/**
	 * このメソッドはAdapterFactory実例の取得用のメソッドです。<br>
	 * 	
	 * @return	AdapterFactory ： AdapterFactory
	 */
	public AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}

	/**
	 * このメソッドはAdapterFactory実例の設定用のメソッドです。<br>
	 * 	
	 * @param	adapterFactory AdapterFactory ：　入力用AdapterFactoryの実例を設定。
	 */
	public void setAdapterFactory(AdapterFactory adapterFactory) {
		// As with setDataProvider, this takes effect at the next getApdaterFactory call.
		this.adapterFactory = adapterFactory;
	}

	/**
	 * デフォルト構造体。<br>
	 */
	private SoftwareFactory() {
	}

}
