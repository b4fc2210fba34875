package com.misator.ame.network.service;

import com.misator.ame.TestEngine;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.model.UpdateStackResourceInfo;
import com.misator.ame.application.repository.StackResourceRelationDaoImpl;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.business.model.ResourceCreateInfo;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.network.itfc.PortGroupInnerService;
import com.misator.ame.user.business.model.UserInfo;
import com.misator.extern.irm.rpool.portgroup.model.request.CreatePortGroupRequest;
import com.misator.extern.irm.rpool.vm.model.request.AddAppRequest;
import com.misator.extern.irm.rpool.vm.service.VMService;
import com.huawei.goku.driver.virtualres.business.portgroup.model.PortGroup;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.wcc.framework.business.service.ServiceProxyFactory;
import org.wcc.framework.persistence.dao.DaoFactory;

public class PortGroupExploreTest
{
    @Test
    public void explore() throws Exception
    {
        TestEngine.start();
        VMService irm = ServiceProxyFactory.lookup(VMService.class);
        PortGroup portGroup = new PortGroup();
        portGroup.setPortGroupName("front");
        portGroup.setDescription("front network");
        CreatePortGroupRequest network = new CreatePortGroupRequest();
        network.setPortGroup(portGroup);
        AddAppRequest app = new AddAppRequest();
        app.setId("app-pg");
        app.setName("web");
        app.setVdcId("1");
        app.setPortgroupList(Arrays.asList(network));
        irm.addApp(app);
        String networkId = portGroup.getId();
        System.out.println("NETWORK " + networkId);
        PortGroupInnerService pg = InternalServiceFactory.newService(PortGroupInnerService.class);
        StackEnvironment env = new StackEnvironment();
        env.setStackId("stack-pg");
        env.setUserInfo(new UserInfo("1", "admin"));
        JSONObject json = JSONObject.fromObject("{\"Type\":\"GM::Network\",\"Properties\":{\"Name\":\"front\",\"Description\":\"d\",\"NetworkID\":\"" + networkId + "\"}}");
        System.out.println("CREATE " + pg.create(new ResourceCreateInfo(json, env, "Resources.net1", "pg-phy-1", false)));
        DaoFactory.getDaoObject(StackResourceRelationDaoImpl.class).insert(new UpdateStackResourceInfo("GM::Network", "stack-pg", "pg-phy-1", 1, "front"));
        System.out.println("COUNT " + pg.getCountsByResourceId("pg-phy-1") + " RID " + pg.getRidById("pg-phy-1") + " ATTR " + pg.getAttr("pg-phy-1", "NetworkID", env));
        System.out.println("DESCRIBE " + JSONObject.fromObject(pg.describe("pg-phy-1", env)));
        System.out.println("SELECT " + JSONObject.fromObject(pg.selectByPhysicalID("stack-pg", "pg-phy-1")));
        System.out.println("BYKEY " + JSONArray.fromObject(pg.getResourceByKey("stack-pg", null, "Resources.net1")));
        JSONArray conns = JSONArray.fromObject("[{\"From\":\"net1\",\"To\":\"vm1\"},{\"From\":\"vm1\",\"To\":\"vm2\"}]");
        System.out.println("TOPO " + pg.getResourceTopoInfo(Arrays.asList("pg-phy-1"), conns, env, new HashSet<String>(), new HashMap<String, String>(), null, null) + " conns " + conns);
        System.out.println("APPDB " + pg.getPortgroupDBInfoByApp("stack-pg"));
        try
        {
            pg.create(new ResourceCreateInfo(JSONObject.fromObject("{\"Properties\":{\"Name\":\"gone\",\"NetworkID\":\"999\"}}"), env, "Resources.net2", "pg-phy-2", false));
        }
        catch (StackException e)
        {
            System.out.println("MISSING " + e.getErrorCode());
        }
        pg.delete("pg-phy-1", env, false, false);
        System.out.println("AFTER " + pg.getCountsByResourceId("pg-phy-1") + " " + pg.selectByPhysicalID("stack-pg", "pg-phy-1"));
    }
}
