package euicc.profile;

/**
 * The context an agent works in; BaseAgent holds one for its subclasses.
 */
public interface AgentContext {
}
