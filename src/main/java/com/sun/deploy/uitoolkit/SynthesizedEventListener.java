package com.sun.deploy.uitoolkit;

/** Takes the events that the browser synthesizes for an applet. */

public interface SynthesizedEventListener {
}
