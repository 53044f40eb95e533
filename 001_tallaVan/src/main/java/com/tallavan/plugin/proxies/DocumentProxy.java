package com.tallavan.plugin.proxies;

import tallaVan.tallaVanDocument;

/**
 * Gives a plug-in the document it belongs to.
 */
public class DocumentProxy {

    private final tallaVanDocument m_Document;

    public DocumentProxy(tallaVanDocument document) {
        m_Document = document;
    }

    public tallaVanDocument getDocument() {
        return m_Document;
    }
}
