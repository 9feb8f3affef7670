/*
 * Contract for a cache that is refreshed either completely or by a change set. add and remove wrap
 * a list in an UpdateEntry, apply it locally through updateChange, and then broadcast it as a
 * CacheChanged notification. Other nodes apply the same entry to their cache with the same group
 * and name. UpdateEntry carries removed and added items and is Serializable so it can travel
 * inside the notification. UpdateEntryUnmodifiable gives a read-only view of an entry. Define
 * supplies the group and name the notification is addressed by.
 */
package com.rentedex.ctp.component.cache;

import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.cache.cluster.CacheNotification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可按变更数据进行全量或部分更新的缓存
 *
 */
public interface CanalMap<T extends Serializable> {

    /**
     * 获取缓存信息
     */
    Define getCacheDefine();

    /**
     * 全量更新
     */
    void reloadAllData();

    /**
     * 部分更新
     *
     * @param entry
     */
    void updateChange(UpdateEntry<T> entry);

    /**
     * 合并本地数据
     *
     * @param localData
     * @param curData
     * @param executeMethod
     * @param args
     */
    Object mergeLocalData(Object localData, UpdateEntry<T> curData, String executeMethod, Object[] args);

    /**
     * 添加数据的方法
     *
     * @param data
     */
    default void add(List<T> data) {
        // The entry is applied locally before it is broadcast, so if updateChange throws, no
        // notification goes out. A null list still produces an empty entry that is applied and
        // sent.
        UpdateEntry<T> entry = new UpdateEntry<>();
        entry.addAllAdd(data);
        updateChange(entry);
        notifyOtherNodes(this, entry);
    }

    /**
     * 删除数据的方法
     *
     * @param data
     */
    default void remove(List<T> data) {
        // Same order as add: apply locally first, then notify the other nodes.
        UpdateEntry<T> entry = new UpdateEntry<>();
        entry.addAllRemove(data);
        updateChange(entry);
        notifyOtherNodes(this, entry);
    }

    /**
     * 通知集群的其他节点：它们的同名缓存（CacheNotificationHandler 按 group、name 找到的 CanalMap bean）应用同一变更
     */
    static <T extends Serializable> void notifyOtherNodes(CanalMap<T> map, UpdateEntry<T> entry) {
        CacheNotification notification = new CacheNotification();
        notification.setGroup(map.getCacheDefine().getGroup());
        notification.setCacheName(map.getCacheDefine().getName());
        notification.setValue(entry);
        // The action travels as the enum's ordinal, not its name, so its position within Action is
        // what the receiver gets.
        notification.setAction(CacheNotification.Action.NotifyUpdate.ordinal());
        NotificationManager.getInstance().send(NotificationType.CacheChanged, notification);
    }

    /**
     * 执行完数据库操作后，拦截对应的方法
     */
    default List<String> interceptorMethods() {
        // By default no methods are intercepted.
        return Collections.emptyList();
    }

    /**
     * Identity of a cache: group and name address it in notifications; title and description only
     * describe it. toString leaves out the description.
     */
    public static class Define implements Serializable {

        private static final long serialVersionUID = -402610765793735684L;
        private String group;
        private String name;
        private String title;
        private String description;

        public Define(String group, String name, String title) {
            super();
            this.group = group;
            this.name = name;
            this.title = title;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("CacheDefine{");
            sb.append("group='").append(group).append('\'');
            sb.append(", name='").append(name).append('\'');
            sb.append(", title='").append(title).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 更新实体
     * 实现了Serializable，每个Entity都要能够被Serializable
     *
     * @param <T>
     */
    public static class UpdateEntry<T extends Serializable> implements Serializable {

        private static final long serialVersionUID = 8888265680025686318L;
        /**
         * 需要删除的数据
         */
        private final List<T> removeDatas;
        /**
         * 需要新加的数据
         */
        private final List<T> addDatas;

        /**
         * Both lists start empty and never change identity. Added items are appended with
         * duplicates kept, and the addAll methods ignore a null list.
         */
        public UpdateEntry() {
            super();
            removeDatas = new ArrayList<>();
            addDatas = new ArrayList<>();
        }

        /**
         * 获取删除的实体数据
         */
        public List<T> getRemoveDatas() {
            return removeDatas;
        }

        public void addRemoveDatas(T t) {
            removeDatas.add(t);
        }

        public void addAllRemove(List<T> t) {
            if (t != null) {
                removeDatas.addAll(t);
            }
        }

        /**
         * 获取新增的实体数据
         */
        public List<T> getAddDatas() {
            return addDatas;
        }

        public void addAddDatas(T t) {
            addDatas.add(t);
        }

        public void addAllAdd(List<T> t) {
            if (t != null) {
                addDatas.addAll(t);
            }
        }

        public boolean isEmpty() {
            return this.removeDatas.isEmpty() && this.addDatas.isEmpty();
        }

        /**
         * The view wraps this live entry, so later additions to it still show through the view.
         */
        public UpdateEntry<T> getUnmodifiable() {
            return new UpdateEntryUnmodifiable<>(this);
        }

    }

    /**
     * 不可修改的实例
     */
    static class UpdateEntryUnmodifiable<O extends Serializable> extends UpdateEntry<O> {

        private static final long serialVersionUID = -3257955159793110704L;

        private UpdateEntry<O> entry;

        public UpdateEntryUnmodifiable(UpdateEntry<O> entry) {
            this.entry = entry;
        }

        /**
         * 获取删除的实体数据
         */
        @Override
        public List<O> getRemoveDatas() {
            return Collections.unmodifiableList(entry.getRemoveDatas());
        }

        /**
         * 获取新增的实体数据
         */
        @Override
        public List<O> getAddDatas() {
            return Collections.unmodifiableList(entry.getAddDatas());
        }

        @Override
        public boolean isEmpty() {
            return this.entry.isEmpty();
        }

        @Override
        public UpdateEntry<O> getUnmodifiable() {
            return this;
        }

        @Override
        public void addRemoveDatas(O data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addAllRemove(List<O> t) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addAddDatas(O data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addAllAdd(List<O> t) {
            throw new UnsupportedOperationException();
        }

    }


}
