/*
 * Builds the server endpoint URLs used by the app by appending fixed paths to one base address.
 * getApiUrl resolves that address and caches it in Init.SERVICEIP. It takes the address from the
 * logged-in user's domain when a user exists, and otherwise from the domain stored by
 * DomainManager. Every URL constant is fixed when the class is first loaded, so a base address set
 * later does not reach them.
 */
package com.obteria.macyandlarry.config;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.register.manager.DomainManager;

public class ApiUrls {

    /**
     * Must stay the first field: static initializers run in textual order, so every URL below
     * reads this value once, at class load.
     */
    public static final String baseUrl = getApiUrl();

    public static final String querySubmitUrl = baseUrl + "/homework/querySubmit";

    public static final String submitHomeworkUrl = baseUrl + "/homework/submitHomework";

    public static final String updateHomeworkUrl = baseUrl + "/homework/updateHomework";

    public static final String commentUrl = baseUrl + "/homework/comment";

    public static final String deleteCommentUrl = baseUrl + "/homework/deleteComment";

    public static final String redFlowerUrl = baseUrl + "/homework/redFlower";

    public static final String deleteRedFlowerUrl = baseUrl + "/homework/deleteRedFlower";

    public static final String correctHomeworkUrl = baseUrl + "/homework/correctHomework";

    public static final String correctOneHomeworkUrl = baseUrl + "/homework/correctOneHomework";

    public static final String replyUrl = baseUrl + "/homework/reply";

    public static final String statisticalNumsUrl = baseUrl + "/message/getStatisticalNums";

    public static final String sendRemindUrl = baseUrl + "/message/sendRemind";

    public static final String unreadsUrl =  baseUrl + "/message/getUnreads";

    public static final String studentInfoUrl = baseUrl + "/user/getStudentInfo";

    public static final String replaceStudentInfoUrl = baseUrl + "/user/replaceStudentInfo";

    public static final String cardInfoUrl =  baseUrl + "/user/getCardInfo";

    public static final String modifyFamilyNumUrl = baseUrl + "/registe/modifyFamilyNum";


    public static final String familyPqUrl =  baseUrl + "/lbs/pqv1/setting/familypq";

    public static final String queryFamilyNumUrl = baseUrl + "/registe/queryFamilyNum";

    public static final String statisticalInfosUrl = baseUrl + "/message/getStatisticalInfos";

    /**
     * Returns the cached base address if one is already set. Only an empty cache triggers a
     * lookup, and the lookup writes its result back into Init.SERVICEIP.
     */
    public static String getApiUrl(){
        if(StringUtil.getNotNullStr(Init.SERVICEIP).equals("")){
            User user = ProcessUtil.getUser(UxinApplication.getContext());
            // With no user yet, for example before login, this falls back to the domain
            // DomainManager keeps for the application context.
            if(user == null) {
                Domain domain = DomainManager.getInstance().getDomain(UxinApplication.getContext());
                if (domain == null) {
                    // With no domain either, it only logs an error and leaves the cache unchanged.
                    LogUtil.e("getApiUrl domain is null");
                }else{
                    Init.SERVICEIP = domain.getApi_url();
                }
            }else{
                Domain domain = user.getDomain();
                Init.SERVICEIP = domain.getApi_url();
            }
        }
        return Init.SERVICEIP;
    }

}
