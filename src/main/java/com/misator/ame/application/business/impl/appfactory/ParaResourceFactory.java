/*
 * Validates and resolves template entries whose key is a single name under "Parameters". During
 * analysis, checkResource checks the entry's Default, optional Description and Type fields, and
 * applies per-type format rules through checkParametersValid and isValueVallid. When a stack id is
 * present, it also requires a value from either the Default or the stack's supplied parameters.
 * During creation, createTemplateResource prefers the supplied value over the Default, stores it
 * as a StackParameter row for the stack through the DAO, and returns it.
 */
package com.misator.ame.application.business.impl.appfactory;

import com.misator.ame.application.business.constants.ParameterType;
import com.misator.ame.application.business.constants.StackEnvironment;
import com.misator.ame.application.business.constants.TemplateResource;
import com.misator.ame.application.business.itfc.ITemplateResourceFactory;
import com.misator.ame.application.repository.StackParametersDaoImpl;
import com.misator.ame.common.constants.JsonNode;
import com.misator.ame.common.exceptions.StackException;
import com.misator.ame.common.exceptions.TemplateAnalysisException;
import com.misator.ame.common.util.IpAddrChecker;
import com.misator.ame.common.util.StringHelper;
import com.misator.ame.deployment.itfc.stack.model.data.StackParameter;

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

//CHECKSTYLE:OFF
public class ParaResourceFactory implements ITemplateResourceFactory {
    private final AppLogger LOGGER = AppLogger.getInstance(ParaResourceFactory.class);

    /**
     * The DAO is obtained from DaoFactory when the factory is constructed, and only
     * createTemplateResource uses it, to persist the resolved parameter.
     */
    private final StackParametersDaoImpl stackParamDao = (StackParametersDaoImpl) DaoFactory
            .getDaoObject(StackParametersDaoImpl.class);

    @Override
    public boolean match(String key, List<JsonNode> path, JsonNode cur) {
        if (null != key) {
            return key.matches("^Parameters\\.[^\\.]+$");
        }
        return false;
    }

    @Override
    public List<TemplateResource> getAdscititiousDependency(TemplateResource tRes,
            Map<String, TemplateResource> sources) {
        return null;
    }

    @Override
    public void checkResource(TemplateResource tRes, Map<String, TemplateResource> sources, StackEnvironment stackEnv)
            throws TemplateAnalysisException {
        // A named node is required because the name is used in every later message and is
        // validated by checkParametersValid.
        if (null == tRes || null == tRes.getCur() || null == tRes.getCur().getName()) {
            throw new TemplateAnalysisException("Wrong format parameters in template, "
                    + "error parameter in templateResource");
        }

        JsonNode cur = tRes.getCur();
        // A node with null or empty JSON is only logged and passes without any of the checks
        // below.
        if ((cur.getJson() == null) || cur.getJson().isEmpty()) {
            LOGGER.warn("checkResource: json of cur empty. cur={}", cur);
            return;
        }

        String name = cur.getName();
        if (!cur.isJson()) {
            throw new TemplateAnalysisException("Parameters " + name + " must be a jsonObject");
        }
        JsonNode defaultValue   = cur.get("Default");
        if (null == defaultValue || !defaultValue.isValue()) {
            LOGGER.error("checkResource: defaultValue={}, cur={}", defaultValue, cur);
            throw new TemplateAnalysisException("Parameters " + name + " must contain a key Default with a string value");
        }
        // Runs before Description and Type are examined, so a missing value for a stack being
        // created is reported ahead of format errors.
        checkParametersInCreateStack(stackEnv, name, defaultValue);

        JsonNode description    = cur.get("Description");
        if (null != description && !description.isValue()) {
            throw new TemplateAnalysisException("Parameters "
                    + name + " must contain a string value description");
        }
        JsonNode type           = cur.get("Type");
        if (null == type || !type.isValue()) {
            throw new TemplateAnalysisException("Parameters "
                    + name + " must contain a string value type");
        }

        // When Description is absent, null is passed and the length rule is skipped.
        checkParametersValid(name, type.getValue(), defaultValue.getValue(),
                null == description ? null : description.getValue());

        // Type "IP" need to match an ip rule
        String ipAddr = defaultValue.getValue();
        // This is separate from the Ip regex in checkParametersValid: only the literal type "IP"
        // with a non-empty default reaches IpAddrChecker. A StackException from the checker is
        // rethrown as a TemplateAnalysisException.
        if ("IP".equals(type.getValue()) && !StringHelper.isNullOrEmpty(ipAddr)) {
            try {
                IpAddrChecker.match(ipAddr);
            } catch (StackException e) {
                LOGGER.error("ip address {} is invalid", ipAddr);
                throw new TemplateAnalysisException(5101228, "ip is invalid");
            }
        }
    }
    /**
     * Returns true only when the whole NFKC-normalised value matches rule, and null or empty
     * values always give false, so every type in checkParametersValid rejects an empty value. NFKC
     * folds compatibility characters first: for example, full-width "１２" becomes "12" and then
     * satisfies the integer rule.
     */
    private boolean isValueVallid(String value, String rule) {
        if (StringUtils.isEmpty(value)) {
            return false;
        }
        value = Normalizer.normalize(value, Normalizer.Form.NFKC);
        // The rule is compiled anew on each call.
        Pattern pattern = Pattern.compile(rule);
        // 匹配的字符串
        Matcher matcher = pattern.matcher(value);
        if (matcher.matches()) {
            return true;
        }

        return false;
    }


    /**
     * Checks the name, then the description length, then the value against the rule for the
     * declared type, and the first failure throws. The type must equal one of the listed
     * ParameterType string forms exactly, otherwise the final branch rejects it.
     */
    private void checkParametersValid(String name, String type, String value, String desc) throws TemplateAnalysisException {
        final String PARAMETER_NAME =                              "^[A-Za-z_]{1}"
                +"[\\w\\d_]{0,63}$";//参数名：1-64个字母、数字、下划线组成，必须字母或下划线开头
        final int DESCRITION_LENGTH =                         1024;//描述：0-1024个字符
        final String PARAMETER_STRING_TYPE_VALUE =                 "^.{1,256}$";//参数值：String类型可以有1-256个任意字符
        // For example, "2147483647" matches the branch ^214748364[0-7]$ while "2147483648" matches
        // no branch, and "007" fails because a leading zero is only allowed in a single digit.
        final String PARAMETER_INTEGER_TYPE_VALUE =                "^\\d$|^[1-9]\\d$|^[1-9]\\d{2}$|^[1-9]\\d{3}$|^[1-9]\\d{4}$|^[1-9]\\d{5}$|^[1-9]\\d{6}$|^[1-9]\\d{7}$|^[1-9]\\d{8}$|^1\\d{9}$|^20\\d{8}$|^21[0-3]\\d{7}$|^214[0-6]\\d{6}$|^2147[0-3]\\d{5}$|^21474[0-7]\\d{4}$|^214748[0-2]\\d{3}$|^2147483[0-5]\\d{2}$|^21474836[0-3]\\d$|^214748364[0-7]$|^-[1-9]$|^-[1-9]\\d$|^-[1-9]\\d{2}$|^-[1-9]\\d{3}$|^-[1-9]\\d{4}$|^-[1-9]\\d{5}$|^-[1-9]\\d{6}$|^-[1-9]\\d{7}$|^-[1-9]\\d{8}$|^-1\\d{9}$|^-20\\d{8}$|^-21[0-3]\\d{7}$|^-214[0-6]\\d{6}$|^-2147[0-3]\\d{5}$|^-21474[0-7]\\d{4}$|^-214748[0-2]\\d{3}$|^-2147483[0-5]\\d{2}$|^-21474836[0-3]\\d$|^-214748364[0-8]$";//整型范围：-2147483648-2147483647
        // Accepts digits with an optional fraction and no exponent: "3.14" and "-0.5" match, while
        // "1e5" and ".5" do not. The integer part is bounded by its digit count and leading
        // digits.
        final String PARAMETER_DOUBLE_TYPE_VALUE =                 "^-?([1-9]\\d{0,307}|1[0-6]\\d{306}|17[0-8]\\d{305})(\\.\\d{1,308})?$|^-?0\\.\\d{1,308}$";//浮点型范围：-1.7976931348623158e+308-1.7976931348623158e+308
        final String PARAMETER_HOSTNAME_TYPE_VALUE =               "^[a-zA-Z0-9\\-]{1,15}$";//主机名：1-15位字母、数字、连字符
        // Used as a rejection rule: "web-01" passes the hostname rule, but "12345" also passes it
        // and is then rejected here for being all digits.
        final String PARAMETER_HOSTNAME_TYPE_EXCEPT_VALUE =        "^[0-9]{1,15}$";//验证，不能全为数字
        final String PARAMETER_IP_TYPE_VALUE =                     "^(\\d{1,2}|0\\d\\d|1\\d\\d|2[0-4]\\d|25[0-5])(\\.(\\d{1,2}|0\\d\\d|1\\d\\d|2[0-4]\\d|25[0-5])){3}$";//IP协议范围：0.0.0.0-255.255.255.255
        // The name is NFKC-normalised like values before matching; for example, "_vm1" passes
        // while "1vm" fails because the first character must be a letter or underscore.
        name = Normalizer.normalize(name, Normalizer.Form.NFKC);
        Pattern pattern = Pattern.compile(PARAMETER_NAME);
        Matcher matcher = pattern.matcher(name);
        if(!matcher.matches()){
            LOGGER.error("checkParametersValid(), name = {}", name);
            throw new TemplateAnalysisException(5100002, "name error");
        }

        // The length counts UTF-16 code units of the description, and a null or empty description
        // skips the check.
        if(StringUtils.isNotEmpty(desc) && (desc.length() > DESCRITION_LENGTH)){
            LOGGER.error("checkParametersValid(), desc = {}", desc);
            throw new TemplateAnalysisException(5100002, "value error");
        }

        if(ParameterType.String.toString().equals(type)){
            if(!isValueVallid(value, PARAMETER_STRING_TYPE_VALUE)){
                LOGGER.error("checkParamter(), value = {}", value);
                throw new TemplateAnalysisException(5100002, "value error");
            }
        }else if(ParameterType.Integer.toString().equals(type)){
            if(!isValueVallid(value, PARAMETER_INTEGER_TYPE_VALUE)){
                LOGGER.error("checkParamter(), value = {}", value);
                throw new TemplateAnalysisException(5100002, "value error");
            }
        }else if(ParameterType.Double.toString().equals(type)){
            if(!isValueVallid(value, PARAMETER_DOUBLE_TYPE_VALUE)){
                LOGGER.error("checkParamter(), value = {}", value);
                throw new TemplateAnalysisException(5100002, "value error");
            }
        }else if(ParameterType.HostName.toString().equals(type)){
            if(!isValueVallid(value, PARAMETER_HOSTNAME_TYPE_VALUE) || isValueVallid(value, PARAMETER_HOSTNAME_TYPE_EXCEPT_VALUE)){
                LOGGER.error("checkParamter(), value = {}", value);
                throw new TemplateAnalysisException(5100002, "value error");
            }
        }else if(ParameterType.Ip.toString().equals(type)){
            if(!isValueVallid(value, PARAMETER_IP_TYPE_VALUE)){
                LOGGER.error("checkParamter(), value = {}", value);
                throw new TemplateAnalysisException(5100002, "ip error");
            }
        }else{
            LOGGER.error("checkParamter(), type = {},value = {}", type, value);
            throw new TemplateAnalysisException(5100002, "value error");
        }
    }

    /**
     * Applies only during stack creation, marked by a non-empty stack id, and otherwise returns at
     * once. An empty or missing Default is then acceptable only if the stack's parameter map
     * supplies a non-empty value under the same name.
     */
    private void checkParametersInCreateStack(StackEnvironment stackEnv, String name, JsonNode defaultValue)
            throws TemplateAnalysisException {
        if (null == stackEnv || StringHelper.isNullOrEmpty(stackEnv.getStackId())) {
            return;
        }

        String value = defaultValue.getValue();
        if (StringHelper.isNullOrEmpty(value)) {
            // If there is no default value, need check whether a param value
            Map<String, String> parameters = stackEnv.getParameters();
            if (null == parameters || StringHelper.isNullOrEmpty(parameters.get(name))) {
                throw new TemplateAnalysisException("Parameters "
                        + name + " must contain a key Default with a not empty string value");
            }
        }
    }

    @Override
    public String createTemplateResource(TemplateResource tRes, JSONObject json, 
            StackEnvironment stackEnv, Map<String, TemplateResource> sources) throws StackException {
        // stackEnv is required because both the supplied values and the stack id come from it.
        if (tRes == null || tRes.getCur() == null || stackEnv == null) {
            LOGGER.error("can not find resource!");
            throw new StackException(5100003, "can not find resource");
        }
        
        String name = tRes.getCur().getName();
        String value = null;

        // A supplied value takes precedence over the template Default, and a supplied empty string
        // is non-null and is used as is. For example, supplied {"size":"2"} with Default "1" gives
        // "2".
        if (name != null && stackEnv.getParameters() != null) {
            value = stackEnv.getParameters().get(name);
        }
        
        if (value == null) {
            // Falls back to the template Default; optString yields an empty string for a missing
            // Default, which the next check rejects.
            value = json.optJSONObject("Parameters").optJSONObject(name).optString("Default");
            if (StringHelper.isNullOrEmpty(value)) {
                LOGGER.error("Lose Parameter {}", name);
                throw new StackException(5101010, "lose parameter " + name);
            }
        }

        List<StackParameter> stackParameters = new ArrayList<StackParameter>();
        // Each call stores one row: the resolved value, plus the Description when the template
        // declares one, under the stack id.
        StackParameter stackParameter = new StackParameter(name, value, null);
        if (json.getJSONObject("Parameters").getJSONObject(name).containsKey("Description")) {
            stackParameter.setDescription(json.getJSONObject("Parameters").getJSONObject(name).getString("Description"));
        }

        stackParameters.add(stackParameter);
        stackParamDao.insert(stackEnv.getStackId(), stackParameters);


        // 返回值
        return value;
    }
}
