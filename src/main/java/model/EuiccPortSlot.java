package model;

/**
 * A port index of the eUICC and the logical slot it is mapped to; -1 and -1 when there is none.
 */
public class EuiccPortSlot<P, S> {
    private final P portId;
    private final S slotId;

    public EuiccPortSlot(P portId, S slotId) {
        this.portId = portId;
        this.slotId = slotId;
    }

    public P getPortId() {
        return this.portId;
    }

    public S getSlotId() {
        return this.slotId;
    }
}
