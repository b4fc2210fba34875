/*
 * Contract for two database upgrade steps: one rewrites software attachment paths, the other
 * rewrites software package URLs; both report failure with StackException.
 */
package com.misator.ame.upgrade;

import com.misator.ame.common.exceptions.StackException;

public interface AmeUpgradeService
{
    /**
     * 更新附件
     * 
     * @throws StackException
     */
    void updateSoftAttachFiles() throws StackException;
    
    /**
     * 更新软件包
     * 
     * @throws StackException
     */
    void updateSoftWare() throws StackException;
    
}
