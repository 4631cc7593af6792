// Stand-in for NewPipeExtractor's StreamingService (not served): a service with its id.
package org.schabi.newpipe.extractor;

public abstract class StreamingService {
    private final int serviceId;

    protected StreamingService(int id) {
        serviceId = id;
    }

    public final int getServiceId() {
        return serviceId;
    }
}
