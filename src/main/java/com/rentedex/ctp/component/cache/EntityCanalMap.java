package com.rentedex.ctp.component.cache;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 描述 : 符合canal机制的缓存entity
 */
public interface EntityCanalMap<T extends Serializable> {
    /**
     * 获取当前 {@link CanalMap.Define} 对象
     * @return {@link CanalMap.Define} 对象
     */
    CanalMap.Define getCacheDefine();

    /**
     * 重加载全部数据.
     */
    void reloadAllData();

    /**
     * 更新本地缓存.
     * @param actions 需要应用的 action 记录
     */
    void updateChange(List<ActionHolder<T>> actions);

    /**
     * 本地缓存合并功能, 将积累的action操作与结果进行合并.
     *
     * @param result           方法执行的结果
     * @param actionQueue      行为队列
     * @param method           执行方法
     * @param methodArgs       方法参数
     * @return 合并后的数据信息
     */
    Object mergeLocalData(Object result,
                          List<ActionHolder<T>> actionQueue,
                          String method,
                          Object[] methodArgs);

    /**
     * 增加数据. 同步的数据发生了新增行为. 该方法可以是空的实现.
     * @param data 新增的数据
     */
    default void add(T data) {

    }

    /**
     * 批量增加数据. 同步的数据发生了新增行为. 该方法可以是空的实现.
     * @param data 新增的数据
     */
    default void addAll(List<T> data) {

    }

    /**
     * 删除数据. 同步数据发生了删除行为. 该方法可以是空的实现.
     * @param data 删除的数据
     */
    default void remove(T data) {

    }

    /**
     * 修改数据. 同步数据发生了修改行为. 该方法可以是空的实现.
     * @param data    新数据
     * @param oldData 旧数据
     */
    default void update(T data, T oldData) {

    }

    /**
     * 需要拦截处理的方法名列表, 默认为空.
     */
    default List<String> interceptorMethods() {
        // The shared empty list is immutable, so callers must copy it before adding names; calling
        // add on it throws UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * 执行的动作类型
     */
    enum ActionType {
        Add, Update, Remove
    }

    /**
     * 行为持有
     * @param <T> 相关信息的实体数据
     */
    class ActionHolder<T extends Serializable> implements Serializable {
        /**
         * Changing this value makes previously serialized holders fail to deserialize.
         */
        private static final long serialVersionUID = -3463463071392208701L;
        /**
         * 条目信息
         */
        private T          obj;
        /**
         * 只针对修改有效, 记录旧的数据信息
         */
        private T          oldObj;

        /**
         * 当前行为动作
         * {@link ActionType}
         */
        private ActionType actionType;

        public ActionHolder() {
        }

        /**
         * Leaves oldObj null; used for Add and Remove, where no previous state is recorded.
         */
        public ActionHolder(ActionType actionType, T obj) {
            this.obj = obj;
            this.actionType = actionType;
        }

        /**
         * Only Update carries oldObj; see UpdateEntry.updateAction.
         */
        public ActionHolder(ActionType actionType, T obj, T oldObj) {
            this.obj = obj;
            this.oldObj = oldObj;
            this.actionType = actionType;
        }

        public T getObj() {
            return obj;
        }

        public void setObj(T obj) {
            this.obj = obj;
        }

        public T getOldObj() {
            return oldObj;
        }

        public void setOldObj(T oldObj) {
            this.oldObj = oldObj;
        }

        public ActionType getActionType() {
            return actionType;
        }

        public void setActionType(ActionType actionType) {
            this.actionType = actionType;
        }
    }

    /**
     * 更新入口, 记录所有的操作动作
     * @param <T>
     */
    class UpdateEntry<T extends Serializable> implements Serializable {
        private static final long                   serialVersionUID = 8888265680025686318L;
        /**
         * 按调用顺序追加, 最新的动作总是放在末尾
         */
        List<ActionHolder<T>> actionQueue      = new LinkedList<>();

        public UpdateEntry() {
        }

        public void addAction(T object) {
            // Each call appends, so repeated actions on the same object are all kept in call order
            // rather than collapsed.
            actionQueue.add(new ActionHolder<>(ActionType.Add, object));
        }

        public void removeAction(T object) {
            actionQueue.add(new ActionHolder<>(ActionType.Remove, object));
        }

        public void updateAction(T object, T oldObject) {
            actionQueue.add(new ActionHolder<>(ActionType.Update, object, oldObject));
        }

        /**
         * Read-only view: writes must go through the add, remove and update methods, and later
         * appends show up in it because it is not a copy.
         */
        public List<ActionHolder<T>> getActionQueue() {
            return Collections.unmodifiableList(actionQueue);
        }

        /**
         * True until the first action is recorded; nothing in this class removes entries.
         */
        public boolean isEmpty() {
            return actionQueue.isEmpty();
        }
    }
}
