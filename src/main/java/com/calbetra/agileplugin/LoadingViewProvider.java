package com.calbetra.agileplugin;

/**
 * Set by the host to supply the view shown while a plugin loads; the manager only keeps it.
 */
public interface LoadingViewProvider {
}
