/*
 * Process-wide registry of the operations currently held on each stack id, used to refuse
 * conflicting operations. Each stack id maps to a set of operation names. putStackOp adds an
 * operation and reports whether it may proceed, and removeStackOp drops it, removing the id once
 * its set is empty. Both methods lock on the class object, so each check-and-update runs as one
 * step across threads even though the inner sets are plain HashSets.
 */
package com.misator.ame.application.business.impl.app;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.wcc.framework.log.AppLogger;

public final class StackToken {
    private final AppLogger LOGGER = AppLogger.getInstance(StackToken.class);
    /**
     * Eagerly created single instance returned by getInstance.
     */
    private static StackToken token = new StackToken();
    
    private StackToken(){}
    
    public static StackToken getInstance(){
        return token;
    }
    
    /**
     * Map from stack id to the names of the operations currently registered for it.
     */
    private Map<String, Set<String>> stackMap = new ConcurrentHashMap<String, Set<String>>();
    
    public void removeStackOp(String stackID, String op){
        LOGGER.debug("Enter removeStackOp stackID : {}, operate : {}",new Object[]{stackID,op});
        synchronized(StackToken.class){
            Set<String> set = stackMap.get(stackID);
            // The map entry is removed as soon as its set becomes empty, so ids without operations
            // do not accumulate.
            if(null != set && !set.isEmpty()){
                set.remove(op);
                if(set.isEmpty()){
                    LOGGER.debug("removeStackOp stackID:{}, op:{}, remove id from map",new Object[]{stackID,op});
                    stackMap.remove(stackID);
                }
            }
            else{
                // A missing or already empty set also clears the id from the map.
                LOGGER.debug("removeStackOp stackID:{}, op:{}, remove id from map",new Object[]{stackID,op});
                stackMap.remove(stackID);
            }
            LOGGER.debug("Leave removeStackOp");
        }
    }
    
    public boolean putStackOp(String stackID, String op){
        LOGGER.debug("Enter putStackOp stackID:{}, op:{}, true",new Object[]{stackID,op});
        synchronized(StackToken.class){
            Set<String> set = stackMap.get(stackID);
            if(null == set){
                set = new HashSet<String>();
                LOGGER.debug("putStackOp stackID:{}, op:{}, put id to map",new Object[]{stackID,op});
                stackMap.put(stackID,set);
            }
            //这段判断是考虑到force remove可以终结其他操作，或者其他操作可以阻止 force remove
            if("force_remove".equals(op)){
                if(set.contains("create")){
                    LOGGER.debug("putStackOp set has STACK_FORCE_REMOVE_OP, return false");
                    set.add(op);
                    return false;
                }
            }
            else{
                // Every operation other than force_remove is refused while force_remove is held.
                // Such operations do not block one another, so two create calls both return true.
                if(set.contains("force_remove")){
                    LOGGER.debug("Leave putStackOp, set has STACK_FORCE_REMOVE_OP, return false");
                    return false;
                }
            }
            LOGGER.debug("Leave putStackOp, return true");
            // Callers that receive true are expected to call removeStackOp with the same names to
            // release the stack.
            set.add(op);
            return true;
        }
    }
    
    
}
