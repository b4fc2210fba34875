/*
 * Validates a parsed template's resources and prepares the StackEnvironment they are checked
 * against. checkResources resets the environment's resource maps and its VM and port-group lists.
 * It then has each node's own factory check that node and add the extra dependency edges the
 * factory reports. Only after all edges exist does it run cycle detection, the scaling-group
 * reference check, the duplicate-name check and the scaling-group count check. Each rejection is a
 * TemplateAnalysisException with an error code.
 */
package com.misator.ame.servicetemplate.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.business.itfc.ITemplateResourceFactory;
import com.misator.ame.common.business.impl.TopologicSorter;
import com.misator.ame.common.exceptions.DependencyException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.wcc.framework.log.AppLogger;

/**
 * 
 * <p>
 * 检查资源
 * <p>
 */
public class ResourceCheck {
    /**
     * logger
     */
    private final AppLogger LOGGER = AppLogger
            .getInstance(ResourceCheck.class);

    /**
     * 
     * <p>
     * 检查资源
     * <p>
     * 
     * @param topo
     * @param tResMap
     * @param stackEnv
     * @throws TemplateAnalysisException
     */
    protected void checkResources(
            TopologicSorter<TemplateResource> topo,
            Map<String, TemplateResource> tResMap, StackEnvironment stackEnv)
            throws TemplateAnalysisException {
        // Replaces any earlier resources map, so VmTemplateID and PackageID are empty maps when
        // the first checkResource call runs.
        stackEnv.setResources(new HashMap<>());
        stackEnv.getResources().put("VmTemplateID",
                new HashMap<>());
        //关联的Package id列表
        stackEnv.getResources().put("PackageID", 
                new HashMap<>());
        stackEnv.setPortGroupList(new ArrayList<>());
        // ScalingGroupParse.calcScalingResource later searches this VM list to set VM counts.
        stackEnv.setVmList(new ArrayList<>());
        ITemplateResourceFactory factory = null;
        for (TemplateResource tRes : topo.getNodes()) {
            factory = tRes.getFactory();
            // Each node is checked by the factory that claimed it during parsing.
            factory.checkResource(tRes, tResMap, stackEnv);
            // 得到所依赖的资源
            // 比如Resources.ECS.Properties.Property2.FnJoin就依赖了Resources.EIP.Properties.Property1
            Collection<TemplateResource> dependencyTReses = 
                    factory.getAdscititiousDependency(
                    tRes, tResMap);
            // 没有依赖的就跳过
            if (null == dependencyTReses) {
                // A null collection means there are no extra dependencies. Otherwise each returned
                // resource gets an edge with the dependency first and this node second.
                continue;
            }
            // 处理依赖项
            for (TemplateResource dependencyTRes : dependencyTReses) {
                // 加入到拓扑图中去
                topo.putEdge(dependencyTRes, tRes);
            }
        }
        // 检查环状依赖
        try {
            // Runs only after the loop so that the extra dependency edges take part in cycle
            // detection. A cycle fails with 5101022.
            if (topo.isCyclicDependency()) {
                LOGGER.error("Cyclic dependency found in template");
                throw new TemplateAnalysisException(
                        5101022,
                        "Cyclic dependency found.");
            }
        } catch (DependencyException e) {
            // A failure inside the cycle check itself is reported as 5101003 rather than as a
            // cycle.
            LOGGER.error("DependencyException from topo.isCyclicDependency()", e);
            throw new TemplateAnalysisException(5101003,
                    "Cyclic dependency check failed, throw DependencyException:", e);
        }
        
        // 检查scalingGroup引用的vmtemplate
        new ScalingGroupParse().checkSGRefVM(topo, tResMap, stackEnv);
        // 检查资源重名
        checkDuplicateName(tResMap);  
        // 检查弹性伸缩组个数
        new ScalingGroupParse().checkScalingGroupNum(tResMap);
        
    }
    
    /**
     * 
     *           <p>
     *           检查资源重名
     *           <p>
     */
    private boolean checkDuplicateName(Map<String, TemplateResource> tResMap)
            throws TemplateAnalysisException {
        // Maps each of the three checked types to the names seen so far. Names must be unique
        // within a type but may repeat across types. Two GM::Instance resources named web fail; a
        // GM::Instance and a GM::VmTemplate both named web pass.
        Map<String, List<String>> nameMap = new HashMap<String, List<String>>();
        TemplateResource res = null;
        String type = null;
        List<String> list = null;
        String name = null;
        Iterator<TemplateResource> itr = tResMap.values().iterator();
        while (itr.hasNext()) {
            res = itr.next();
            type = res.getType();
            if (null == type) {
                // Resources without a type are ignored.
                continue;
            }
            if (("GM::VmTemplate".equals(type))
                    || ("GM::Instance".equals(type))
                    || ("GM::ScalingGroup".equals(type))) {
                name = ((JSONObject) res.getCur().getJson()
                        .get("Properties")).optString("Name");
                // A null or empty Name is rejected with 5100001 before any duplicate check.
                if (StringHelper.isNullOrEmpty(name)) {
                    LOGGER.error("name({}) invalid of type({})", new Object[]{name, type});
                    throw new TemplateAnalysisException(
                            5100001,
                            "resource name is invalid. name ："
                                    + name
                                    );

                }
                if (nameMap.containsKey(type)) {
                    // 重名报错
                    if (nameMap.get(type).contains(name)) {
                        LOGGER.error("name({}) duplicated of type({})", new Object[]{name,
                                type});
                        // The second resource found with the same type and name fails with
                        // 5102820. Which one comes second depends on the map's iteration order.
                        throw new TemplateAnalysisException(
                                5102820,
                                "resource name duplicated. name ："
                                	+ name
                                    );
                    }
                    nameMap.get(type).add(name);
                } else {
                    list = new ArrayList<String>();
                    list.add(name);
                    nameMap.put(type, list);
                }
            }
        }
        // Returns true whenever no exception is thrown, and checkResources ignores the value.
        return true;
    }
}
