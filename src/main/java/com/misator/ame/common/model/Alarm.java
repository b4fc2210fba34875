package com.misator.ame.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped on read, and null reference fields are left out on write.
 * The int and long fields are primitives, so they are always written and read back as 0 when
 * absent from the input.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Alarm implements Serializable
{
    /**
     * Changing this value makes previously serialized Alarm instances fail to deserialize.
     */
    private static final long serialVersionUID = 550010135475983012L;

    /**
     * Most fields are public and also have a getter and setter; Jackson treats each pair as one
     * property named after the field.
     */
    public String       moc;
    
    /**
     * 资源标识ID
     */
    public String       resourceID;
    
    /**
     * This field has no getter or setter. Being public, it is still read and written by Jackson
     * and is reached by direct field access.
     */
    public String       resourceIDName;
    
    /**
     * 告警标识码
     */
    public String       alarmID;
    
    /**
     * 告警流水号
     */
    public long         sn;
    
    public long         syncno;
    
    /**
     * 告警类别
     */
    public int          category;

    /**
     * 告警名称
     */
    public LanguageDesc alarmName;

    /**
     * 告警严重等级
     */
    public int          severity;

    /**
     * 告警发生时间
     */
    public String       occurTime;
    
    /**
     * 清除时间
     */
    public String       clearTime;
    
    /**
     * 是否自动清除
     */
    public int          isAutoClear;
    
    /**
     * 告警清除方式
     */
    public int          clearType;
    
    /**
     * 告警的附加类型信息
     */
    public int          type;

    /**
     * 告警原因
     */
    public LanguageDesc cause;
    
    /**
     * 告警定位信息
     */
    public LanguageDesc location;
    
    /**
     * 告警的扩展信息
     */
    public LanguageDesc additionalInfo;
    
    /**
     * 告警的帮助文档路径地址
     */
    public LanguageDesc urlHelp;
    
    /**
     * 告警的来源
     */
    public int          from;
    
    /**
     * Like resourceIDName, this field has no getter or setter and is reached only through the
     * public field.
     */
    public String       ip;

    /**
     * @return 返回 moc。
     */
    public String getMoc()
    {
        return moc;
    }

    /**
     * @param 设置 moc 为 moc。
     */
    public void setMoc(String moc)
    {
        this.moc = moc;
    }

    /**
     * @return 返回 resourceID。
     */
    public String getResourceID()
    {
        return resourceID;
    }

    /**
     * @param 设置 resourceID 为 resourceID。
     */
    public void setResourceID(String resourceID)
    {
        this.resourceID = resourceID;
    }

    /**
     * @return 返回 resourceIDName。
     */
    public String getResourceIDName()
    {
        return resourceIDName;
    }

    /**
     * @param 设置 resourceIDName 为 resourceIDName。
     */
    public void setResourceIDName(String resourceIDName)
    {
        this.resourceIDName = resourceIDName;
    }

    /**
     * @return 返回 alarmID。
     */
    public String getAlarmID()
    {
        return alarmID;
    }

    /**
     * @param 设置 alarmID 为 alarmID。
     */
    public void setAlarmID(String alarmID)
    {
        this.alarmID = alarmID;
    }

    /**
     * @return 返回 sn。
     */
    public long getSn()
    {
        return sn;
    }

    /**
     * @param 设置 sn 为 sn。
     */
    public void setSn(long sn)
    {
        this.sn = sn;
    }

    /**
     * @return 返回 syncno。
     */
    public long getSyncno()
    {
        return syncno;
    }

    /**
     * @param 设置 syncno 为 syncno。
     */
    public void setSyncno(long syncno)
    {
        this.syncno = syncno;
    }

    /**
     * @return 返回 category。
     */
    public int getCategory()
    {
        return category;
    }

    /**
     * @param 设置 category 为 category。
     */
    public void setCategory(int category)
    {
        this.category = category;
    }

    /**
     * @return 返回 alarmName。
     */
    public LanguageDesc getAlarmName()
    {
        return alarmName;
    }

    /**
     * @param 设置 alarmName 为 alarmName。
     */
    public void setAlarmName(LanguageDesc alarmName)
    {
        this.alarmName = alarmName;
    }

    /**
     * @return 返回 severity。
     */
    public int getSeverity()
    {
        return severity;
    }

    /**
     * @param 设置 severity 为 severity。
     */
    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

    /**
     * @return 返回 occurTime。
     */
    public String getOccurTime()
    {
        return occurTime;
    }

    /**
     * @param 设置 occurTime 为 occurTime。
     */
    public void setOccurTime(String occurTime)
    {
        this.occurTime = occurTime;
    }

    /**
     * @return 返回 clearTime。
     */
    public String getClearTime()
    {
        return clearTime;
    }

    /**
     * @param 设置 clearTime 为 clearTime。
     */
    public void setClearTime(String clearTime)
    {
        this.clearTime = clearTime;
    }

    /**
     * @return 返回 isAutoClear。
     */
    public int getIsAutoClear()
    {
        return isAutoClear;
    }

    /**
     * @param 设置 isAutoClear 为 isAutoClear。
     */
    public void setIsAutoClear(int isAutoClear)
    {
        this.isAutoClear = isAutoClear;
    }

    /**
     * @return 返回 type。
     */
    public int getType()
    {
        return type;
    }

    /**
     * @param 设置 type 为 type。
     */
    public void setType(int type)
    {
        this.type = type;
    }

    /**
     * @return 返回 cause。
     */
    public LanguageDesc getCause()
    {
        return cause;
    }

    /**
     * @param 设置 cause 为 cause。
     */
    public void setCause(LanguageDesc cause)
    {
        this.cause = cause;
    }

    /**
     * @return 返回 location。
     */
    public LanguageDesc getLocation()
    {
        return location;
    }

    /**
     * @param 设置 location 为 location。
     */
    public void setLocation(LanguageDesc location)
    {
        this.location = location;
    }

    /**
     * @return 返回 additionalInfo。
     */
    public LanguageDesc getAdditionalInfo()
    {
        return additionalInfo;
    }

    /**
     * @param 设置 additionalInfo 为 additionalInfo。
     */
    public void setAdditionalInfo(LanguageDesc additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    /**
     * @return 返回 urlHelp。
     */
    public LanguageDesc getUrlHelp()
    {
        return urlHelp;
    }
    
    /**
     * @param 设置 urlHelp 为 urlHelp。
     */
    public void setUrlHelp(LanguageDesc urlHelp)
    {
        this.urlHelp = urlHelp;
    }
    
    /**
     * @return 返回 from。
     */
    public int getFrom()
    {
        return from;
    }
    
    /**
     * @param 设置from 为 from。
     */
    public void setFrom(int from)
    {
        this.from = from;
    }
    
    /**
     * @return 返回 clearType。
     */
    public int getClearType()
    {
        return clearType;
    }

    /**
     * @param 设置clearType 为 clearType。
     */
    public void setClearType(int clearType)
    {
        this.clearType = clearType;
    }

    /**
     * The label reads SouthAlarm rather than the class name, and resourceIDName is not included.
     * Null fields print as "null", and LanguageDesc values use their own toString.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SouthAlarm [moc=");
        builder.append(moc);
        builder.append(", resourceID=");
        builder.append(resourceID);
        builder.append(", alarmID=");
        builder.append(alarmID);
        builder.append(", sn=");
        builder.append(sn);
        builder.append(", syncno=");
        builder.append(syncno);
        builder.append(", category=");
        builder.append(category);
        builder.append(", alarmName=");
        builder.append(alarmName);
        builder.append(", severity=");
        builder.append(severity);
        builder.append(", occurTime=");
        builder.append(occurTime);
        builder.append(", clearTime=");
        builder.append(clearTime);
        builder.append(", isAutoClear=");
        builder.append(isAutoClear);
        builder.append(", clearType=");
        builder.append(clearType);
        builder.append(", type=");
        builder.append(type);
        builder.append(", cause=");
        builder.append(cause);
        builder.append(", location=");
        builder.append(location);
        builder.append(", additionalInfo=");
        builder.append(additionalInfo);
        builder.append(", urlHelp=");
        builder.append(urlHelp);
        builder.append(", from=");
        builder.append(from);
        builder.append(", ip=");
        builder.append(ip);
        builder.append("]");
        return builder.toString();
    }
    
    
}
