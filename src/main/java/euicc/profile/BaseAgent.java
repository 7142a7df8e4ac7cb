/*
 * Abstract Agent base that keeps an AgentContext for subclasses to use.
 */
package euicc.profile;

import com.miui.euicc.core.Agent;

public abstract class BaseAgent implements Agent {

    protected AgentContext context;

    public BaseAgent() {
    }
}
