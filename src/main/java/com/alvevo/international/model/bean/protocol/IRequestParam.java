/*
 * Single-method contract through which an implementer is handed a list of name-value request
 * parameters.
 */
package com.alvevo.international.model.bean.protocol;

import com.alvevo.international.model.bean.common.NameValuePair;

import java.util.ArrayList;

/**
 * 请求接口类（不一定为NetWorkReQuest）
 */
public interface IRequestParam {
    void setRequestParam(ArrayList<NameValuePair> pairs);
}
