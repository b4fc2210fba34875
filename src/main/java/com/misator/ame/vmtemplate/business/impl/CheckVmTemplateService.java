/*
 * Validates one VM template resource and records the outcome in the shared StackEnvironment. It
 * unwraps the template's Properties object and checks its attributes through VMTemplateData. It
 * checks each template id only once per environment, queues an ApplyVmRequest when the environment
 * carries a VM list, and records the main NIC under the VM name. It then hands software checks to
 * the software inner service and adds time estimates to the stack's progress data. check is the
 * public entry and createApplyVmRequest is its helper; the environment's maps are changed in
 * place, so calls for several templates build up the same state.
 */
package com.misator.ame.vmtemplate.business.impl;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.common.business.impl.InternalServiceFactory;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.percent.business.model.VMPercentData;
import com.misator.ame.software.itfc.ISoftwareInnerService;
import com.misator.ame.vmtemplate.business.constants.VMTemplateData;
import com.misator.extern.irm.rpool.vm.model.VmCreateSpec;
import com.misator.extern.irm.rpool.vm.model.request.ApplyVmRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.log.AppLogger;

public class CheckVmTemplateService {
    private final AppLogger LOGGER = AppLogger.getInstance(CheckVmTemplateService.class);

    
    /**
     * 
     * 检查单个main vmtemplate的正确性
     * @param tRes 待检查的vmtemplate模板资源
     * @param sources 传给vmtemplate模板变量所对应的实际资源值 
     * @param stackEnv 栈运行环境
     * @throws StackException 1.检查API入参合法性；2.vmtemplate模板属性依赖检查；3. vmtemplate模板属性值合法性检查
     */
    public void check(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv)
            throws StackException {
        // 验证API入参是否合法
        if(null == tRes) {
            LOGGER.error("input parameter tRes is null.");
            throw new StackException(5100003, "input parameter tRes is null.");
        }
        // The resources map must exist because the VmTemplateID cache is stored inside it further
        // down.
        if (null == stackEnv || null == stackEnv.getResources()) {
            LOGGER.error("stackEvn is null or stackEnv.getResources() is null");
            throw new StackException(5100002, "stackEvn is null or stackEnv.getResources() is null");
        }
        //存储损坏
        JsonNode jsonNode = tRes.getCur();
        // Both the current node and its JSON are required; a null at either level is reported with
        // code 5100002.
        if (null == jsonNode) {
            LOGGER.error("tRes.getCur() return null.");
            throw new StackException(5100002, "tRes.getCur() return null.");
        }
        JSONObject properties = jsonNode.getJson();
        if (null == properties) {
            LOGGER.error("jsonNode.getJson() return null.");
            throw new StackException(5100002, "jsonNode.getJson() return null.");
        }
        LOGGER.debug("enter check, jsonNode.getJson() return properties({}),", properties);
        //检查模版合法性，templateContent里这里的properties对于vm来说要多包一层，像这样{"Properties":{},"Type": "GM::VmTemplate"}
        JSONObject propertiesValue = null;
        // getJSONObject throws JSONException when Properties is absent or is not an object; that
        // exception is rewrapped as a StackException with the cause kept.
        try {
            propertiesValue = properties.getJSONObject("Properties");
        } catch(JSONException e) {
            LOGGER.error("properties({}) doesn't contaits Properties.", properties);
            throw new StackException(5100002, "properties doesn't contaits Properties.", e);
        }
        // checkAttrValid runs before anything is written into stackEnv, so a template that fails
        // here leaves the environment unchanged.
        VMTemplateData vmTemplateData = new VMTemplateData(propertiesValue, sources, null);
        vmTemplateData.checkAttrValid();

        // 检查vmTemplateID合法性，用于DeployStack检查模版合法性时
        Map<String, Object> idMap = (Map<String, Object>) stackEnv.getResources().get("VmTemplateID");
        if (null == idMap) {
            idMap = new HashMap<>();
            stackEnv.getResources().put("VmTemplateID", idMap);
        }
        // A template id already present in idMap skips checkVmTemplateIDValid. For example,
        // templates A and B both use id X: A checks X and stores it, then B finds X and skips. An
        // empty id is neither checked nor recorded.
        if (!StringUtils.isEmpty(vmTemplateData.getVmTemplateID()) && idMap.get(vmTemplateData.getVmTemplateID()) == null) {
            vmTemplateData.checkVmTemplateIDValid(vmTemplateData.getVmTemplateID());
            idMap.put(vmTemplateData.getVmTemplateID(), vmTemplateData);
        }

        // 存在虚拟机申请列表时，为该模板构造ApplyVm请求
        if (null != stackEnv.getVmList()) {
            // The NIC list on this VMTemplateData is cleared before the data is turned into a
            // request.
            vmTemplateData.setNicList(null);
            ApplyVmRequest req = createApplyVmRequest(vmTemplateData, stackEnv);
            stackEnv.getVmList().add(req);
        }

        // 记录虚拟机的主网卡
        Map<String, String> mainNics = stackEnv.getMainNics();
        if (mainNics == null) {
            mainNics = new HashMap<String, String>();
            stackEnv.setMainNics(mainNics);
        }
        mainNics.put(vmTemplateData.getName(), vmTemplateData.getMainNic());
        LOGGER.debug("put mainNic {} of {} into stackEvn",
                new Object[]{vmTemplateData.getMainNic(), vmTemplateData.getName()});

        // optJSONArray returns null instead of throwing when Softwares is missing or not an array;
        // the condition below handles that null.
        JSONArray softwareJson = propertiesValue.optJSONArray("Softwares");

        //软件依赖通过检查，向stackEnv对象中添加检查过的模板数据信息和软件信息
        List<Double> softwareTiems = new ArrayList<>();
        // Software is checked only outside template validation and only for a non-empty Softwares
        // array. softwareTiems is handed to checkResource empty and stays empty when the check is
        // skipped; it later feeds VMPercentData.
        if (!stackEnv.isValidateTemplate() && null != softwareJson && !softwareJson.isEmpty()) {
            try {
                InternalServiceFactory.newService(ISoftwareInnerService.class).checkResource(softwareJson, null, stackEnv, softwareTiems);
            } catch (StackException e) {
                // When the error carries params, the first slot is replaced with this template's
                // name before the error is rethrown with the same code and message.
                if (null != e.getParams()) {
                    e.getParams()[0] = vmTemplateData.getName();
                    throw new StackException(e.getErrorCode(), e.getParams(), e.getMessage());
                } else {
                    // Without params, the error is rethrown with its code, message and original
                    // cause.
                    throw new StackException(e.getErrorCode(), e.getMessage(), e.getCause());
                }
            }
        } else {
            //validate Template时，模板资源本身就是检查过的，不需要再检查一次
            LOGGER.warn("current operation is validate template or softwareJson({}) is null or empty, no need to check software.", softwareJson);
        }

        // Progress accounting runs only when the stack has a percent object. postCmdNum is 0 when
        // there are no post commands and 3 for three commands, and this VM's calSumTime is added
        // to the stack's running total.
        if (stackEnv.getStackPercent() != null) {
            int postCmdNum = 0;
            if(null != vmTemplateData.getPostCommands()) {
                postCmdNum = vmTemplateData.getPostCommands().size();
            }
            VMPercentData vmPercentData = new VMPercentData(vmTemplateData.getName(), softwareTiems, postCmdNum);
            stackEnv.getVmPercentMap().put(vmTemplateData.getName(), vmPercentData);
            stackEnv.getStackPercent().setTime(stackEnv.getStackPercent().getTime() + vmPercentData.calSumTime());
        }
    }


    /**
     * Builds a request for exactly one VM, with the template name as the name prefix, the user id
     * from stackEnv and the stack id as app id. A null environment, a null template or missing
     * user info throws 5100003.
     */
    private ApplyVmRequest createApplyVmRequest(VMTemplateData vmTemplateData, StackEnvironment stackEnv) throws StackException {
        if (null == stackEnv || null == vmTemplateData) {
            LOGGER.error("stackEnv:{} or vmTemplateData:{} is null!", new Object[]{stackEnv, vmTemplateData});
            throw new StackException(5100003);
        }

        if (null == stackEnv.getUserInfo()) {
            throw new StackException(5100003, "stackEnv.getUserInfo() is null.");
        }

        //构造applyVmRequest对象
        ApplyVmRequest applyVmRequest = new ApplyVmRequest();
        applyVmRequest.setUserId(stackEnv.getUserInfo().getUserID());
        applyVmRequest.setAppId(stackEnv.getStackId());
        // A new VMTemplateData instance serves only to call the conversion on the given data.
        VmCreateSpec vmCreateSpec = new VMTemplateData().getVmCreateSpecFromVmTemplate(vmTemplateData);
        applyVmRequest.setVmCreateSpec(vmCreateSpec);
        applyVmRequest.setVmTelmplateId(vmTemplateData.getVmTemplateID());
        //此处一次申请一个虚拟机
        applyVmRequest.setVmNuber(1);
        // The single-element prefix list matches the VM count of one set above.
        List<String> names = new ArrayList<>(1);
        names.add(vmTemplateData.getName());
        applyVmRequest.setVmNamePrefixList(names);
        return applyVmRequest;
    }
}
