/*
 * Keeps one process-wide list of target and method pairs. register walks the target's class and
 * superclasses, adding each @Subscribe method with exactly one parameter. post calls, in
 * registration order and on the caller's thread, every pair whose parameter type accepts the
 * event. unRegister drops every pair of a target, compared by identity. The copy-on-write list
 * lets handlers register or unregister while a post is running.
 */
package com.sylerex.jrxbus2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: a registered object's @Subscribe methods are called, on the posting
 * thread, with every posted event their parameter type takes.
 */
public class RxBus2 {

    private static final RxBus2 instance = new RxBus2();

    private final List<Object[]> subscribers = new CopyOnWriteArrayList<>();

    public static RxBus2 getInstance() {
        return instance;
    }

    public void register(Object target) {
        // Superclasses are included, so inherited handlers count; a target registered twice gets
        // each handler called twice.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    // Lets private handlers be invoked.
                    method.setAccessible(true);
                    subscribers.add(new Object[]{target, method});
                }
            }
        }
    }

    public void unRegister(Object target) {
        // Removing while iterating works because the iterator reads a snapshot of the list.
        for (Object[] subscriber : subscribers) {
            if (subscriber[0] == target) {
                subscribers.remove(subscriber);
            }
        }
    }

    public void post(Object event) {
        for (Object[] subscriber : subscribers) {
            Method method = (Method) subscriber[1];
            // isInstance also matches subclasses, so a handler taking Object gets every event; a
            // null event matches no handler.
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(subscriber[0], event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // A handler's exception is unwrapped and rethrown, which ends this post, so
                    // later subscribers miss the event.
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
