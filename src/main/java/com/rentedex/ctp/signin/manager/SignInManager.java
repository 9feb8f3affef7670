package com.rentedex.ctp.signin.manager;

import com.rentedex.ctp.signin.po.SignIn;
import com.rentedex.ctp.util.FlipInfo;

import java.util.Map;

public interface SignInManager {
    /**
     * 分页查询
     * @param fi
     * @param params
     * @return
     */
    public FlipInfo findAll(FlipInfo fi, Map params);

    /**
     * 插入数据
     * @param params
     */
    public void insertSignin(SignIn params);

    /**
     * 根据id获取数据
     * @param id
     * @return
     */
    public SignIn findSsoById(Long id);

    /**
     * 根据名字获取数据
     * @param name
     * @return
     */
    public SignIn findSsoByName(String name);

    /**
     * 根据id删除
     * @param id
     */
    public void delSsoById(Long id);

    /**
     * 更新修改后数据
     * @param param
     */
    public void modifySso(SignIn param);

}
