/*
 * Keeps at most one RequestTrackingHandler per action type, guarded by a private lock object.
 * register rejects a second handler for the same type with a BusinessException. iterator hands out
 * a copy, so registering during a loop neither changes nor breaks that loop.
 */
package com.rentedex.cdp;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Registry implements Iterable<RequestTrackingHandler> {

    private byte[] mutex = new byte[0];
    private static final Registry INSTANCE = new Registry();

    private Registry() {
    }

    public static final Registry getInstance() {
        return INSTANCE;
    }

    private Map<Integer, RequestTrackingHandler> handlers = new HashMap<Integer, RequestTrackingHandler>();

    public void register(RequestTrackingHandler handler) throws BusinessException {
        int actionType = handler.getActionType();
        synchronized (mutex) {
            RequestTrackingHandler registeredHandler = handlers.get(actionType);
            if (registeredHandler != null) {
                throw new BusinessException("埋点监听类型重复，注册失败：" + actionType + ",已存在" + registeredHandler.toString());
            }
            handlers.put(actionType, handler);
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see Iterable#iterator()
     */
    @Override
    public Iterator<RequestTrackingHandler> iterator() {
        synchronized (mutex) {
            // The copy is taken under the lock, and its order follows the HashMap, not the order
            // of registration.
            return new ArrayList<RequestTrackingHandler>(handlers.values()).iterator();
        }
    }
}
