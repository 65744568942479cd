package com.sun.deploy.ui;

/** An embedded frame of the deployment toolkit. */

public interface DeployEmbeddedFrameIf {
}
