/*
 * Android node manager that adds only a constructor debug log to NodeManagerImpl.
 */
package com.miui.euicc.profileassistant.internal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import euicc.profile.NodeManagerImpl;

public class AndroidNodeManager extends NodeManagerImpl {

    private static final Logger logger = LoggerFactory.getLogger(AndroidNodeManager.class);

    public AndroidNodeManager() {
        super();
        logger.debug("AndroidNodeManager(): start");
    }
}
