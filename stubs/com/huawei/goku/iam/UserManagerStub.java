// Stand-in for the platform's user manager (a sign-in service, behind IUserManager): its users are
// the setting iam.users, "id:type" pairs (type sysadmin or srvadmin) separated by commas. A user
// it knows is authorized for every operation; one it does not know, or no user id, is refused.
package com.huawei.goku.iam;

import com.misator.ame.deployment.itfc.stack.model.data.UserInfo;
import com.misator.ame.deployment.itfc.stack.model.types.OperatorType;
import com.misator.ame.deployment.itfc.user.model.UserInfoResponse;
import com.misator.ame.user.business.constants.AuthorizeType;
import com.misator.ame.user.itfc.IUserManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.wcc.framework.AppProperties;

public class UserManagerStub implements IUserManager
{
    private final Map<String, OperatorType> users = new LinkedHashMap<String, OperatorType>();

    public UserManagerStub()
    {
        for (String user : AppProperties.get("iam.users", "").split(","))
        {
            String[] idAndType = user.trim().split(":");
            if (idAndType.length == 2)
            {
                users.put(idAndType[0].trim(), OperatorType.valueOf(idAndType[1].trim().toUpperCase(Locale.ROOT)));
            }
        }
    }

    @Override
    public boolean authorize(String userID, String operation, AuthorizeType authorizeTy)
    {
        return users.containsKey(userID);
    }

    @Override
    public boolean authorizeInOrg(String userID, String operation, String orgID)
    {
        return users.containsKey(userID);
    }

    @Override
    public UserInfoResponse getUserInfoByUserID(String userID)
    {
        return byId(userID);
    }

    @Override
    public UserInfoResponse getUserInfoByUserID(String operatorID, String userID)
    {
        return byId(userID);
    }

    @Override
    public UserInfoResponse getUserInfoByType(String operatorID, OperatorType userType)
    {
        return answer(null, userType);
    }

    @Override
    public UserInfoResponse getSrvAdmin(String operatorID)
    {
        return answer(null, OperatorType.SRVADMIN);
    }

    @Override
    public UserInfoResponse getAllUserInfo(String caller)
    {
        return answer(null, null);
    }

    /**
     * @return the user of that id: none for a null or empty id
     */
    private UserInfoResponse byId(String userID)
    {
        if (userID == null || userID.isEmpty())
        {
            UserInfoResponse none = new UserInfoResponse();
            none.setUserList(new ArrayList<UserInfo>());
            return none;
        }
        return answer(userID, null);
    }

    /**
     * @return the users of that id and of that type, where either is given
     */
    private UserInfoResponse answer(String userID, OperatorType userType)
    {
        List<UserInfo> found = new ArrayList<UserInfo>();
        for (Map.Entry<String, OperatorType> user : users.entrySet())
        {
            if ((userID == null || userID.equals(user.getKey())) && (userType == null || userType == user.getValue()))
            {
                UserInfo info = new UserInfo(user.getKey());
                info.setUserName(user.getKey());
                info.setUserType(user.getValue());
                found.add(info);
            }
        }
        UserInfoResponse response = new UserInfoResponse();
        response.setUserList(found);
        return response;
    }
}
