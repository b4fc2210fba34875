/*
 * In-memory store of UserInfo keyed by user ID, reached through a lazily created singleton.
 * getInstance is synchronized, so concurrent first calls create one instance. The map is a
 * ConcurrentHashMap, so reads, adds and removals need no further locking.
 */
package com.misator.ame.user.business.impl;

import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserDataCached
{
    private static UserDataCached instance = null;
    
    private Map<String, UserInfo> userDatas =
        new ConcurrentHashMap<String, UserInfo>();
    
    private UserDataCached()
    {
        super();
    }
    
    /**
     * @return 返回类实例对象
     */
    public synchronized static UserDataCached getInstance()
    {
        if (null == instance)
        {
            instance = new UserDataCached();
        }
        return instance;
    }
    
    /**
     * @param id 用户ID
     * @return 返回指定用户对象
     */
    public UserInfo getUserDataByID(final String id)
    {
        // Returns null for an unknown id; a null id throws NullPointerException.
        return userDatas.get(id);
    }
    
    /**
     * @param id 需要添加的用户ID
     * @param item 根据用户ID添加的UserInfo数据实体
     */
    public void addUserDataByID(final String id, final UserInfo item)
    {
        // ConcurrentHashMap rejects null keys and values, so a null id or item throws
        // NullPointerException; adding an id that is already stored overwrites its entry.
        userDatas.put(id, item);
    }
    
    /**
     * @param id 删除指定用户ID
     */
    public void deleteUserByID(final String id)
    {
        userDatas.remove(id);
    }
    
}
