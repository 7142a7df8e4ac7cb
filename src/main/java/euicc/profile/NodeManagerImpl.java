/*
 * Base node manager holding two hash sets of nodes; registerNode adds to the registered set, where
 * a node that is already present by equality is ignored.
 */
package euicc.profile;

import com.miui.euicc.core.NodeManager;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NodeManagerImpl implements NodeManager {
    private static final Logger log = LoggerFactory.getLogger(NodeManagerImpl.class);
    /**
     * Anonymous NodeCallback overriding nothing, so it has only the interface's own behavior.
     */
    protected static final NodeCallback defaultCallback = new NodeCallback() {

    };
    protected final Set nodes;
    protected final Set registeredNodes;

    public NodeManagerImpl() {
        log.debug("NodeManagerImpl(): start");
        this.nodes = new HashSet();
        this.registeredNodes = new HashSet();
    }

    protected void registerNode(Node node) {
       registeredNodes.add(node);
    }

}
