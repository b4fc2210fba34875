/*
 * Builds a DeploymentTemplate from a template JSON object. JsonHelper.traversalJson calls the
 * callback once per node, and the first factory in resourceFactorys whose match accepts the node
 * claims it. The node is then wrapped in a TemplateResource, added to the template's topology and
 * key map, and linked by an edge to its nearest ancestor already in that map. The constructor
 * fills the factory list before any parse, and the list order decides which factory wins. Nodes
 * that no factory matches stay out of both the topology and the map.
 */
package com.misator.ame.servicetemplate.business.impl;

import com.misator.ame.application.business.constants.DeploymentTemplate;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.business.impl.appfactory.CloudResourceManagerImpl;
import com.misator.ame.application.business.impl.appfactory.CloudResourceTemplateResourceFactory;
import com.misator.ame.application.business.impl.appfactory.FnJoinResourceFactory;
import com.misator.ame.application.business.impl.appfactory.OutputTemplateResourceFactory;
import com.misator.ame.application.business.impl.appfactory.ParaResourceFactory;
import com.misator.ame.application.business.impl.appfactory.RefTemplateResourceFactory;
import com.misator.ame.application.business.itfc.ITemplateResourceFactory;
import com.misator.ame.common.business.impl.TopologicSorter;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 
 * <p>
 * 解析Template
 * <p>
 */
public class ParseTemplateJson {
    // 资源工厂列表，其中包含具体的特定类型资源的处理过程（如Ref类型资源）
    // 按添加顺序依次匹配，先匹配到的工厂决定节点的资源类型
    private List<ITemplateResourceFactory> resourceFactorys = new ArrayList<ITemplateResourceFactory>();

    /**
     * 
     * <p>
     * 取到资源工厂，也即取到对应类型的资源处理过程
     * <p>
     * 
     */
    public ParseTemplateJson() {
        // Every instance gets the factories in their fixed order before parseTemplateJson can run.
        initFactorys();
    }

    /**
     * 
     * <p>
     * 解析Template
     * <p>
     * 
     * @param json 模板json对象
     * @return 解析得到的部署模板
     */
    public DeploymentTemplate parseTemplateJson(JSONObject json) {
        DeploymentTemplate deploymentTemplate = new DeploymentTemplate(json);
        // The topology and key map belong to the returned template, so filling them in the
        // callback fills the result.
        final TopologicSorter<TemplateResource> topo = deploymentTemplate
                .getTopo();
        final Map<String, TemplateResource> tResMap = deploymentTemplate
                .getTResMap();
        JsonHelper.traversalJson(json,
                new JsonHelper.TraversalJsonCallbacker() {
                    @Override
                    public void operate(List<JsonNode> path, JsonNode cur) {
                        // Copies path so that appending cur does not change the list the traversal
                        // passes in. The key covers the node itself, for example
                        // Resources.OBS1.Properties.
                        List<JsonNode> path4key = new ArrayList<JsonNode>(path);
                        path4key.add(cur);
                        String key = JsonHelper.path2Key(path4key);
                        JSONObject json = null;
                        TemplateResource tRes = null;
                        for (ITemplateResourceFactory factory : resourceFactorys) {
                            // Factories are tried in list order, and the break below stops at the
                            // first match, so each claimed node gets exactly one factory.
                            if (factory.match(key, path, cur)) {
                                // type stays null for nodes claimed by any other factory and for
                                // cloud nodes without a JSON object. The duplicate-name and
                                // scaling-group count checks skip resources whose type is null.
                                String type = null;
                                // 不属于有特定处理过程的资源（如Ref类型资源）
                                // 这种类型资源都归为CloudResourceTemplateResourceFactory
                                if (factory instanceof CloudResourceTemplateResourceFactory) {
                                	json = cur.getJson();
                                    if (null != json) {
                                    	//取到资源的type
                                    	type = json.optString("Type");
                                    	//只处理虚拟资源，增加资源个数，用作统计使用
                                    	if( CloudResourceManagerImpl.getInstance().isVirtualResource(type))
                                    	{
                                    	// Only cloud-resource nodes whose Type
                                    	// CloudResourceManagerImpl reports as virtual add one to
                                    	// the template's resource count.
                                    	deploymentTemplate.setResourceNum(deploymentTemplate
                                				.getResourceNum() + 1);
                                    	}
                                    }
                                }
                               
                                // The resource keeps its factory so that ResourceCheck can later
                                // call checkResource and getAdscititiousDependency through it.
                                tRes = new TemplateResource(
                                        type, path, cur, factory, key);
                                // 作为节点，加入到拓扑里面
                                topo.putNode(tRes);
                                // 加入到tResMap这样方便通过key直接找到节点
                                tResMap.put(key, tRes);
                                // 先找到自己的父节点
                                // 比如有Resources.OBS1和Resources.OBS1.Properties，前者是后者的父节点
                                /*
                                 *  {
                                 *     Resources:
                                 *         {
                                 *           OBS1:
                                 *           {
                                 *           	 Properties:{},
                                 *               obstest:{}
                                 *           }
                                 *         }
                                 *   }
                                 */
                                // 一直循环找到父节点，或者找到节点根路径
                                for (String tmpKey = JsonHelper.path2Key(path); (null != tmpKey);) {
                                    // The walk starts from the parent path's key and strips the
                                    // last dotted segment each round. For
                                    // Resources.OBS1.Properties it tries Resources.OBS1, then
                                    // Resources; after a key with no dot the key becomes null and
                                    // the loop ends with no edge. An ancestor is found only if it
                                    // was already in tResMap when this node was visited.
                                    TemplateResource tmpResource = tResMap
                                            .get(tmpKey);
                                    // 找到了父节点
                                    if (tmpResource != null) {
                                        // 将tRes的被依赖节点设置为该节点
                                        topo.putEdge(tRes, tmpResource);
                                        // Only the nearest registered ancestor is linked.
                                        break;
                                    }
                                    // 当前路径没有找到，试一下是否该节点还有父节点
                                    int lastIndex = tmpKey.lastIndexOf(".");
                                    // 父路径
                                    tmpKey = ((lastIndex < 0) ? null : tmpKey
                                            .substring(0, lastIndex));
                                }
                                // Leaves the factory loop so that no later factory also claims
                                // this node.
                                break;
                            }
                        }
                    }
                });
        return deploymentTemplate;
    }

    /**
     * 
     * <p>
     * 初始化资源工厂，会按添加的顺序来处理不同类型的节点
     * <p>
     * 
     */
    private void initFactorys() {
        // 处理的顺序
        resourceFactorys.add(new FnJoinResourceFactory());
        resourceFactorys.add(new OutputTemplateResourceFactory());
        resourceFactorys.add(new ParaResourceFactory());
        resourceFactorys.add(new RefTemplateResourceFactory(
        		CloudResourceManagerImpl.getInstance()));
        // Added last, so it only receives nodes that none of the earlier factories matched.
        resourceFactorys.add(new CloudResourceTemplateResourceFactory());
    }

}
