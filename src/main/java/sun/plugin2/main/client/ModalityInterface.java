package sun.plugin2.main.client;

import com.sun.deploy.uitoolkit.impl.awt.ui.AWTDialog;

/** Told when a modal dialog starts and stops blocking an applet. */

public interface ModalityInterface {
    /**
     * ModalityTest expects each push to be followed by a pop of the same AWTDialog.
     */
    public void modalityPushed(AWTDialog dialog);
    public void modalityPopped(AWTDialog dialog);
}
