/*
 * Records per-thread method timings as Trace objects and ties Android activity or fragment
 * lifecycle callbacks into one view-loading record. enterMethod starts per-thread state on first
 * use, builds a Trace and pushes it on a thread-local stack. exitMethod stamps the exit time, pops
 * the trace and passes it to DataCollector, unless it is an onCreate trace still held for its
 * matching start. onCreate traces get a random UUID, which activityStart moves from a class-name
 * key to a hash-code key, and activityStop reuses. All state is per thread, is created by
 * startTracing and is removed by stopTracing.
 */
package com.netease.mam.agent.android.tracing;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.android.background.ApplicationStateEvent;
import com.netease.mam.agent.collector.DataCollector;
import com.netease.mam.agent.util.AgentLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceMachine {

    /**
     * Starts true, so activityStart, activityStop, enterMethod and exitMethod all return at once
     * until it is cleared.
     */
    public static final AtomicBoolean disabled = new AtomicBoolean(true);

    private static final ThreadLocal<Trace> threadLocalTrace = new ThreadLocal<Trace>();
    private static final ThreadLocal<TraceStack> threadLocalTraceStack = new ThreadLocal<TraceStack>();

    private static final ThreadLocal<TraceMachine> threadLocalTraceMachine = new ThreadLocal<TraceMachine>();

    private static final ThreadLocal<String> threadLocalThreadType = new ThreadLocal<String>();

    /**
     * UUIDs of onCreate traces, keyed by class name, waiting for the first activityStart of that
     * class.
     */
    private static final ThreadLocal<Map<String, UUID>> createdViewWithName = new ThreadLocal<Map<String, UUID>>();
    /**
     * UUIDs keyed by the event hash code once a start has claimed them, so later starts and stops
     * of the same instance share one id.
     */
    private static final ThreadLocal<Map<Integer, UUID>> createdViewWithCode = new ThreadLocal<Map<Integer, UUID>>();
    /**
     * onCreate traces held back from DataCollector until a start attaches them as previousTrace.
     */
    private static final ThreadLocal<Map<UUID, Trace>> onCreateTraceMap = new ThreadLocal<Map<UUID, Trace>>();

    /**
     * 处理ActivityStart事件
     */
    public static void activityStart(ApplicationStateEvent applicationStateEvent) {
        if (disabled.get())
            return;

        // Calling enterMethod first also creates the maps used below when tracing was inactive on
        // this thread.
        enterMethod(applicationStateEvent.getClassName(), applicationStateEvent.getMethodSig(), applicationStateEvent.getTypeName());

        Trace currentTrace = threadLocalTrace.get();
        // A known hash code means the instance was already started, so only the id is reused.
        if (createdViewWithCode.get().containsKey(applicationStateEvent.getHashCode())) {
            //如果映射表中有HashCode为key的UUID，则使用它继续编号
            currentTrace.setUuID(createdViewWithCode.get().get(applicationStateEvent.getHashCode()));
        } else {
            if (createdViewWithName.get().containsKey(applicationStateEvent.getClassName())) {
                //如果映射表中有View的类名为key的UUID，则使用它进行本次以及后续编号
                UUID uuid = createdViewWithName.get().get(applicationStateEvent.getClassName());
                currentTrace.setUuID(uuid);
                createdViewWithCode.get().put(applicationStateEvent.getHashCode(), uuid);
                // Removing the class-name entry means a second instance of the same class needs
                // its own onCreate.
                createdViewWithName.get().remove(applicationStateEvent.getClassName());
                if (onCreateTraceMap.get().containsKey(uuid)) {
                    currentTrace.previousTrace = onCreateTraceMap.get().get(uuid);
                    // Once removed, the held onCreate trace travels with this start trace through
                    // exitMethod.
                    onCreateTraceMap.get().remove(uuid);
                } else {
                    AgentLog.warn("something went wrong !");
                }
            } else {
                AgentLog.warn("can not find onCreate");
            }
        }

        exitMethod();
    }

    /**
     * 处理ActivityStop事件
     */
    public static void activityStop(ApplicationStateEvent applicationStateEvent) {
        if (disabled.get())
            return;

        enterMethod(applicationStateEvent.getClassName(), applicationStateEvent.getMethodSig(), applicationStateEvent.getTypeName());

        Trace currentTrace = threadLocalTrace.get();
        if (createdViewWithCode.get().containsKey(applicationStateEvent.getHashCode())) {
            currentTrace.setUuID(createdViewWithCode.get().get(applicationStateEvent.getHashCode()));
        } else {
            //丢弃
            AgentLog.warn("can not find the corresponding onStart！");
            // An unmatched stop is popped without exitMethod, so it is never collected.
            popTrace();
            return;
        }

        exitMethod();
    }

    public static void enterMethod(String className, String methodSig, String typeName) {
        if (disabled.get())
            return;

        if (isTracingInactive())
            startTracing();

        // methodSig must contain '#'; "onCreate#(Landroid/os/Bundle;)V" splits into method
        // "onCreate" and desc "(Landroid/os/Bundle;)V".
        String method = methodSig.substring(0, methodSig.indexOf("#"));
        String desc = methodSig.substring(methodSig.indexOf("#") + 1, methodSig.length());

        String displayName = className + "#" + methodSig;

        Trace trace = new Trace(displayName, typeName, System.currentTimeMillis(), threadLocalTraceMachine.get());
        // A null typeName on the main thread yields "ViewLoading/foreground".
        trace.setTypeName(
                (typeName == null ? "ViewLoading" : typeName)
                        + threadLocalThreadType.get());

        // Only these two exact signatures open a view-loading trace that later starts can link to.
        if ((method.equals("onCreate") && desc.equals("(Landroid/os/Bundle;)V"))
                || (method.equals("onCreateView") && desc.equals("(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;"))) {
            trace.setUuID(UUID.randomUUID());
            onCreateTraceMap.get().put(trace.getUuID(), trace);
            createdViewWithName.get().put(className, trace.getUuID());
        }

        pushTrace(trace);
    }

    public static void exitMethod() {
        if (disabled.get())
            return;

        Trace currentTrace = threadLocalTrace.get();

        if (currentTrace == null) {
            AgentLog.warn("threadLocalTrace is null while calling exitMethod()");
            return;
        }

        currentTrace.setExitTimestamp(System.currentTimeMillis());
        currentTrace.complete();
        popTrace();

        // An onCreate trace is still in the map here, so it is skipped; traces without a UUID fail
        // the lookup and are collected.
        if (!onCreateTraceMap.get().containsKey(currentTrace.getUuID()))
            DataCollector.getInstance().addTrace(currentTrace);
    }

    private static void popTrace() {
        if (!isTracingActive())
            return;

        TraceStack traceStack = (TraceStack) threadLocalTraceStack.get();

        if (traceStack.empty())
            return;

        // After popping, the current trace becomes the new top, or null when the stack is empty.
        traceStack.pop();

        if (traceStack.empty()) {
            threadLocalTrace.set(null);
        } else {
            Trace trace = (Trace) traceStack.peek();
            threadLocalTrace.set(trace);
        }
    }

    private static void pushTrace(Trace trace) {
        if (!isTracingActive())
            return;

        if (trace == null)
            return;

        TraceStack traceStack = (TraceStack) threadLocalTraceStack.get();

        // The same trace is not pushed twice in a row; the current trace always mirrors the stack
        // top.
        if (traceStack.empty()) {
            traceStack.push(trace);
        } else if (traceStack.peek() != trace) {
            traceStack.push(trace);
        }

        threadLocalTrace.set(trace);
    }

    private static boolean isTracingInactive() {
        return threadLocalTraceMachine.get() == null;
    }

    private static void startTracing() {
        threadLocalTraceMachine.set(new TraceMachine());
        threadLocalTrace.remove();
        threadLocalTraceStack.set(new TraceStack());
        createdViewWithCode.set(new HashMap<Integer, UUID>());
        createdViewWithName.set(new HashMap<String, UUID>());
        onCreateTraceMap.set(new HashMap<UUID, Trace>());

        //处理不同线程的操作
        if (AgentConfig.getMainThreadId() == Thread.currentThread().getId()) {
            //主线程
            threadLocalThreadType.set("/foreground");
        } else {
            //其他线程
            threadLocalThreadType.set("/background");
        }
    }

    public static void stopTracing() {
        threadLocalTrace.remove();
        threadLocalTraceStack.remove();
        threadLocalTraceMachine.remove();
        createdViewWithName.remove();
        createdViewWithCode.remove();
        onCreateTraceMap.remove();
    }

    private static boolean isTracingActive() {
        return threadLocalTraceMachine.get() != null;
    }

    private TraceMachine() {
    }

    private static class TraceMap extends HashMap<Integer, Trace> {
    }

    private static class TraceStack extends Stack<Trace> {
    }
}
