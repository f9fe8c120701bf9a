/*
 * Logged-in user record; its public fields are filled straight from the reply data.
 */
package com.dallavan.baselib.model;

/**
 * 登录用户：登录、注册接口返回的 data，保存在 UserPrefs 中
 */
public class LoginUserVo {
    public int id;
    public String orgid;// 机构代码，即各接口的 hospitalCode
    public String realname;
    public String mobile;
    public int sexcode;
    public long birthdate;
    public String cardtype;
    public String idcard;
    public String certificationValidityPeriod;//1认证
    public String token;
    public String sn;
    public String header;

    /**
     * 与 FamilyVo.hasCertificated 相同：只有 "1" 算已认证
     */
    public boolean isCertificated() {
        // The literal comes first, so a null field gives false instead of an exception.
        return "1".equals(certificationValidityPeriod);
    }
}
