/*
 * Maps authorization result codes, given as strings, to named outcomes that each carry a short
 * description; getValueByString does the reverse lookup from a code string.
 */
package com.misator.ame.user.business.constants;

public enum IAMAuthorizeCode
{
    /**
     * 0 授权成功
     */
    SUCCESSFUL("0", "OK"),
    
    /**
     * 用户被冻结
     */
    FREEZED("100015", "FREEZED"),
    
    /**
     * 用户被锁定
     */
    LOCKED("100016", "LOCKED"),
    
    /**
     * 用户不存在
     */
    NOUSER("100012", "NOUSER");
    
    private final String code;
    
    private final String descrption;
    
    private IAMAuthorizeCode(final String code, final String descrption)
    {
        this.code = code;
        this.descrption = descrption;
    }
    
    /**
     * @return 返回错误码
     */
    public String getStringCode()
    {
        return code;
    }
    
    /**
     * 根据错误码获取信息
     * @param iamCode 错误码
     * @return 错误信息
     */
    public static IAMAuthorizeCode getValueByString(final String iamCode)
    {
        // Scans all constants and compares code strings exactly: '100016' gives LOCKED, while an
        // unknown code, a code with spaces, or null gives null, so callers must check the result
        // for null.
        for (IAMAuthorizeCode curObject : IAMAuthorizeCode.values())
        {
            if (curObject.getStringCode().equals(iamCode))
            {
                return curObject;
            }
        }
        
        return null;
    }
    
    /**
     * 
     * @return 返回描述
     */
    public String getDescrption()
    {
        return descrption;
    }
}
