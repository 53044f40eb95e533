/*
 * Holds the application object given at construction and returns that same object to any caller of
 * the getter.
 */
package com.tallavan.plugin.proxies;

import tallaVan.tallaVanApplication;

/**
 * Gives plug-ins the application.
 */
public class ApplicationProxy {

    private final tallaVanApplication m_Application;

    public ApplicationProxy(tallaVanApplication application) {
        m_Application = application;
    }

    public tallaVanApplication getApplication() {
        return m_Application;
    }
}
