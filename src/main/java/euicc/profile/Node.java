package euicc.profile;

/**
 * A part of the SDK that the node manager keeps track of; ProfileAssistantImpl registers itself
 * as one.
 */
public interface Node {
}
