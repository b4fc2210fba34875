/*
 * Handles entries at "Outputs.<name>": it validates them and stores each output value for the
 * stack. checkResource requires a JSON object with a Value key and an optional plain Description.
 * It then checks the name, the description and the value text, with the name and value normalized
 * to NFKC before the regex check. createTemplateResource reads the value again from the json
 * passed in and enforces OUTPUT_MAX_LENGTH. It then inserts one OutputInfo row through the output
 * DAO and returns the value.
 */
package com.misator.ame.application.business.impl.appfactory;

import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.business.itfc.ITemplateResourceFactory;
import com.misator.ame.application.repository.StackOutputDaoImpl;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.OutputInfo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.wcc.framework.log.AppLogger;
import org.wcc.framework.persistence.dao.DaoFactory;

public class OutputTemplateResourceFactory implements ITemplateResourceFactory {

    private final AppLogger LOGGER = AppLogger
            .getInstance(OutputTemplateResourceFactory.class);

    /**
     * This is the upper bound passed to StringHelper.isOutOfBound when an output is created.
     */
    private final int OUTPUT_MAX_LENGTH = 1024;

    private StackOutputDaoImpl stackOutPutDao = (StackOutputDaoImpl) DaoFactory
            .getDaoObject(StackOutputDaoImpl.class);

    @Override
    public boolean match(String key, List<JsonNode> path, JsonNode cur) {
        if (null != key) {
            // The same single-segment rule applies as for resources: "Outputs.Url" matches, but
            // "Outputs.Url.Value" does not.
            return key.matches("^Outputs\\.[^\\.]+$");
        }
        return false;
    }

    @Override
    public List<TemplateResource> getAdscititiousDependency(TemplateResource tRes, Map<String, TemplateResource> sources) {
        return null;
    }

    @Override
    public void checkResource(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv) throws TemplateAnalysisException {
        if (null != tRes && null != tRes.getCur() && null != tRes.getCur().getName()) {
            JsonNode cur = tRes.getCur();
            String name = cur.getName();
            if (!cur.isJson()) {
                throw new TemplateAnalysisException("Outputs " + name + " must be a json object");
            }
            JsonNode description = cur.get("Description");

            // A Description is optional, but when present it must be a plain value, not an object
            // or an array.
            if (null != description && !description.isValue()) {
                throw new TemplateAnalysisException("Outputs " + name
                        + " contain a wrong format description");
            }
            JsonNode value = cur.get("Value");
            if (null == value) {
                throw new TemplateAnalysisException("Outputs " + name + " must contain a value key");
            }
            // Description is optional
            checkOutputsParametersValid(name, null == description ? null : description.getValue(), value.getValue());

        } else {
            throw new TemplateAnalysisException("Wrong format outputs in template, error parameter in templateResource");
        }
    }

    private void checkOutputsParametersValid(String name, String desc, String value) throws TemplateAnalysisException {
        // The name must start with a letter or underscore, followed by at most 63 word characters,
        // so 1 to 64 in all. For example, "_url2" passes and "2url" fails.
        final String PARAMETER_NAME = "^[A-Za-z_]{1}[\\w\\d_]{0,63}$";
        final int DESCRITION_LENGTH = 1024;
        // The value must be 1 to 256 characters. Because "." does not match line terminators here,
        // a multi-line value fails.
        final String PARAMETER_STRING_TYPE_VALUE = "^.{1,256}$";

        // name check
        name = Normalizer.normalize(name, Normalizer.Form.NFKC);
        // The name is matched after NFKC folding, so compatibility forms such as full-width
        // letters are compared as their plain equivalents.
        Pattern pattern = Pattern.compile(PARAMETER_NAME);
        Matcher matcher = pattern.matcher(name);
        if (!matcher.matches()) {
            LOGGER.error("checkOutputsParametersValid(), name = {}", name);
            throw new TemplateAnalysisException(5100002, "name error");
        }
        // desc check
        if (StringUtils.isNotEmpty(desc) && desc.length() > DESCRITION_LENGTH) {
            LOGGER.error("checkOutputsParametersValid(), desc = {}", desc);
            throw new TemplateAnalysisException(5100002, "desc error");
        }
        // value check
        value = Normalizer.normalize(value, Normalizer.Form.NFKC);
        pattern = Pattern.compile(PARAMETER_STRING_TYPE_VALUE);
        matcher = pattern.matcher(value);
        if (!matcher.matches()) {
            LOGGER.error("checkOutputsParametersValid(), value = {}", value);
            throw new TemplateAnalysisException(5100002, "value error");
        }
    }


    @Override
    public String createTemplateResource(TemplateResource tRes, JSONObject json, StackEnvironment stackEnv, Map<String, TemplateResource> sources) throws StackException {
        if (null != tRes && null != tRes.getCur() && null != tRes.getCur().getName()) {
            if (null == json) {
                LOGGER.error("json is null");
                throw new StackException(5100003, "Wrong format json in template.");
            }
            if (null == stackEnv) {
                LOGGER.error("stackEnv is null");
                throw new StackException(5100003, "Wrong stackEnv.");
            }

            //检查output返回值是否超长
            String outPutParamName = tRes.getCur().getName();
            // The value is read from the json passed to this method, through Outputs.<name>.Value,
            // and not from the node that checkResource examined.
            String outputValue = json.getJSONObject("Outputs")
                    .getJSONObject(outPutParamName).getString("Value");
            // Null or empty values skip the length check. The error carries the output name and
            // the limit as params.
            if (!StringHelper.isNullOrEmpty(outputValue) && StringHelper.isOutOfBound(outputValue, 0, OUTPUT_MAX_LENGTH)) {
                LOGGER.error("Output param {} out of bound",outPutParamName);
                throw new StackException(5102745,
                        new String[]{outPutParamName, OUTPUT_MAX_LENGTH + ""}, "Output param out of bound");
            }

            // optString gives "" when the Description is absent, so the stored description is
            // never null.
            String description = json.getJSONObject("Outputs").getJSONObject(tRes.getCur().getName()).optString("Description");
            LOGGER.debug("CREAT OUTPUT :returnValue = {} ", outputValue);
            List<OutputInfo> stackOutputs = new ArrayList<OutputInfo>();
            OutputInfo stackOutput = new OutputInfo(description, tRes.getCur().getName(),
                    outputValue);
            stackOutputs.add(stackOutput);
            try {
                // The DAO receives a one-element list for this stack, and any insert failure is
                // wrapped as 5100003.
                stackOutPutDao.insert(stackEnv.getStackId(), stackOutputs);
            } catch (Exception e) {
                LOGGER.error("Insert OutPut Error", e);
                throw new StackException(5100003,
                        "Insert OutPut Error!", e);
            }
            return outputValue;
        } else {
            // tRes may itself be null in this branch, in which case the message ends with "null".
            throw new StackException(5100003, "Wrong format outputs in template, "
                    + tRes);
        }
    }

}
