// Stand-in for the Baidu trace SDK's com.baidu.trace.Trace: which track service and entity a device's trace belongs to.
package com.baidu.trace;

import android.content.Context;

public class Trace {

    private final long serviceId;
    private final String entityName;
    private final int traceType;

    public Trace(Context context, long serviceId, String entityName) {
        this(context, serviceId, entityName, 2);
    }

    /** traceType: 0 = no gathering, 1 = gather only, 2 = gather and upload. */
    public Trace(Context context, long serviceId, String entityName, int traceType) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.traceType = traceType;
    }

    public long getServiceId() {
        return serviceId;
    }

    public String getEntityName() {
        return entityName;
    }

    public int getTraceType() {
        return traceType;
    }
}
