/*
 * Keeps a dependency graph and hands out its nodes in dependency order. Each node maps to the set
 * of nodes it waits on. Nodes are registered with putNode before edges are added with putEdge. pop
 * then repeatedly returns a node whose set is empty and erases that node from every other set.
 * isCyclicDependency runs the same draining on a copy, and any node left over waits on a chain
 * that never empties.
 */
package com.misator.ame.common.business.impl;

import com.misator.ame.common.exceptions.DependencyException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every public method except toString is synchronized on the instance, so a drain in pop or
 * isCyclicDependency is not interleaved with edits from other threads.
 */
public class TopologicSorter<T> {
	/**
	 * structure: key<toNode>, value<fromNode set>
	 */
    private Map<T,Collection<T>> dependencyMap = Collections.synchronizedMap(new LinkedHashMap<T,Collection<T>>());
    
    
    /**
     * Returns the map's key set view rather than a snapshot, so nodes removed later also disappear
     * from the returned collection.
     */
    public synchronized Collection<T> getNodes() {
    		return dependencyMap.keySet();
    }
    
    /**
     * toObj must already be registered through putNode, because its dependency set is looked up
     * here, not created. Adding the same edge again leaves the set unchanged.
     */
    public synchronized void putEdge( T fromObj, T toObj ) {
        Collection<T> dependencySet = dependencyMap.get( toObj );
    
        if( ! dependencySet.contains( fromObj ) )
        {
            dependencySet.add( fromObj );
        }
    }
 
    /**
     * Null is ignored, and an already registered node keeps its current set, so calling this twice
     * does not drop edges.
     */
    public synchronized void putNode( T obj ) {
    	if(null == obj)
    		return;
        if( ! dependencyMap.containsKey( obj ) )
        {
            dependencyMap.put( obj, Collections.synchronizedSet( new HashSet<T>() ) );
        }
    }
 
    /**
     * Collects every node with no remaining dependencies into an unordered set. An empty result
     * from a non-empty sorter means every node still waits on another.
     */
    public synchronized Collection<T> lookupReadyNode() {
        Collection<T> ret = new HashSet<T>();
        for(Iterator<Map.Entry<T,Collection<T>>> it = dependencyMap.entrySet().iterator();it.hasNext(); ) {
        	Map.Entry<T, Collection<T>> entry = it.next();
            if( entry.getValue().size() <= 0 ) {
                ret.add( entry.getKey() );
            }
        }
        
        return ret;
    }
    
    /**
     * Only a registered node with an empty dependency set may be removed. Once its entry is gone,
     * obj is erased from every other node's set, which can make those nodes ready.
     */
    public synchronized void removeNode(T obj) throws DependencyException {
    	Collection<T> dependencySet = dependencyMap.get(obj);
    	if(dependencySet == null || !dependencySet.isEmpty())
    		throw new DependencyException("The Node has dependency");
    	dependencyMap.remove(obj);		
		try {
			for(Iterator<Map.Entry<T,Collection<T>>> mapIt = dependencyMap.entrySet().iterator();mapIt.hasNext(); ) {
				Map.Entry<T, Collection<T>> entry = mapIt.next();			
				if(entry.getValue().contains(obj)) {
					for(Iterator<T> it = entry.getValue().iterator(); it.hasNext();) {
						if(it.next().equals(obj))
							it.remove();
					}
				}
			}
		}
		catch(Exception e) {
			// Any failure while clearing the sets is rethrown with the original exception kept as
			// the cause.
			throw new DependencyException("RemoveNode Failed", e);
		}		
    }
    
    /**
     * Returns the first ready node in insertion order and removes it, or returns null when no node
     * is ready. For example, register a, b, c with edges a to b and b to c: successive calls
     * return a, then b, then c, then null.
     */
    public synchronized T pop() throws DependencyException {
    	T ret = null;
    	 for(Iterator<Map.Entry<T,Collection<T>>> it = dependencyMap.entrySet().iterator();it.hasNext(); ) {
         	Map.Entry<T, Collection<T>> entry = it.next();
             if( entry.getValue().size() <= 0 ) {
            	 	 ret = entry.getKey();
            	 	 break;
             }
         }
    	 if(ret != null)
    		 removeNode(ret);
    	 return ret;
    }
    
    public synchronized boolean isEmpty() {
		 return dependencyMap.size() <= 0;
    }
    
    /**
     * Drains a copy, so this sorter is left unchanged. For example, edges a to b and b to a leave
     * no ready node, so the first pop returns null, both nodes remain, and the result is true.
     */
    public synchronized boolean isCyclicDependency() throws DependencyException {
    		TopologicSorter<T> temp = copy();
    		for(T o = temp.pop(); o != null; o = temp.pop()) {} 		
    		return !temp.isEmpty();
    }
    
    /**
     * Registers all nodes before adding edges, because putEdge needs the target node to exist. It
     * runs under the lock already held by isCyclicDependency.
     */
    private TopologicSorter<T> copy() {
    		TopologicSorter<T> ret = new TopologicSorter<T>();
    		for(Iterator<T> nodeIt = dependencyMap.keySet().iterator(); nodeIt.hasNext();) {
    			T obj = nodeIt.next();
    			ret.putNode(obj);
    		}
    		for(Iterator<Map.Entry<T,Collection<T>>> it = dependencyMap.entrySet().iterator();it.hasNext(); ) {
            	Map.Entry<T, Collection<T>> entry = it.next();
            	T toObj = entry.getKey();
                Collection<T> dependencySet = entry.getValue();
                for(java.util.Iterator<T> depIt=dependencySet.iterator(); depIt.hasNext(); ) {
                	T fromObj = depIt.next();
                	ret.putEdge(fromObj, toObj);
                }
            }
		return ret;   
    }
    
    /**
     * Lists the nodes whose dependency sets contain obj, that is, the nodes that wait on it.
     * Matching uses equals on the stored elements.
     */
    public synchronized List<T> getDependedResources(T obj) {
    		List<T> resources = new LinkedList<T>();
    		for(Iterator<Map.Entry<T,Collection<T>>> mapIt = dependencyMap.entrySet().iterator();mapIt.hasNext(); ) {
    			Map.Entry<T, Collection<T>> entry = mapIt.next();			
    			if(entry.getValue().contains(obj)) {
    				for(Iterator<T> it = entry.getValue().iterator(); it.hasNext();) {
    					if(it.next().equals(obj))
    						resources.add(entry.getKey());
    				}
    			}
    		}
    		return resources;
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TopologicSorter [dependencyMap=")
				.append(dependencyMap).append(", toString()=")
				.append(super.toString()).append("]");
		return builder.toString();
	}
    
    
}
