/*
 * Gives subclasses static access to the data provider and adapter factory held by the
 * SoftwareFactory singleton. Each call reads the singleton afresh, so a replacement installed
 * through SoftwareFactory's setters is used from the next call on.
 */
package com.misator.ame.installing.software;

import com.misator.ame.installing.software.adapter.impl.AdapterFactory;
import com.misator.ame.installing.software.data.IDataProvider;

/**
 ************************************************************************
 * ソフトウェアインタフェースクラスの基底クラス。<br>
 * <pre>
 * 1.二種類のコンポーネントを提供する。<br>
 * 	 A.ソフトウェアデータアクセス層について。<br>
 * 	 B．ソフトウェア配置層について。<br>
 * 2.コンポーネントの実例は{@link SoftwareFactory}で統一的に保持している。<br>
 * 	 SoftwareServiceクラスの下のクラスは直接コンポーネントの実例を保持できず、<br>
 * 	 SoftwareServiceクラスのgetDataProviderメソッドなどを介して取得できる。<br>
 * </pre>
 ************************************************************************
 */
public class SoftwareService {

	/**
	 * このメソッドはIDataProvider実例の取得用のメソッドです。<br>
	 * 	
	 * @return	IDataProvider ： IDataProvider
	 */
	protected static IDataProvider getDataProvider() {
		return SoftwareFactory.getInstance().getDataProvider();
	}

	/**
	 * このメソッドはAdapterFactory実例の取得用のメソッドです。<br>
	 * 	
	 * @return	AdapterFactory ： AdapterFactory
	 */
	protected static AdapterFactory getApdaterFactory() {
		return SoftwareFactory.getInstance().getAdapterFactory();
	}
}
