package com.misator.ame.installing.common;

import com.misator.ame.common.response.Response;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil<T>
{
	/**
	 * 功能描述: 复制sourceList中[from, to)范围内的元素，to超出列表长度时截止到列表末尾
	 *
	 * @param sourceList
	 * @param from
	 * @param to
	 * @return
	 */
	public static <T> List<T> subList(List<T> sourceList, int from, int to)
	{
		// Returns a new list, not a view: with 5 elements, from 3 and to 10 give elements 3 and 4.
		// A from at or past the end gives an empty list, and a negative from throws.
		List<T> retur = new ArrayList<T>();

		for (int i = from; i < Math.min(sourceList.size(), to); i++)
		{
			retur.add(sourceList.get(i));
		}

		return retur;
	}
	
	/**
	 * 功能描述:对Response设置错误码以及相关的错误信息
	 * @param response
	 * @param errCode
	 */
	public static void setErrcode(Response response , int errCode){
		InstallErrorMsgHelper.setErrorMsg(errCode, response);
	}
}
