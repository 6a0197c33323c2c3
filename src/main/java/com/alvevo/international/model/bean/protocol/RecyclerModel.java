package com.alvevo.international.model.bean.protocol;

/**
 * 确保每个item的唯一性
 */
public interface RecyclerModel {
  /**
   * 不能返回固定值,必须每个item都有独特的id
   */
  long getRecyclerModelId();
}
